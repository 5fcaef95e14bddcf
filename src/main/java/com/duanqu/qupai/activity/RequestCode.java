/*
 * Request codes for starting activities for a result; all are distinct and fit in 16 bits, for
 * example 0xFF07 is 65287.
 */
package com.duanqu.qupai.activity;

public class RequestCode {
    public static final int EDIT_VIDEO = 0xFF02;
    public static final int RECORD_VIDEO = 0xFF03;
    public static final int PERSONAL_SETTINGS = 0xFF04;
    public static final int PUBLISH = 0xFF05;

	public static final int PERSONAL_SMS = 0xFF06;
    public static final int DRAFTS = 0xFF07;

    public static final int TO_TIMELINE_DETAIL = 0x000F;
}
