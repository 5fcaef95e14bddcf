/*
 * Codec identifiers stored as four-character codes, one for little-endian PCM audio and one for
 * AAC audio.
 */
package com.duanqu.qupai.media;

import com.duanqu.qupai.utils.FourCC;

public class CodecID {
    public static final int AUDIO_PCM_LE = FourCC.getValue("sowt");
    public static final int AUDIO_AAC = FourCC.getValue("mp4a");
}
