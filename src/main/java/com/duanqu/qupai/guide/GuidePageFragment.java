/*
 * Shows one guide page: inflates the page layout through FontUtil, finds the background frame and
 * the mask image, and fills them with the default background and mask drawables.
 */
package com.duanqu.qupai.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;

public class GuidePageFragment extends Fragment {

    private static final String TAG = "Guide";
    private FrameLayout guide_bg;
    private ImageView _MaskView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View _PageView = FontUtil.applyFontByInflate(this.getActivity(),
                R.layout.guide_page_fragment, container, false);

        guide_bg = (FrameLayout) _PageView.findViewById(R.id.guide_bg);
        _MaskView = (ImageView) _PageView.findViewById(R.id.mask_view);

        setData(R.drawable.guide_bg_0, R.drawable.guide_mask);

        return _PageView;

    }

    /**
     * 设置背景图和遮罩图
     */
    public void setData(int _guideBg, int _imgView) {
        // Uses the views found in onCreateView, so calling this before the view exists hits null
        // fields and throws NullPointerException.
        guide_bg.setBackgroundResource(_guideBg);
        _MaskView.setImageResource(_imgView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
