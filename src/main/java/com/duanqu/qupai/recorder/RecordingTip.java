/*
 * Balloon overlay that shows one of five coaching tips about recording, driven by clip-manager
 * events. Which tips may still show is kept as a bit mask in shared preferences. onCreateView
 * loads the mask into _Set and then writes 0 back, so later sessions see the tips as disabled.
 * Each event passes through sendEvent, which checks the tip's bit and, if it is set, makes the
 * matching view in the view stack active. onStart shows the first tip, and changes to the clip
 * list or to a clip choose the next one.
 */
package com.duanqu.qupai.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.widget.FrameLayout;
import com.duanqu.qupai.widget.control.ViewStack;
import com.duanqu.qupai.widget.overlay.BalloonOverlay;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import java.util.BitSet;
import java.util.concurrent.TimeUnit;

/**
 * 提示录制信息的覆盖层。
 */
class RecordingTip extends BalloonOverlay
        implements ClipManager.Listener, ClipManager.OnClipChangeListener {

    private static final String TAG = "RecordingTip";
    private static final String PREF_STATE_SET ="com.duanqu.qupai.tutorial.RecordingTipFragment.STATE_SET";

    // msgs
    /** 录制之前,点击“录制”开始录制  */
    private static final int TIP_BEFORE_START = 0;
    /** 录制中,未达到最短时长  */
    private static final int TIP_PROGRESS = 1;
    /** 只有一个片段或未达到最短时长 */
    private static final int TIP_FIRST_STOP = 2;
    /** 录制中,已达到最短时长 */
    private static final int TIP_RECORDING = 3;
    /** 多个片段且已达到最短时长 */
    private static final int TIP_STOP = 4;

    private static final int EVENT_COUNT = 5;

    /**
     * Maps each TIP_ index to the view id shown for it.
     */
    private final int[] _MessageList = new int[EVENT_COUNT];
    /**
     * Bit i set means tip i may still be shown; filled in onCreateView.
     */
    private final BitSet _Set = new BitSet(EVENT_COUNT);
    private final ViewStack _ViewStack = new ViewStack(4);
    private final long _MinDurationNano;
    private final long _MaxDurationNano;
    private final SharedPreferences _Prefs;


    public static boolean isEnabled(SharedPreferences prefs) {
        // True when the key is missing (-1) or any tip bit remains; false once onCreateView has
        // stored 0.
        return prefs.getInt(PREF_STATE_SET, -1) != 0;
    }

    public RecordingTip(ClipManager cm,
                        SharedPreferences prefs) {
        _Prefs = prefs;

        _MinDurationNano = cm.getMinDurationNano();
        _MaxDurationNano = cm.getMaxDurationNano();

        _MessageList[TIP_BEFORE_START] = R.id.tip_before_start;
        _MessageList[TIP_PROGRESS] = R.id.tip_progress;
        _MessageList[TIP_FIRST_STOP] = R.id.tip_first_stop;
        _MessageList[TIP_RECORDING] = R.id.tip_recording;
        _MessageList[TIP_STOP] = R.id.tip_stop;

        setLayout(R.layout.coach_mark_qupai_recorder);
        setAnchor(R.id.anchor);
        setAnchorReference(Gravity.CENTER);
        setAutoVisibility(false);
    }

    @Override
    public void onCreateView(OverlayManager om, FrameLayout fl) {

        final Context c = om.getActivity();
        final boolean is_long_screen = c.getResources().getBoolean(R.bool.qupai_is_long_screen);
        // Long screens place the balloon at the top, others at the bottom.
        final int gravity  = Gravity.LEFT | (is_long_screen ?  Gravity.TOP : Gravity.BOTTOM);
        final int reference = Gravity.CENTER_HORIZONTAL | (is_long_screen ? Gravity.TOP : Gravity.BOTTOM);


        setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutGravity(gravity);
        setLayoutReference(reference);

        super.onCreateView(om, fl);

        // The conversion truncates: 2,900,000,000 ns becomes 2 s.
        final int min_dur_sec = (int) TimeUnit.NANOSECONDS.toSeconds(_MinDurationNano);
        final int max_dur_sec = (int) TimeUnit.NANOSECONDS.toSeconds(_MaxDurationNano);

        // msg
        String text = c.getString(R.string.qupai_video_recorder_tip_recording_2,
                min_dur_sec,
                max_dur_sec);

        final TextView view = (TextView) getContentView().
                findViewById(R.id.txt_tip_recording_2);
        view.setText(text);

        // The default 0x1F is binary 11111, so all five tips are on. Example: a stored 5 (binary
        // 101) enables only TIP_BEFORE_START and TIP_FIRST_STOP.
        int state_set = _Prefs.getInt(PREF_STATE_SET, 0x001F);
        for (int i = 0; i < EVENT_COUNT; ++i) {
            // Shift binds tighter than &, so this tests bit i of state_set.
            if ((1 << i & state_set) > 0) {
                _Set.set(i);
            }
        }
        // 重设置为0
        _Prefs.edit().putInt(PREF_STATE_SET, 0).commit();

        final ViewGroup vg = (ViewGroup) getContentView();
        final int len = vg.getChildCount();
        // Every child of the content view goes into the view stack so showMessageForEvent can
        // switch among them by id.
        for (int i = 0; i < len; ++i) {
            _ViewStack.addView(vg.getChildAt(i));
        }
    }

    @Override
    public void onStart(OverlayManager om) {
        super.onStart(om);
        sendEvent(TIP_BEFORE_START);
    }

    private boolean wantEvent(int id) {
        return _Set.get(id);
    }

    /**
     * Returns true only when the tip's bit is set and it was shown; the callers here ignore the
     * result.
     */
    private boolean sendEvent(int id) {
        if (!wantEvent(id)) {
            return false;
        }
        showMessageForEvent(id);
        return true;
    }

    private void clearEvent(int id) {
        _Set.clear(id);
    }

    public void showMessageForEvent(int id) {
        _ViewStack.setActiveViewID(_MessageList[id]);
    }

    @Override
    public void onClipListChange(ClipManager cm, int state) {
        switch (state) {
            // Only state 2 can show TIP_STOP, for two or more clips with the minimum duration
            // reached; other states show nothing in that case.
            case 2:
                if (cm.isEmpty()) {
                    sendEvent(TIP_BEFORE_START);
                } else if (cm.getClipCount() == 1 || !cm.isMinDurationReached()) {
                    sendEvent(TIP_FIRST_STOP);
                } else {
                    sendEvent(TIP_STOP);
                }
                break;
            default:
                if (cm.isEmpty()) {
                    sendEvent(TIP_BEFORE_START);
                } else if (cm.getClipCount() == 1 || !cm.isMinDurationReached()) {
                    sendEvent(TIP_FIRST_STOP);
                }
        }
    }

    @Override
    public void onClipChange(ClipManager cm, Clip c) {
        // Skips updates when not recording or while getDuration() is under 500.
        if (!cm.isRecording() || cm.getDuration() < 500) {
            return;
        }

        // 在达到最小限制之前
        if (!cm.isMinDurationReached()) {
            sendEvent(TIP_PROGRESS);

        } // 在达到最小限制之后。
        else if(cm.isMinDurationReached()){
            // The bit is cleared right after, in memory only, so TIP_RECORDING shows at most once
            // per overlay instance, while TIP_PROGRESS repeats on each qualifying clip change.
            sendEvent(TIP_RECORDING);

            // 只显示一次此提示
            clearEvent(TIP_RECORDING);
        }
    }

    /**
     * Does nothing before the content view exists.
     */
    public void setVisible(boolean visible) {
        final View view = getContentView();
        if (null != view) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
