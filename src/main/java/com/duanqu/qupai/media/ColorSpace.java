package com.duanqu.qupai.media;

/**
 * Lists two color spaces, PC601 and BT601, that media code can name.
 */
public enum ColorSpace {
    PC601,
    BT601,
}
