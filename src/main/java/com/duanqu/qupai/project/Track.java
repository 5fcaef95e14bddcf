package com.duanqu.qupai.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An ordered list of clips played back to back. The project holds a "primary" track and may hold a
 * "dubbing" track.
 */
@JsonAutoDetect(
        fieldVisibility= JsonAutoDetect.Visibility.NONE
    ,   getterVisibility= JsonAutoDetect.Visibility.NONE
    ,   isGetterVisibility= JsonAutoDetect.Visibility.NONE
    ,   setterVisibility= JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Track {

    public static final String ID_PRIMARY = "primary";

    @JsonProperty
    public String id;

    @JsonProperty("clipList")
    private final ArrayList<Clip> _ClipList = new ArrayList<Clip>();

    @JsonProperty("volume")
    private float _Volume = 1.0f;

    public float getVolume() {
        return _Volume;
    }

    public void setVolume(float volume) {
        _Volume = volume;
    }

    public boolean isEmpty() {
        return _ClipList.isEmpty();
    }

    public int getClipCount() {
        return _ClipList.size();
    }

    public Clip getClip(int index) {
        return _ClipList.get(index);
    }

    public Clip getLastClip() {
        return _ClipList.isEmpty() ? null : _ClipList.get(_ClipList.size() - 1);
    }

    public Iterable<Clip> getClipIterable() {
        return _ClipList;
    }

    /**
     * Returns the live list.
     */
    public ArrayList<Clip> getClipList() {
        return _ClipList;
    }

    public void addClip(Clip clip) {
        _ClipList.add(clip);
    }

    /**
     * Returns null on an empty track.
     */
    public Clip removeLastClip() {
        return _ClipList.isEmpty() ? null : _ClipList.remove(_ClipList.size() - 1);
    }

    public void setClipArray(Clip[] list) {
        _ClipList.clear();
        _ClipList.addAll(Arrays.asList(list));
    }

    public long getDurationNano() {
        long d = 0;
        for (Clip c : _ClipList) {
            d += c.getDurationNano();
        }
        return d;
    }

    @SuppressWarnings("deprecation")
    public long getDurationMilli() {
        long d = 0;
        for (Clip c : _ClipList) {
            d += c.getDurationMilli();
        }
        return d;
    }

    public boolean validate() {
        for (Clip c : _ClipList) {
            if (c.src == null || !c.validate()) {
                return false;
            }
        }
        return true;
    }
}
