/*
 * Describes one media clip of a project for JSON storage through Jackson, which sees only members
 * marked @JsonProperty because autodetection is off, and which skips unknown keys. Duration is
 * kept once, in nanoseconds: the legacy millisecond "duration" key is still accepted on read, but
 * only "durationNano" is written. The clip owns its display matrix and copies values in and out of
 * it. validate() checks that the source file exists and, for videos, that the duration is
 * positive.
 */
package com.duanqu.qupai.project;

import android.graphics.Matrix;

import com.duanqu.qupai.stage.resource.SkinBeatifier;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.net.MediaType;

import java.io.File;
import java.util.concurrent.TimeUnit;

@JsonAutoDetect(
        fieldVisibility= JsonAutoDetect.Visibility.NONE
    ,   getterVisibility= JsonAutoDetect.Visibility.NONE
    ,   isGetterVisibility= JsonAutoDetect.Visibility.NONE
    ,   setterVisibility= JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Clip {

    @JsonProperty("src")
    public String src;

    // json value is mime type
    @JsonProperty
    public MediaType mediaType = MediaType.ANY_VIDEO_TYPE;

    public boolean isImage() {

        return mediaType.is(MediaType.ANY_IMAGE_TYPE);
    }

    public boolean isVideo() {

        return mediaType.is(MediaType.ANY_VIDEO_TYPE);
    }

    @SuppressWarnings("deprecation")
    @JsonProperty("duration")
    @Deprecated
    public void setDurationMilli(long duration) {

        // Converts legacy milliseconds to nanoseconds, for example 1500 becomes 1,500,000,000.
        this._DurationNano = TimeUnit.MILLISECONDS.toNanos(duration);
    }

    @SuppressWarnings("deprecation")
    @JsonIgnore
    @Deprecated
    public long getDurationMilli() {

        // Truncates toward zero, so 1,999,999 ns yields 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(_DurationNano);
    }

    @JsonProperty("durationNano")
    public void setDurationNano(long duration) {

        this._DurationNano = duration;
    }

    @JsonProperty("durationNano")
    public long getDurationNano() {

        return this._DurationNano;
    }

    @JsonProperty("skinBeautifier")
    public SkinBeatifier skinBeautifier;

    private long _DurationNano;

    @JsonProperty
    public int width = 480;

    @JsonProperty
    public int height = 480;

    @JsonProperty
    public String cropPhotoPath;

    @JsonProperty
    public boolean isCouldCrop;

    public enum State {
        CAPTURING,

        READY,

        COMPLETED,

        SELECTED,
    }

    private transient State _State = State.READY;

    public State getState() {
        return _State;
    }

    public void setState(State state) {
        this._State = state;
    }

    @Deprecated
    public int getRotation() {

        return 0;
    }

    @Deprecated
    public boolean getMirrored() {

        return false;
    }

    private final Matrix _DisplayMatrix = new Matrix();

    public void getDisplayMatrix(Matrix out) {

        // Copies the values into the caller's matrix, whereas getDisplayMatrix() hands out the
        // live internal instance.
        out.set(_DisplayMatrix);
    }

    @JsonProperty("displayMatrix")
    public Matrix getDisplayMatrix() {

        return this._DisplayMatrix;
    }

    @JsonProperty("displayMatrix")
    public void setDisplayMatrix(Matrix media_matrix) {

        // Copies the values, so later changes to the caller's matrix do not reach the clip, and
        // the owned instance is never replaced.
        this._DisplayMatrix.set(media_matrix);
    }

    @Override
    public String toString() {

        return "[videoFile:" + src + ", durationNano:" + _DurationNano + "]";
    }

    public boolean validate() {

        // Images pass with a zero duration; a video needs a positive one.
        return new File(src).exists()
                && (!isVideo() || _DurationNano > 0)
                ;
    }
}
