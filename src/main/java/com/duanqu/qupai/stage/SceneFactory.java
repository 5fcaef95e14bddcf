/*
 * Builds a render Scene tree from a Project. getScene sets the duration and time step, then
 * fromProject places the primary track's clips one after another in an ActorGroup and wraps that
 * group in further layers: color filter, background blur, DIY overlays, MV template and watermark.
 * Each layer step returns a new group that holds the previous one as a child. Which layers are
 * added depends on options.flags masked by the project's generator mask, and on blurRadius. Asset
 * paths, shader templates, animations, tracking geometry and picture sizes all come from the
 * Client given at construction. A single scratch Matrix is shared by fromClipList and
 * addDIYOverlay.
 */
package com.duanqu.qupai.stage;

import android.content.Context;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.project.FrameTime;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.stage.resource.MVTemplate;
import com.duanqu.qupai.stage.resource.ShaderSource;
import com.duanqu.qupai.stage.resource.SkinBeatifier;
import com.duanqu.qupai.stage.resource.Watermark;
import com.duanqu.qupai.stage.scene.Actor;
import com.duanqu.qupai.stage.scene.ActorGroup;
import com.duanqu.qupai.stage.scene.GenericShaderCreateInfo;
import com.duanqu.qupai.stage.scene.GeometryProvider;
import com.duanqu.qupai.stage.scene.ImageView;
import com.duanqu.qupai.stage.scene.MaterialBlendMode;
import com.duanqu.qupai.stage.scene.RGBAPlanarVideo;
import com.duanqu.qupai.stage.scene.Scene;
import com.duanqu.qupai.stage.scene.ShaderLayer;
import com.duanqu.qupai.stage.scene.ShaderPass;
import com.duanqu.qupai.stage.scene.TimeRemapper;
import com.duanqu.qupai.stage.scene.VideoView;

import java.util.List;

public final class SceneFactory {
    /**
     * Callbacks the factory uses to reach assets and parsers; the instance passed to the
     * constructor is used for every scene this factory builds.
     */
    public interface Client {

        String resolveAsset(AssetID assetID);

        Context getContext();

        String getParameter(String key, String defvalue);

        MVTemplate readShaderMV(String uri);

        DynamicImage readDIYAnimation(String uri);

        /**
         * Receives the render size from SceneOptions, not the project canvas size.
         */
        GeometryProvider loadTrackingGeometry(DynamicImage image, DIYOverlayDescriptor diyOverlay, Project project, int videoWidth, int videoHeight);

        String getImage(String uri, String sliceName);

        /**
         * Fills the passed Watermark with the picture's width and height, which addWatermark reads
         * right after the call.
         */
        void getPictureSize(String uri, Watermark watermark);
    }

    public static class SceneOptions {
        /**
         * Upper bound in seconds; getScene uses the smaller of this and the project duration.
         */
        public double durationLimit = 8;
        public int frameRate = 30;
    	public int frameCount = 0;          // 大于0时按总帧数计算时间步长
        public int width = 480, height = 480;  // 渲染的尺寸
        public String pixelFormat = "rgba";
        public String watermarkPath = null;     //水印图片位置
        public int watermarkPostion = 1; //水印图片位置, 2 为底部, 其他为顶部
        public int blurRadius = 0;              // 后台输入模糊
        /**
         * Bits used in this class: 1 DIY overlays, 2 MV, 4 color filter, 8 watermark (each kept
         * only if the project's generator mask also has it), and 0x20 kernel-frame mode, which is
         * read unmasked.
         */
        public int flags;                       // 一些渲染配置
    }

    private static final String TAG = "SceneFactory";
    public static int MV_VERSION_CODE = 0x01;
    private final Client _Client;
    /**
     * Scratch matrix reused while building actors; getTransform copies its values out, so later
     * changes don't reach actors already built.
     */
    private final Matrix _TempMatrix = new Matrix();

    public SceneFactory(Client client) {
        _Client = client;
    }

    public Client getClient() {
        return _Client;
    }

    /**
     * Returns g unchanged when the project has no MV asset, the asset doesn't resolve to a uri, or
     * the template can't be read; otherwise MVSceneBuilder wraps g.
     */
    private ActorGroup addMV(ActorGroup g,
                             Project project, SceneOptions options) {
        AssetID asset_id = project.getVideoMV();
        if (asset_id != null) {
            String uri = _Client.resolveAsset(asset_id);
            if (uri != null) {
                MVTemplate mv = _Client.readShaderMV(uri);
                if (mv != null) {
                    g = new MVSceneBuilder(mv, this).wrap(g, options);
                }
            }
        }

        return g;
    }

    /**
     * Same lookup chain as addMV, but the builder is told to resolve private shaders before
     * wrapping.
     */
    private ActorGroup addColorFilter(ActorGroup g,
                                      Project project, SceneOptions options) {
        AssetID asset_id = project.getColorEffect();
        if (asset_id != null) {
            String uri = _Client.resolveAsset(asset_id);
            if (uri != null) {
                MVTemplate conf = _Client.readShaderMV(uri);
                if (conf != null) {
                    MVSceneBuilder scene_builder = new MVSceneBuilder(conf, this);
                    scene_builder.setResolvePrivateShader(true);
                    g = scene_builder.wrap(g, options);
                }
            }
        }
        return g;
    }

    /**
     * Lays clips end to end on the timeline: each clip's inPoint is the running total of earlier
     * durations. For clips of 2000 ms and 1500 ms the actors span 0–2 s and 2–3.5 s.
     */
    public ActorGroup fromClipList(Project project, Track in, SceneOptions options) {
        double begin_second = 0;
        final int cw = project.getCanvasWidth();
        final int ch = project.getCanvasHeight();

        final ActorGroup g = new ActorGroup();

        for (Clip c : in.getClipIterable()) {

            Actor actor = null;

            if(c.isImage()) {
                ImageView i = new ImageView();
                i.src = c.src;
                actor = i;
            }
            else {
                VideoView v=new VideoView();
                v.src = c.src;
                actor = v;
            }

            actor.setSize(c.width, c.height);

            actor.inPoint = begin_second;
            // The check uses the nanosecond duration but the step uses milliseconds; a clip with
            // no positive duration stays visible forever and doesn't advance the start of the next
            // clip.
            if (c.getDurationNano() > 0) {
                begin_second += (c.getDurationMilli()/1000d);
                actor.outPoint = begin_second;

            } else {
                actor.outPoint = Double.POSITIVE_INFINITY;
            }

            c.getDisplayMatrix(_TempMatrix);
            // Maps canvas coordinates to render size; a 720-wide canvas rendered at 480 gives sx =
            // 0.667.
            float sx=options.width / ((float) cw);
            float sy=options.height / ((float) ch);
            _TempMatrix.postScale(sx, sy);
            actor.transform = getTransform(_TempMatrix);

            if (c.skinBeautifier != null) {
                // The wrapper copies the actor's in and out points, so the clip keeps its place on
                // the timeline.
                actor = wrap(actor, c.skinBeautifier, options);
            }

            g.addChild(actor);
        }

        g.setSize(options.width, options.height);

        return g;
    }

    /**
     * The root is added as the first child, then overlays in list order; overlays that fail inside
     * addDIYOverlay are skipped, so the group may hold only the root.
     */
    public ActorGroup addDIYOverlays(Actor root, Project project, SceneOptions options) {
        ActorGroup g = new ActorGroup();
        g.setSize(options.width, options.height);
        g.addChild(root);

        List<DIYOverlayDescriptor> diy_overlay_list = project.getDIYOverlays();
        int count = diy_overlay_list.size();
        for (int i = 0; i < count; ++i) {
            addDIYOverlay(i, g, diy_overlay_list.get(i), project, options);
        }

        return g;
    }

    /**
     * Plays content.mkv under the overlay uri as an RGBA planar video at the animation's own pixel
     * size, between inPoint and outPoint in seconds.
     */
    private Actor layoutDIYOverlay(String uri,
                                   DynamicImage diyOverlay, double inPoint, double outPoint, boolean isMirror,
                                   SceneOptions options) {

        RGBAPlanarVideo v = new RGBAPlanarVideo();   // rgba平面视频模式

        String kernelVideoPath = uri + "/content.mkv";
        v.src = kernelVideoPath;
        v.setSize(diyOverlay.w, diyOverlay.h);
        v.inPoint = inPoint;
        v.outPoint = outPoint;
        List<FrameTime> timeArry = diyOverlay.timeArry;
        TimeRemapper timeRemapper;
        if (isKernelFrameMode(options)) {
            double timestamp = 0;
            try {
                // If the kernel frame timestamp is rejected, the overlay holds the frame at time
                // 0.
                timestamp= ClipArtOp.getKernelFrameTimestamp(diyOverlay);
            } catch (IllegalArgumentException e) {
                // invalid timestamp, fall back to 0
            }
            timeRemapper = createTimeRemapperFixed(inPoint, outPoint, timestamp);
        } else {
            timeRemapper = createTimeRemapper(timeArry, inPoint, outPoint, diyOverlay.du);
        }

        v.timeRemapper = timeRemapper;

        if (isMirror) {
            Matrix m = new Matrix();
            // Flips x around the animation's center; with w = 200, x = 0 maps to 200.
            m.setScale(-1.0f, 1.0f, diyOverlay.w / 2.0f, 0);
            v.transform = getTransform(m);
        }

        return v;
    }

    /**
     * One key covers the whole visible span and maps it to a single source time with the shrink
     * flag set, so one frame is shown throughout.
     */
    private TimeRemapper createTimeRemapperFixed(double inPoint, double outPoint, double timestamp) {
        TimeRemapper timeRemapper = new TimeRemapper();

        timeRemapper.addKey(0, outPoint-inPoint, timestamp, timestamp, true);
        return timeRemapper;
    }

    /**
     * Gives each FrameTime group a slot of maxTime seconds; groups with maxTime 0 are elastic and
     * get whatever the requested span leaves over. Example: request 5 s, maxTimes 1, 0, 1 give
     * slots 1, 3, 1 and keys 0–1, 1–4, 4–5. When the request is shorter than the animation's du,
     * groups with minTime 0 are dropped.
     */
    private TimeRemapper createTimeRemapper(List<FrameTime> timeArry,double inPoint, double outPoint, double du) {

        TimeRemapper timeRemapper = new TimeRemapper();
        double reqDuration = outPoint-inPoint;
        boolean shortMode = reqDuration < du;
        // Entries skipped in short mode keep the array's default 0 and are ignored by the key
        // loop, which only takes positive slots.
        double [] durationArry =new double[timeArry.size()];

        int length = durationArry.length;
        for(int i=0;i<length;i++){
            FrameTime time = timeArry.get(i);
            // in short mode, groups without a minimum time are skipped
            if(shortMode && time.minTime == 0){
                continue;
            }
            if(time.maxTime == 0){
                durationArry[i] = -1;
            }else {
                durationArry[i] = time.maxTime ;
            }
        }
        double totalDuration = 0;
        for(double duration:durationArry){
            if(duration > 0){
                totalDuration += duration;
            }
        }
        double extendDuration = reqDuration - totalDuration;

        // With a negative remainder, elastic slots stay at -1 and produce no keys.
        if(extendDuration < 0){
            Log.e(TAG,"invalid extended duration: " + extendDuration );
        }else{
            length = durationArry.length;
            for(int i=0;i<length;i++){
                if(durationArry[i]<0){
                    durationArry[i] = extendDuration;
                }
            }
        }
        double compositionTime = 0;
        length = durationArry.length;
        for(int i=0;i<length;i++){
            if(durationArry[i] <=0){
                continue;
            }
            FrameTime time = timeArry.get(i);
            // Shrink is set only when the group's source span is longer than its slot and the
            // group allows it; a 2 s group in a 1 s slot with shrink 1 gives true.
            boolean shrink = (time.endTime-time.beginTime) > durationArry[i] && time.shrink!=0;
            timeRemapper.addKey(compositionTime, compositionTime+durationArry[i], time.beginTime, time.endTime, shrink);
            compositionTime +=durationArry[i];
        }
        return timeRemapper;
    }

    /**
     * Builds one overlay group from an animation descriptor and adds it to g, or logs and adds
     * nothing if the animation can't be read or the transform isn't finite.
     */
    private void addDIYOverlay(int id, ActorGroup g,
                               DIYOverlayDescriptor item, Project project,
                               SceneOptions options) {
        String uri = item.uri;

        DynamicImage diyOverlay = _Client.readDIYAnimation(uri);

        if (diyOverlay == null) {
            Log.e(TAG, "requested resource not found: " + uri);
            return;
        }

        // Without frameArry there is no background video, and the overlay is just a text box in
        // unit space.
        final boolean hasBackgroundVideo = diyOverlay.frameArry != null;

        final ActorGroup g_overlay = new ActorGroup();

        if (item.isTrack) {
            // Tracked items render the overlay into a layer the animation's size and draw it
            // through a pass whose geometry comes from the client's tracking data, so the group's
            // own transform is identity.
            ShaderLayer layer = g_overlay.capture(diyOverlay.w, diyOverlay.h);
            ShaderPass pass = g_overlay.addPass();
            pass.geometry = _Client.loadTrackingGeometry(diyOverlay, item, project, options.width, options.height);
            pass.vs = new GenericShaderCreateInfo();
            addShader(pass.vs, "AnimatedBlit.vsh");
            pass.fs = new GenericShaderCreateInfo();
            addShader(pass.fs, "Blit.fsh");
            pass.addTexture("sTexture", g_overlay, layer);
            pass.blendMode = MaterialBlendMode.ASSOCIATED_ALPHA;
            _TempMatrix.reset();
        } else {

            _TempMatrix.set(item.transform);
            if(hasBackgroundVideo) {
                // The item transform works in unit space; with a background video the animation's
                // pixels are first scaled to units, then to render size, so w = 200 at a 480-wide
                // render gives an x scale of 2.4.
                _TempMatrix.preScale(1.0f / diyOverlay.w, 1.0f / diyOverlay.h);
            }
            _TempMatrix.postScale(options.width, options.height);   // 根据渲染的画布尺寸缩放
        }
        g_overlay.transform = getTransform(_TempMatrix);

        if (!validateTransform(g_overlay.transform)) {
            Log.e(TAG, "ignoring an item with invalid transform: " + uri);
            return;
        }

        // Column lengths of the 3x3 values (indices 0,3 and 4,1) give the group's x and y scale
        // even under rotation; a 90° turn with scale 2 gives 0 and 2, so sx = 2.
        float sx=(float) Math.hypot(g_overlay.transform[0], g_overlay.transform[3]);
        float sy=(float) Math.hypot(g_overlay.transform[4], g_overlay.transform[1]);

        // Item start and end are in milliseconds.
        double inPoint = item.start / 1000.0;
        double outPoint = item.end / 1000.0;
        if(hasBackgroundVideo) {
            g_overlay.addChild(layoutDIYOverlay(uri, diyOverlay, inPoint, outPoint, item.mirror, options));
        }
        String text = item.text;
        if (!TextUtils.isEmpty(text)) {
            // text box
            ImageView message = new ImageView();



            // In kernel-frame mode text spans the whole item; otherwise it starts tBegin seconds
            // in and ends du − tEnd seconds early, so in 1, out 6, tBegin 0.5, du 3, tEnd 2.5
            // gives 1.5–5.5 s.
            if (isKernelFrameMode(options)) {
                message.inPoint = inPoint;
                message.outPoint = outPoint;

            } else {
                message.inPoint = diyOverlay.tBegin + inPoint;
                message.outPoint = outPoint-(diyOverlay.du - diyOverlay.tEnd);
            }

            // With background video the box is tWidth by tHeight placed in animation pixels;
            // without it, a unit square scaled by the group transform.
            if(hasBackgroundVideo) {
                message.setSize(diyOverlay.tWidth, diyOverlay.tHeight);
                getTextBoxTransform(diyOverlay, item.mirror, _TempMatrix);
            } else {
                message.setSize(1.0f, 1.0f);
                _TempMatrix.reset();
            }
            message.transform = getTransform(_TempMatrix);
            int spriteW;
            int spriteH;
            // Target pixel size of the text image is box size times the box's own scale times the
            // group's scale, for example tWidth 100, msgSX 1, sx 2.4 gives 240.
            if(hasBackgroundVideo) {
                float msgSX = (float) Math.hypot(message.transform[0], message.transform[3]);
                spriteW = Math.round(diyOverlay.tWidth * msgSX * sx);
                spriteH=Math.round(diyOverlay.tHeight * msgSX * sy);
            } else {
                spriteW = Math.round(sx);
                spriteH = Math.round(sy);
            }

            // A box that rounds to zero pixels is dropped, but the overlay group is still added
            // with its video.
            if (spriteW == 0 || spriteH == 0) {
                Log.e(TAG, "invalid text image size, text overlay ignored");
            } else {
                message.src = SpriteUtil.encodeTextBox(item, diyOverlay.tFont, spriteW, spriteH);
                g_overlay.addChild(message);
            }
        }

        g.addChild(g_overlay);
    }

    /**
     *  添加默认水印
     * @param root
     * @param project
     * @param options
     * @return 组合后的水印图片和其他图片组合在一起的Actor
     */
    public ActorGroup addWatermark(ActorGroup root,Project project,SceneOptions options){
        String path=options.watermarkPath;    // 水印图片位置
        if(null != path) {
            Watermark watermark=new Watermark();
            _Client.getPictureSize(path, watermark);  // 获取水印图片宽高
            int dx;
            int dy;
            // In both positions the picture sits 14 px from the right edge; position 2 also puts
            // it 14 px above the bottom, others 14 px below the top. At width 480 with a 100-wide
            // picture, dx = 366.
            if (options.watermarkPostion == 2) {
                dx = options.width - watermark.getPictureWidth() - 14;
                dy = options.height - watermark.getPictureHeight() - 14;
            } else {
                dx = options.width - watermark.getPictureWidth() - 14;
                dy = 14;
            }
            Matrix matrix = new Matrix();
            matrix.setTranslate(dx, dy);
            float[] matrixValue = new float[9];
            matrix.getValues(matrixValue);

            ActorGroup watermarkGroup = new ActorGroup();
            // The wrapper takes the root's size rather than the render size from options.
            watermarkGroup.width=root.width;
            watermarkGroup.height=root.height;

            watermarkGroup.addChild(root);  //添加视频流Actor

            ImageView image = new ImageView();
            image.src = path;
            image.width = watermark.getPictureWidth();
            image.height = watermark.getPictureHeight();
            image.transform = matrixValue;

            watermarkGroup.addChild(image);

            return watermarkGroup;
        }
        return root;
    }

    /**
     * Order matters: the color filter and blur wrap only the clips, so overlays, MV and watermark
     * sit outside those groups. Blur runs whenever blurRadius is positive, regardless of flags.
     */
    private Actor fromProject(Project project, SceneOptions options) {
        ActorGroup root = fromClipList(project, project.getPrimaryTrack(), options);

        int flags = options.flags & project.getGeneratorMask();     // 只保留项目允许的生成器

        if((flags&4) > 0){             // 滤镜
            root = addColorFilter(root, project, options);
        }

        if ((options.blurRadius > 0)) {
            // Sigma comes from integer division, so blurRadius 10 gives sigma 3.
            root = addGaussianBlur(root, options.blurRadius/3, options.blurRadius, options);
        }

        if ((flags & 1) > 0) {   // 图片幕布
            root = addDIYOverlays(root, project, options);
        }

        if ((flags & 2)>0) {    // MV
            root = addMV(root, project, options);
        }
        // 添加默认水印
        if ((flags & 8) > 0) {
            root = addWatermark(root,project,options);
        }

        return root;
    }

    /**
     * Picks one of two time bases: with frameCount set, milliseconds with a step rounded up to
     * cover the duration in frameCount steps; otherwise frames at frameRate with step 1, so 5.5 s
     * at 30 fps gives duration 165.
     */
    public Scene getScene(Project project, SceneOptions options) {
        final Scene scene = new Scene();

        scene.width = options.width;   //目标视频尺寸
        scene.height = options.height;

        double duration = project.getDurationSecond();    //获取视频剪辑长度
        if (0 < options.frameCount) {   // 根据要求的总帧数结合时间计算时间步长
            scene.duration = (long) (Math.min(options.durationLimit, duration) * 1000);
            scene.timeScale = 1000;
            // Ceiling division: 8000 ms over 240 frames gives (8000 + 239) / 240 = 34.
            scene.timeStep = (int) ((scene.duration+(options.frameCount-1))/options.frameCount);

            // Keeps scale, step and duration positive when the project has zero length.
            if (0 == scene.duration) {
                scene.timeScale = 1;
                scene.timeStep = 1;
                scene.duration = 1;
            }
        } else {
            scene.duration = (long) (Math.min(options.durationLimit, duration) * options.frameRate);
            scene.timeScale = options.frameRate;
            scene.timeStep = 1;
        }

        scene.format = options.pixelFormat;
        scene.root = fromProject(project, options);     //根据Project和参数配置获取Scene根Actor
        return scene;
    }

    /**
     * Returns a new array for every call, so actors never share the scratch matrix.
     */
    public static float[] getTransform(Matrix m) {
        float[] transform = new float[9];
        m.getValues(transform);
        return transform;
    }

    /**
     * Centers the box on the origin, rotates it by the angle in degrees, then moves its center to
     * (tLeft, tTop). Mirroring reflects tLeft and negates the angle to match the flipped video.
     */
    public static void getTextBoxTransform(DynamicImage t, boolean isMirror, Matrix out) {
        float tLeft = isMirror ? getResovledTleft(t) : t.tLeft;
        float angle = isMirror ? -t.tAngle : t.tAngle;

        out.setTranslate(-t.tWidth / 2.0f, -t.tHeight / 2.0f);
        out.postRotate(angle);
        out.postTranslate(tLeft, t.tTop);
    }

    /**
     * Rejects any NaN or infinite value, such as the infinity from scaling by 1/w when w is 0.
     */
    private static boolean validateTransform(float[] transform) {
        for (float v : transform) {
            if (Float.isInfinite(v) || Float.isNaN(v)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With w = 200 and tLeft = 50, the mirrored center is 150.
     */
    public static float getResovledTleft(DynamicImage t) {
        return t.w - t.tLeft;
    }

    // 磨皮美白
    private static Actor wrap(Actor a, SkinBeatifier c, SceneOptions options) {
        final int w = options.width;
        final int h = options.height;

        ActorGroup g = new ActorGroup();
        g.setSize(w, h);
        g.inPoint = a.inPoint;
        g.outPoint = a.outPoint;
        g.addChild(a);

        ShaderLayer capture = g.addLayer("capture", w, h);
        ShaderLayer gaussian0 = g.addLayer("gaussian0", w, h);
        ShaderLayer gaussian1 = g.addLayer("gaussian1", w, h);

        addGaussianPass(g, gaussian0, capture, c.sigma, c.radius, 1.0f/w, 0);
        addGaussianPass(g, gaussian1, gaussian0, c.sigma, c.radius, 0, 1.0f/h);
        addBlendPass(g, c, capture, gaussian1);

        return g;
    }



    // 高斯模糊
    private static ActorGroup addGaussianBlur(Actor a, float sigma, int radius, SceneOptions options) {
        final int w = options.width;
        final int h = options.height;


        ActorGroup g = new ActorGroup();
        g.setSize(w, h);
        g.inPoint = a.inPoint;
        g.outPoint = a.outPoint;
        g.addChild(a);

        ShaderLayer capture = g.addLayer("capture", w, h);
        ShaderLayer gaussian0 = g.addLayer("gaussian0", w, h);

        addGaussianPass(g, gaussian0, capture, sigma, radius, 1.0f/w, 0);
        addGaussianPass(g, null, gaussian0, sigma, radius, 0, 1.0f/h);


        return g;
    }

    private static void addBlendPass(ActorGroup g, SkinBeatifier c,
                                     ShaderLayer capture, ShaderLayer gaussian) {
        ShaderPass pass = g.addPass();

        pass.vs = new GenericShaderCreateInfo();
        addShader(pass.vs, "Blit.vsh");
        pass.vs.define("VERT_TRANSFORM", 1);

        pass.fs = new GenericShaderCreateInfo();
        addShader(pass.fs, "SkinBeautify.fsh");
        pass.fs.define("SKIN_RED", c.skinRed);
        pass.fs.define("SKIN_BLUE", c.skinBlue);

        pass.addTexture("sTexture", g, capture);
        pass.addTexture("sGaussianTexture", g, gaussian);
        // The palette image is chosen by the beautifier level.
        pass.addTexture("sColorPalette", "assets://Qupai/SkinBeautifier/beauty_"+c.level+".png");
    }

    public static void addGaussianPass(ActorGroup g,
                                       ShaderLayer out, ShaderLayer in, float sigma, int radius,
                                       float stepX, float stepY) {
        ShaderPass pass = g.addPass();
        // A null out leaves the pass without a layer name.
        pass.layer = out != null ? out.name : null;

        String texture_in = "sTexture";

        pass.addTexture(texture_in, g, in);

        ShaderGen.Gaussian1D gaussian = new ShaderGen.Gaussian1D();
        // The weights are handed to Convolve1D with a budget of 8.
        gaussian.configure(sigma, radius, 8);
        gaussian.stepX = stepX;
        gaussian.stepY = stepY;
        gaussian.textureIn = texture_in;

        pass.vs = GenericShaderCreateInfo.fromSource(gaussian.createVS());
        pass.fs = GenericShaderCreateInfo.fromSource(gaussian.createFS());
    }

    private static void addShader(GenericShaderCreateInfo ci, String shader) {
        // Names without a scheme are turned into source URLs by ShaderSource; full URLs are used
        // as given.
        if(shader.indexOf("://") < 0) {
            shader = ShaderSource.getSourceURL(shader);
        }

        ci.addSource(shader);
    }

    private static boolean isKernelFrameMode(SceneOptions options) {
        return ( options.flags&0x20) > 0;
    }
}
