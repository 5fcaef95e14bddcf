package com.duanqu.qupai.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A tip shown over the screen while attached: a text, and with the long form an image and a
 * layout; a tap on it dismisses it.
 */
public class TipsTutorial {

    private Dialog _TipDialog;

    public TipsTutorial() {
    }

    public void onAttachedToWindow(Context context, String tipText) {
        TextView text = new TextView(context);
        text.setText(tipText);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(0xCC000000);
        text.setTextColor(0xFFFFFFFF);
        show(context, text, true, false);
    }

    /**
     * Shows the layout with the tip text in its first TextView and the image (a URL) in its first
     * ImageView. cancelable: a tap or the back key dismisses it; passTouches: touches go through to
     * the screen below.
     */
    public void onAttachedToWindow(Context context, String tipText, String tipImage, int layoutId,
                                   boolean cancelable, boolean passTouches) {
        View content = View.inflate(context, layoutId, null);
        TextView text = findFirst(content, TextView.class);
        if (text != null) {
            text.setText(tipText);
        }
        ImageView image = findFirst(content, ImageView.class);
        if (image != null && tipImage != null) {
            ImageLoader.getInstance().displayImage(tipImage, image);
        }
        show(context, content, cancelable, passTouches);
    }

    public void onDetachedFromWindow(Context context) {
        if (_TipDialog != null) {
            if (_TipDialog.isShowing()) {
                _TipDialog.dismiss();
            }
            _TipDialog = null;
        }
    }

    private void show(Context context, View content, boolean cancelable, boolean passTouches) {
        onDetachedFromWindow(context);
        _TipDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        _TipDialog.setContentView(content);
        _TipDialog.setCancelable(cancelable);
        if (passTouches) {
            _TipDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        if (cancelable) {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDetachedFromWindow(v.getContext());
                }
            });
        }
        _TipDialog.show();
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
