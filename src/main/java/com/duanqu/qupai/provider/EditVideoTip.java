package com.duanqu.qupai.provider;

/**
 * The tip shown above the record button of the home screen: its text, background picture, kind
 * and version (a new version replaces the stored tip).
 */
public class EditVideoTip {

	public String tip;
	public String bgImg;
	public String type;
	public long version;
}
