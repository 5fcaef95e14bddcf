/*
 * Describes a shader to build, either as a list of source URIs or as inline content from
 * fromSource, plus name/value definitions kept as strings.
 */
package com.duanqu.qupai.stage.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericShaderCreateInfo {

    public void addSource(final String uri) {
        vURI.add(uri);
    }

    public void define(final String k, final String v) {
        vDefinition.put(k, v);
    }
    /**
     * Numbers are stored in their string form, e.g. 1 becomes "1" and 0.5f becomes "0.5"; a
     * repeated key overwrites the earlier value.
     */
    public void define(final String k, final int v) {
        define(k, Integer.toString(v));
    }
    public void define(final String k, final float v) {
        define(k, Float.toString(v));
    }

    public static GenericShaderCreateInfo fromSource(String source_) {
        GenericShaderCreateInfo source = new GenericShaderCreateInfo();
        source.content = source_;
        return source;
    }

    public String content;
    public final Map<String,String> vDefinition = new HashMap<String, String>();
    public final List<String> vURI = new ArrayList<String>();
}
