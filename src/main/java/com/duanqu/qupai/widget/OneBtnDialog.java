/*
 * Shows a one-button notice dialog fragment until it is accepted once. A boolean under
 * CHECK_TO_PRIVATE_FIRST in AppGlobalSetting, true by default, decides whether attaching shows it.
 * Pressing the button dismisses it and stores false, while detaching only dismisses, so an
 * unaccepted notice appears again next time.
 */
package com.duanqu.qupai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.widget.Button;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.utils.AppGlobalSetting;

public class OneBtnDialog{
    public OneBtnDialog(){
    }

    Button btn;

    public void onCreate(Context ctx){
    }

    public void onAttachedToWindow(Context ctx, FragmentManager fm){
        if(isFirst(ctx)){
            showFilterDialog(ctx,fm);
        }
    }

    public void onDetachedFromWindow() {
        dismissFilterDialog();
    }


    /**
     * Preference key for the show-once flag; true or missing means the notice is still due.
     */
    private static final String CHECK_TO_PRIVATE_FIRST = "com.duanqu.qupai.tutorial.RElEASE_PRIVATE_FIRST";

    Dialog _oneBtnDialog;
    private MyDialogFragment _oneBtnFragment;

    public void showFilterDialog(final Context ctx,FragmentManager fragmentManager){
        MyDialogFragment myFragment = MyDialogFragment.newInstance(-1,
                R.string.release_dialog_private_first,
                "",R.string.release_dialog_private_ok,
                -1,-1, null, false);
        // Only the positive button clears the flag.
        myFragment.setPositiveClick(new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onFilterDialogClick(ctx);
            }
        });
        myFragment.show(fragmentManager,"dialog");
        // Kept so dismissFilterDialog can close it later.
        _oneBtnFragment = myFragment;
    }

    private void onFilterDialogClick(Context ctx) {
        dismissFilterDialog();
        setFirst(ctx,false);

    }
    /**
     * Both references are cleared after dismissing, so repeated calls do nothing.
     */
    private void dismissFilterDialog() {
        if (_oneBtnDialog != null) {
            _oneBtnDialog.dismiss();
            _oneBtnDialog = null;
        }
        if (_oneBtnFragment != null) {
            // After the host activity is destroyed the fragment has no manager left to remove it.
            if (_oneBtnFragment.isAdded()) {
                // Dismissing with state loss allowed avoids the exception raised after the host
                // has saved its state.
                _oneBtnFragment.dismissAllowingStateLoss();
            }
            _oneBtnFragment = null;
        }
    }

    public static void setFirst(Context ctx,boolean value) {
        AppGlobalSetting ass = new AppGlobalSetting(ctx);
        ass.saveGlobalConfigItem(CHECK_TO_PRIVATE_FIRST,value);
    }

    public static boolean isFirst(Context ctx){
        AppGlobalSetting ass = new AppGlobalSetting(ctx);
        boolean firstIn = ass.getBooleanGlobalItem(CHECK_TO_PRIVATE_FIRST,true);
        return firstIn;
    }
}
