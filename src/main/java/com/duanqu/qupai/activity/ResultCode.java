/*
 * Result codes built from RESULT_FIRST_USER, which is 1: SESSION_END equals FIRST_USER, and
 * START_RECORDER is 2.
 */
package com.duanqu.qupai.activity;

import android.app.Activity;

public class ResultCode {
	public static final int FIRST_USER = Activity.RESULT_FIRST_USER;
	public static final int SESSION_END = Activity.RESULT_FIRST_USER << 0;
	public static final int START_RECORDER = Activity.RESULT_FIRST_USER << 1;
}
