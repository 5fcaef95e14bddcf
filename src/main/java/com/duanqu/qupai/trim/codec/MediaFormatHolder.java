/*
 * Holds stream parameters in package-visible fields that this class reads but never assigns, and
 * turns them into MediaFormat objects for an H.264 video decoder and an AAC audio decoder.
 */
package com.duanqu.qupai.trim.codec;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

@TargetApi(16)
class MediaFormatHolder
{
  long duration;
  String videoMime;
  int width;
  int height;
  int rotate;
  int bitRate;
  int frameRate;
  int frameSize;
  byte[] extraData;
  int extraSize;
  String audioMime;
  int channelCount;
  int sampleRate;
  byte[] audioExtraData;
  int audioExtraSize;
  int profile;

  MediaFormat getVideoFormat()
  {
    MediaFormat format = new MediaFormat();
    format.setString("mime", MediaFormat.MIMETYPE_VIDEO_AVC);
    format.setInteger(MediaFormat.KEY_WIDTH, this.width);
    format.setInteger(MediaFormat.KEY_HEIGHT, this.height);
    format.setInteger(MediaFormat.KEY_ROTATION, this.rotate);
    format.setLong(MediaFormat.KEY_DURATION, this.duration);
    // A frame rate of zero or less falls back to 20.
    format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate > 0 ? this.frameRate : 20);
    // Byte 7 of extraData gives the SPS length and the SPS follows at offset 8; the PPS length
    // sits at index spsSize + 10 and the PPS follows it. For spsSize 20, csd-0 is 24 bytes, the
    // PPS length is read at index 30 and its data starts at index 31.
    int spsSize = this.extraData[7];
    byte[] sps = new byte[spsSize + 4];
    // Each parameter set gets the four-byte start code 0,0,0,1 in front, the form MediaCodec
    // accepts in csd-0 and csd-1.
    sps[0] = 0;
    sps[1] = 0;
    sps[2] = 0;
    sps[3] = 1;
    System.arraycopy(this.extraData, 8, sps, 4, spsSize);
    format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
    int ppsSize = this.extraData[(spsSize + 7 + 3)];
    byte[] pps = new byte[ppsSize + 4];
    pps[0] = 0;
    pps[1] = 0;
    pps[2] = 0;
    pps[3] = 1;
    System.arraycopy(this.extraData, 7 + spsSize + 4, pps, 4, ppsSize);
    format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
    return format;
  }

  MediaFormat getAudioFormat()
  {
    MediaFormat format = new MediaFormat();
    format.setString("mime", MediaFormat.MIMETYPE_AUDIO_AAC);
    format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, this.channelCount);
    format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitRate);
    format.setInteger(MediaFormat.KEY_SAMPLE_RATE, this.sampleRate);
    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    format.setByteBuffer("csd-0", ByteBuffer.wrap(this.audioExtraData));
    return format;
  }
}
