/*
 * Receives a forwarded request code, result code and result intent.
 */
package com.duanqu.qupai.android.app;

import android.content.Intent;

public interface OnActivityResult {
    void onActivityResult(int request, int code_ret, Intent ret_data);
}
