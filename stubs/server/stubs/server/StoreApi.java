package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.Views.obj;

/** The resource store's lists, versions and recommendations; the packages are served as files. */
final class StoreApi {

    private StoreApi() {
    }

    static void register(Map<String, StubServer.Route> r) {
        r.put("/paster/list", req -> Reply.ok(categories(req.state.store, Store.TYPE_PASTER, false)));
        r.put("/paster/download/list", StoreApi::pasterItems);
        r.put("/mv/type/list", req -> {
            List<Object> out = new ArrayList<>();
            for (Store.Group g : req.state.store.groups(Store.TYPE_MV)) {
                out.add(obj("id", g.id, "name", g.name, "isNew", isNew(g) ? 1 : 0));
            }
            return Reply.ok(out);
        });
        r.put("/mv/list", StoreApi::mvs);
        r.put("/music/more/list", StoreApi::musicCategories);
        r.put("/musicByType/list", StoreApi::musicOfType);
        r.put("/res/list", StoreApi::resList);
        r.put("/font/list", req -> Reply.ok(resources(req.state.store.groups(Store.TYPE_FONT))));
        r.put("/resource/new", req -> Reply.ok(obj("chartlet", anyNew(req.state.store, Store.TYPE_PASTER),
                "font", anyNew(req.state.store, Store.TYPE_FONT))));
        r.put("/resource/recommend/version", req -> {
            Store st = req.state.store;
            return Reply.ok(obj("paster", st.version(Store.TYPE_PASTER), "music", st.version(Store.TYPE_MUSIC),
                    "mv", st.version(Store.TYPE_MV), "font", st.version(Store.TYPE_FONT)));
        });
        r.put("/resource/recommend/list/v32", StoreApi::recommend);
        r.put("/record/tips", req -> {
            Store.Group newest = null;
            for (Store.Group g : req.state.store.groups(Store.TYPE_PASTER)) {
                newest = g;
            }
            return newest == null ? Reply.ok() : Reply.ok(obj("tip", "New stickers: " + newest.name,
                    "version", req.state.store.version(Store.TYPE_PASTER), "bgImg", newest.iconUrl, "type", 0));
        });
    }

    private static boolean isNew(Store.Group g) {
        for (Store.Item it : g.items) {
            if (it.createTime > System.currentTimeMillis() - 7L * 24 * 3600 * 1000) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyNew(Store st, int type) {
        for (Store.Group g : st.groups(type)) {
            if (isNew(g)) {
                return true;
            }
        }
        return false;
    }

    /** VideoEditResources. */
    static Map<String, Object> resource(Store.Item it) {
        return obj("id", it.id, "name", it.name, "type", it.type, "categoryId", it.group.id,
                "categoryName", it.group.name, "iconUrl", it.iconUrl, "iconUrl2", it.iconUrl,
                "resourceUrl", it.packageUrl, "resourceAndroidUrl", it.packageUrl, "description", it.group.name,
                "mvVersion", it.mvVersion, "isNew", 1, "isNewRecommend", 1, "recommend", 0, "isLocal", 0, "status", 0);
    }

    private static List<Object> resources(List<Store.Group> groups) {
        List<Object> out = new ArrayList<>();
        for (Store.Group g : groups) {
            for (Store.Item it : g.items) {
                out.add(resource(it));
            }
        }
        return out;
    }

    /** DIYOverlayCategory, each with its pasterForms. */
    private static List<Object> categories(Store st, int type, boolean recommendOnly) {
        List<Object> out = new ArrayList<>();
        int priority = 0;
        for (Store.Group g : st.groups(type)) {
            List<Object> items = new ArrayList<>();
            for (Store.Item it : g.items) {
                items.add(resource(it));
            }
            out.add(obj("id", g.id, "name", g.name, "description", g.name, "categoryIconUrl", g.iconUrl,
                    "isNew", isNew(g) ? 1 : 0, "isNewRecommend", g.items.size(), "recommend", 0, "isLocal", 0,
                    "isLock", g.locked ? 1 : 0, "priority", priority++, "status", g.locked ? 3 : 0, "pasterForms", items));
            if (recommendOnly) {
                break;
            }
        }
        return out;
    }

    /** ResourceItem list of one sticker category. */
    private static Reply pasterItems(Req req) {
        Store.Group g = req.state.store.group(Store.TYPE_PASTER, req.num("catId", 0));
        if (g == null) {
            return Reply.error(30001, "no such category");
        }
        List<Object> out = new ArrayList<>();
        for (Store.Item it : g.items) {
            out.add(obj("id", it.id, "resourceType", it.type, "categoryId", g.id, "name", it.name,
                    "iconUrl", it.iconUrl, "resourceUrl", it.packageUrl, "recommend", 0, "status", 0, "isLocal", false));
        }
        return Reply.ok(out);
    }

    /**
     * IMVItemForm of one type, all of them: the store offers an MV newer than the client's MV version
     * too, and the client asks the user to update the app for it.
     */
    private static Reply mvs(Req req) {
        Store.Group g = req.state.store.group(Store.TYPE_MV, req.num("typeId", 0));
        if (g == null) {
            return Reply.error(30001, "no such type");
        }
        List<Object> out = new ArrayList<>();
        for (Store.Item it : g.items) {
            out.add(obj("id", it.id, "name", it.name, "description", g.name, "thumbnailsUrl", it.iconUrl,
                    "mvUrl", it.packageUrl, "mvVersion", it.mvVersion, "isNew", 1));
        }
        return Reply.page(req, out);
    }

    private static Map<String, Object> music(Store.Item it) {
        return obj("id", it.id, "name", it.name, "iconUrl", it.iconUrl, "musicUrl", it.packageUrl, "isNew", 1);
    }

    /** MusicListForm: each category with its first tracks and its total. */
    private static Reply musicCategories(Req req) {
        List<Object> out = new ArrayList<>();
        for (Store.Group g : req.state.store.groups(Store.TYPE_MUSIC)) {
            List<Object> tracks = new ArrayList<>();
            for (Store.Item it : g.items) {
                tracks.add(music(it));
            }
            out.add(obj("id", g.id, "name", g.name, "total", g.items.size(), "musicList", tracks));
        }
        return Reply.page(req, out);
    }

    private static Reply musicOfType(Req req) {
        Store.Group g = req.state.store.group(Store.TYPE_MUSIC, req.num("typeId", 0));
        if (g == null) {
            return Reply.error(30001, "no such category");
        }
        List<Object> out = new ArrayList<>();
        for (Store.Item it : g.items) {
            out.add(music(it));
        }
        return Reply.page(req, out);
    }

    /** SysResourceForm of the older download screens: type 1 the music, 4 the stickers (overlays). */
    private static Reply resList(Req req) {
        int type = req.integer("type", 0);
        List<Object> out = new ArrayList<>();
        for (Store.Group g : req.state.store.groups(type == 4 ? Store.TYPE_PASTER : type)) {
            for (Store.Item it : g.items) {
                out.add(obj("id", it.id, "resourceType", type, "resourceName", it.name, "description", it.name,
                        "resourceIconUrl", it.iconUrl, "iconWithoutNameUrl", it.iconUrl,
                        "resourceMusicUrl", it.packageUrl, "isNew", 1, "recommend", 0));
            }
        }
        return Reply.page(req, out);
    }

    /** RecommendResources for the types asked (resourceType: "paster,music,mv"). */
    private static Reply recommend(Req req) {
        Store st = req.state.store;
        String types = req.str("resourceType", "paster,music,mv");
        int clientMv = req.integer("mvVersion", Integer.MAX_VALUE);
        Map<String, Object> m = obj("paster", st.version(Store.TYPE_PASTER), "music", st.version(Store.TYPE_MUSIC),
                "mv", st.version(Store.TYPE_MV), "pasterDels", new ArrayList<Object>(),
                "musicDels", new ArrayList<Object>(), "mvDels", new ArrayList<Object>());
        if (types.contains("paster")) {
            m.put("pasterCategoryList", categories(st, Store.TYPE_PASTER, true));
            m.put("pasterList", new ArrayList<Object>());
        }
        if (types.contains("music")) {
            m.put("musicList", resources(st.groups(Store.TYPE_MUSIC)));
        }
        if (types.contains("mv")) {
            List<Object> mvs = new ArrayList<>();
            for (Store.Group g : st.groups(Store.TYPE_MV)) {
                for (Store.Item it : g.items) {
                    if (it.mvVersion <= clientMv) {
                        mvs.add(resource(it));
                    }
                }
            }
            m.put("mvList", mvs);
        }
        return Reply.ok(m);
    }
}
