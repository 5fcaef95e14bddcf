/*
 * Maps sticker ids to a font id and a font type, stores that mapping as one delimited string in
 * shared preferences, and turns font ids into Typeface objects. The constructor reads the stored
 * string and rebuilds both maps, while saveFontString and removeFontById change the maps and then
 * rewrite the whole string. getTypeface looks up a sticker's font id and passes it to
 * getTypefaceByFont. That method returns the system default for id 1, checks the cache, and
 * otherwise loads id 2 from assets or any other id from a font file in its download directory.
 * fontMap and fontTypes are updated together so they share the same keys.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.asset.FontResolver;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FontManager implements FontResolver {

    private static final String KEY_FONT = "com.duanqu.qupai.editor.paster_font_use";
    private static final String KEY_SEPARATED = ":";
    private static final String VALUE_SEPARATED = "_";

    private static final String SCHEME_ASSET = "assets://";

    private static final String SCHEME_FILE = "file://";

    private Map<Long, Long> fontMap = new HashMap<>();//map<stickerid, fontid>
    private Map<Long, Integer> fontTypes = new HashMap<>();// map<sticker, fontype>

    /**
     * Keyed by font id, not sticker id, so stickers that share a font share one Typeface.
     */
    private final HashMap<Long, Typeface> typefaceCache = new HashMap<>();

    private SharedPreferences sharedPreferences;
    private Context context;

    public FontManager(Context context){
        this.context = context;
        sharedPreferences = context.getSharedPreferences(VideoActivity.PREF_RES_TIPS_NAME, Context.MODE_PRIVATE);
        init();
    }

    private void init(){
        String fonts = sharedPreferences.getString(KEY_FONT, null);
        // A missing or empty stored string leaves every map empty.
        if(TextUtils.isEmpty(fonts)) {
            fontMap.clear();
            fontTypes.clear();
            typefaceCache.clear();
        }else{
            generateFontMapFromString(fonts);
        }
    }

    private void generateFontMapFromString(String fonts){
        fontMap.clear();
        fontTypes.clear();
        HashMap<Long, Typeface> cache = new HashMap<>();
        // For example "5:3:0_7:2:1" splits into "5:3:0" and "7:2:1", mapping sticker 5 to font 3
        // with type 0. An entry with fewer than three fields or a non-numeric part throws here and
        // aborts construction.
        String[] ss = fonts.split(VALUE_SEPARATED);
        for(String s: ss){
            String[] values = s.split(KEY_SEPARATED);
            Long id = Long.parseLong(values[0]);
            Long fontId = Long.parseLong(values[1]);
            Integer fontType = Integer.parseInt(values[2]);
            fontMap.put(id, fontId);
            fontTypes.put(id, fontType);
            if(typefaceCache.containsKey(fontId)){//we should keep cache!
                cache.put(fontId, typefaceCache.get(fontId));
            }
        }
        // Cached typefaces whose font id no sticker references any more are dropped.
        typefaceCache.clear();
        typefaceCache.putAll(cache);
    }

    @Override
    public int getFontType(long id){
        Integer fonttype = fontTypes.get(id);
        return (fonttype == null ? -1 : fonttype);
    }

    private Long getFontId(long id){
        return fontMap.get(id);
    }

    @Override
    public long getFontIdValue(long id) {
        Long fontId = getFontId(id);
        // An unknown sticker gives -1, which getTypefaceByFont turns into null because it only
        // handles non-negative ids.
        return (fontId == null ? -1 : fontId);
    }

    private String getFontPath(long fontId){
        String path;
        // Font 2 is bundled in the APK assets; every other id is a downloaded directory named
        // Shop_FONT_<id>. The path is null when the unzip root is unavailable.
        if(fontId == 2) {
            path = SCHEME_ASSET + "Qupai/font/hkshaonv/font.ttf";
        }else {
            File asset_root_dir = AssetDownloadManagerImpl.getResourcesUnzipPath(context);
            if (asset_root_dir == null) {
                path = null;
            } else {
                path = SCHEME_FILE + asset_root_dir.getAbsolutePath() + "/Shop_FONT_" + fontId;
            }
        }
        return path;
    }

    /**
     *
     * @param fontId
     * @return typeface or null
     */
    @Override
    public Typeface getTypefaceByFont(long fontId){
        Typeface typeface = null;
        if(fontId >= 0){
            // Id 1 is never cached or read from disk.
            if(fontId == 1){
                typeface = Typeface.DEFAULT;
            }else if(typefaceCache.containsKey(fontId)){
                typeface = typefaceCache.get(fontId);
            }else{
                String path = getFontPath(fontId);
                if(!TextUtils.isEmpty(path)){
                    if(path.startsWith(SCHEME_ASSET)){
                        // Stripping the scheme leaves the asset-relative path that AssetManager
                        // expects.
                        typeface = Typeface.createFromAsset(context.getAssets(), path.replace(SCHEME_ASSET, ""));
                    }else {
                        File f = getFontFile(path);
                        if (f == null) {
                            typeface = null;
                        } else {
                            try {
                                typeface = Typeface.createFromFile(f);
                            }catch(RuntimeException e){
                                e.printStackTrace();
                                typeface = null;
                            }
                        }
                    }
                    // Only successful loads are cached, so a failed load is tried again on the
                    // next call.
                    if(typeface != null){
                        typefaceCache.put(fontId, typeface);
                    }
                }
            }
        }
        return typeface;
    }

    @Override
    public Typeface getTypeface(long id){
        long fontId = getFontIdValue(id);
        return getTypefaceByFont(fontId);
    }

    /**
     *
     * @param path
     * @return fontfile or null. if more than one fontfiles are provided, choose the first.
     */
    private File getFontFile(String path){
        File file = null;
        if(!TextUtils.isEmpty(path)){
            File f = new File(path.replace(SCHEME_FILE, ""));
            // A path that is not an existing directory gives null.
            if(f.isDirectory()){
                File[] fs = f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // lastIndexOf takes the final extension, so "a.b.TTF" yields ".TTF", which
                        // matches case-insensitively; names without a dot are rejected.
                        int dot = filename.lastIndexOf(".");
                        if (dot < 0) {
                            return false;
                        }
                        String suffix = filename.substring(dot);
                        return !TextUtils.isEmpty(suffix) && (suffix.equalsIgnoreCase(".ttf") || suffix.equalsIgnoreCase(".otf"));
                    }
                });
                if(fs != null && fs.length != 0) {
                    // listFiles guarantees no order, so "first" is whichever match the filesystem
                    // lists first.
                    file = fs[0];
                }
            }
        }
        return file;
    }

    @Override
    public boolean isFontExit(long fontId){
        // Ids 1 and 2 are built in, so they count as present without a disk check.
        if(fontId == 1 || fontId == 2)
            return true;
        String path = getFontPath(fontId);
        File f = getFontFile(path);
        return (!(f == null));
    }

    /**
     * save join string to share preference
     * str = id1:fontid1:fonttype1_id2:fontid2:fonttype2...
     */
    @Override
    public void saveFontString(Long id, Long font, Integer fontType){
        fontMap.put(id, font);
        fontTypes.put(id, fontType);
        // Dropping the cached typeface makes the next lookup reload the font from its path.
        typefaceCache.remove(font);

        saveFontStringToSP();
    }

    /**
     * remove font
     */
    @Override
    public void removeFontById(Long font){
        typefaceCache.remove(font);
        Set<Long> dels = new HashSet<Long>();
        // Keys are collected first and removed afterwards, because removing from fontMap while
        // iterating its entrySet would throw ConcurrentModificationException.
        for(Map.Entry entry: fontMap.entrySet()){
            if(font.equals(entry.getValue())){
                dels.add((Long) entry.getKey());
            }
        }
        for(Long key: dels){
            fontMap.remove(key);
            fontTypes.remove(key);
        }

        saveFontStringToSP();
    }

    private void saveFontStringToSP(){
        StringBuilder sb = new StringBuilder();
        for (Map.Entry entry : fontMap.entrySet()) {
            sb.append(entry.getKey()).append(KEY_SEPARATED).append(entry.getValue()).append(KEY_SEPARATED).append(fontTypes.get(entry.getKey()));
            sb.append(VALUE_SEPARATED);
        }
        // Removes the trailing separator. An empty map writes an empty string, which init treats
        // as no saved data.
        int last = sb.lastIndexOf(VALUE_SEPARATED);
        if(last >= 0){
            sb.deleteCharAt(sb.lastIndexOf(VALUE_SEPARATED));
        }

        // apply writes asynchronously, so the in-memory maps are already current when it returns.
        sharedPreferences.edit().putString(KEY_FONT, sb.toString()).apply();
    }
}
