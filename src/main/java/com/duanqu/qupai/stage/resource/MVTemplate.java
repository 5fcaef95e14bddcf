/*
 * Video template: canvas size defaulting to 480x480, music fields, lists of animations, effects,
 * filters and freeze data, and a content URI. validate rejects a zero dimension, links each effect
 * to its sources, rebuilds effects so every source precedes the effects reading it, then validates
 * each animation, returning false on the first failure.
 */
package com.duanqu.qupai.stage.resource;

import android.util.Log;

import com.duanqu.qupai.project.Resource;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.net.URI;
import java.util.ArrayList;

public
class MVTemplate implements Resource {

    private static final String TAG = "MVTemplate";

    public String name;

    public String icon;

    public String music;

    public String musicIcon;

    public String sound;

    public int width = 480;

    public int height = 480;

    public String musicName;

    public ArrayList<Integer> musicId;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ArrayList<MVAnimation> animations;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ArrayList<MVEffect>    effects;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ArrayList<MVFilter>    filters;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ArrayList<MVFreeze>    freeze;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public float[]                time;

    @Override
    public
    boolean validate() {
        if(width == 0 || height == 0) {
            Log.e(TAG, "invalid canvas size: " + width + ", " + height);
            return false;
        }
        // Every effect must be resolved before the sort, since topoVisit walks the src arrays.
        for(MVEffect eff : effects) {
            eff.resolve(effects);
        }
        ArrayList<MVEffect> list = effects;
        // The old list stays in a local variable while topoVisit appends to the fresh effects
        // field.
        effects = new ArrayList<>();

        // rebuild effects in topological order
        for(MVEffect i : list) {
            if(!topoVisit(i)) return false;
        }

        if(animations == null) return true;
        for(MVAnimation animation : animations) {
            if(!animation.validate()) return false;
        }
        return true;
    }

    private URI _ContentURI;

    @Override
    public void setURI(URI uri) { _ContentURI = uri; }

    public URI getURI() { return _ContentURI; }

    /**
     * Depth-first visit: topoMark 0 means unvisited, -1 on the current path, 1 finished; reaching
     * a -1 node again means a cycle. If A reads B, B is appended before A.
     */
    private
    boolean topoVisit(MVEffect eff) {
        if(eff.topoMark < 0) {
            Log.e(TAG, "MVEffect graph is not a DAG: invalid node found:" + eff.eid);
            return false;
        }
        if(eff.topoMark > 0) return true;

        eff.topoMark = -1;
        for(MVEffect src_eff : eff.src) {
            if(! topoVisit(src_eff)) return false;
        }
        eff.topoMark = 1;
        effects.add(eff);
        return true;
    }

}
