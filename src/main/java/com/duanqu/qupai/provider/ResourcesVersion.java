package com.duanqu.qupai.provider;

/**
 * Server versions of the recommended resource lists; a list is fetched again when its version is
 * newer than the stored one.
 */
public class ResourcesVersion {

	public int paster;
	public int music;
	public int mv;
	public int font;
}
