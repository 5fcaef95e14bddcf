/*
 * Declares a time source with relative and absolute readings and a reset.
 */
package com.duanqu.qupai.player.play;

public interface Clock {

    long time();

    long absoluteTime();

    void reset();
}
