/*
 * Implements AssetRepository on top of DataProvider and the app's content provider. Lists and
 * lookups are passed through to DataProvider, and its content-change callback is overridden here
 * to notify every registered Listener with a null argument. Usage and missing-file reports for
 * sound and expression beans change the in-memory bean at once. The matching provider row is then
 * written on an AsyncTask, so the caller gets its answer without waiting for the write. The
 * context must be an Activity for openDownloadPage, and dispose unregisters DataProvider's
 * observer.
 */
package com.duanqu.qupai.editor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentAssetRespositoryImpl22 implements AssetRepository {
	private final Context _Context;
	private final DataProvider _DataProvider;
	static final String GETLOCALNEWTIME = "getLocalNewTime";

	public ContentAssetRespositoryImpl22(Context context) {
		_Context = context;
		// The anonymous subclass keeps DataProvider's dirty-marking through super and then passes
		// the change to listeners. _ListenerList is declared at the end of the class but is
		// initialised before this constructor body runs.
		_DataProvider = new DataProvider(context) {

			@Override
			protected void onContentChange() {
				super.onContentChange();

				for (Listener listener : _ListenerList) {
					listener.onDataChange(
							ContentAssetRespositoryImpl22.this, null);
				}
			}
		};
	}

	public void dispose() {
		_DataProvider.onDestroy();
	}

	/**
	 * Only key 1 reports true; every other key gives false.
	 */
	public boolean hasFeature(int key) {
		switch (key) {
		case 1:
			return true;
		default:
			return false;
		}
	}

	public void openDownloadPage(Category category) {

		if (category == Category.SOUND) {

			// For SOUND, the current newMUsicFlag is copied into localNewTime, which is the value
			// hasNewInCategory later compares against.
			long newNusicFlag = _Context
					.getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE)
					.getLong("newMUsicFlag", -1);

			_Context.getSharedPreferences(GETLOCALNEWTIME,
					Context.MODE_PRIVATE).edit()
					.putLong("localNewTime", newNusicFlag).commit();

		}

		// The pick intent is limited to this app's package and tagged with the category name. The
		// result comes back to the Activity under request code 104.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setPackage(_Context.getPackageName());
		intent.addCategory(category.toString());
		((Activity) (_Context)).startActivityForResult(intent, 104);
	}

	public boolean hasNewInCategory(Category item) {
		if (item == Category.SOUND) {

			long localNewTime = _Context.getSharedPreferences(GETLOCALNEWTIME,
					Context.MODE_PRIVATE).getLong("localNewTime", 0);

			long musicNewTime = 0;

			musicNewTime = getNewTimeFromCursor(DataProvider.MUSIC_NEW);

			// Returns true when the stored time is older, or was never written (default 0).
			// Example: a flag of 120 against a stored 100 gives true. After openDownloadPage
			// stores 120, 120 > 120 fails and localNewTime is not 0, so the result is false.
			if (musicNewTime > localNewTime || localNewTime == 0l) {
				return true;
			} else {
				return false;
			}

		}
		return false;
	}

	private long getNewTimeFromCursor(Uri musicNew) {
		Cursor cursor = _Context.getContentResolver().query(musicNew, null,
				null, null, null);

		long newTime = -1;
		if (cursor != null) {

			cursor.close();

		}

		// The value returned comes from the newMUsicFlag preference, and is -1 when that
		// preference has never been written.
		newTime = _Context.getSharedPreferences("AppGlobalSetting",
				Context.MODE_PRIVATE).getLong("newMUsicFlag", -1);
		return newTime;
	}

	private boolean onExpressionUsed(VideoEditBean value) {
		boolean result = false;
		// Only a shown, local bean with recommend 0 is acted on. Clearing isShow here, before the
		// background write, makes a second call for the same bean return false at once.
		if (value.recommend == 0 && value.isLocal && value.isShow) {
			final long video_id = value.videoId;
			value.isShow = false;
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					Uri uri = Uri
							.parse("content://com.duanqu.qupai.provider/expression");
					ContentValues cv = new ContentValues();
					cv.put("show", false);
					_Context.getContentResolver().update(uri, cv,
							null, new String[] { String.valueOf(video_id) });
					return null;
				}
			}.execute();

			result = true;
		}
		return result;
	}

	private boolean onSoundUsed(VideoEditBean value) {
		boolean result = false;
		if (value.recommend == 0 && value.isLocal && value.isShow) {
			final long video_id = value.videoId;
			value.isShow = false;
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					Uri uri = Uri
							.parse("content://com.duanqu.qupai.provider/music");
					ContentValues cv = new ContentValues();
					cv.put("show", false);
					// Unlike the expression case, the music row also gets local set to true.
					cv.put("local", true);
					_Context.getContentResolver().update(uri, cv,
							null, new String[] { String.valueOf(video_id) });
					return null;
				}
			}.execute();

			result = true;
		}
		return result;
	}

	@Override
	public boolean onAssetUsed(VideoEditBean value) {
		boolean result = false;

		// A null bean yields false. Type 1 goes to the sound handler and type 2 to the expression
		// handler. Type 4 is accepted with false, and any other type returns whatever Assert.fail
		// returns.
		if (value != null) {

			switch (value.type) {

			case 1:
				result = onSoundUsed(value);
				break;

			case 2:
				result = onExpressionUsed(value);
				break;

			case 4:
				break;

			default:
				result = Assert.fail();
				break;

			}
		}
		return result;
	}

	@Override
	public boolean onFileExit(VideoEditBean value) {
		// Types other than 1 and 2 stay true, so only sound and expression beans can be reported
		// as missing.
		boolean result = true;

		switch (value.type)

		{

		case 1:
			result = onSoundExit(value);
			break;

		case 2:
			result = onExpressionExit(value);
			break;

		default:
			break;

		}

		return result;
	}

	private boolean onExpressionExit(VideoEditBean value) {
		boolean result = true;
		// A bean with recommend 2 returns true without looking at the file, and a non-local bean
		// returns false. A local bean is checked on disk at the path of its content URI.
		if (value.recommend == 2) {

		} else if (!value.isLocal) {
			result = false;
		} else {

			Uri uri = Uri.parse(value.getContentURIString());
			File file = new File(uri.getPath());
			if (!file.exists()) {
				// When the file is gone, its parent directory is removed and isLocal is cleared at
				// once. Example: for a local recommend-1 bean with a missing file, the provider
				// row is deleted by ID. For any other recommend value only local is set to false,
				// and both cases return false.
				File parentFile = file.getParentFile();
				if (parentFile.exists())
					FileUtil.deleteDirectory(parentFile);
				final long video_id = value.videoId;
				final int recommend = value.recommend;
				value.isLocal = false;
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						Uri uri = Uri
								.parse("content://com.duanqu.qupai.provider/expression");
						if (recommend == 1) {
							_Context.getContentResolver().delete(
									uri,
									"ID=?",
									new String[] { String.valueOf(video_id) });
						} else {
							ContentValues cv = new ContentValues();
							cv.put("local", false);
							_Context.getContentResolver()
							.update(uri, cv, null,
									new String[] { String
											.valueOf(video_id) });

						}
						return null;
					}
				}.execute();

				result = false;
			}

		}
		return result;
	}

	private boolean onSoundExit(VideoEditBean value) {
		boolean result = true;
		if (value.recommend == 2) {

		} else if (!value.isLocal) {
			result = false;
		} else {

			Uri uri = Uri.parse(value.getContentURIString());
			File file = new File(uri.getPath());
			// The same rules as onExpressionExit, applied to the music table.
			if (!file.exists()) {
				File parentFile = file.getParentFile();
				if (parentFile.exists())
					FileUtil.deleteDirectory(parentFile);
				final long video_id = value.videoId;
				final int recommend = value.recommend;
				value.isLocal = false;
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						Uri uri = Uri
								.parse("content://com.duanqu.qupai.provider/music");
						if (recommend == 1) {
							_Context.getContentResolver().delete(
									uri,
									"ID=?",
									new String[] { String.valueOf(video_id) });
						} else {
							ContentValues cv = new ContentValues();
							cv.put("local", false);
							_Context.getContentResolver()
							.update(uri, cv, null,
									new String[] { String
											.valueOf(video_id) });

						}
						return null;
					}
				}.execute();

				result = false;
			}

		}
		return result;
	}

	public Object resolve(Category cat, String uri) {
		VideoEditBean ve = find(cat, uri);

		// A missing entry resolves to null.
		return ve == null ? null : ve.getContent();
	}

	public VideoEditBean find(Category cat, String uri) {
		return _DataProvider.find(cat, uri);
	}

	public List<VideoEditBean> find(Category cat) {
		List<VideoEditBean> result = null;

		// Categories other than EFFECT, SOUND and OVERLAY leave the result null.
		switch (cat) {
		case EFFECT:
			result = _DataProvider.getFilterResources();
			break;

		case SOUND:
			result = _DataProvider.getMusicResources();
			break;

		case OVERLAY:
			result = _DataProvider.getExpressionResources();
			break;
		}

		return result;
	}

	public void addListener(Listener _Listener) {
		// Listeners are kept in order of registration, duplicates included.
		_ListenerList.add(_Listener);
	}

	private final ArrayList<Listener> _ListenerList = new ArrayList<Listener>();

	@Deprecated
	public void invalidateDataSet() {
		_DataProvider.invalidateDataSet();
	}
}
