/*
 * Runs a change-avatar flow. startChangeUserHeader stores the activity and handler and shows a
 * prompt dialog, whose onCallback choice starts a camera capture (request 4), a gallery pick
 * (request 5), or restores the header. The host activity must pass its results to
 * onActivityResult: results 4 and 5 start a square crop (request 6), and result 6 prepares upload
 * parameters, decodes the cropped file and hands the bitmap to the handler. The file names chosen
 * before each launch are stored in SharedPreferences and read back when the result arrives.
 */
package com.duanqu.qupai.ui.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.duanqu.qupai.ui.profile.TakePhotoPromptDiagFragment;
import com.duanqu.qupai.utils.CameraUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;

public class ChangeUserHeader implements TakePhotoPromptDiagFragment.callbackHandler {


    private static final String TAG = ChangeUserHeader.class.getSimpleName();
    private FragmentActivity activity;
    private CallbackHandler handler;
    private ProgressDialog mPd;
    private boolean mSave = true;

    private void saveProfile(final String bitmap) {

        RequestParams params = new RequestParams();
        params.put("type", "1");
        params.put("head",bitmap);
        Log.d(TAG," "+params.toString());
    }

    /**
     * Request code 4 must match the case in onActivityResult, which rebuilds the photo's path from
     * the stored name rather than from the returned intent.
     */
    private void startCamearPicCut() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("camerasensortype", 2);
        intent.putExtra("autofocus", true);// 自动对焦
        intent.putExtra("fullScreen", false);// 全屏
        intent.putExtra("showActionIcons", false);

        String path = CameraUtil.getPhotoFileName();
        // commit() writes synchronously, so the file name is stored before the camera activity
        // starts.
        activity.getSharedPreferences("SAILFISH_SHARED_PREFERENCES",
                Context.MODE_PRIVATE).edit()
                .putString("SHARED_CAMERA_EXTRA_OUTPUT", path)
                .commit();

        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(CameraUtil.IMAGE_ORIGI_FILE_DIR, path)));
        activity.startActivityForResult(intent, 4);
    }

    /**
     * Request code 5 returns the picked image's Uri in the result intent's data, which case 5
     * passes on to the crop.
     */
    private void startImageCaptrue() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 5);
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // The crop output name is stored under PIC_ZOOM_OUTPUT_FILE_KEY2, and both uploadHeadPic
        // and case 6 read it back to find the cropped file.
        String image_crop_tem_file_name = CameraUtil.getPhotoFileName();

        activity.getSharedPreferences("PIC_ZOOM_OUTPUT_DB",
                        Context.MODE_PRIVATE).edit()
                .putString("PIC_ZOOM_OUTPUT_FILE_KEY2",
                        image_crop_tem_file_name).commit();

        Uri outUri = Uri.fromFile(new File(CameraUtil.IMAGE_FINAL_FILE_DIR,
                image_crop_tem_file_name));

        // Asks for a 1:1 crop scaled to 680×680 and written as JPEG to outUri. With "return-data"
        // false, the image is not put in the result intent, so case 6 decodes it from the file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 680);
        intent.putExtra("outputY", 680);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Attaches the cropped file, found by its stored name, to parameters of type "head". If
     * building the parameters throws, for example because the file cannot be read, only an error
     * is logged.
     */
    private void uploadHeadPic() {


        RequestParams params = new RequestParams();
        params.put("type", "head");


        try {
            SharedPreferences sp = activity
                    .getSharedPreferences("PIC_ZOOM_OUTPUT_DB",
                            Context.MODE_PRIVATE);
            String image = sp.getString(
                    "PIC_ZOOM_OUTPUT_FILE_KEY2", "");

            params.put("image", new File(CameraUtil.IMAGE_FINAL_FILE_DIR,image));
        } catch (Exception e) {
            Log.e(TAG,
                    "read picture from file failed. "
                            + CameraUtil.IMAGE_CROP_TEMP_FILE
                            .getAbsolutePath());
        }

    };

    /**
     * Ignores results when startChangeUserHeader has not set an activity or the activity is
     * finishing, and ignores any result other than RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    // The camera writes to the EXTRA_OUTPUT file it was given, so its path comes
                    // from the name stored before launch and not from the intent.
                    SharedPreferences sp1 = activity.getSharedPreferences(
                            "SAILFISH_SHARED_PREFERENCES",
                            Context.MODE_PRIVATE);
                    String path = sp1.getString(
                            "SHARED_CAMERA_EXTRA_OUTPUT", "");
                    Uri uri = Uri.fromFile(new File(
                            CameraUtil.IMAGE_ORIGI_FILE_DIR, path));
                    startPhotoZoom(uri);
                    break;
                case 5:
                    if (data != null) {
                        Uri picClip = data.getData();
                        startPhotoZoom(picClip);
                    }
                    break;
                case 6:
                    // Case 6 runs only when the crop returned an intent.
                    if (data != null) {

                        //上传头像pic
                        uploadHeadPic();

                        SharedPreferences sp = activity
                                .getSharedPreferences("PIC_ZOOM_OUTPUT_DB",
                                        Context.MODE_PRIVATE);
                        String image = sp.getString(
                                "PIC_ZOOM_OUTPUT_FILE_KEY2", "");
                        // BitmapFactory.decodeFile returns null when the file is missing or cannot
                        // be decoded, and that null is passed to onBitmapReady unchanged.
                        Bitmap bmp = BitmapFactory
                                .decodeFile(new File(CameraUtil.IMAGE_FINAL_FILE_DIR,
                                        image).getAbsolutePath());

                        handler.onBitmapReady(bmp);

                        mPd = new ProgressDialog(activity);
                        mPd.show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The values come from the prompt dialog: 1 opens the camera, 2 opens the gallery, and 3
     * restores the header and resumes playback through the handler.
     */
    public void onCallback(int which) {
        switch (which) {
            case 1:
                startCamearPicCut();
                break;
            case 2:
                startImageCaptrue();
                break;
            case 3:
                handler.showHeader();
                if (handler != null) {
                    handler.resumePlay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before any callback or result arrives, since those use the activity and
     * handler stored here. The dialog cannot be cancelled, so the user has to pick one of its
     * options.
     */
    public void startChangeUserHeader(FragmentActivity activity,
                                      CallbackHandler handler, int id, boolean save) {
        this.activity = activity;
        this.handler = handler;
        this.mSave = save;

        TakePhotoPromptDiagFragment takePhotoPromptDiag = new TakePhotoPromptDiagFragment(
                ChangeUserHeader.this, "", id);
        takePhotoPromptDiag.setCancelable(false);

        takePhotoPromptDiag.show(activity.getSupportFragmentManager(),
                "prompt");
    }



    /**
     * Implemented by the host. In the shown code, onBitmapReady is called after a crop, and
     * showHeader and resumePlay are called for option 3.
     */
    public interface CallbackHandler {
        public void onBitmapReady(Bitmap bmp);

        public void onUploadFinish(boolean success, String msg, int code,
                                   String text);

        public void onSaveFinish(boolean success, String msg, int code,
                                 String text);

        public void resumePlay();

        public void showHeader();

    }




}
