/*
 * Balloon overlay that steps through recording hints, showing one child view of its layout at a
 * time as clip manager callbacks report progress. Each of the five hint events has a bit in a
 * BitSet, loaded from preferences in onCreateView; the stored value is then set to 0, so later
 * sessions see the tip as disabled. onStart registers for clip list and clip changes and shows the
 * before-start hint. onStop unregisters before the base stop runs. A hint is shown only while its
 * bit is set, and only the recording hint clears its bit after showing.
 */
package com.duanqu.qupai.tutorial;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.widget.FrameLayout;
import com.duanqu.qupai.widget.control.ViewStack;
import com.duanqu.qupai.widget.overlay.BalloonOverlay;
import com.duanqu.qupai.widget.overlay.OverlayManager;

import java.util.BitSet;

public class RecordingTip extends BalloonOverlay implements
        ClipManager.Listener, ClipManager.OnClipChangeListener {

    /**
     * Event indices, used both as bit positions in _Set and as slots in _MessageList.
     */
    private static final int TIP_BEFORE_START = 0;
    private static final int TIP_PROGRESS = 1;
    private static final int TIP_FIRST_STOP = 2;
    private static final int TIP_RECORDING = 3;
    private static final int TIP_STOP = 4;

    private static final String PREF_STATE_SET = "com.duanqu.qupai.tutorial.RecordingTipFragment.STATE_SET";

    /**
     * Must equal the number of TIP constants, because it sizes the message array, the bit set and
     * the default mask.
     */
    private static final int EVENT_COUNT = 5;

    private final int[] _MessageList = new int[EVENT_COUNT];
    private final BitSet _Set = new BitSet(EVENT_COUNT);
    private final ViewStack _ViewStack = new ViewStack(TIP_STOP);
    private SharedPreferences _Prefs;

    public static boolean isEnabled(SharedPreferences prefs) {
        // -1 is returned when nothing is stored, so the tip counts as enabled until a 0 is
        // written.
        return prefs.getInt(PREF_STATE_SET, -1) != 0;
    }

    public RecordingTip() {
        // Slot order must match the TIP constants, because showMessageForEvent indexes this array
        // by event.
        _MessageList[0] = R.id.tip_before_start;
        _MessageList[1] = R.id.tip_progress;
        _MessageList[2] = R.id.tip_first_stop;
        _MessageList[3] = R.id.tip_recording;
        _MessageList[4] = R.id.tip_stop;

        setLayout(R.layout.video_recorder_tip_record);
        setAnchor(R.id.anchor);
        setAnchorReference(Gravity.CENTER);
        setLayoutGravity(Gravity.TOP | Gravity.LEFT);
        setLayoutReference(Gravity.CENTER);
    }

    @Override
    public void onCreateView(OverlayManager om, FrameLayout container) {
        super.onCreateView(om, container);
        VideoActivity activity = (VideoActivity)om.getActivity();
        _Prefs = activity.getSharedPrefs();
        // one bit per event, all set by default
        final int state = _Prefs.getInt(PREF_STATE_SET, (1 << EVENT_COUNT) - 1);
        // With the default (1 << 5) - 1 = 31, binary 11111, every i from 0 to 4 passes and all
        // five bits are set. A stored 0 leaves the set empty, so no hint is ever shown.
        for (int i = 0; i < EVENT_COUNT; i++) {
            if ((1 << i & state) > 0)
                _Set.set(i);
        }
        // disable once called
        _Prefs.edit().putInt(PREF_STATE_SET, 0).commit();

        // collect tips to view stack
        ViewGroup content = (ViewGroup)getContentView();
        // Every child of the content view goes into the stack, and showMessageForEvent activates
        // one of them by its view id.
        for (int i = 0, count = content.getChildCount(); i < count; i++) {
            _ViewStack.addView(content.getChildAt(i));
        }
    }

    @Override
    public void onStart(OverlayManager om) {
        super.onStart(om);
        VideoActivity act = (VideoActivity) om.getActivity();
        ClipManager cm = act.getClipManager();
        cm.addListener(this);
        cm.addClipChangeListener(this);
        // The before-start hint appears as soon as the overlay starts, if its bit is set.
        sendEvent(TIP_BEFORE_START);
    }

    @Override
    public void onStop(OverlayManager om) {
        // stop listening to clip changes before hide
        VideoActivity act = (VideoActivity) om.getActivity();
        ClipManager cm = act.getClipManager();
        // Listeners are removed before super.onStop, so no clip callback can switch messages while
        // the overlay is hidden.
        cm.removeListener(this);
        cm.removeClipChangeListener(this);
        super.onStop(om);
    }

    /** show the message for the event if the event is still wanted */
    private boolean sendEvent(int event) {
        // Events whose bit is clear are dropped and return false.
        if (!wantEvent(event))
            return false;
        showMessageForEvent(event);
        return true;
    }

    private boolean wantEvent(int event) {
        return _Set.get(event);
    }

    /** remove the event from sending queue */
    private void clearEvent(int event) {
        _Set.clear(event);
    }


    public void showMessageForEvent(int event) {
        // Maps the event index to its view id; e.g. TIP_FIRST_STOP (2) activates
        // R.id.tip_first_stop.
        _ViewStack.setActiveViewID(_MessageList[event]);
    }

    @Override
    public void onClipListChange(ClipManager cm, int event) {
        switch (event) {
            // Empty list gives the before-start hint. More than one clip with the minimum duration
            // reached gives the stop hint. Anything else, such as one clip or not yet at minimum,
            // gives the first-stop hint.
            case 2:
                if (cm.isEmpty()) {
                    sendEvent(TIP_BEFORE_START);
                } else if (cm.getClipCount() != 1 && cm.isMinDurationReached()) {
                    sendEvent(TIP_STOP);
                } else {
                    sendEvent(TIP_FIRST_STOP);
                }
                break;
            default:
                // Same checks without the stop hint: with more than one clip and the minimum
                // reached, nothing changes.
                if (cm.isEmpty()) {
                    sendEvent(TIP_BEFORE_START);
                } else if (!(cm.getClipCount() != 1 && cm.isMinDurationReached())) {
                    sendEvent(TIP_FIRST_STOP);
                }
                break;
        }
    }

    @Override
    public void onClipChange(ClipManager manager, Clip clip) {
        // Nothing is shown until the total duration reaches 500. From then on, the progress hint
        // shows below the minimum and the recording hint once it is reached.
        if (manager.getDuration() >= 500) {
            if (!manager.isMinDurationReached()) {
                sendEvent(TIP_PROGRESS);
            } else if (manager.isMinDurationReached()) {
                sendEvent(TIP_RECORDING);
                // Only the recording hint clears its bit after showing, so it appears once; the
                // progress hint can be shown again on later changes.
                clearEvent(TIP_RECORDING);
            }
        }
    }
}
