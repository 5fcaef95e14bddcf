package com.duanqu.qupai.trim;

import android.app.Activity;

import java.io.File;
import java.util.Map;

/**
 * Names the folders of the gallery: a folder whose name the UI settings give a title (string
 * resource) shows that title, any other its own name.
 */
public class GalleryNameResolver {

    private final Activity _Activity;
    private final Map<String, Integer> _Titles;

    public GalleryNameResolver(Activity activity, Map<String, Integer> titles) {
        _Activity = activity;
        _Titles = titles;
    }

    public String getName(String dir_path) {
        final String name = new File(dir_path).getName();
        final Integer title = _Titles != null ? _Titles.get(name) : null;
        return title != null ? _Activity.getString(title) : name;
    }
}
