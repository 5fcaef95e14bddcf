package com.duanqu.qupai.project;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One time group of an animated overlay: the source range beginTime..endTime (seconds) and how
 * long it may be shown. maxTime 0 marks a group that stretches; minTime 0 marks a group dropped in
 * short mode; shrink != 0 lets a long range be squeezed into its slot.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FrameTime implements Serializable {
    public double beginTime;
    public double endTime;
    public int minTime;
    public int maxTime;
    public int shrink;
}
