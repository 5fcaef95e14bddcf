/*
 * Static helpers that build asset URIs, name timestamped project directories, and marshal projects
 * to and from files or strings through JSONSupport. Each read and write catches any Throwable,
 * logs it, and reports failure as false or null.
 */
package com.duanqu.qupai.project;

import android.util.Log;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.json.JSONSupport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProjectUtil {
    private static final String TAG = "Project";

    public static final String QUERY_TYPE = "type";
    public static final String QUERY_ID = "id";

    public static String formatAssetURI(final int type, final int id) {
        return String.format("%s://?" + QUERY_TYPE + "=%d&" + QUERY_ID + "=%d", "qupai-assets", type, id);
    }

    /**
     * Keeps the id and swaps the asset type to 9.
     */
    public static AssetID getMusicByMV(final AssetID assetID) {
        return new AssetID(9, assetID.id);
    }

    public static File newProjectDir(final File workspace, final long timestamp) {
        return newProjectDir(workspace, new Date(timestamp));
    }

    public static File newProjectDir(final File workspace) {
        return newProjectDir(workspace, new Date());
    }

    public static File newProjectDir(final File workspace, final Date date) {
        // Names the directory by date, time to milliseconds and numeric zone offset; Locale.US
        // keeps digits ASCII, and two calls in the same millisecond produce the same name.
        final String dir_name = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ", Locale.US).format(date);
        return new File(workspace, dir_name);
    }


    /**
     * Only paths are set; the directory is not created here.
     */
    public static Project newProject(final File workspace) {
        final Project p = new Project();
        final File dir = newProjectDir(workspace);
        p.setProjectDir(dir, Project.getProjectFile(dir));
        return p;
    }


    public static boolean writeProject(final Project p, final File file, final JSONSupport json) {
        boolean ret = false;
        try {
            json.writeValue(file, p);
            ret = true;
        } catch (final Throwable e) {
            Log.v(TAG, "error marshalling project", e);
        }
        return ret;
    }

    /**
     * A project that fails validate is returned as null, unlike read(String), which skips
     * validation.
     */
    public static Project readProject(final File file, final JSONSupport json) {
        Project project = null;
        try {
            project = json.readValue(file, Project.class);
        } catch (final Throwable e) {
            Log.v(TAG, "error unmarshalling project", e);
            return null;
        }
        if (project != null && !project.validate()) {
            Log.e(TAG, "project validation failure: " + file);
            project = null;
        }
        return project;
    }

    public static String writeProject(final Project p, final JSONSupport json) {
        String string = null;
        try {
            string = json.writeValue(p);
        } catch (final Throwable e) {
            Log.v(TAG, "error marshalling project", e);
            string = null;
        }
        return string;
    }

    public static Project read(final String string, final JSONSupport json) {
        Project project = null;
        try {
            project = json.readValue(string, Project.class);
        } catch (final Throwable e) {
            Log.v(TAG, "error unmarshalling project", e);
            project = null;
        }
        return project;
    }
}
