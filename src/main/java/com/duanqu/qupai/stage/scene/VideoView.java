/*
 * Actor serialized with kind "VideoView" that adds a source string, a stream index, a time
 * remapper and a blend mode.
 */
package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("VideoView")
public final class VideoView extends Actor {
	public String src;
	public int streamIndex;
	public TimeRemapper timeRemapper;
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	public MaterialBlendMode blendMode;
}
