/*
 * A list of time-mapping keys; addKey appends one per call in call order, without sorting or
 * checking the values.
 */
package com.duanqu.qupai.stage.scene;

import java.util.ArrayList;

public class TimeRemapper extends ArrayList<TimeRemapper.Key> {

    public void addKey(double start_time, double end_time, double in_point, double out_point, boolean stretch) {
        Key key = new Key();
        key.startTime = start_time;
        key.endTime = end_time;
        key.inPoint = in_point;
        key.outPoint = out_point;
        key.stretch = stretch;
        add(key);
    }

    public static class Key {
        public double startTime;
        public double endTime;
        public double inPoint;
        public double outPoint;
        public boolean stretch;
    }
}
