/*
 * Java front end for a native demuxer: each call forwards to a native method on the object set up
 * by nativeInitialize, while getVideoFormat and getAudioFormat build MediaFormat objects from the
 * fields of a MediaFormatHolder. A caller sets a data source, picks streams by the indices the
 * native side reports, seeks, and pulls compressed samples into a SampleData until release frees
 * the native side.
 */
package com.duanqu.qupai.trim.codec;

import android.media.MediaFormat;

import com.duanqu.qupai.jni.ANativeObject;

public class CodecExtractor
  extends ANativeObject
{
  private MediaFormatHolder mHolder = new MediaFormatHolder();

  /**
   * Runs once when the class loads, before any instance can call nativeInitialize.
   */
  static
  {
    nativeClassInitialize();
  }

  public CodecExtractor() 
  {
    nativeInitialize();
  }

  public void setDataSource(String url)
  {
    nativeSetDataSource(url);
  }

  public void enableStream(int index)
  {
    nativeEnableStream(index);
  }

  public int getVideoIndex()
  {
    return nativeGetVideoIndex();
  }

  public int getAudioIndex()
  {
    return nativeGetAudioIndex();
  }

  public MediaFormat getVideoFormat()
  {
    return mHolder.getVideoFormat();//h264 -> videoformat
  }

  public MediaFormat getAudioFormat()
  {
    return mHolder.getAudioFormat();//aac -> audioformat
  }

  public void seekTo(long seekToUs, int index)
  {
    nativeSeekTo(seekToUs, index);
  }

  public int readSampleData(SampleData sample)
  {
    return nativeReadSampleData(sample);
  }

  public void release()
  {
    nativeDispose();
  }

  private native void nativeDispose();

  private native void nativeEnableStream(int index);

  private native int nativeGetAudioIndex();

  private native int nativeGetVideoIndex();

  private native void nativeInitialize();

  private static native void nativeClassInitialize();

  private native int nativeReadSampleData(SampleData sample);

  private native long nativeSeekTo(long seekToUs, int index);

  private native void nativeSetDataSource(String path);

}
