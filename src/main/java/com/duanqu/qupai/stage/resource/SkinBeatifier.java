/*
 * Parameter set with defaults level 7, radius 0 and sigma 2; the second constructor overrides only
 * level and radius.
 */
package com.duanqu.qupai.stage.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

public
class SkinBeatifier {

    public SkinBeatifier(){}

    public SkinBeatifier(int level_, int radius_) {
        level = level_;
        radius = radius_;
    }

    @JsonProperty
    public int level = 7;

    public float skinRed = 127/255.0f;

    public float skinBlue = 140/255.0f;

    public float sigma = 2.0f;

    @JsonProperty
    public int radius = 0;

}
