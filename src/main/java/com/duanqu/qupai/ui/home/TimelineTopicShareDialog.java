/*
 * Dialog fragment that shows a topic thumbnail and share text with a share button, and tells a
 * listener whether the user chose to share. newInstance stores both strings as arguments, onCreate
 * reads them back and onCreateDialog builds the view. The share button reports true and dismisses;
 * any other dismissal reports false through onDismiss.
 */
package com.duanqu.qupai.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.utils.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class TimelineTopicShareDialog extends DialogFragment{
    private TimelineIndexMeditor.TopicShareDialogDismissListener mListener;
    public ImageLoader mImageLoader =ImageLoader.getInstance();
    /**
     * Marks that the share button closed the dialog, so onDismiss does not also report false.
     */
    private boolean isShare;
    private static final String THUMB_URL = "thumb_url";
    private static final String TOPIC_SHARE_TEXT = "topic_share_text";
    private String mThumbUrl;
    private String mShareText;
    private Dialog dialog;
    /**
     * Shows default_img while loading or on failure, rounds corners with radius 8, decodes as
     * RGB_565 and caches in memory and on disk.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.default_img)
            .showImageOnLoading(R.drawable.default_img)
            .displayer(new RoundedBitmapDisplayer(8))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();


    public static TimelineTopicShareDialog newInstance(String thumb_url,String shareText) {
        TimelineTopicShareDialog fragment = new TimelineTopicShareDialog();
        Bundle args = new Bundle();
        args.putString(THUMB_URL, thumb_url);
        args.putString(TOPIC_SHARE_TEXT, shareText);
        fragment.setArguments(args);
        return fragment;
    }

    public TimelineTopicShareDialog() {
    }

    public void setListener(TimelineIndexMeditor.TopicShareDialogDismissListener listener){
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Relies on arguments set by newInstance; the default constructor alone leaves none to
        // read.
        mThumbUrl = getArguments().getString(THUMB_URL);
        mShareText = getArguments().getString(TOPIC_SHARE_TEXT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.view_topic_dialog,null);
        ImageView thumbnailImg = (ImageView)view.findViewById(R.id.topic_img);
        mImageLoader.displayImage(mThumbUrl, thumbnailImg, mOptions);
        TextView textView = (TextView)view.findViewById(R.id.topic_txt);
        textView.setText(mShareText);
        Button shareBt =(Button)view.findViewById(R.id.share_bt);
        shareBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss() so that onDismiss sees it and skips the false report,
                // leaving the listener one true call.
                isShare = true;
                dismiss();
                if (mListener != null){
                    mListener.dialogDismiss(true);
                }
            }
        });
        AlertDialog.Builder builder = DialogUtil.getAlertDialog(getActivity(), true);
        builder.setView(view);
        dialog = builder.create();
        // Back press and taps outside also close the dialog, and these go through onDismiss as a
        // false report.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only dismissals not caused by the share button report false, and only when a listener is
        // set.
        if (!isShare && mListener != null){
            mListener.dialogDismiss(false);
        }
        super.onDismiss(dialog);
    }
}
