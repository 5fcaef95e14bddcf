/*
 * Supplies the scene factory with assets, JSON resources, typefaces and bitmaps, backed by an
 * AssetRepository and the Android Context. resolveURI opens URI strings with the assets or file
 * scheme as streams. readObject parses those streams as JSON through JSONSupport. readResource
 * builds on it to load a resource's config.json, tag the result with its URI and keep it only if
 * it validates. Typefaces come from the repository first, then from names registered with
 * addTypeface, then a default; open and parse failures are logged and returned as null.
 */
package com.duanqu.qupai.stage.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetResolver;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.Resource;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.TypefaceConfig;
import com.duanqu.qupai.stage.resource.MVTemplate;
import com.duanqu.qupai.stage.resource.Watermark;
import com.duanqu.qupai.stage.scene.GeometryProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;

public class SceneFactoryClient extends AssetResolver implements SceneFactory.Client
{
    private static final String TAG = "SceneFactory";
    /**
     * Returned when neither the repository nor the local map knows a typeface name.
     */
    private static final TypefaceConfig DEFAULT_TYPEFACE = new TypefaceConfig();
    /**
     * Names registered by subclasses through addTypeface; consulted only after the repository
     * returns null.
     */
    private final HashMap<String, TypefaceConfig> TYPEFACE_MAP = new HashMap<String, TypefaceConfig>();

    protected final Context _Context;
    private final JSONSupport _JSON;

    private final AssetRepository _Repo;

    public SceneFactoryClient(Context context, AssetRepository repo, JSONSupport json)
    {
        _Context = context;

        _Repo = repo;

        _JSON = json;
    }

    @Override
    public Context getContext()
    {
        return _Context;
    }

    //region AssetResolver

    @Override
    public String resolveAsset(AssetID asset_id)
    {
        // Maps an asset ID to the content URI string of its repository entry; null when there is
        // no repository or no entry.
        String ret = null;
        if (_Repo == null)
        {
            Log.e(TAG, "cannot resolve qupai-assets: " + asset_id.getValue());
        }
        else
        {
            final AssetInfo info = _Repo.resolveAsset(asset_id);

            if (info != null)
                ret = info.getContentURIString();
        }
        return ret;
    }


    //endregion AssetResolver

    //region Utils

    InputStream resolveURI(String uri_string)
    {
        final Uri uri = Uri.parse(uri_string);
        InputStream ret;

        if (uri == null)
        {
            Log.e(TAG, "failed to parse uri: " + uri_string);

            ret = null;
        }
        else
        {
            // The path is host plus path; only the assets and file schemes open a stream, open
            // errors are logged and give null, and any other scheme returns null without an error
            // log.
            final String path = uri.getHost() + uri.getPath();

            Log.d(TAG, "scheme : " + uri.getScheme() + " host : " + uri.getHost() + " path : " + uri.getPath());
            ret = null;

            if ("assets".equals(uri.getScheme())) {
                try {
                    ret = _Context.getAssets().open(path);
                } catch (Throwable tr) {
                    Log.e(TAG, "failed to open assets: " + uri_string, tr);
                    ret = null;
                }
            } else if ("file".equals(uri.getScheme())) {
                try {
                    ret = new FileInputStream(path);
                } catch (Throwable tr) {
                    Log.e(TAG, "failed to open assets: " + uri_string, tr);
                    ret = null;
                }
            }
        }

        return ret;
    }

    private <T> T readObject(InputStream istream, Class<? extends T> klass)
    {
        // The stream is closed in every case, so callers hand over ownership; a parse failure of
        // any kind is logged and returns null.
        T ret;
        try
        {
            ret = _JSON.readValue(istream, klass);
        }
        catch (Throwable tr)
        {
            Log.e(TAG, "failed to read stream as " + klass, tr);

            ret = null;
        }
        finally
        {
            try
            {
                istream.close();
            }
            catch (IOException ignored)
            {

            }
        }

        return ret;
    }

    private <T> T readObject(File file, Class<? extends T> klass)
    {
        T ret;
        try
        {
            ret = _JSON.readValue(file, klass);
        }
        catch (Throwable tr)
        {
            Log.e(TAG, "failed to read " + file + " as " + klass, tr);

            ret = null;
        }

        return ret;
    }

    @Override
    public String getParameter(String name, String def) {
        // Parameter and image lookups go straight to the repository.
        return _Repo.getParameter(name, def);
    }

    @Override
    public String getImage(String name, String def) {
        return _Repo.getImage(name,def);
    }

    public <T> T readObject(String uri, Class<? extends T> klass)
    {
        // Returns null when the URI cannot be opened, otherwise the parsed object, or null on a
        // parse failure.
        final InputStream istream = resolveURI(uri);

        return istream == null ? null : readObject(istream, klass);
    }

    //endregion Utils

    //region ShaderMV

    public <T extends Resource> T readResource(String uri, Class<? extends T> klass) {
        if(uri == null)
            return null;

        final String cfg_path;

        if (uri.endsWith("/config.json")) {
            cfg_path = uri;
        } else {
            cfg_path = uri + "/config.json";
        }

        final T ret = readObject(cfg_path, klass);

        if (ret != null)
        {
            ret.setURI(URI.create(cfg_path));
        }

        // An object that fails validate() is dropped and null is returned.
        return (ret == null || !ret.validate() ? null : ret);
    }

    @Override
    public DynamicImage readDIYAnimation(String uri)
    {
        return readResource(uri, DynamicImage.class);
    }

    @Override
    public MVTemplate readShaderMV(String uri) {

        return readResource(uri, MVTemplate.class);
    }

    protected final void addTypeface(String name, TypefaceConfig conf) {
        TYPEFACE_MAP.put(name, conf);
    }

    @Override
    public TypefaceConfig resolveTypeface(String name) {
        // The repository takes precedence, so a name it knows hides any typeface registered
        // locally under that name.
        TypefaceConfig ret = _Repo.resolveTypeface(name);

        if (ret == null)
        {
            ret = TYPEFACE_MAP.get(name);

            if (ret == null) ret = DEFAULT_TYPEFACE;
        }

        return ret;
    }

    @Override
    public GeometryProvider loadTrackingGeometry(DynamicImage img,
                                                 DIYOverlayDescriptor desc,
                                                 Project project, int width, int height)
    {
        return null;
    }

    //endregion ShaderMV

    @Override
    public void getPictureSize(String uri, Watermark watermark){
        BitmapFactory.Options opts  = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, filling outWidth and outHeight without
        // allocating pixels.
        opts.inJustDecodeBounds = true;
        if(uri.startsWith("file://")){
            String path = uri.substring("file://".length());
            try {
                 BitmapFactory.decodeFile(path,opts);
            } catch (Exception e) {
            }
        }

        if(uri.startsWith("assets://")){
            String path = uri.substring("assets://".length());
            AssetManager as = _Context.getAssets();
            InputStream in = null;
            try {
               in = as.open(path);
               BitmapFactory.decodeStream(in, null, opts);
            } catch (IOException e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        watermark.setPictureSize(opts.outWidth, opts.outHeight);
    }

    @Override
    public Bitmap resolveBitmap(String uri) {
        // Decodes the full bitmap at its stored size and closes the stream here; a null stream or
        // a failed decode gives null.
        final InputStream stream = resolveURI(uri);
        final Bitmap ret;

        if (stream == null) {
            ret = null;
        } else {
            ret = BitmapFactory.decodeStream(stream);

            try {
                stream.close();
            } catch (IOException ex) {

            }
        }

        return ret;
    }
}
