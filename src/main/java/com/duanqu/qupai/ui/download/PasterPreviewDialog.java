package com.duanqu.qupai.ui.download;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircleProgressBar;

/**
 * The sticker store's preview of one category: its page and one action that follows the
 * category's state (the store's isLocal, or 6 for a locked category): 0 download, 3 download the
 * rest, 2 and 4 downloading, 6 unlock by sharing, anything else use. The store reports the
 * category's download to the dialog by its id.
 */
public class PasterPreviewDialog extends DialogFragment implements DownLoadPasterActivity.UpdateDialogStatus {

    private static final String KEY_URL = "url";
    private static final String KEY_NAME = "name";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_ID = "id";

    static final int FLAG_LOCKED = 6;

    private int flag;
    private int categoryId;
    private TextView action;
    private CircleProgressBar progress;

    public static PasterPreviewDialog newInstance(String webUrl, String name, int flag, int id) {
        PasterPreviewDialog dialog = new PasterPreviewDialog();
        Bundle args = new Bundle();
        args.putString(KEY_URL, webUrl);
        args.putString(KEY_NAME, name);
        args.putInt(KEY_FLAG, flag);
        args.putInt(KEY_ID, id);
        dialog.setArguments(args);
        return dialog;
    }

    private DownLoadPasterActivity getStore() {
        return (DownLoadPasterActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Overlay_Fullscreen_Mask);
        flag = getArguments().getInt(KEY_FLAG);
        categoryId = getArguments().getInt(KEY_ID);
        getStore().registerDialogListener(categoryId, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_paster_preview, container, false);
        ((TextView) view.findViewById(R.id.paster_preview_title)).setText(getArguments().getString(KEY_NAME));
        WebView web = (WebView) view.findViewById(R.id.paster_preview_web);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getArguments().getString(KEY_URL));
        view.findViewById(R.id.paster_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        action = (TextView) view.findViewById(R.id.paster_preview_action);
        progress = (CircleProgressBar) view.findViewById(R.id.paster_preview_progress);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        showState();
        return view;
    }

    private void onAction() {
        switch (flag) {
            case 0:
            case 3:
                flag = 2;
                showState();
                progress.setProgress(0);
                getStore().download(categoryId);
                break;
            case FLAG_LOCKED:
                dismiss();
                getStore().unlockPaster(categoryId);
                break;
            case 2:
            case 4:
                break;
            default:
                dismiss();
                getStore().useCategoryPaster(categoryId);
                break;
        }
    }

    private void showState() {
        boolean downloading = flag == 2 || flag == 4;
        action.setVisibility(downloading ? View.GONE : View.VISIBLE);
        progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        switch (flag) {
            case 0:
                action.setText(R.string.paster_download);
                break;
            case 3:
                action.setText(R.string.paster_download_again);
                break;
            case FLAG_LOCKED:
                action.setText(R.string.paster_preview_unlock);
                break;
            default:
                action.setText(R.string.use);
                break;
        }
    }

    @Override
    public void onProgress(int value) {
        if (progress != null) {
            progress.setProgress(value);
        }
    }

    @Override
    public void onCompleted(boolean success) {
        flag = success ? 1 : 3;
        if (action != null) {
            showState();
        }
    }

    @Override
    public void onFailed() {
        flag = 0;
        if (action != null) {
            showState();
        }
    }

    @Override
    public void onDestroy() {
        getStore().unregisterDialogListener(categoryId);
        super.onDestroy();
    }
}
