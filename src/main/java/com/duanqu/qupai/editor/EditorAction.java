package com.duanqu.qupai.editor;

import android.net.Uri;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.utils.UriUtil;

import java.util.ArrayList;

/**
 * Editor actions written as URIs, so that asset stores and dialogs can hand them back in a result
 * intent: "editor-action://VERB?type=T&id=N&confirmed=B&page=P". Actions that arrive while the
 * editor is paused run on its next onResume, in arrival order.
 */
public class EditorAction {

    public interface Executor {
        void doScrollTo(AssetID id);

        void doScrollToGroup(int type, int id);

        void doUseAsset(int type, int id, boolean confirmed);

        void doDownload(int type, int id);

        void doSwitchPage(UIEditorPage page);

        void doStartDubbing(boolean confirmed);
    }

    public static final String SCHEME = "editor-action";

    private static final String SCROLL_TO = "scroll-to";
    private static final String SCROLL_TO_GROUP = "scroll-to-group";
    private static final String USE = "use";
    private static final String DOWNLOAD = "download";
    private static final String SWITCH_PAGE = "switch-page";
    private static final String START_DUBBING = "start-dubbing";

    private static final String KEY_TYPE = "type";
    private static final String KEY_ID = "id";
    private static final String KEY_CONFIRMED = "confirmed";
    private static final String KEY_PAGE = "page";

    /** asset types: 1 music, 7 MV, 8 paster category */
    private static final int TYPE_MUSIC = 1;
    private static final int TYPE_MV = 7;
    private static final int TYPE_DIY = 8;

    private static Uri.Builder action(String verb) {
        return new Uri.Builder().scheme(SCHEME).authority(verb);
    }

    private static Uri asset(String verb, int type, long id) {
        return action(verb)
                .appendQueryParameter(KEY_TYPE, Integer.toString(type))
                .appendQueryParameter(KEY_ID, Long.toString(id))
                .build();
    }

    public static Uri scrollToMV(long id) {
        return asset(SCROLL_TO, TYPE_MV, id);
    }

    public static String scrollToMVString(int id) {
        return scrollToMV(id).toString();
    }

    public static Uri scrollToMusic(long id) {
        return asset(SCROLL_TO, TYPE_MUSIC, id);
    }

    public static String scrollToDIYOverlayGroupString(int group_id) {
        return asset(SCROLL_TO_GROUP, TYPE_DIY, group_id).toString();
    }

    public static Uri useAsset(AssetID id, boolean confirmed) {
        return action(USE)
                .appendQueryParameter(KEY_TYPE, Integer.toString(id.type))
                .appendQueryParameter(KEY_ID, Integer.toString(id.id))
                .appendQueryParameter(KEY_CONFIRMED, Boolean.toString(confirmed))
                .build();
    }

    public static Uri useMusic(long id) {
        return asset(USE, TYPE_MUSIC, id);
    }

    public static Uri useMV(long id) {
        return asset(USE, TYPE_MV, id);
    }

    public static String useMVString(int id) {
        return useMV(id).toString();
    }

    public static Uri useDIY(int category_id) {
        return asset(USE, TYPE_DIY, category_id);
    }

    /**
     * id > 0 tells that a paster category download is going on.
     */
    public static Uri downloadToDIY(int id) {
        return asset(DOWNLOAD, TYPE_DIY, id);
    }

    public static String switchPageString(UIEditorPage page) {
        return action(SWITCH_PAGE)
                .appendQueryParameter(KEY_PAGE, Integer.toString(page.index()))
                .build().toString();
    }

    public static Uri startDubbing(boolean confirmed) {
        return action(START_DUBBING)
                .appendQueryParameter(KEY_CONFIRMED, Boolean.toString(confirmed))
                .build();
    }

    private final Executor _Executor;
    private final ArrayList<Uri> _Pending = new ArrayList<Uri>();
    private boolean _Resumed;

    public EditorAction(Executor executor) {
        _Executor = executor;
    }

    public void executeAction(String[] list) {
        for (String s : list) {
            executeAction(Uri.parse(s));
        }
    }

    public void executeAction(Uri uri) {
        if (_Resumed) {
            execute(uri);
        } else {
            _Pending.add(uri);
        }
    }

    public void onResume() {
        _Resumed = true;
        final ArrayList<Uri> list = new ArrayList<Uri>(_Pending);
        _Pending.clear();
        for (Uri uri : list) {
            execute(uri);
        }
    }

    public void onPause() {
        _Resumed = false;
    }

    /**
     * URIs of another scheme or verb are ignored.
     */
    private void execute(Uri uri) {
        if (!SCHEME.equals(uri.getScheme())) {
            return;
        }
        final String verb = uri.getAuthority();
        final int type = UriUtil.getQueryI(uri, KEY_TYPE, -1);
        final int id = UriUtil.getQueryI(uri, KEY_ID, -1);
        final boolean confirmed = UriUtil.getQueryB(uri, KEY_CONFIRMED, false);

        if (SCROLL_TO.equals(verb)) {
            _Executor.doScrollTo(new AssetID(type, id));
        } else if (SCROLL_TO_GROUP.equals(verb)) {
            _Executor.doScrollToGroup(type, id);
        } else if (USE.equals(verb)) {
            _Executor.doUseAsset(type, id, confirmed);
        } else if (DOWNLOAD.equals(verb)) {
            _Executor.doDownload(type, id);
        } else if (SWITCH_PAGE.equals(verb)) {
            final UIEditorPage page = UIEditorPage.get(UriUtil.getQueryI(uri, KEY_PAGE, -1));
            if (page != null) {
                _Executor.doSwitchPage(page);
            }
        } else if (START_DUBBING.equals(verb)) {
            _Executor.doStartDubbing(confirmed);
        }
    }
}
