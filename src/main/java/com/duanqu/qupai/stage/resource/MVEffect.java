/*
 * Node in the effect graph: the JSON "src" string becomes a list of source ids, and resolve later
 * swaps those ids for effect objects from the same list, which MVTemplate.validate then orders.
 */
package com.duanqu.qupai.stage.resource;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public
class MVEffect {


    @JsonProperty("src")
    public
    void setSourceList(String value) {
        // A null or empty value means no sources; resolve then yields an empty array.
        if(TextUtils.isEmpty(value)) {
            sourceIDList = null;
            return;
        }

        final String[] source_str_list
            = value.split(",");
        sourceIDList = new int[source_str_list.length];

        for(int i = 0; i < source_str_list.length; ++i) {
            // "3,5" gives {3, 5}; a non-numeric or space-padded piece makes parseInt throw
            // NumberFormatException.
            sourceIDList[i] = Integer.parseInt(source_str_list[i]);
        }
    }

    public void resolve(ArrayList<MVEffect> effect_list) {
        if(sourceIDList == null) {
            src = new MVEffect[0];
            return;
        }

        src = new MVEffect[sourceIDList.length];
        for(int i = 0; i < sourceIDList.length; ++i) {
            for(MVEffect mveff : effect_list) {
                // If several effects share an eid the last one wins; an id with no match leaves
                // its slot null.
                if(mveff.eid == sourceIDList[i]) {
                    src[i] = mveff;
                }
            }
        }
    }

    public String range;

    public String filterName;

    public MVEffect[] src;

    private int[] sourceIDList;

    public
    int eid;

    public
    MVEffectInfo info;

    public
    String video;

    public
    int topoMark;

}
