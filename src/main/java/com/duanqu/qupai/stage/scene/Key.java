package com.duanqu.qupai.stage.scene;

/**
 * One key of a PropertyAnimation: the property value at a time.
 */
public class Key {
    public double time;
    public Object value;

    public Key(double time, Object value) {
        this.time = time;
        this.value = value;
    }
}
