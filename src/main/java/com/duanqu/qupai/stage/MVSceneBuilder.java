/*
 * Builds a scene graph around a main actor from an MV template. wrap walks the template's effects
 * in order and sends each one, by its source count and filter name, to a builder. The builder
 * makes an actor: a video, an animation, a text or image sprite, a blend, a freeze group or a
 * generic shader filter. Each actor is recorded in texturepool under its effect's eid, so later
 * effects find their inputs by eid. The actor of the last effect becomes the result, and the first
 * failing effect stops the walk. Shader files are chosen through static maps keyed by a filter
 * name with its trailing digits removed.
 */
package com.duanqu.qupai.stage;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.project.Text;
import com.duanqu.qupai.stage.resource.MVAnimation;
import com.duanqu.qupai.stage.resource.MVEffect;
import com.duanqu.qupai.stage.resource.MVFilter;
import com.duanqu.qupai.stage.resource.MVFrame;
import com.duanqu.qupai.stage.resource.MVFreeze;
import com.duanqu.qupai.stage.resource.MVTemplate;
import com.duanqu.qupai.stage.resource.ShaderSource;
import com.duanqu.qupai.stage.scene.Actor;
import com.duanqu.qupai.stage.scene.ActorGroup;
import com.duanqu.qupai.stage.scene.ActorTextureProvider;
import com.duanqu.qupai.stage.scene.AnimatedGeometryProvider;
import com.duanqu.qupai.stage.scene.AnimationPass;
import com.duanqu.qupai.stage.scene.GenericShaderCreateInfo;
import com.duanqu.qupai.stage.scene.GeometryLayouts;
import com.duanqu.qupai.stage.scene.ImageTextureProvider;
import com.duanqu.qupai.stage.scene.MaterialBlendMode;
import com.duanqu.qupai.stage.scene.ShaderLayer;
import com.duanqu.qupai.stage.scene.ShaderPass;
import com.duanqu.qupai.stage.scene.TextureProvider;
import com.duanqu.qupai.stage.scene.VideoView;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MVSceneBuilder {

	public static final String TAG = "MVSceneBuilder";

	private final MVTemplate _Template;
	private final SceneFactory _Factory;
	/**
	 * When true, fragment shaders missing from the map are resolved against the template's URI
	 * instead of falling back to Blit.fsh.
	 */
	private boolean _ResolvePrivateShader = false;

	public MVSceneBuilder(MVTemplate template, SceneFactory factory) {
		_Template = template;
		_Factory = factory;
	}

	public void setResolvePrivateShader(boolean value) {
		this._ResolvePrivateShader = value;
	}

	/**
	 * Holds one entry per effect added so far, in template order, and is cleared at the start of
	 * each wrap. A source eid must refer to an earlier effect to be found here.
	 */
	private final ArrayList<MVTexture> texturepool = new ArrayList<MVTexture>();

	/**
	 * Set by wrap and handed out for effects whose video is "main".
	 */
	private ActorGroup _MainActor;

	/**
	 * Maps a template-space width to output pixels. For a 720-wide template and a 1080-wide
	 * output, 200 becomes 1080*200/720 = 300. The multiply runs before the integer divide, so
	 * truncation happens only once.
	 */
	private int getScaledWidth(int width, SceneFactory.SceneOptions options) {
		return options.width * width / _Template.width;
	}

	private int getScaledHeight(int height, SceneFactory.SceneOptions options) {
		return options.height * height / _Template.height;
	}

	/**
	 * Always returns true, so each builder can end with return addActor(...).
	 */
	private boolean addActor(MVEffect eff, Actor actor) {
		MVTexture texture = new MVTexture();
		texture.eid = eff.eid;
		texture.actor = actor;
		texturepool.add(texture);
		return true;
	}

	public ActorGroup wrap(ActorGroup actor, SceneFactory.SceneOptions options) {
		// Stale entries from an earlier call would otherwise satisfy eid lookups for this
		// template.
		texturepool.clear();

		_MainActor = actor;

		// wrap video and other layers
		for (MVEffect effect : _Template.effects) {
			if( ! addEffect(effect, options) ) {
				// On the first failure the actor passed in is returned, and the effects built so
				// far are not used.
				return actor;
			}
		}

		// The last effect's actor must be an ActorGroup or this cast throws. With no effects the
		// pool is empty and get(-1) throws.
		actor = (ActorGroup) texturepool.get(texturepool.size() - 1).actor;

		return actor;
	}

	private boolean addEffect(MVEffect effect, SceneFactory.SceneOptions options) {
		// An effect with no sources is a video input. The rest are chosen by filterName, and any
		// unlisted name goes to the generic shader filter.
		if (effect.src.length == 0) {
			return addVideo(effect, options);
		}
		else {
			String filter_name = effect.filterName;
			if ("Animation".equals(filter_name)) {
				return addAnimation(effect, options);
			}
			if ("Text".equals(filter_name)) {
				return addText(effect, options);
			}
			if ("AddColorColor".equals(filter_name)) {
				return addBlendAdd(effect, options);
			}
			if ( "Freeze".equals(filter_name)) {
				return addFreeze(effect, options);
			}
			if ( "Screen".equals(filter_name)) {
				return addScreen(effect, options);
			}
			return addFilter(effect, options);
		}
	}

	private boolean addFreeze(MVEffect effect, SceneFactory.SceneOptions options) {
		if (effect.info == null || effect.info.freeze == null) {
			Log.e(TAG, "missing freeze data: " + effect.eid);
			return false;
		}

		MVFreeze freeze = findMVFreezeByName(effect.info.freeze);
		if (freeze == null) {
			Log.e(TAG, "animation not found: " + effect.info.freeze);
			return false;
		}

		// findMVTextureById returns null for an eid not yet added, and reading .actor then throws
		// a NullPointerException.
		Actor actor = findMVTextureById(effect.src[0].eid).actor;

		ActorGroup g = new ActorGroup();
		g.setSize(options.width, options.height);
		g.addChild(actor);
		g.setTimeRemmaper(freeze.getTimeRemapper());

		return addActor(effect, g);
	}

	private boolean addVideo(MVEffect effect, SceneFactory.SceneOptions options) {

		if (effect.video == null) {
			Log.e(TAG, "MVEffect with empty src: " + effect.eid);
			return false;
		}
		else if ("main".equals(effect.video)) {
			// "main" reuses the actor handed to wrap rather than opening a new VideoView.
			return addActor(effect, this._MainActor);
		}
		else {
			VideoView video = new VideoView();

			// A relative video path is resolved against the template's URI and played from time
			// zero.
			video.src = resolve(effect.video);
			video.inPoint = 0;
			video.setSize(options.width, options.height);

			return addActor(effect, video);
		}
	}

	private boolean addAnimation(MVEffect effect, SceneFactory.SceneOptions options) {
		if (effect.info == null || effect.info.animation == null) {
			Log.e(TAG, "missing animation data: " + effect.eid);
			return false;
		}

		MVAnimation animation = findMVAnimationByName(effect.info.animation);
		if (animation == null) {
			Log.e(TAG, "animation not found: " + effect.info.animation);
			return false;
		}

		Actor actor = findMVTextureById(effect.src[0].eid).actor;

		// A trivial animation registers the source actor itself under the new eid, with no extra
		// group or capture.
		if (animation.isTrivial(_Template.width, _Template.height)) {
			return addActor(effect, actor);
		}

		// The source is rendered to an offscreen layer at output size, and the animation samples
		// that layer by the group's name and the layer's name.
		ActorGroup src = capture(actor, options);
		ShaderLayer layer = src.lastLayer();

		ActorGroup g = new ActorGroup();
		g.setSize(options.width, options.height);
		g.addChild(src);

		addAnimation(animation, g, new ActorTextureProvider(src.getName(), layer.name), options);
		return addActor(effect, g);
	}

	/**
	 * R sits in bits 24-31 and A in bits 0-7. For example, 0xFF000080 gives r=0xFF, g=0, b=0,
	 * a=0x80, which becomes Color.argb(0x80, 0xFF, 0, 0).
	 */
	private static int fromRGBA(long rgba) {
		int r = (int) (rgba >> 24) & 0xff;
		int g = (int) (rgba >> 16) & 0xff;
		int b =  (int)(rgba >> 8) & 0xff;
		int a =  (int)(rgba >> 0) & 0xff;

		return Color.argb(a, r, g, b);
	}

	private boolean addText(MVEffect effect, SceneFactory.SceneOptions options) {

		if (effect.info == null) {
			return false;
		}

		String animation_name = effect.info.animation;
		MVAnimation animation = findMVAnimationByName(animation_name);
		if (animation == null) {
			Log.e(TAG, "animation not found: " + animation_name);
			return false;
		}

		Actor actor = findMVTextureById(effect.src[0].eid).actor;


		// The sprite size is converted from template space to output pixels, and the image or text
		// is encoded at exactly w by h.
		int w = getScaledWidth(effect.info.textWidth, options);
		int h = getScaledHeight(effect.info.textHeight, options);

		String image_file;

		// An image field fetches the picture named by serverParam, with picture as the default,
		// and can mask it round. A text field renders one line whose text is the client's value
		// for serverParam, defaulting to info.text.
		if(effect.info.isImage()) {
			final String image_id = effect.info.serverParam;
			final String default_image = effect.info.picture;
			final boolean round_mask = effect.info.round;

			String src_image = _Factory.getClient().getImage(image_id, default_image);
			if(src_image != null) {
				image_file = SpriteUtil.encodeImage(src_image, w, h, round_mask);
			}
			else {
				Log.e(TAG, "failed to resolve image: " + image_id + ", default: " + default_image);
				image_file = null;
			}
		}
		else {
			Text text = new Text();

			text.textColor = fromRGBA(effect.info.textColor);
			text.text = _Factory.getClient().getParameter(effect.info.serverParam, effect.info.text);
			text.textAlignment = effect.info.textAlign;

			image_file = SpriteUtil.encodeTextLine(text, null, w, h);
		}

		// A failed image lookup or a failed encode in either branch fails the whole effect.
		if(image_file == null) {
			return false;
		}

		ActorGroup src_g = blend(actor, options);
		// The sprite is drawn at its own w by h with associated alpha and vflip on, over a group
		// reused or made by blend.
		addAnimation(animation, src_g, new ImageTextureProvider(image_file), MaterialBlendMode.ASSOCIATED_ALPHA, w, h, true);

		return addActor(effect, src_g);
	}



	/**
	 * Slot 0 is "sTexture" and slot i is "inputImageTexture(i+1)". So 1 gives "inputImageTexture2"
	 * and 2 gives "inputImageTexture3", and no "inputImageTexture1" is produced.
	 */
	public static String makeTextureName(int i) {
		return (i == 0) ? "sTexture" : ("inputImageTexture" + (i + 1));
	}
	/**
	 * Source textures take the first slots and the filter's own images follow them. With 2 sources
	 * and 1 image the names are sTexture, inputImageTexture2 and inputImageTexture3. An empty
	 * image name is skipped, but its slot number is still used, so later images keep their slots.
	 */
	private ShaderPass addShaderPass(TextureProvider[] src, MVFilter filter) {
		ShaderPass pass = new ShaderPass();
		for(int i = 0; i < src.length; ++i){
			pass.addTexture(makeTextureName(i), src[i]);
		}

		if(filter.images != null) {
			for(int i = 0, count = filter.images.length; i < count; ++i) {
				final String image = filter.images[i];
				if(TextUtils.isEmpty(image)) {
					Log.e(TAG, "filter src image is empty");
					continue;
				}
				pass.addTexture(makeTextureName(src.length + i), resolve(image));
			}
		}

		pass.vs = new GenericShaderCreateInfo();
		pass.vs.define("VERT_TRANSFORM", 1);
		pass.vs.addSource(resolveVertexShader(filter));
		pass.fs = new GenericShaderCreateInfo();
		// The template URI is passed only when private shaders are enabled; otherwise unmapped
		// filters fall back to Blit.fsh.
		final URI uri = _ResolvePrivateShader ? _Template.getURI() : null;
		pass.fs.addSource(resolveFragmentShader(uri, filter));
		return pass;
	}

	/**
	 * Each source actor is captured, added as a child of g and exposed as a texture, in the same
	 * order as effect_list, so the sources fill texture slots 0, 1 and onward.
	 */
	private TextureProvider[] capture(ActorGroup g, MVEffect[] effect_list, SceneFactory.SceneOptions options) {
		TextureProvider[] src = new TextureProvider[effect_list.length];
		for(int i = 0; i < src.length; ++i) {
			MVTexture texture = findMVTextureById(effect_list[i].eid);
			ActorGroup src_actor = capture(texture.actor, options);
			ShaderLayer layer = src_actor.lastLayer();
			src[i] = new ActorTextureProvider(src_actor, layer);
			g.addChild(src_actor);
		}
		return src;
	}


	/**
	 * Adds a filter effect; each source effect is captured and bound as an input texture of the filter pass.
	 */
	private boolean addFilter(MVEffect effect, SceneFactory.SceneOptions options) {
		final MVFilter filter = findMVFilterByName(effect.filterName);
		if (filter == null) {
			Log.e(TAG, "filter not found: " + effect.filterName);
			return  false;
		}

		final MVEffect[] src_effect_list = effect.src;
		if(src_effect_list == null || src_effect_list.length == 0) {
			Log.e(TAG, "filter effect without any input: " + effect.eid);
			return false;
		}

		ActorGroup g = new ActorGroup();
		g.setSize(options.width, options.height);
		TextureProvider[] src_list = capture(g, src_effect_list, options);
		ShaderPass pass = addShaderPass(src_list, filter);
		g.addPass(pass);
		return addActor(effect, g);
	}

	private boolean addBlendAdd(MVEffect effect, SceneFactory.SceneOptions options) {
		MVEffect[] src = effect.src;

		// Exactly two sources are required: a base and the layer added on top of it.
		if (src.length != 2) {
			return false;
		}

		Actor baseActor = findMVTextureById(src[0].eid).actor;
		Actor addActor = findMVTextureById(src[1].eid).actor;

		// If the added layer is not a plain video, the effect goes to the generic filter path,
		// where "AddColorColor" maps to BlendAdd.fsh.
		if( ! (addActor instanceof VideoView) ){
			return addFilter(effect, options);
		}

		VideoView add_src = (VideoView) addActor;
		ActorGroup base_src = blend(baseActor, options);

		// The video is drawn into the base's group with additive blending, so no shader pass is
		// needed.
		add_src.blendMode = MaterialBlendMode.ADD;
		base_src.addChild(add_src);
		return addActor(effect, base_src);
	}

	/**
	 * Uses the same steps as addBlendAdd, including the ADD blend mode on the video. Only the
	 * fallback path differs, since the generic filter resolves through the "Screen" mapping to
	 * BlendScreen.fsh.
	 */
	private boolean addScreen(MVEffect effect, SceneFactory.SceneOptions options) {
		MVEffect[] src = effect.src;

		if (src.length != 2) {
			return false;
		}

		Actor baseActor = findMVTextureById(src[0].eid).actor;
		Actor addActor = findMVTextureById(src[1].eid).actor;

		if( ! (addActor instanceof VideoView) ){
			return addFilter(effect, options);
		}

		VideoView add_src = (VideoView) addActor;
		ActorGroup base_src = blend(baseActor, options);

		add_src.blendMode = MaterialBlendMode.ADD;
		base_src.addChild(add_src);
		return addActor(effect, base_src);
	}

	/**
	 * The actor is reused only when it is an ActorGroup with no layer and no pass; any other actor
	 * is wrapped in a new output-sized group. A reused group is changed in place, so children
	 * added to it also appear under the earlier effect's pool entry.
	 */
	private ActorGroup blend(Actor actor, SceneFactory.SceneOptions options) {
		ActorGroup blend;
		if( ! (actor instanceof ActorGroup && ! ((ActorGroup)actor).hasLayer() && ! ((ActorGroup)actor).hasPass()) ){
			blend = new ActorGroup();
			blend.setSize(options.width, options.height);
			blend.addChild(actor);
		}
		else {
			blend = (ActorGroup) actor;
		}
		return blend;
	}

	/**
	 * This is a linear search that returns the first entry with this eid, or null.
	 */
	private MVTexture findMVTextureById (int eid) {
		for(MVTexture texture : texturepool) {
			if (texture.eid == eid) {
				return texture;
			}
		}
		return null;
	}

	private MVAnimation findMVAnimationByName(String name) {

		ArrayList<MVAnimation> animations = _Template.animations;
		for (int i = 0; i < animations.size(); i++) {
			if (animations.get(i).name.equals(name)) {
				return animations.get(i);
			}
		}
		return null;
	}

	private MVFreeze findMVFreezeByName(String name) {
		ArrayList<MVFreeze> freeze = _Template.freeze;
		for (int i = 0; i < freeze.size(); ++i) {
			if (freeze.get(i).name.equals(name)) {
				return freeze.get(i);
			}
		}
		return null;
	}
	private MVFilter findMVFilterByName(String name) {
		final ArrayList<MVFilter> filters = _Template.filters;
		for(MVFilter filter : filters) {
			if(filter.name.equals(name)) {
				return filter;
			}
		}
		return null;
	}


	/**
	 * A group is captured in place, and any other actor is first wrapped in an output-sized group.
	 * Either way the returned group has a capture at output size, whose lastLayer callers read.
	 */
	private ActorGroup capture(Actor actor, SceneFactory.SceneOptions options) {
		ActorGroup src;
		if (actor instanceof ActorGroup) {
			src = (ActorGroup) actor;
		}
		else {
			src = new ActorGroup();
			src.setSize(options.width, options.height);
			src.addChild(actor);
		}
		src.capture(options.width, options.height);
		return src;
	}

	/**
	 * Relative paths resolve against the template's URI; for example, "a/b.png" lands next to the
	 * template.
	 */
	private String resolve(String path) {
		return _Template.getURI().resolve(path).toString();
	}

	/**
	 * Several filter names share one shader file; for example, QingXin, kasa, liyue and luoma all
	 * use LUT3D64x64.fsh.
	 */
	private static final HashMap<String, String> FRAGMENT_SHADER_MAP = new HashMap<String, String>();
	static {
		FRAGMENT_SHADER_MAP.put("QingXin", "LUT3D64x64.fsh");
		FRAGMENT_SHADER_MAP.put("WenYi", "TexCoordMappedLUT1D.fsh");

		FRAGMENT_SHADER_MAP.put("MixColorAlpha", "StraightAlphaMerge.fsh");
		FRAGMENT_SHADER_MAP.put("AddColorColor", "BlendAdd.fsh");
		FRAGMENT_SHADER_MAP.put("LookColor","LUT1D.fsh");
		FRAGMENT_SHADER_MAP.put("Overlay", "BlendOverlay.fsh");

		FRAGMENT_SHADER_MAP.put("Screen", "BlendScreen.fsh");
		FRAGMENT_SHADER_MAP.put("ColorMinusAlphaColor", "BlendMergePremultipliedAlpha.fsh");
		FRAGMENT_SHADER_MAP.put("MixColorColorAlpha", "BlendMergeStraightAlpha.fsh");
		FRAGMENT_SHADER_MAP.put("MixColorGaussianCircle", "MixColorGaussianCircle.fsh");
		FRAGMENT_SHADER_MAP.put("BlackWhite", "Grayscale.fsh");
		FRAGMENT_SHADER_MAP.put("FilterAndMask", "StepColorGray.fsh");


		FRAGMENT_SHADER_MAP.put("yizhou", "yizhou.fsh");

		FRAGMENT_SHADER_MAP.put("yuyan", "yuyan.fsh");
		FRAGMENT_SHADER_MAP.put("meili", "meili.fsh");
		FRAGMENT_SHADER_MAP.put("anni", "anni.fsh");
		FRAGMENT_SHADER_MAP.put("beidi", "beidi.fsh");
		FRAGMENT_SHADER_MAP.put("caihui", "caihui.fsh");
		FRAGMENT_SHADER_MAP.put("guangdao", "TexCoordMappedLUT1D_555.fsh");


		FRAGMENT_SHADER_MAP.put("kasa", "LUT3D64x64.fsh");
		FRAGMENT_SHADER_MAP.put("liyue", "LUT3D64x64.fsh");

		FRAGMENT_SHADER_MAP.put("luoma", "LUT3D64x64.fsh");
		FRAGMENT_SHADER_MAP.put("qiansongyi", "qiansongyi.fsh");
		FRAGMENT_SHADER_MAP.put("ruiqiu", "ruiqiu.fsh");

	}
	/**
	 * Group 1 keeps everything up to the last letter, which removes trailing digits. "QingXin2"
	 * gives "QingXin" and "kasa01" gives "kasa". A name with no letter or with other characters,
	 * such as "12" or "a-b", does not match.
	 */
	private static final Pattern FILTER_NAME_PAT = Pattern.compile("([a-zA-Z0-9]*[a-zA-Z])[0-9]*");
	private static final HashMap<String, String> VERTEX_SHADER_MAP = new HashMap<String, String>();
	static {
		VERTEX_SHADER_MAP.put("MixColorGaussianCircle", "MixColorGaussianCircle.vsh");
	}

	private static String getCanonicalFilterName(MVFilter filter) {
		final Matcher m = FILTER_NAME_PAT.matcher(filter.name);
		if(!m.matches()) {
			Log.e(TAG, "invalid filter name: " + filter.name);
			return filter.name;
		}
		return m.group(1);
	}

	/**
	 * Resolves in order: a mapped file known to ShaderSource, then name.fsh next to the given URI,
	 * then Blit.fsh when the URI is null.
	 */
	public static String resolveFragmentShader(URI uri, MVFilter filter) {
		final String name = getCanonicalFilterName(filter);
		final String shader = FRAGMENT_SHADER_MAP.get(name);
		final String shader_url = (shader == null) ? null : ShaderSource.getSourceURL(shader);
		if(shader_url != null) {
			return shader_url;
		}

		Log.e(TAG, "fragment shader mapping not found: " + filter.name + " -> " + name);
		return (uri != null)
			? uri.resolve(name + ".fsh").toString()
			: ShaderSource.getSourceURL("Blit.fsh")
		;
	}

	/**
	 * Only MixColorGaussianCircle has its own vertex shader, and every other filter logs and uses
	 * Blit.vsh.
	 */
	public static String resolveVertexShader(MVFilter filter) {
		final String name = getCanonicalFilterName(filter);
		final String shader = VERTEX_SHADER_MAP.get(name);
		if(shader == null) {
			Log.e(TAG, "vertex shader not found: " + filter.name + " -> " + name);
		}
		return ShaderSource.getSourceURL(shader != null ? shader : "Blit.vsh");
	}

	/**
	 * This full-frame form uses the output size, no explicit blend mode and no vertical flip.
	 */
	private void addAnimation(MVAnimation animation, ActorGroup tgt, TextureProvider provider, SceneFactory.SceneOptions options) {
		addAnimation(animation, tgt, provider, null, options.width, options.height, false);
	}

	private void addAnimation(MVAnimation animation, ActorGroup tgt, TextureProvider provider,
							  MaterialBlendMode blend_mode, int w, int h, boolean vflip) {
		for (String name : animation.getTrackList()) {
			MVAnimation.Track track = animation.getTrack(name);
			addAnimationTrack(track, tgt, provider, blend_mode, w, h, vflip);
		}
	}

	/**
	 * Each track gets its own group, limited to the track's in and out points, at size w by h.
	 */
	private void addAnimationTrack(MVAnimation.Track track, ActorGroup tgt, TextureProvider provider,
								   MaterialBlendMode blend_mode, int w, int h, boolean vflip) {
		final ActorGroup track_g = new ActorGroup();

		track_g.inPoint = track.inPoint;
		track_g.outPoint = track.outPoint;
		track_g.setSize(w, h);

		// With a filter, the input is first shaded and captured, and that layer replaces provider,
		// so the animation draws the filtered image. If the filter name is unknown, the track
		// draws the unfiltered input.
		if(track.filter != null) {
			MVFilter filter = findMVFilterByName(track.filter);
			if(filter == null) {
				Log.e(TAG, "filter not found: " + track.filter);
			}
			else {
				ShaderPass pass = addShaderPass(new TextureProvider[] {provider}, filter);
				track_g.addPass(pass);

				ShaderLayer layer = track_g.capture(w, h);
				provider = new ActorTextureProvider(track_g, layer);
			}
		}

		AnimationPass pass = new AnimationPass();
		pass.configure(
			(track.translucent),
			blend_mode,
			true
		);
		pass.addTexture(makeTextureName(0), provider);
		pass.geometry = getGeometry(track, w, h, vflip);
		pass.update();
		track_g.addPass(pass);

		tgt.addChild(track_g);
	}

	/**
	 * Builds four vertices per frame, with each frame's time in timeData and nine floats per
	 * vertex in arrayData. The floats are, in order: position x and y, corner offset x and y,
	 * rotation, 0, u, v and alpha. The vertices run top-left, bottom-left, top-right,
	 * bottom-right.
	 */
	private static AnimatedGeometryProvider getGeometry(MVAnimation.Track track, int w, int h, boolean vflip) {

		MVFrame[] frames = track.frames;
		AnimatedGeometryProvider geom = new AnimatedGeometryProvider();
		geom.setLayout(frames.length, 4, GeometryLayouts.ANI_TEX1_POINT_2D, true);

		FloatBuffer time_data = ByteBuffer.wrap(geom.timeData).order(ByteOrder.nativeOrder()).asFloatBuffer();
		FloatBuffer array_data = ByteBuffer.wrap(geom.arrayData).order(ByteOrder.nativeOrder()).asFloatBuffer();

		for (MVFrame frame : frames) {
			// Frame numbers become seconds at 30 per second, so t = 45 gives 1.5.
			time_data.put(frame.t / 30.0f);

			float tex_l, tex_r, tex_t, tex_b;
			tex_l = frame.fx / w;
			tex_r = (frame.fx + frame.fw) / w;
			if(vflip) {
				tex_t = frame.fy / h;
				tex_b = (frame.fy + frame.fh) / h;
			}
			else {
				// Without vflip, v is inverted. For fy = 0 and fh = h, tex_t becomes 1 and tex_b
				// becomes 0.
				tex_t = 1.0f - frame.fy / h;
				tex_b = 1.0f - (frame.fy + frame.fh) / h;
			}

			float tx_l, tx_r, ty_t, ty_b;
			// The corners are offsets from the anchor (cx, cy), scaled by frame.w and frame.h.
			// With fw = 100, cx = 50 and w = 2, the left offset is -100 and the right offset is
			// 100.
			tx_l = (-frame.cx) * (frame.w);
			tx_r = (frame.fw - frame.cx) * frame.w;
			ty_t = (-frame.cy) * (frame.h);
			ty_b = (frame.fh - frame.cy) * frame.h;

			// Degrees become radians, so 90 gives π/2. Alpha is a percentage, so 50 gives 0.5.
			float rot = (float) (frame.a / 180.0f * Math.PI);
			float alpha = frame.alpha / 100.0f;
			float pt[] = new float[]{
					frame.x, frame.y, tx_l, ty_t, rot, 0.0f, tex_l, tex_t, alpha,
					frame.x, frame.y, tx_l, ty_b, rot, 0.0f, tex_l, tex_b, alpha,
					frame.x, frame.y, tx_r, ty_t, rot, 0.0f, tex_r, tex_t, alpha,
					frame.x, frame.y, tx_r, ty_b, rot, 0.0f, tex_r, tex_b, alpha,
			};
			array_data.put(pt);
		}

		return geom;
	}

	/**
	 * Pairs an effect's eid with the actor built for it, so later effects can look up their
	 * sources.
	 */
	private static class MVTexture {
		public int eid;
		public Actor actor;
	}
}
