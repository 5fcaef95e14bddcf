/*
 * Builds a 480x480 scene graph from an editing project and serializes it to JSON with Jackson.
 * fromProject stacks layers in a fixed order: the clips laid end to end, then an optional color
 * filter, DIY overlays and an MV template. Bits of a generator mask select each layer, and each
 * one wraps or extends the previous root. Resource descriptors are read from a config.json under
 * URIs that subclasses resolve; subclasses also render text into images. writeScene and
 * writeYUVScene cap the duration at 8 seconds and write an RGBA or NV12 scene file into the
 * project directory.
 */
package com.duanqu.qupai.stage;

import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.project.FrameTime;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.stage.resource.Dongtu;
import com.duanqu.qupai.stage.resource.DongtuComposition;
import com.duanqu.qupai.stage.resource.MVSceneBuilder;
import com.duanqu.qupai.stage.resource.MVTemplate;
import com.duanqu.qupai.stage.resource.Resource;
import com.duanqu.qupai.stage.resource.ShaderEffectConfig;
import com.duanqu.qupai.stage.scene.Actor;
import com.duanqu.qupai.stage.scene.ActorGroup;
import com.duanqu.qupai.stage.scene.ImageView;
import com.duanqu.qupai.stage.scene.RGBAPlanarVideo;
import com.duanqu.qupai.stage.scene.RGBToYCbCr;
import com.duanqu.qupai.stage.scene.Scene;
import com.duanqu.qupai.stage.scene.TimeRemapper;
import com.duanqu.qupai.stage.scene.VideoView;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * helper factory to build {@link com.duanqu.qupai.stage.scene.Scene Scene graph}
 * from {@link com.duanqu.qupai.project.Project Project} and {@link com.duanqu.qupai.stage.resource.Resource Resource}.
 * 
 * @see com.duanqu.qupai.stage.scene.Scene Scene Graph
 */
public abstract class AbstractSceneFactory {

	private static final String TAG = "SceneFactory";

	private final ObjectMapper _Mapper;

	/**
	 * Scratch matrix reused by fromClipList and addDIYOverlay; its contents hold only until the
	 * next call that fills it, so building steps on one instance must not overlap.
	 */
	private final Matrix _TempMatrix = new Matrix();

	public AbstractSceneFactory() {

		_Mapper = new ObjectMapper();
		// Unknown properties in resource files are ignored instead of failing the read, and
		// written scenes are indented.
		_Mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		_Mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
	}

	/**
	 * Maps a resource URI to a stream; returning null makes readObject(String, ...) and every
	 * reader built on it return null.
	 */
	protected abstract InputStream resolveURI(String uri);
	/**
	 * Maps a project asset reference to a resource URI, or to null, in which case addMV and
	 * addColorFilter leave the group unchanged.
	 */
	protected abstract  String resolveAsset(String uri);

	/**
	 * generate an image from the given text line
	 * @param dir destination directory for the generated image
	 * @param uri name of the generated image
	 * @param text the text content
	 * @param text_props text font properties
	 * @param color text color
	 * @param width bitmap width of the desired image
	 * @param height bitmap height of the desired image
	 * @return uri to the generated image
	 */
	public abstract String writeTextLineImage(File dir, String uri, String text, String text_props, int color, int width, int height);

	/**
	 * generate an image with multi-line text
	 * @param dir destination directory for the generated image
	 * @param uri name of the generated image
	 * @param text the text content
	 * @param text_props text font properties
	 * @param color text color
	 * @param width bitmap width of the desired image
	 * @param height bitmap height of the desired image
	 * @return uri to the generated image
	 */
	public abstract String writeTextImage(File dir, String uri, String text, String text_props, int color, int width, int height);

	/**
	 * Parses the stream as clazz and closes it on both the success and the error path, returning
	 * null after logging any I/O or parse error.
	 */
	public <T> T readObject(InputStream istream, Class<? extends T> clazz) {

		try {

			try {
				return _Mapper.readValue(istream, clazz);
			}
			catch (IOException e) {

				Log.e(TAG, "failed to read stream as " + clazz, e);
				return null;
			}
		}
		finally {

			// Errors from close are swallowed, so they cannot replace the parsed result or the
			// null returned from the catch.
			try { istream.close(); } catch (final IOException e) {}
		}
	}

	public <T> T readObject(File file, Class<? extends T> clazz) {

		try {
			return _Mapper.readValue(file, clazz);
		}
		catch (IOException e) {

			Log.e(TAG, "failed to read " + file + " as " + clazz, e);
			return null;
		}
	}

	public <T> T readObject(String uri, Class<? extends T> clazz) {

		final InputStream istream = resolveURI(uri);

		if(istream == null) { return null; }

		return readObject(istream, clazz);
	}

	public <T extends Resource> T readResource(String uri, Class<? extends T> clazz) {

		// A resource may be named by its directory or by its config file: "a/b" becomes
		// "a/b/config.json", while "a/b/config.json" is left as it is.
		if(!uri.endsWith("/config.json")) {

			uri += "/config.json";
		}

		T r = readObject(uri, clazz);

		if(r != null) {

			// The stored URI points at the config file itself, not at the resource directory.
			r.setURI(URI.create(uri));
		}

		// A resource that parses but fails its own validate check is discarded, so callers get the
		// same null as for a missing file.
		if(r != null && !r.validate()) {

			r = null;
		}

		return r;
	}

	public Dongtu readDongtu(String uri) {

		final Dongtu dt = readResource(uri, Dongtu.class);

		return dt;
	}

	public ShaderEffectConfig readShaderEffect(String uri) {

		return readResource(uri, ShaderEffectConfig.class);
	}
	
	public DynamicImage readDIYAnimation(String uri) {
		
		return readResource(uri, DynamicImage.class);
	}

	public MVTemplate readShaderMV(String uri) {

		return readResource(uri, MVTemplate.class);
	}

	/**
	 * Wrap a {@link com.duanqu.qupai.stage.scene.Scene scene} into a {@link com.duanqu.qupai.stage.resource.Dongtu dongtu}.
	 *
	 * @param group The original {@link com.duanqu.qupai.stage.scene.Scene scene}.
	 * @param dongtu A {@link com.duanqu.qupai.stage.resource.Dongtu dongtu}.
	 * @param video_duration The user edit video duration.
	 * @param video_path The video for {@link com.duanqu.qupai.stage.scene.RGBAPlanarVideo}
	 * @return the group holding the dongtu video
	 */
	public ActorGroup addDongtu(ActorGroup group, Dongtu dongtu, float video_duration, String video_path) {

		// queryComposition splits video_duration into segments, each taken from position at_time
		// of the dongtu video.
		final ArrayList<DongtuComposition> composition = dongtu.queryComposition(video_duration);

		final RGBAPlanarVideo dongtu_video = new RGBAPlanarVideo();

		dongtu_video.src = video_path;
		dongtu_video.setSize(480, 480);
		dongtu_video.visible = true;

		dongtu_video.inPoint = 0;
		dongtu_video.outPoint = video_duration;

		TimeRemapper tr = new TimeRemapper();

		dongtu_video.timeRemapper = tr;

		double pos = 0;
		for(DongtuComposition dc: composition) {

			// Segments are laid back to back on the output timeline; for durations 1.0 and 2.5
			// with at_time 3 and 0, output 0–1 maps to source 3–4 and output 1–3.5 maps to source
			// 0–2.5, without shrinking.
			tr.addKey(pos, pos + dc.duration, dc.at_time, dc.at_time + dc.duration, false);
			pos += dc.duration;
		}

		// When hasLayer reports true, the group is first nested in a fresh ActorGroup, so the
		// dongtu video becomes a sibling of the whole existing group.
		if(group.hasLayer()) {
			group = new ActorGroup().addChild(group);
		}

		return group.addChild(dongtu_video);
	}

	/**
	 * If no MV is set, the asset does not resolve or the template cannot be read, the input group
	 * is returned unchanged.
	 */
	public ActorGroup addMV(ActorGroup group, Project project) {

		final String mv_uri = project.getVideoMV();

		if(mv_uri != null) {

			final String rmv_uri = resolveAsset(mv_uri);

			if(rmv_uri != null) {

				final MVTemplate mt = readShaderMV(rmv_uri);

				if(mt != null) {

					MVSceneBuilder mb = new MVSceneBuilder(mt, this);
					group = mb.wrap(group, project.getProjectDir());
				}
			}
		}

		return group;
	}

	public ActorGroup addColorFilter(ActorGroup group, Project project) {

		final String filter_eff = project.getColorEffect();

		if(filter_eff != null) {

			final String reff = resolveAsset(filter_eff);

			if(reff != null) {

				final ShaderEffectConfig conf = readShaderEffect(reff);

				if(conf != null) {

					group = conf.wrap(group);
				}
			}
		}

		return group;
	}

	/**
	 * Places clips one after another: inPoint is the running total and outPoint adds videoTimes
	 * converted from milliseconds, so clips of 2000 ms and 1500 ms occupy 0–2 s and 2–3.5 s. An
	 * empty list yields an empty 480x480 group.
	 */
	public ActorGroup fromClipList(List<Clip> clip_list) {

		ActorGroup group = new ActorGroup();

		double pos = 0;

		for(Clip clip: clip_list) {

			VideoView vv = new VideoView();

			vv.setSize(480, 480);
			vv.src = clip.videoFile;
			vv.inPoint = pos;
			pos += clip.videoTimes / 1000.0;
			vv.outPoint = pos;

			clip.getDisplayMatrix(_TempMatrix);

			// getTransform copies the matrix values, so refilling _TempMatrix for the next clip
			// leaves this view's transform intact.
			vv.transform = getTransform(_TempMatrix);

			group.addChild(clip.skinBeautifier == null ? vv : clip.skinBeautifier.wrap(vv));
		}

		group.setSize(480, 480);

		return group;
	}

	public boolean writeScene(OutputStream out, Scene scene) {

		try {
			// The caller owns the stream; this method only writes to it and reports any failure as
			// false.
			_Mapper.writeValue(out, scene);
			return true;
		}
		catch (final IOException ex) {

			Log.e(TAG, "writeScene", ex);
			return false;
		}
	}

	public boolean writeScene(File file, Scene scene) {

		final OutputStream os;
		try {
			os = new FileOutputStream(file);
		}
		catch (final FileNotFoundException ex) {
			Log.e(TAG, "scene write failure", ex);
			return false;
		}

		return writeScene(os, scene);
	}

	/**
	 * Wraps root in a new 480x480 group and adds each overlay above it in list order; an overlay's
	 * position in the list also names its text image file.
	 */
	public ActorGroup addDIYOverlays(Actor root, Project project) {

		final File proj_dir = project.getProjectDir();

		final ActorGroup g = new ActorGroup();
		g.setSize(480, 480);
		g.addChild(root);

		final List<DIYOverlayDescriptor> diy_overlay_list = project.getDIYOverlays();
		final int count = diy_overlay_list.size();

		for(int i = 0; i < count; ++i) {

			addDIYOverlay(proj_dir, i, g, diy_overlay_list.get(i));
		}

		return g;
	}

	/**
	 * Maps the animation's frame groups onto the span from start to end. Each group gets its
	 * maxTime, or is marked extendable when maxTime is 0. In short mode, where the span is shorter
	 * than du, groups with minTime 0 get no time. The time left after the fixed groups is given in
	 * full to every extendable group: a 5 s span with maxTime 1, 0, 1 yields 1, 3, 1.
	 */
	private Actor layoutDIYOverlay(String uri, DynamicImage diy_anim, float start, float end) {

		final float total = end-start;

		boolean short_image = total < diy_anim.du;

		final List<FrameTime> group_list = diy_anim.timeArry;

		final float[] duration_array = new float[group_list.size()];

		for(int i = 0, n = duration_array.length; i < n; ++i) {

			final FrameTime g = group_list.get(i);

			// in short mode, groups without a minimum time keep a zero duration and are skipped
			if(short_image && g.minTime == 0) {

				continue;
			}
			if(g.maxTime == 0) {

				duration_array[i] = -1.f; // extend
			}
			else {

				duration_array[i] = g.maxTime;
			}
		}

		float total_extended = 0.f;
		for(final float du: duration_array) {

			if(du > 0) {

				total_extended += du;
			}
		}

		// If the fixed groups exceed the span, only an error is logged, and the extendable groups
		// keep -1.
		float extend_time = total - total_extended;

		if(extend_time < 0) {

			Log.e(TAG, "invalid extended duration: " + extend_time);
		}
		else {

			// distribute
			for(int i = 0, n = duration_array.length; i < n; ++i) {

				if(duration_array[i] < 0) {

					duration_array[i] = extend_time;
				}
			}
		}

		final RGBAPlanarVideo video = new RGBAPlanarVideo();
		video.src = uri + "/content.mkv";
		video.setSize(diy_anim.w, diy_anim.h);
		video.inPoint = start;
		video.outPoint = end;

		final TimeRemapper tr = new TimeRemapper();

		video.timeRemapper = tr;

		double pos = 0;
		for(int i = 0, n = duration_array.length; i < n; ++i) {

			float duration = duration_array[i];

			// Zero durations (short-mode skips) and negative ones (unresolved extensions) take no
			// output time.
			if(duration <= 0) {

				continue;
			}

			final FrameTime g = group_list.get(i);

			// Shrink is requested only when the source range is longer than its slot and the group
			// allows it; for example, source 0–2 s in a 1.5 s slot with shrink 1.
			boolean shrink = g.endTime - g.beginTime > duration && g.shrink != 0;

			tr.addKey(pos, pos + duration, g.beginTime, g.endTime, shrink);

			pos += duration;
		}

		return video;
	}

	private void addDIYOverlay(File proj_dir, int index, ActorGroup g, DIYOverlayDescriptor dd) {

		final String uri = dd.uri;
		final DynamicImage diy_anim = readDIYAnimation(uri);
		if(diy_anim == null) {

			Log.e(TAG, "requested resource not found: " + uri);
			return;
		}

		final ActorGroup g_overlay = new ActorGroup();

		// In effect, points are scaled from the animation's w by h pixel size to the unit square,
		// then the descriptor transform is applied, then the result is scaled to the 480-pixel
		// scene.
		_TempMatrix.set(dd.transform);
		_TempMatrix.preScale(1f / diy_anim.w, 1f / diy_anim.h);
		_TempMatrix.postScale(480f, 480f);
		g_overlay.transform = getTransform(_TempMatrix);
		// A zero w or h gives infinite or NaN entries through 1f / 0, and such overlays are
		// dropped.
		if(!validateTransform(g_overlay.transform)) {

			Log.e(TAG, "ignoring an item with invalid transform: " + uri);
			return;
		}

		// Length of the transformed x axis (the scale-x and skew-y entries), that is, the
		// overlay's scale including rotation; it sizes the text bitmap below.
		final float extend_scale = (float)Math.hypot(g_overlay.transform[0], g_overlay.transform[3]);

		final float start = dd.start / 1000.f;
		final float end = dd.end / 1000.f;

		// add overlay animation
		if(diy_anim.frameArry != null) {

			// The animation is added only when frameArry is present, so an overlay may consist of
			// text alone.
			g_overlay.addChild(layoutDIYOverlay(uri, diy_anim, start, end));
		}

		// add overlay text
		final String text = dd.text;
		if(!TextUtils.isEmpty(text)) {

			final ImageView text_image = new ImageView();

			text_image.setSize(diy_anim.tWidth, diy_anim.tHeight);
			getTextBoxTransform(diy_anim, _TempMatrix);

			// Text appears tBegin seconds after the overlay starts and ends together with it.
			float start_text = diy_anim.tBegin + start;

			text_image.inPoint = start_text;
			text_image.outPoint = end;

			text_image.transform = getTransform(_TempMatrix);
			final float raw_text_scale = (float)Math.hypot(text_image.transform[0], text_image.transform[3]);

			// The bitmap is rendered at its final on-screen size; a 200x50 text box with text
			// scale 1 and overlay scale 0.5 gives 100x25.
			final int text_image_w = Math.round(diy_anim.tWidth * raw_text_scale * extend_scale);
			final int text_image_h = Math.round(diy_anim.tHeight * raw_text_scale * extend_scale);

			// skip empty bitmap sizes
			if(text_image_w == 0 || text_image_h == 0) {

				Log.e(TAG, "invalid text image size, text overlay ignored");
			}
			else {

				// File names such as DIYOverlayText0 and DIYOverlayText1 come from the overlay's
				// index, so overlays do not overwrite each other's images.
				text_image.src = writeTextImage(proj_dir, String.format("DIYOverlayText%d", index), text,
						diy_anim.tFont, dd.textColor,
						text_image_w, text_image_h);

				g_overlay.addChild(text_image);
			}
		}

		g.addChild(g_overlay);
	}

	public Scene fromProject(Scene scene, Project project, int project_generator) {

		ActorGroup root = fromClipList(project.getClipList());

		// A layer is built only when both the caller and the project enable it; for example, 7 & 5
		// = 5 gives the color filter and DIY overlays but no MV.
		final int generator_mask = (project_generator & project.getGeneratorMask());

		// 4: color effect, 1: DIY overlays, 2: MV
		if((generator_mask & 4) > 0) {

			// The order matters: the filter wraps only the clips, overlays sit above the filtered
			// clips, and the MV wraps the result.
			root = addColorFilter(root, project);
		}
		if((generator_mask & 1) > 0) {

			root = addDIYOverlays(root, project);
		}
		if((generator_mask & 2) > 0) {

			root = addMV(root, project);
		}

		scene.root = root;

		return scene;
	}

	public File writeScene(Project project, int project_generator) {

		Scene scene = new Scene();
		scene.width = 480;
		scene.height = 480;

		// 12500 ms is capped to 8000 units at timescale 1000; timeStep is duration / 8 rounded up,
		// so 8000 gives 1000 and 3001 gives 376.
		double capped_duration = project.getDuration() / 1000.;
		capped_duration = Math.min(8.0, capped_duration);
		scene.duration = (long)(capped_duration * 1000);
		scene.timeScale = 1000;
		scene.timeStep = (int)((scene.duration + 7l) / 8);
		scene.format = "rgba";

		fromProject(scene, project, project_generator);

		File file = new File(project.getProjectDir(), "scene.json");
		if(!writeScene(file, scene)) {

			file = null;
		}

		return file;
	}

	public File writeYUVScene(Project project, int project_generator) {

		Scene scene = new Scene();
		scene.width = 480;
		scene.height = 480;

		double capped_duration = project.getDuration() / 1000.;
		capped_duration = Math.min(8.0, capped_duration);
		
		// Timescale 30000 with steps of 1000 gives 30 steps per second; 8 s becomes 240000 units.
		scene.duration = (long)(capped_duration * 30000);
		scene.timeScale = 30000;
		scene.timeStep = 1000;
		scene.format = "nv12";

		fromProject(scene, project, project_generator);

		// The finished RGBA graph is wrapped in a color conversion node that becomes the root, to
		// match the nv12 format.
		RGBToYCbCr yuv_root = new RGBToYCbCr();
		yuv_root.addChild(scene.root);
		yuv_root.contentWidth = 480;
		yuv_root.contentHeight = 480;
		yuv_root.setSize(480, 480);

		scene.root = yuv_root;

		File video_file = new File(project.getProjectDir(), "scene-yuv.json");
		if(!writeScene(video_file, scene)) {

			video_file = null;
		}

		return video_file;
	}

	/**
	 * Returns a fresh 9-element array in the order of Matrix.getValues, so later changes to m do
	 * not affect it.
	 */
	public static float[] getTransform(Matrix m) {

		float[] values = new float[9];
		m.getValues(values);

		return values;
	}

	/**
	 * Moves the text box centre to the origin, rotates it by tAngle degrees around that centre,
	 * then moves the centre to (tLeft, tTop).
	 */
	public static void getTextBoxTransform(DynamicImage diy_anim, Matrix m) {

		m.setTranslate(-diy_anim.tWidth / 2.f, -diy_anim.tHeight / 2.f);
		m.postRotate(diy_anim.tAngle);
		m.postTranslate(diy_anim.tLeft, diy_anim.tTop);
	}

	/**
	 * Returns true only when every entry is finite.
	 */
	private static boolean validateTransform(float[] tarr) {

		for(final float t: tarr) {

			if(Float.isInfinite(t) || Float.isNaN(t)) {

				return false;
			}
		}

		return true;
	}
}
