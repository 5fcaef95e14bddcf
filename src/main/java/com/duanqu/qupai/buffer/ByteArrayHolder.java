package com.duanqu.qupai.buffer;

/**
 * A buffer backed by a Java byte array, such as one lent to the camera as a preview buffer.
 */
public interface ByteArrayHolder {

    byte[] getByteArray();
}
