package com.duanqu.qupai.player.play;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the time of an overlay on the timeline to the time inside its animation. The animation is
 * made of blocks (time groups); a span shorter than the default duration drops the blocks without
 * a minimum time, and blocks without a maximum time stretch to fill what the others leave.
 */
public class AnimationPlayer {

    public interface VideoPlay {
        /**
         * The current time of the video the animation plays over, in ms.
         */
        long getTime();
    }

    private final ArrayList<AnimationBlock> _Blocks = new ArrayList<AnimationBlock>();
    private long[] _Durations = new long[0];
    private long _DefaultDuration;
    private long _Span;

    public void setAnimationBlocks(List<AnimationBlock> blocks) {
        _Blocks.clear();
        for (AnimationBlock b : blocks) {
            _Blocks.add(new AnimationBlock(b));
        }
        layout();
    }

    public void setDefaultDuration(long ms) {
        _DefaultDuration = ms;
        layout();
    }

    public void setSpan(long ms) {
        _Span = ms;
        layout();
    }

    private void layout() {
        final int n = _Blocks.size();
        final long[] d = new long[n];
        final boolean short_mode = _Span < _DefaultDuration;
        long fixed = 0;
        int stretch = 0;
        for (int i = 0; i < n; i++) {
            final AnimationBlock b = _Blocks.get(i);
            if (short_mode && b.getMinPlayDuration() == 0) {
                d[i] = 0;
            } else if (b.getMaxPlayDuration() == 0) {
                d[i] = -1;
                stretch++;
            } else {
                d[i] = b.getOriginDuration();
                fixed += d[i];
            }
        }
        final long rest = stretch == 0 ? 0 : Math.max(0, _Span - fixed) / stretch;
        for (int i = 0; i < n; i++) {
            if (d[i] < 0) {
                d[i] = rest;
            }
            if (d[i] > 0) {
                _Blocks.get(i).setPerPlayDuration(d[i]);
            }
        }
        _Durations = d;
    }

    /**
     * time is ms from the start of the span; the result is the animation time in ms. Past the
     * last block the last block keeps playing.
     */
    public long getAnimationTime(long time) {
        long begin = 0;
        AnimationBlock last = null;
        long last_begin = 0;
        for (int i = 0; i < _Durations.length; i++) {
            if (_Durations[i] <= 0) {
                continue;
            }
            last = _Blocks.get(i);
            last_begin = begin;
            if (time < begin + _Durations[i]) {
                return last.crossTime(Math.max(0, time - begin));
            }
            begin += _Durations[i];
        }
        return last == null ? 0 : last.crossTime(time - last_begin);
    }
}
