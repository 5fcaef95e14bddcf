/*
 * Shows a modal yes/no dialog built from layout_share_to_dynamic_dialog. Tapping yes sends the
 * home_share_yes tracking event, calls the ShareToWXDynamics listener if one is set, then
 * dismisses. Tapping no sends home_share_no and dismisses. Callers create the dialog through
 * newInstance, register the listener with setShareListener, then show it. Neither back press nor
 * an outside tap closes it, so only the two buttons end it.
 */
package com.duanqu.qupai.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.utils.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class TimelineWxShareDialog extends DialogFragment {
    private Dialog dialog;

    /**
     * Kept only in this instance, not in the arguments. A fragment the system rebuilds has no
     * listener until one is set again, and yes then only tracks and dismisses.
     */
    private ShareToWXDynamics shareListener;
    private ImageView mThumbImg;
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.wx_share_thumbnail_placeholder)
            .showImageOnLoading(R.drawable.wx_share_thumbnail_placeholder).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Attaches an empty arguments bundle; the dialog reads nothing from it.
     */
    public static TimelineWxShareDialog newInstance() {
        TimelineWxShareDialog dialog = new TimelineWxShareDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface ShareToWXDynamics {
        void shareToWxDynamics();
    }

    public void setShareListener(ShareToWXDynamics shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.layout_share_to_dynamic_dialog, null);
        Button btn = (Button) v.findViewById(R.id.btn_share_yes);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(v.getContext()).sendEvent("home_share_yes");
                if (shareListener != null) {
                    shareListener.shareToWxDynamics();
                }
                TimelineWxShareDialog.this.dismiss();
            }
        });

        Button btn_no = (Button) v.findViewById(R.id.btn_share_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(v.getContext()).sendEvent("home_share_no");
                TimelineWxShareDialog.this.dismiss();
            }
        });

        AlertDialog.Builder builder = DialogUtil.getAlertDialog(getActivity(), true);

        builder.setView(v);
        dialog = builder.create();
        // setCancelable(false) stops back press from cancelling the fragment's dialog, and the
        // next line also stops taps outside it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
