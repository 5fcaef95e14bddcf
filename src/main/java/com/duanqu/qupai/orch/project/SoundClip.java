/*
 * Base for clips in a SoundProject; times are in samples, weight defaults to 1 and group to 0.
 */
package com.duanqu.qupai.orch.project;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class SoundClip {

    public long startTime;

    public long endTime;

    public enum Kind {
        FileClip
    }

    public float            weight = 1;

    public int              groupID = 0;

    /**
     * Lets Jackson write the kind into serialized output.
     */
    @JsonProperty
    abstract public Kind getKind();
}
