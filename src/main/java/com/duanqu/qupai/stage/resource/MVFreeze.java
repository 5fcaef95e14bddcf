/*
 * Builds a TimeRemapper with one key for each frame whose freeze flag is set and that has another
 * frame after it.
 */
package com.duanqu.qupai.stage.resource;

import com.duanqu.qupai.stage.scene.TimeRemapper;

import java.util.ArrayList;

public
class MVFreeze {

    public String name;

    public ArrayList<MVFreezeFrame> frames;

    public TimeRemapper getTimeRemapper() {
        final TimeRemapper     remapper = new TimeRemapper();

        for (int i = 0; i < frames.size(); i++) {
            final MVFreezeFrame frame = frames.get(i);

            // Example: t=30 followed by t=59 gives a span from 1.0 to 2.0 seconds, with the third
            // and fourth arguments both 1.0; a flag on the last frame is ignored.
            if (frame.freeze && i < frames.size() - 1) {
                final MVFreezeFrame next = frames.get(i + 1);

                remapper.addKey(frame.t / MVAnimation.FRAME_RATE,
                        (next.t + 1) / MVAnimation.FRAME_RATE,
                        frame.t / MVAnimation.FRAME_RATE,
                        frame.t / MVAnimation.FRAME_RATE, true);
            }
        }

        return remapper;
    }

}
