/*
 * Describes a text or image overlay in a project, stored through Jackson with autodetection off,
 * so only @JsonProperty members count. Jackson builds each instance through the constructor's
 * named parameters and then fills the other annotated fields, which stay false, zero or null when
 * their keys are absent.
 */
package com.duanqu.qupai.project;

import android.graphics.Matrix;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(
        fieldVisibility= JsonAutoDetect.Visibility.NONE
    ,   getterVisibility= JsonAutoDetect.Visibility.NONE
    ,   isGetterVisibility= JsonAutoDetect.Visibility.NONE
    ,   setterVisibility= JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DIYOverlayDescriptor extends Text{

    @JsonProperty
    public String uri;

    @JsonProperty
    public long start;

    @JsonProperty
    public long end;

    @JsonProperty
    public Matrix transform;

    @JsonProperty
    public boolean mirror;

    @JsonProperty
    public boolean isTrack;

    @JsonProperty
    public int faceId;

    @JsonProperty
    public boolean isTextOnly;

    @JsonProperty

    public float showDotteWhenArrivedMin;

    @JsonProperty
    public Matrix dotteMatrix;

    @JsonProperty
    public long id;

    @JsonProperty
    public Matrix dragTransform;

    @JsonProperty
    public Matrix transformFromFinger;

    /**
     * The parameter names map JSON keys both onto fields declared here and onto the text,
     * textColor and fontId fields inherited from Text.
     */
    public DIYOverlayDescriptor(
            @JsonProperty("uri") String uri
            , @JsonProperty("transform") Matrix transform
            , @JsonProperty("text") String text
            , @JsonProperty("textColor") int textColor
            , @JsonProperty("start") long start
            , @JsonProperty("end") long end
            , @JsonProperty("fontId") long fontId
            , @JsonProperty("faceId") int faceId
            , @JsonProperty("isTextOnly") boolean isTextOnly
            , @JsonProperty("mirror") boolean mirror

    ) {
        this.uri = uri;
        // The transform is kept by reference, unlike Clip's display matrix, so later changes to
        // the passed matrix show up here.
        this.transform = transform;
        this.start = start;
        this.end = end;
        this.text = text;
        this.textColor = textColor;
        this.mirror = mirror;
        this.isTextOnly = isTextOnly;
        this.fontId = fontId;
        this.faceId = faceId;
        // Runs after the inherited fields are set, so each new instance starts with textAlignment
        // 0x01 whatever the arguments are.
        textAlignment = 0x01;
    }


}
