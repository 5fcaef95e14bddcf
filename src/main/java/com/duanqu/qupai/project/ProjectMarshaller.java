/*
 * Converts projects to and from JSON text and files. Subclasses supply the mapping between a
 * Project and a JSONObject, and this base class adds the string and file layers plus shared
 * helpers for versions, paths and matrices. Loading goes file → string → JSONObject → subclass
 * unmarshall; the project then gets its source file and, if it has no stored timestamp, one taken
 * from the file. Saving goes subclass marshall → indented string → FileWriter. Failures at each
 * stage come back as null or false rather than as exceptions, and some are logged first.
 */
package com.duanqu.qupai.project;

import android.graphics.Matrix;
import android.util.Log;

import com.duanqu.qupai.utils.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

abstract public class ProjectMarshaller {
    private static final String TAG = "ProjectMarshaller";
    public static final String KEY_VERSION = "version";

    abstract public JSONObject marshall(Project project) throws JSONException;
    abstract public Project unmarshall(JSONObject value) throws JSONException;

    /**
     * Returns null both when the file can't be read (readString gives null) and when its text
     * isn't a JSON object; the parse error is dropped without logging.
     */
    public static JSONObject read(File f) {
        String s = FileUtil.readString(f);
        if (s != null) {
            JSONTokener t = new JSONTokener(s);
            try {
                return new JSONObject(t);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    protected static void writeVersion(JSONObject o, int v) throws JSONException {
        o.put(KEY_VERSION, v);
    }

    /**
     * Returns -1 when the key is absent or can't be read as an int, so callers can treat -1 as an
     * unknown format.
     */
    public static int getVersion(JSONObject o) {
        try {
            return o.getInt(KEY_VERSION);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * A parse error returns null without logging, while a JSONException inside the subclass
     * mapping is logged before returning null; the subclass may also return null itself for
     * content it rejects.
     */
    public Project unmarshall(String s) {
        JSONObject o;

        try {
            o = new JSONObject(new JSONTokener(s));
        } catch (JSONException e) {
            return null;
        }

        try {
            return unmarshall(o);
        } catch (JSONException e) {
            Log.e(TAG, "invalid project", e);
        }

        return null;
    }

    public Project unmarshall(File file) {
        String s = FileUtil.readString(file);
        if (s == null) {
            return null;
        }
        // Dispatches through the String overload, so parse and mapping failures both arrive here
        // as null.
        Project proj = unmarshall(s);
        if (proj == null) {
            return null;
        }
        proj.setProjectFile(file);
        // no stored timestamp: fall back to the file's modification time
        if (proj.getTimestamp() < 0) {
            proj.setTimestamp(file.lastModified());
        }
        return proj;
    }

    public boolean marshall(Project p, File f) {
        String data = marshallToString(p);
        if (data == null) {
            return false;
        }

        // succ becomes true only after the whole string is written, and a failing close resets it
        // to false, because the writer may still hold data that never reached the file.
        FileWriter fw;
        try {
            fw = new FileWriter(f);
        } catch (IOException e) {
            Log.e(TAG, "failed to open project", e);
            return false;
        }
        boolean succ = false;
        try {
            fw.write(data);
            succ = true;
        } catch (IOException e) {
            Log.e(TAG, "failed to write project", e);
        } finally {
            try {
                fw.close();
            } catch (IOException e) {
                succ = false;
            }
        }
        return succ;
    }

    public String marshallToString(Project p) {
        JSONObject o;
        try {
            o = marshall(p);
        } catch (JSONException e) {
            Log.e(TAG, "failed to marshall project", e);
            return null;
        }

        try {
            // Pretty-prints the object with a two-space indent.
            return o.toString(2);
        } catch (JSONException e) {
            Log.e(TAG, "failed to marshall project", e);
            return null;
        }
    }

    /**
     * A null file puts a null value under k; org.json's put removes the key in that case, so
     * readFilePath later reads the path back as null.
     */
    protected static void writeFilePath(JSONObject o, String k, File f) throws JSONException {
        o.put(k, f == null? null :  f.getAbsolutePath());
    }

    protected static File readFilePath(JSONObject o, String k) throws JSONException {
        // optString with a null fallback yields null for a missing key, so an absent path
        // round-trips as a null File.
        String s = o.optString(k, null);
        if (s != null) {
            return new File(s);
        } else {
            return null;
        }
    }

    /**
     * A null matrix writes nothing, so readMatrix later finds no key and returns null. Otherwise
     * the 9 values are stored in Matrix.getValues order.
     */
    protected static void writeMatrix(JSONObject o, String k, Matrix m) throws JSONException {
        if (m == null) {
            return;
        }
        float[] v = new float[9];
        m.getValues(v);

        JSONArray list = new JSONArray();

        for (int i=0; i<v.length; i++) {
            list.put(v[i]);
        }

        o.put(k, list);
    }

    /**
     * Returns null rather than throwing when the array is missing or its length isn't exactly 9; a
     * non-numeric element still makes getDouble throw JSONException.
     */
    protected static Matrix readMatrix(JSONObject o, String k) throws JSONException {
        JSONArray list = o.optJSONArray(k);

        if (list == null || list.length() != 9) {
            return null;
        }

        float[] v = new float[9];

        for (int i = 0; i < v.length; i++) {
            // The values come back as JSON doubles and are narrowed to float here.
            v[i] = (float) list.getDouble(i);
        }

        Matrix m = new Matrix();
        m.setValues(v);
        return m;
    }

}
