package com.duanqu.qupai.editor;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;

/**
 * One chooser item with a download state: icon, title, download button, progress and mask, and
 * the new and lock badges. Views the item layout leaves out are skipped.
 */
public class EffectChooserItemViewMediator {

    private final View _View;
    private final ImageView _Image;
    protected final TextView _Text;
    private final ImageButton _DownloadButton;
    private final ProgressBar _Progress;
    private final View _DownloadMask;
    private final View _NewIndicator;
    private final View _LockIndicator;

    public EffectChooserItemViewMediator(View view) {
        _View = view;
        _Image = (ImageView) view.findViewById(R.id.effect_chooser_item_image);
        _Text = (TextView) view.findViewById(R.id.effect_chooser_item_text);
        _DownloadButton = (ImageButton) view.findViewById(R.id.effect_chooser_item_download);
        _Progress = (ProgressBar) view.findViewById(R.id.effect_chooser_item_progress);
        _DownloadMask = view.findViewById(R.id.effect_chooser_item_mask);
        _NewIndicator = view.findViewById(R.id.effect_chooser_item_new);
        _LockIndicator = view.findViewById(R.id.effect_chooser_item_locked);
    }

    public EffectChooserItemViewMediator(ViewGroup parent, int layout) {
        this(FontUtil.applyFontByInflate(parent.getContext(), layout, parent, false));
    }

    public View getView() {
        return _View;
    }

    protected Context getContext() {
        return _View.getContext();
    }

    public void setTitle(int text) {
        if (_Text != null) {
            _Text.setText(text);
        }
    }

    public void setTitle(CharSequence text) {
        if (_Text != null) {
            _Text.setText(text);
        }
    }

    public void setImageURI(Uri uri) {
        if (_Image != null) {
            _Image.setImageURI(uri);
        }
    }

    public void setImage(int res) {
        if (_Image != null) {
            _Image.setImageResource(res);
        }
    }

    public ImageButton getDownloadButton() {
        return _DownloadButton;
    }

    public ProgressBar getProgressBar() {
        return _Progress;
    }

    public void setDownloadOnClickListener(View.OnClickListener l) {
        if (_DownloadButton != null) {
            _DownloadButton.setOnClickListener(l);
        }
    }

    /**
     * Whether the download button shows.
     */
    public void setDownloadable(boolean value) {
        setVisible(_DownloadButton, value);
    }

    /**
     * Whether the progress shows; it restarts from 0.
     */
    public void setDownloading(boolean value) {
        if (_Progress != null) {
            _Progress.setProgress(0);
        }
        setVisible(_Progress, value);
    }

    public void setDownloading(boolean value, Context context) {
        setDownloading(value);
    }

    public void setDownloadMask(boolean value) {
        setVisible(_DownloadMask, value);
    }

    public void setShowNewIndicator(boolean value) {
        setVisible(_NewIndicator, value);
    }

    public void setShowLockIndicator(boolean value) {
        setVisible(_LockIndicator, value);
    }

    /**
     * Drops the new badge.
     */
    public void clearCount() {
        setShowNewIndicator(false);
    }

    private static void setVisible(View v, boolean visible) {
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
