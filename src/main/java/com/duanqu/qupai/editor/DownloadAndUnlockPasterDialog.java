/*
 * Shows a full-screen masked dialog offering to download or unlock a paster, with two preview
 * images and a confirm label that can be replaced. All settings travel in the fragment arguments
 * written by newInstance. Button clicks go to the OnDialogOptionClick listener with the stored
 * lock flag. Cancelling by back or an outside touch goes to a separate
 * DialogInterface.OnCancelListener, so the two paths are registered with different setters.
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

public class DownloadAndUnlockPasterDialog extends DialogFragment {

    private static final String KEY_LAYOUT = "layout";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ISLOCK = "isLocked";
    private static final String KEY_FIXED = "isFixWidthAndHeight";

    private OnDialogOptionClick listener;
    private DialogInterface.OnCancelListener cancelListener;


    /**
     * title is a string resource id, or -1 to keep the layout's own confirm text. url should hold
     * exactly two image URIs, for the left and right previews.
     */
    public static DownloadAndUnlockPasterDialog newInstance(String[] url, int title, int resourceId, boolean isLock, boolean isFixWidthAndHeight) {

        DownloadAndUnlockPasterDialog dialog = new DownloadAndUnlockPasterDialog();
        Bundle arg = new Bundle();
        arg.putStringArray(KEY_URL, url);
        arg.putInt(KEY_TITLE,title);
        arg.putInt(KEY_LAYOUT, resourceId);
        arg.putBoolean(KEY_ISLOCK,isLock);
        arg.putBoolean(KEY_FIXED, isFixWidthAndHeight);
        dialog.setArguments(arg);
        return dialog;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener){
        this.cancelListener = listener;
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

    /**
     * Only cancellation by back or an outside touch arrives here; the cancel button reports
     * through onCancelButtonClick instead and then dismisses.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(cancelListener!=null)
            cancelListener.onCancel(dialog);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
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
                // Listener calls are guarded because no listener may have been set, and the dialog
                // is dismissed in either case.
                if (listener != null)
                    listener.onEnsureButtonClick(getArguments().getBoolean(KEY_ISLOCK));
                dismiss();
            }
        });
        int titileId = getArguments().getInt(KEY_TITLE);
        // A title of -1 leaves the confirm text from the layout untouched.
        if(titileId!=-1)
            download.setText(titileId);

        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        // The cancel view is optional, so layouts without one still inflate and work.
        if(cancel!=null)
            cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancelButtonClick(getArguments().getBoolean(KEY_ISLOCK));
                dismiss();
            }
        });

        String[] url = getArguments().getStringArray(KEY_URL);
        // A null array or any length other than two shows no previews, leaving image_left and
        // image_right as the layout defines them.
        if(url!=null&&url.length==2){
            ImageView left = (ImageView) view.findViewById(R.id.image_left);
            ImageView right = (ImageView) view.findViewById(R.id.image_right);
            ImageLoader.getInstance().displayImage(url[0],left,UILOptions.LOCAL);
            ImageLoader.getInstance().displayImage(url[1],right,UILOptions.LOCAL);
        }


        return view;
    }

    @Override
    public void onResume() {
        boolean isFixWidthAndHeight = getArguments().getBoolean(KEY_FIXED);
        // Fixed mode uses 285 × 195 dp; at density 1.5 that is 427.5 × 292.5, which the int cast
        // truncates to 427 × 292 px.
        if(isFixWidthAndHeight){
            getDialog().getWindow().setLayout((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 285, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, getResources().getDisplayMetrics()));
        }else{
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onResume();
    }

    /**
     * Both callbacks receive the lock flag stored in the arguments, so the listener can tell a
     * download from an unlock.
     */
    public interface OnDialogOptionClick{
        public void onCancelButtonClick(boolean isLocked);
        public void onEnsureButtonClick(boolean isLocked);
    }


}
