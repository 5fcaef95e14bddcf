/*
 * Holds sample rate, duration in samples and the clip list of an audio mix; the list stays null
 * until the first addClip.
 */
package com.duanqu.qupai.orch.project;

import java.util.ArrayList;

public class SoundProject {

    public int          sampleRate;

    public long     duration;

    public ArrayList<SoundClip> vClip;

    public void addClip(final SoundClip clip) {

        if (vClip == null) {

            vClip = new ArrayList<SoundClip>();
        }

        vClip.add(clip);
    }
}
