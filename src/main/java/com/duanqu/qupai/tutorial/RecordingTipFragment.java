/*
 * Coaching tips for recording, shown in one balloon where a ViewStack keeps one of five tip views
 * active. onCreate loads which tips are allowed from a bit mask in the named preferences, then
 * stores 0 so the next session shows none. Between onStart and onStop the fragment listens to the
 * host activity's ClipManager and picks the tip from clip count, duration and whether the minimum
 * duration is reached. TIP_RECORDING is cleared after its first showing.
 */
package com.duanqu.qupai.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.VideoRecordActivity;
import com.duanqu.qupai.balloontip.BalloonTipFragment;
import com.duanqu.qupai.bean.VideoBean;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.PreferenceUtil;
import com.duanqu.qupai.widget.control.ViewStack;

import java.util.BitSet;

public class RecordingTipFragment extends BalloonTipFragment
    implements ClipManager.Listener, ClipManager.OnClipChangeListener {

    /**
     * Sizes both the bit set and the message array; indexes 0 to 4 are the TIP constants below.
     */
    private static final int EVENT_COUNT = 5;

    private final ViewStack _ViewStack = new ViewStack(4);

    private static final String PREF_STATE_SET = "com.duanqu.qupai.tutorial.RecordingTipFragment.STATE_SET";

    private static final int TIP_BEFORE_START = 0;
    private static final int TIP_PROGRESS = 1;
    private static final int TIP_FIRST_STOP = 2;
    private static final int TIP_RECORDING = 3;
    private static final int TIP_STOP = 4;

    private static final String KEY_PREFS_NAME = "PREFS_NAME";

    /**
     * A missing key reads as -1 and counts as enabled; only a stored 0 disables, which onCreate
     * writes.
     */
    public static boolean isEnabled(Context context, final String prefs_name) {
        SharedPreferences prefs = PreferenceUtil.getSharedPreferences(context, prefs_name);
        int STATE_SET = prefs.getInt(PREF_STATE_SET, -1);
        return STATE_SET != 0;
    }

    private final BitSet _Set = new BitSet(EVENT_COUNT);

    /**
     * Maps each tip index to the id of its child view in the tip layout.
     */
    private final int[] _MessageList = new int[EVENT_COUNT];

    public RecordingTipFragment() {
        _MessageList[TIP_BEFORE_START] = R.id.tip_before_start;
        _MessageList[TIP_PROGRESS] = R.id.tip_progress;
        _MessageList[TIP_FIRST_STOP] = R.id.tip_first_stop;
        _MessageList[TIP_RECORDING] = R.id.tip_recording;
        _MessageList[TIP_STOP] = R.id.tip_stop;
    }

    private SharedPreferences _Prefs;

    private VideoRecordActivity getHostActivity() {
        return (VideoRecordActivity) getActivity();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String prefs_name = RecordingTipFragment.Builder.getPrefsName(getArguments());
        _Prefs = PreferenceUtil.getSharedPreferences(getActivity(), prefs_name);
        // The default 0x1F sets all five bits, so every tip is allowed on first use.
        int STATE_SET = _Prefs.getInt(PREF_STATE_SET, 0x1F);
        // each bit of the stored state enables one tip event
        for (int i = 0; i < EVENT_COUNT; ++i) {
            // Bit i enables tip i; e.g. a stored 0x05 sets bits 0 and 2, allowing TIP_BEFORE_START
            // and TIP_FIRST_STOP.
            if ((1 << i & STATE_SET) > 0) {
                _Set.set(i);
            }
        }
        // Written before any tip shows, so every tip counts as spent for later sessions regardless
        // of which appeared.
        _Prefs.edit().putInt(PREF_STATE_SET, 0x00).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requires the host to be a VideoRecordActivity because getHostActivity casts to it.
        getHostActivity().getClipManager().addListener(this);
        getHostActivity().getClipManager().addClipChangeListener(this);
        // Shows the first tip at once if it is still allowed.
        sendEvent(TIP_BEFORE_START);
    }

    @Override
    public void onStop() {
        // Unregistered before the base onStop, mirroring the registration in onStart.
        getHostActivity().getClipManager().removeListener(this);
        getHostActivity().getClipManager().removeClipChangeListener(this);
        super.onStop();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base view must be a ViewGroup; the ViewStack switches among its children.
        _ViewStack.setView((ViewGroup) view);
        return view;
    }

    private boolean wantEvent(int event) {
        return _Set.get(event);
    }

    /**
     * Returns false and leaves the current tip in place when the event is not allowed.
     */
    private boolean sendEvent(int event) {
        if (!wantEvent(event)) {
            return false;
        }

        showMessageForEvent(event);

        return true;
    }

    private void clearEvent(int event) {
        _Set.clear(event);
    }

    public void showMessageForEvent(int event) {
        _ViewStack.setActiveViewId(_MessageList[event]);
    }

    @Override
    public void onClipCreate(ClipManager manager, VideoBean vb) {

    }

    @Override
    public void onClipDelete(ClipManager manager, VideoBean vb) {

    }

    @Override
    public void onClipListChange(ClipManager manager, int changeType) {
        switch (changeType) {
            // For this change type: no clips shows TIP_BEFORE_START; one clip or a not-yet-reached
            // minimum shows TIP_FIRST_STOP; otherwise TIP_STOP.
            case 2: {
                if (manager.isEmpty()) {
                    sendEvent(TIP_BEFORE_START);
                } else {
                    if (manager.getClipCount() == 1 || !manager.isMinDurationReached()) {
                        sendEvent(TIP_FIRST_STOP);
                    } else {
                        sendEvent(TIP_STOP);
                    }
                }
                break;
            }
            // Other change types follow the same rules but never show TIP_STOP.
            default: {
                if (manager.isEmpty()) {
                    sendEvent(TIP_BEFORE_START);
                } else {
                    if (manager.getClipCount() == 1 || !manager.isMinDurationReached()) {
                        sendEvent(TIP_FIRST_STOP);
                    }
                }
            }
        }

    }

    @Override
    public void onClipChange(ClipManager manager, VideoBean vb) {
        // Tips change only once the recorded duration reaches 500; e.g. 300 shows nothing, 600
        // below the minimum shows TIP_PROGRESS.
        int minFrameDuration = 500;
        if (manager.getDuration() >= minFrameDuration) {
            if (!manager.isMinDurationReached()) {
                sendEvent(TIP_PROGRESS);
            } else if (manager.isMinDurationReached()) {
                // After the minimum is reached the recording tip shows and is cleared, so later
                // changes in this fragment instance leave it alone.
                sendEvent(TIP_RECORDING);
                clearEvent(TIP_RECORDING);
            }
        }

    }

    @Override
    public void onConfigurationChange(ClipManager manager) {

    }

    public static class Builder extends BalloonTipFragment.Builder {

        public Builder() {
            setLayout(R.layout.video_recorder_tip_record);
            setAnchor(R.id.anchor);
            setAnchorGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
            setContentGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        }

        @Override
        protected BalloonTipFragment newInstance() {
            return new RecordingTipFragment();
        }

        public static String getPrefsName(final Bundle bundle) {
            // Returns null when setPrefsName was not called on the builder.
            return bundle.getString(KEY_PREFS_NAME);
        }

        public Builder setPrefsName(final String name) {
            // Stored in the base builder's bundle, which becomes the fragment's arguments read in
            // onCreate.
            _Bundle.putString(KEY_PREFS_NAME, name);
            return this;
        }

    }

}
