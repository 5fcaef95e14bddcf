/*
 * Plain mutable holder that readSampleData fills with one sample's bytes, size, stream index and
 * timestamp.
 */
package com.duanqu.qupai.trim.codec;

public final class SampleData
{
  public static final int BUFFER_FLAG_END_OF_STREAM = -1;
  public int size;
  public int index;
  public byte[] data;
  public long timeUs;

  public String toString()
  {
    return "SampleData{  size=" + this.size + ", timeUs=" + this.timeUs + ", index=" + this.index + '}';
  }
}
