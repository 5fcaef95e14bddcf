/*
 * Close-button fragment. It inflates the close layout through the theme inflater and uses the
 * inflated root itself as the button. When the clicked view has the lvf_close id, it calls the
 * subclass's onClose.
 */
package com.duanqu.qupai.ui.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.R;

public abstract class LiveThemeCloseFragment extends LiveThemeFragment implements View.OnClickListener {

    private ImageView mIvClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getThemeInflater(inflater).inflate(R.layout.fragment_live_close, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the layout root to be an ImageView, or a ClassCastException is thrown.
        // The root's id must also be lvf_close for a click to reach onClose.
        mIvClose = (ImageView) view;
        mIvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lvf_close:
                onClose();
                break;
        }
    }

    public abstract void onClose();
}
