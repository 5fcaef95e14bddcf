package com.duanqu.qupai.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The text part of a caption or overlay.
 */
@JsonAutoDetect(
        fieldVisibility= JsonAutoDetect.Visibility.NONE
    ,   getterVisibility= JsonAutoDetect.Visibility.NONE
    ,   isGetterVisibility= JsonAutoDetect.Visibility.NONE
    ,   setterVisibility= JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Text {

    @JsonProperty
    public String text;

    @JsonProperty
    public long fontId;

    @JsonProperty
    public int textColor;

    @JsonProperty
    public int textStrokeColor;

    @JsonProperty
    public int textWidth;

    @JsonProperty
    public int textHeight;

    @JsonProperty
    public float maxTextSize;

    /**
     * Gravity-style bits: 0x01 centre, 0x03 left, 0x05 right.
     */
    @JsonProperty
    public int textAlignment;
}
