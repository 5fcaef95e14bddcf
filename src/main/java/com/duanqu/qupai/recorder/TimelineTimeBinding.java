package com.duanqu.qupai.recorder;

import com.duanqu.qupai.project.Clip;

/**
 * Keeps the time of the timeline in step with the clips, also while a clip records.
 */
public class TimelineTimeBinding implements ClipManager.Listener, ClipManager.OnClipChangeListener {

    private final TimelineTimeLayout _Layout;
    private final ClipManager _ClipManager;

    public TimelineTimeBinding(TimelineTimeLayout layout, RecorderBinding binding) {
        _Layout = layout;
        _ClipManager = binding.getClipManager();

        binding.addListener(this);
        binding.addClipChangeListener(this);
        update();
    }

    private void update() {
        _Layout.setTime(_ClipManager.getDuration());
    }

    @Override
    public void onClipListChange(ClipManager cm, int event) {
        update();
    }

    @Override
    public void onClipChange(ClipManager cm, Clip clip) {
        update();
    }
}
