/*
 * Shows an interruption screen. newInstance stores the tip text in the fragment arguments,
 * onCreate reads it back, and onViewCreated puts it in the text view and starts the icon's frame
 * animation. Keeping the tip in the arguments lets it survive the fragment being recreated by the
 * system.
 */
package com.duanqu.qupai.ui.live;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.utils.FontUtil;

public class LiveInterruptFragment extends BaseFragment {

    public final static String TAG = LiveInterruptFragment.class.getName();

    public final static String EXTRA_INTERRUPT_TIP = "extra_interrupt_tip";

    private ImageView mIvXiaoquIcon;
    private TextView mTvInterruptTip;

    private String mTipText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects creation through newInstance; with no arguments set, getArguments returns null
        // and this call throws.
        mTipText = getArguments().getString(EXTRA_INTERRUPT_TIP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated through FontUtil rather than the inflater passed in.
        return FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_live_interrupt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvInterruptTip = (TextView) view.findViewById(R.id.tv_interrupt_tip);
        mIvXiaoquIcon = (ImageView) view.findViewById(R.id.iv_xiaoqu_icon);
        // The layout's icon must hold an AnimationDrawable, or this cast throws.
        AnimationDrawable drawable = (AnimationDrawable) mIvXiaoquIcon.getDrawable();
        drawable.start();
        mTvInterruptTip.setText(mTipText);
    }

    public static LiveInterruptFragment newInstance(String tips) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_INTERRUPT_TIP, tips);
        LiveInterruptFragment fragment = new LiveInterruptFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


}
