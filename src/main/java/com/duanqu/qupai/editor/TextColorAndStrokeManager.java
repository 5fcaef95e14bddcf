/*
 * Keeps each id's text colour, stroke colour and stroke flag in a map and stores the whole map as
 * one preference string. init() must run first to load saved entries; until then every getter
 * misses. Entries are joined by "_" and each entry reads id:flag:color:stroke. For example, id 3
 * with stroke on, colour -1 and stroke colour -16777216 is stored as "3:1:-1:-16777216". Negative
 * colours contain '-' and never a separator, so they round-trip. Every save rewrites the full
 * string from the map.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.bean.TextColorAndStroke;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TextColorAndStrokeManager {
    private SharedPreferences sharedPreferences;

    private static final String KEY_COLORANDSTROKE = "com.duanqu.qupai.editor.paster_text_color_stroke_use";

    private static final String KEY_SEPARATED = ":";
    private static final String VALUE_SEPARATED = "_";

    /**
     * In-memory copy of the stored entries, keyed by id; all getters read only from here.
     */
    private Map<Long, TextColorAndStroke> textColorAndStrokeMap = new HashMap<Long, TextColorAndStroke>();

    public TextColorAndStrokeManager(Context context) {
        sharedPreferences = context.getSharedPreferences(VideoActivity.PREF_RES_TIPS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 初始化key-value的形式,保存在map中
     */
    public void init() {
        String fonts = sharedPreferences.getString(KEY_COLORANDSTROKE, null);
        // An empty or missing preference clears the map, so a stale copy never survives a reset.
        if (TextUtils.isEmpty(fonts)) {
            textColorAndStrokeMap.clear();
        } else {
            generateTextColorAndStrokeFromString(fonts);
        }
    }

    /**
     * Each entry needs four numeric fields. A malformed entry throws NumberFormatException or
     * ArrayIndexOutOfBoundsException, and init() does not catch either.
     */
    private void generateTextColorAndStrokeFromString(String fonts){
        textColorAndStrokeMap.clear();
        String[] split = fonts.split(VALUE_SEPARATED);
        for (String s : split) {
            String[] value = s.split(KEY_SEPARATED);
            Long theFontId = Long.parseLong(value[0]);
            int isStroke = Integer.parseInt(value[1]);
            int TextColor = Integer.parseInt(value[2]);
            int StrokeColor = Integer.parseInt(value[3]);
            TextColorAndStroke textColorAndStroke = new TextColorAndStroke();
            // Any positive flag counts as stroke on; only 0 is written back.
            textColorAndStroke.isStroke = isStroke > 0 ? true : false;
            textColorAndStroke.color = TextColor;
            textColorAndStroke.strokeColor = StrokeColor;
            textColorAndStrokeMap.put(theFontId, textColorAndStroke);
        }
    }

    /**
     * Returns null for an unknown id so the caller can fall back to its own default colour.
     */
    public Integer getTextColor(long id) {
        TextColorAndStroke got = textColorAndStrokeMap.get(id);
        if (got != null) {
            return got.color;
        }
        return null;
    }

    public Integer getStrokeColor(long id) {
        TextColorAndStroke got = textColorAndStrokeMap.get(id);
        if (got != null) {
            return got.strokeColor;
        }
        return null;
    }

    /**
     * An unknown id reads as no stroke.
     */
    public boolean isStroke(long id) {
        TextColorAndStroke got = textColorAndStrokeMap.get(id);
        if (got != null) {
            return got.isStroke;
        }
        return false;
    }

    /**
     * Updates the existing entry in place or creates one, then rewrites the whole preference
     * string.
     */
    public void saveTextColorAndStrokeString(Long id, int color, int stroke, boolean isStroke) {
        TextColorAndStroke tc_s = textColorAndStrokeMap.get(id);
        // 取到之前的fontid,color等
        if (tc_s == null) {
            tc_s = new TextColorAndStroke();
        }
        tc_s.isStroke = isStroke;
        tc_s.color = color;
        tc_s.strokeColor = stroke;
        textColorAndStrokeMap.put(id, tc_s);
        saveTextColorAndStrokeStringToSP();
    }

    private void saveTextColorAndStrokeStringToSP() {
        int isStroke;
        int textColor;
        int strokeColor;

        StringBuilder sb = new StringBuilder();
        Set<Entry<Long, TextColorAndStroke>> entrys = textColorAndStrokeMap.entrySet();
        for (Entry<Long, TextColorAndStroke> entry : entrys) {
            TextColorAndStroke value = entry.getValue();

            // 获取每项的信息
            isStroke = value.isStroke ? 1 : 0;
            textColor = value.color;
            strokeColor = value.strokeColor;
            sb.append(entry.getKey());
            sb.append(KEY_SEPARATED);
            sb.append(isStroke);
            sb.append(KEY_SEPARATED);
            sb.append(textColor);
            sb.append(KEY_SEPARATED);
            sb.append(strokeColor);
            sb.append(VALUE_SEPARATED);

        }
        // 去掉拼接的最后一个'_'
        int lastIndexOf = sb.lastIndexOf(VALUE_SEPARATED);
        // With an empty map there is no separator, lastIndexOf is -1 and an empty string is
        // stored, which init() reads as no entries.
        if (lastIndexOf >= 0) {
            sb.deleteCharAt(lastIndexOf);
        }
        // commit() writes synchronously, on the calling thread.
        sharedPreferences.edit().putString(KEY_COLORANDSTROKE, sb.toString()).commit();
    }

}
