/*
 * Groups a flat list of keyframes into named tracks. validate buckets frames by their track
 * string, rejects any track with fewer than two frames, then stores the sorted track names and one
 * Track per name; getTrackList and getTrack return null until a validate call has succeeded. Track
 * converts frame numbers to seconds at FRAME_RATE and records whether any frame is below full
 * alpha.
 */
package com.duanqu.qupai.stage.resource;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public
class MVAnimation {

    private static final String TAG = "MVAnimation"; 

    public static final int FRAME_RATE = 30;

    public static
    class Track {

        public final MVFrame[] frames;

        public final boolean translucent;

        public final double  inPoint;

        public final double  outPoint;

        public final String filter;

        public Track(ArrayList<MVFrame> _frames) {
            frames = _frames.toArray(new MVFrame[0]);
            translucent = isTranslucent(frames);
            // Frame numbers become seconds: a track spanning t=0 to t=59 gets inPoint 0 and
            // outPoint 60/30 = 2.0, because the last frame's slot is counted through its end.
            inPoint     = frames[0].t / FRAME_RATE;
            outPoint     = (frames[frames.length - 1].t + 1) / FRAME_RATE;
            filter      = frames[0].filter;
        }

        private static
        boolean isTranslucent(MVFrame[] frame_list) {
            for(MVFrame frame : frame_list) {
                // alpha defaults to 100 in MVFrame, so only a lowered alpha marks the track
                // translucent.
                if(frame.alpha < 100) return true;
            }
            return false;
        }

    }

    public String name;

    public ArrayList<MVFrame> frames;

    private String[]            _TrackList;

    private HashMap<String, Track> _TrackMap;

    public String[] getTrackList() { return _TrackList; }

    public Track getTrack(String name) {
        return _TrackMap.get(name);
    }

    public boolean isTrivial(float canvas_w, float canvas_h) {
        if(frames == null) return true;
        // Only an animation of exactly two keyframes, both identity frames, counts as trivial; any
        // other count is not.
        if(frames.size() != 2) return false;
        MVFrame java_first   = frames.get(0);
        MVFrame java_second = frames.get(1);
        // A null keyframe is treated as trivial rather than rejected.
        if(java_first == null || java_second == null) return true;
        return java_first.isTrivial(canvas_w, canvas_h)
                && java_second.isTrivial(canvas_w, canvas_h);
    }


    public boolean validate() {
        if(frames == null) {
            Log.e(TAG, "no animation frames");
            return false;
        }
        final HashMap<String, ArrayList<MVFrame>>
            raw_track_map = new HashMap<String, ArrayList<MVFrame>>();

        for(MVFrame frame : frames) {
            ArrayList<MVFrame> track = raw_track_map.get(frame.track);
            if(track == null) {
                track = new ArrayList<MVFrame>();
                raw_track_map.put(frame.track, track);
            }
            track.add(frame);
        }

        for(Map.Entry<String, ArrayList<MVFrame>> entry : raw_track_map.entrySet()) {
            // Tracks need at least two frames, which also means Track's constructor always
            // receives a non-empty list from here.
            if(entry.getValue().size() < 2) {
                Log.e(TAG, "track size too small: " + entry.getKey());
                return false;
            }
        }

        _TrackList = raw_track_map.keySet().toArray(new String[0]);
        // Sorting gives a stable track order, since HashMap key order is unspecified.
        Arrays.sort(_TrackList);

        _TrackMap = new HashMap<String, Track>();
        for(String name : _TrackList) {
            _TrackMap.put(name, new Track(raw_track_map.get(name)));
        }

        return true;
    }
}
