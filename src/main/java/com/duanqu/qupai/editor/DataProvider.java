/*
 * Loads editor assets from two sources. One is a fixed list of GPU colour effects built from app
 * resources; the other is sound and expression lists, each read from three provider URIs and
 * cached. A ContentObserver on the music and expression URIs marks both caches dirty, so the next
 * getMusicResources or getExpressionResources call queries again. Subclasses may override
 * onContentChange to react as well, calling super. Lookups by content URI search the cached lists
 * as they stand, so sound and overlay lookups find nothing until the matching getter has loaded
 * them.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.media.GPUImageEffect;
import com.duanqu.qupai.recorder.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataProvider {

	private static final Uri MUSIC_RECOMMEND = Uri
			.parse("content://com.duanqu.qupai.provider/music/recommend"); // 推荐音乐
	private static final Uri MUSIC_DOWNLOAD = Uri
			.parse("content://com.duanqu.qupai.provider/music/download"); // 下载过的音乐
	private static final Uri MUSIC_LOCAL = Uri
			.parse("content://com.duanqu.qupai.provider/music/local"); // 本地音乐
	private static final Uri EXPRESSION = Uri
			.parse("content://com.duanqu.qupai.provider/expression");
	private static final Uri MUSIC = Uri
			.parse("content://com.duanqu.qupai.provider/music");

	private static final Uri EXPRESSION_RECOMMEND = Uri
			.parse("content://com.duanqu.qupai.provider/expression/recommend"); // 推荐表情
	private static final Uri EXPRESSION_DOWNLOAD = Uri
			.parse("content://com.duanqu.qupai.provider/expression/download"); // 下载过的表情
	private static final Uri EXPRESSION_LOCAL = Uri
			.parse("content://com.duanqu.qupai.provider/expression/local"); // 本地表情

	private List<VideoEditBean> _EffectList;
	private final ArrayList<VideoEditBean> _SoundList = new ArrayList<VideoEditBean>();
	private boolean _SoundListDirty = true;
	private final ArrayList<VideoEditBean> _OverlayList = new ArrayList<VideoEditBean>();
	private boolean _OverlayListDirty = true;
	static final Uri MUSIC_NEW = Uri
			.parse("content://com.duanqu.qupai.provider/music/new");

	private Context _Context;

	MyContentObserver observer;

	public DataProvider(Context context) {
		_Context = context;

		observer = new MyContentObserver();
		// notifyForDescendants is true, so changes under sub-paths such as music/local also
		// trigger the observer.
		_Context.getContentResolver().registerContentObserver(MUSIC, true,
				observer);
		_Context.getContentResolver().registerContentObserver(EXPRESSION, true,
				observer);
		loadEffectList();

	}

	public void onDestroy() {
		_Context.getContentResolver().unregisterContentObserver(observer);
	}

	class MyContentObserver extends ContentObserver {

		public MyContentObserver() {
			// new Handler() binds to the looper of the constructing thread, so onChange, and with
			// it onContentChange, runs on that thread.
			super(new Handler());

		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {

			Log.d("CONTENT", selfChange + ":" + uri);
			onContentChange();
			super.onChange(selfChange, uri);

		}
	};

	private List<VideoEditBean> getDataFromCursor(Uri uri) {

		Cursor cursor = _Context.getContentResolver().query(uri, null, null,
				null, null);

		if (cursor != null) {
			ArrayList<VideoEditBean> dataList = new ArrayList<VideoEditBean>();
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("ID"));
				String description = cursor.getString(cursor
						.getColumnIndex("description"));
				String resourceIconUrl = "";
				// Rows from MUSIC_RECOMMEND take their icon from iconWithoutNameUrl; every other
				// URI uses resourceIconUrl.
				if (uri.compareTo(MUSIC_RECOMMEND) == 0) {
					resourceIconUrl = cursor.getString(cursor
							.getColumnIndex("iconWithoutNameUrl"));
				} else {
					resourceIconUrl = cursor.getString(cursor
							.getColumnIndex("resourceIconUrl"));
				}

				// The resourceMusicUrl column is passed to the bean constructor, while the
				// resourceUrl column becomes the bean's resourceUrl field.
				String resourceUrl = cursor.getString(cursor
						.getColumnIndex("resourceMusicUrl"));
				String resourceContentURL = cursor.getString(cursor
						.getColumnIndex("resourceUrl"));
				// Integer flags count as true only when above zero, so 1 gives true and 0 or a
				// negative gives false.
				boolean isShow = cursor.getInt(cursor.getColumnIndex("show")) > 0 ? true
						: false;
				boolean isLocal = cursor.getInt(cursor.getColumnIndex("local")) > 0 ? true
						: false;
				int recommend = cursor.getInt(cursor
						.getColumnIndex("recommend"));

				int type = cursor.getInt(cursor
						.getColumnIndex("resourceType"));

				// The long ID is narrowed to int for the bean.
				VideoEditBean veb = new VideoEditBean(type, (int) id,
						description, null, null,
						resourceUrl, // resourceMusicUrl
						recommend, isLocal);
				veb.isShow = isShow;
				veb.resourceIconUrl = resourceIconUrl;
				veb.resourceUrl = resourceContentURL;

				dataList.add(veb);
			}
			cursor.close();
			return dataList;

		} else {
			// A null cursor gives an empty list, so callers never receive null.
			return new ArrayList<VideoEditBean>();
		}
	}

	public List<VideoEditBean> getMusicResources() {

		if (!_SoundListDirty)
			return _SoundList;
		else {

			_SoundList.clear();
			// The flag is cleared before the queries, and the list is refilled in place in the
			// order recommended, downloaded, local. The same list object is returned each time, so
			// a reference held by a caller changes after the next reload.
			_SoundListDirty = false;
			_SoundList.addAll(getDataFromCursor(MUSIC_RECOMMEND));
			_SoundList.addAll(getDataFromCursor(MUSIC_DOWNLOAD));
			_SoundList.addAll(getDataFromCursor(MUSIC_LOCAL));

			return _SoundList;
		}

	}

	public List<VideoEditBean> getExpressionResources() {
		if (!_OverlayListDirty)
			return _OverlayList;
		else {
			// The same caching and ordering as getMusicResources, over the three expression URIs.
			_OverlayList.clear();
			_OverlayListDirty = false;
			_OverlayList.addAll(getDataFromCursor(EXPRESSION_RECOMMEND));
			_OverlayList.addAll(getDataFromCursor(EXPRESSION_DOWNLOAD));
			_OverlayList.addAll(getDataFromCursor(EXPRESSION_LOCAL));

			return _OverlayList;
		}
	}

	/**
	 * Marks only the sound and overlay caches dirty; the effect list is built once in the
	 * constructor and not reloaded.
	 */
	protected void onContentChange() {
		_SoundListDirty = true;
		_OverlayListDirty = true;

	}

	@Deprecated
	public void invalidateDataSet() {
		onContentChange();
	}

	public static final int TYPE_MUSIC = 0;
	public static final int TYPE_EXPRESSION = 1;

	private VideoEditBean getEffect(int id_name_ID, int id_images_image,
			GPUImageEffect.Configuration config) {

		Resources res = _Context.getResources();

		VideoEditBean data = new VideoEditBean(
				res.getResourceEntryName(id_name_ID),
				res.getString(id_name_ID),
				"drawable://" + id_images_image, config);
		data.videoId = id_name_ID;

		return data;
	}

	private void loadEffectList() {

		// Arrays.asList gives a fixed-size list of twelve effects in this order, so add or remove
		// on it throws.
		_EffectList = Arrays.asList(getEffect(R.string.ve_meibai,
				R.drawable.lvj_meibai, new GPUImageEffect.GammaConfig(0.6f)),
				getEffect(R.string.ve_qingxin, R.drawable.lvj_qingxin,
						new GPUImageEffect.Palette3DConfig("s3.png")),
				getEffect(R.string.ve_wenyi, R.drawable.lvj_wenyi,
						new GPUImageEffect.ChannelColorMap2DConfig("TEXTURE",
								"Blackboard1024.png",
								"F(G(K(TexCoord), Channel))", "AmaroMap.png",
								"OverlayMap.png")),
				getEffect(R.string.ve_jiaopian, R.drawable.lvj_jiaopian,
						new GPUImageEffect.Palette3DConfig("n3.png")),
				getEffect(R.string.ve_wuhou, R.drawable.lvj_wuhou,
						new GPUImageEffect.ChannelColorMap2DConfig("TEXTURE",
								"HudsonBackground.png",
								"F(G(K(TexCoord), Channel))", "HudsonMap.png",
								"OverlayMap.png")),
				getEffect(R.string.ve_xiari, R.drawable.lvj_xiari,
						new GPUImageEffect.Palette3DConfig("m5.png")),
				getEffect(R.string.ve_jiaotang, R.drawable.lvj_jiaotang,
						new GPUImageEffect.ChannelColorMap2DConfig("TEXTURE",
								"Blackboard1024.png",
								"F(G(K(TexCoord), Channel))", "RiseMap.png",
								"OverlayMap.png")),
				getEffect(R.string.ve_guangyun, R.drawable.lvj_guangyun,
						new GPUImageEffect.ChannelColorMap2DConfig("RADIUS2",
								"F(G(K(TexCoord), Channel))", "XProMap.png",
								"VignetteMap.png")),
				getEffect(R.string.ve_heibai, R.drawable.lvj_heibai,
						new GPUImageEffect.ChannelColorMap1DConfig(
								GPUImageEffect.INKWELL_COLOR_MATRIX,
								"InkwellMap.png")),
				getEffect(R.string.ve_huaijiu, R.drawable.lvj_huaijiu,
						new GPUImageEffect.ChannelColorMap2DConfig("RADIUS2",
								"F(K(TexCoord), G(Channel))", "LomoMap.png",
								"VignetteMap.png")),
				getEffect(R.string.ve_menglong, R.drawable.lvj_menglong,
						new GPUImageEffect.Palette3DConfig("t1.png")),
				getEffect(R.string.ve_menghuan, R.drawable.lvj_menghuan,
						new GPUImageEffect.Palette3DConfig("p7.png")));

	}

	public List<VideoEditBean> getFilterResources() {
		return _EffectList;
	}

	private static VideoEditBean find(List<VideoEditBean> list, String contentUri) {

		// A linear scan that returns the first bean whose content URI string equals the argument.
		// Beans with a null URI are skipped, and no match gives null.
		for (VideoEditBean ve : list) {

			String uri = ve.getContentURIString();

			if (uri != null && uri.equals(contentUri))
				return ve;
		}
		return null;
	}

	private VideoEditBean findEffect(String id) {
		return find(_EffectList, id);
	}

	private VideoEditBean findSound(String id) {
		return find(_SoundList, id);
	}

	private VideoEditBean findOverlay(String id) {
		return find(_OverlayList, id);
	}

	public VideoEditBean find(AssetRepository.Category category, String id) {
		// Categories other than EFFECT, OVERLAY and SOUND give null.
		return category == AssetRepository.Category.EFFECT ? findEffect(id)
				: category == AssetRepository.Category.OVERLAY ? findOverlay(id) : category == AssetRepository.Category.SOUND ? findSound(id)
						: null;
	}

}
