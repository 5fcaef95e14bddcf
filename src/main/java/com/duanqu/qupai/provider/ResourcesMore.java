package com.duanqu.qupai.provider;

/**
 * Whether the server has new pasters (chartlet) or fonts to point out.
 */
public class ResourcesMore {

	public boolean chartlet;
	public boolean font;
}
