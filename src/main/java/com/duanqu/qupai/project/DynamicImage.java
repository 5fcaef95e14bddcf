package com.duanqu.qupai.project;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

/**
 * An animated overlay (paster) read from the config.json of its resource directory. Sizes and
 * positions are in the 640-wide design space of the resource; times are seconds. type 0 carries
 * a text box, type 1 follows a face, type 2 is a plain picture.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DynamicImage implements Resource, Serializable {

    public int type;

    /** overlay size and centre */
    public int w;
    public int h;
    public float x;
    public float y;
    /** rotation in degrees */
    public float a;

    /** face anchor and width for face-tracked overlays */
    public float fx;
    public float fy;
    public float fw;

    /** animation duration */
    public float du;

    public List<FrameTime> timeArry;
    public List<Frame> frameArry;

    /** pic of the frame used as the still image, -1 for none */
    public int kernelFrame = -1;

    /** whether a section loops to fill a longer span, and which one */
    public boolean pExtend;
    public int extendSection;

    /** text box: placeholder text, font, size, box and the span it shows in */
    public String pText;
    public String tFont;
    public long fontId;
    public float tSize;
    public float tLeft;
    public float tTop;
    public float tWidth;
    public float tHeight;
    public float tAngle;
    public float tBegin;
    public float tEnd;
    public float strokeWidth;

    /** text colours as colour strings, e.g. "#ffffff" */
    public String tColor;
    public String tStrokeColor;

    /** local directory of the resource, set by the editor */
    @JsonIgnore
    public String path;

    @JsonIgnore
    private URI _URI;

    @JsonIgnore
    public int getTextColor() {
        return parseColor(tColor, Color.WHITE);
    }

    @JsonIgnore
    public int getTextStrokeColor() {
        return parseColor(tStrokeColor, Color.TRANSPARENT);
    }

    private static int parseColor(String value, int def) {
        if (value == null || value.length() == 0) {
            return def;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    @Override
    public void setURI(URI base) {
        _URI = base;
    }

    @JsonIgnore
    public URI getURI() {
        return _URI;
    }

    /**
     * A usable overlay has a size and its time groups.
     */
    @Override
    public boolean validate() {
        return w > 0 && h > 0 && timeArry != null;
    }
}
