/*
 * Shows a photo source menu, launches ImageCropActivity for a gallery or camera pick and hands the
 * cropped file plus a thumbnail to an OnPhotoSelectedListener. The dialog is built once in the
 * constructor and reused by showDialog. The host fragment must forward its onActivityResult calls,
 * which lead through showCroppedImage to one listener callback, success or failure. The thumbnail
 * size defaults to 480x480 and can be changed with setPhotoSize before a result arrives.
 */
package com.duanqu.qupai.ui.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.duanqu.qupai.R;
import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.ui.crop.ImageCropActivity;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.utils.ImageUtil;
import com.duanqu.qupai.widget.WaitingProgressBar;

import java.io.File;

/**
 * 图片选择弹窗，需转发 onActivityResult
 */
public class PicSelectDialogUtils {
    private OnPhotoSelectedListener mPhotoSelectListener;
    private MyDialogFragment mDialogFragment;//提示框
    private String[] mItemMenus = null;
    private Fragment mFragment;
    private FragmentManager fm;
    public static final int REQUEST_CODE_UPDATE_PIC = 16; // 裁剪返回
    private Bitmap mBitmap;// 裁剪后的图
    private ProgressDialog mWaitingProgressBar;
    private File mPhotoFile;
    /**
     * Bounds only the thumbnail decode; the file passed to the listener is not resized.
     */
    private static final Size DEFAULT_PHOTO_SIZE = new Size(480, 480);
    private Size mPhotoSize  = DEFAULT_PHOTO_SIZE;

    /**
     * The fragment must already be attached to an activity, because building the dialog reads
     * string resources and the fragment manager.
     */
    public PicSelectDialogUtils(Fragment fragment , OnPhotoSelectedListener listener){
        mFragment = fragment;
        mPhotoSelectListener = listener;
        dialogCreate();
    }

    /**
     * 设置图片尺寸
     * @param size
     */
    public void setPhotoSize(Size size){
        // A null size is ignored and the previous size is kept.
        if(size != null){
            mPhotoSize = size;
        }
    }

    private void dialogCreate(){
        initResources();
        mDialogFragment = MyDialogFragment.newInstance(R.string.select_photo, -1, "", -1, -1, -1, mItemMenus, true);
        fm = mFragment.getFragmentManager();
        mDialogFragment.setOnItemClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indices follow the order of R.array.item_photo_dialog_choice: gallery, camera,
                // cancel; any other index does nothing.
                switch (which){
                    case 0://gallery
                        String ACTION_STATE_GALLERY = "action-gallery";
                        actionProfilePic(ACTION_STATE_GALLERY);
                        break;
                    case 1://camera
                        String ACTION_STATE_CAMERA = "action-camera";
                        actionProfilePic(ACTION_STATE_CAMERA);
                        break;
                    case 2: //cancel
                        dismissDialog();
                        break;
                }
            }
        });
    }

    public void showDialog(){
        // A missing or already shown dialog is left as is, so repeated calls show it only once.
        if(mDialogFragment == null || mDialogFragment.isAdded()){
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Fragment preFg = fm.findFragmentByTag("dialog");
        if(preFg != null){
            ft.remove(preFg);
        }
        ft.addToBackStack(null);
        // show() commits ft, which carries the removal of an old "dialog" fragment, the dialog
        // and the back stack entry that dismissing it pops.
        mDialogFragment.show(ft , "dialog");
        // Runs the commit now, so isAdded() is already true for the next call.
        mFragment.getFragmentManager().executePendingTransactions();
    }

    public void dismissDialog(){
        if(mDialogFragment!=null) {
            // Any exception from dismiss is printed and swallowed, so this call never throws to
            // its caller.
            try {
                mDialogFragment.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void actionProfilePic(String action) {
        // 图片选择后跳转到图片裁剪
        Intent intent = new Intent(mFragment.getActivity(), ImageCropActivity.class);
        intent.putExtra("ACTION", action);
        // Started from the fragment so that the fragment's onActivityResult receives the crop
        // result.
        mFragment.startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
    }


    private void initResources(){
        mItemMenus = mFragment.getActivity().getResources().getStringArray(R.array.item_photo_dialog_choice);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result reports failure to the listener, whatever the request code.
        if (resultCode != Activity.RESULT_OK){
            if(mPhotoSelectListener!=null){
                mPhotoSelectListener.onPhotoSelectFailed();
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_PIC:
                // The crop activity returns the path in the "image-path" extra; a null path
                // becomes a failure callback in showCroppedImage.
                String filePath = data.getStringExtra("image-path");
                showCroppedImage(filePath);// 获取到图
                break;
            default:
                break;
        }
    }

    // 回调
    private void showCroppedImage(String filePath) {
        if (filePath != null) {
            mWaitingProgressBar = new WaitingProgressBar(mFragment.getActivity());
            mWaitingProgressBar.show();
            // The thumbnail is decoded within mPhotoSize, 480x480 by default, on the calling
            // thread; the progress dialog is shown and dismissed around this load.
            mBitmap = ImageUtil.loadImgThumbnail(filePath, mPhotoSize.width, mPhotoSize.height);
            mPhotoFile = new File(filePath);
            mWaitingProgressBar.dismiss();
            if (mPhotoSelectListener != null) {
                mPhotoSelectListener.onPhotoSelectSuccess(mPhotoFile, mBitmap);
            }
        } else {
            if (mPhotoSelectListener != null) {
                mPhotoSelectListener.onPhotoSelectFailed();
            }
        }
    }
    public static interface OnPhotoSelectedListener {
        void onPhotoSelectSuccess(File photoFile,Bitmap bitmap);
        void onPhotoSelectFailed();
    }
}
