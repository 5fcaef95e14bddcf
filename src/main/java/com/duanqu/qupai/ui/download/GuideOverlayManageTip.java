package com.duanqu.qupai.ui.download;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;

/**
 * Tells the user, once after the first download of a sticker category, that downloaded stickers
 * are sorted and deleted under the store's manage button. A tap anywhere closes it.
 */
public class GuideOverlayManageTip extends DialogFragment {

    public static GuideOverlayManageTip newInstance() {
        return new GuideOverlayManageTip();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Overlay_Fullscreen_Mask);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.guide_overlay_manage_tip, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
