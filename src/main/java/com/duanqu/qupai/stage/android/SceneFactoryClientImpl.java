/*
 * Supplies the scene factory with a typeface mapping and with face-tracking geometry for overlays.
 * The constructor registers one typeface under a key. loadTrackingGeometry builds a FaceComposite
 * over a video face-track adapter and asks it for geometry, using the overlay's face id and drag
 * transform together with the project and the target size.
 */
package com.duanqu.qupai.stage.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Typeface;

import com.duanqu.qupai.android.graphics.TypefaceCache;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.face.FaceComposite;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.stage.TypefaceConfig;
import com.duanqu.qupai.stage.scene.GeometryProvider;
import com.duanqu.qupai.vision.VideoFaceTrackDataAdapter;

public final
class SceneFactoryClientImpl extends SceneFactoryClient {
    private static final String TAG = "SceneFactory";

    public SceneFactoryClientImpl(Context context, AssetRepository repo, JSONSupport json) {
        super(context, repo, json);

        addTypefaceMap("SentyTEA", "SentyTEA-Regular", true);
    }

    public SceneFactoryClientImpl(Context context, JSONSupport json){
        // Delegates to the main constructor with a null asset repository, so the typeface
        // registration still runs.
        this(context, null, json);
    }


    private void addTypefaceMap(String key, String name,boolean fake_bold) {
        // _Context comes from SceneFactoryClient; the loaded typeface is wrapped with its
        // fake-bold flag before it is registered.
        Typeface tf = TypefaceCache.load(_Context, name);
        addTypeface(key, new TypefaceConfig(tf,fake_bold));
    }

    @Override
    public GeometryProvider loadTrackingGeometry(DynamicImage img, DIYOverlayDescriptor desc, Project project, int width, int height) {
        // A new FaceComposite is built on every call, so nothing is kept on this object between
        // calls.
        FaceComposite fc =  new FaceComposite(new VideoFaceTrackDataAdapter());
        int faceID=desc.faceId;
        Matrix txform=desc.dragTransform;

        return fc.GetGeometry(img,faceID,txform,project,width,height);
    }
}
