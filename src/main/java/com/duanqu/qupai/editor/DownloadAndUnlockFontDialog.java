/*
 * Shows a full-screen masked dialog offering to download or unlock a font, with a banner image and
 * a name, and reports the user's choice through OnDialogOptionClick. newInstance stores every
 * setting in the fragment arguments, and onCreateView and onResume read them back. The listener is
 * set separately with setOnImmediatelyDownloadClickListener. Confirm passes the stored lock flag
 * to onEnsureClick, while the cancel button, a back press and an outside touch all end in
 * onCancelClick.
 */
package com.duanqu.qupai.editor;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.uil.UILOptions;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DownloadAndUnlockFontDialog extends DialogFragment {

    private static final String KEY_LAYOUT = "layout";
    private static final String KEY_BANNER = "banner";
    private static final String KEY_NAME = "name";
    private static final String KEY_ISLOCK = "isLocked";
    private static final String KEY_FIXED = "isFixWidthAndHeight";

    private OnDialogOptionClick listener;


    /**
     * The banner URI, name, layout id and both flags go into a Bundle so they can be read again
     * whenever the views are rebuilt. resourceId must name a layout with ensure, cancel, banner
     * and item_name views, because onCreateView uses them without null checks.
     */
    public static DownloadAndUnlockFontDialog newInstance(String banner,
                                                          String name,int resourceId, boolean isLock,boolean isFixWidthAndHeight) {

        DownloadAndUnlockFontDialog dialog = new DownloadAndUnlockFontDialog();
        Bundle arg = new Bundle();
        arg.putInt(KEY_LAYOUT, resourceId);
        arg.putString(KEY_BANNER,banner);
        arg.putString(KEY_NAME,name);
        arg.putBoolean(KEY_ISLOCK,isLock);
        arg.putBoolean(KEY_FIXED,isFixWidthAndHeight);
        dialog.setArguments(arg);
        return dialog;
    }

    public void setOnImmediatelyDownloadClickListener(
            OnDialogOptionClick listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Overlay_Fullscreen_Mask);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener!=null)
        listener.onCancelClick();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // An outside touch cancels the dialog, which routes through onCancel to the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = FontUtil.applyFontByInflate(getActivity(), getArguments().getInt(KEY_LAYOUT), container, false);

        TextView download = (TextView) view.findViewById(R.id.ensure);
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Listener calls are guarded because no listener may have been set; dismiss runs
                // either way.
                if (listener != null)
                    listener.onEnsureClick(getArguments().getBoolean(KEY_ISLOCK));
                dismiss();
            }
        });

        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancelClick();
                dismiss();
            }
        });

        ImageView image = (ImageView) view.findViewById(R.id.banner);
        TextView name = (TextView) view.findViewById(R.id.item_name);
        // The banner string is loaded as an image URI by Universal Image Loader with the
        // UILOptions.LOCAL options.
        ImageLoader.getInstance().displayImage(getArguments().getString(KEY_BANNER),image,UILOptions.LOCAL);
        name.setText(getArguments().getString(KEY_NAME));
        return view;
    }

    @Override
    public void onResume() {
        // The window size is applied before super.onResume. Fixed mode converts 315 × 250 dp to
        // pixels, for example 630 × 500 px at density 2.0; otherwise the window wraps its content.
        boolean isFixWidthAndHeight = getArguments().getBoolean(KEY_FIXED);
        if(isFixWidthAndHeight){
            getDialog().getWindow().setLayout((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 315, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics()));
        }else{
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onResume();
    }

    /**
     * Receives the user's choice; onEnsureClick gets the lock flag given to newInstance.
     */
    public interface OnDialogOptionClick{
        public void onCancelClick();
        public void onEnsureClick(boolean isLocked);
    }

}
