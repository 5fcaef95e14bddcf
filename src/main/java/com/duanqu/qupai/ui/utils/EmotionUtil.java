/*
 * Loads the emoticon table from a raw JSON resource into a static list, fills paged grids with
 * emoticon icons, and turns emoticon phrases in text into image spans. Each entry's phrase is "/"
 * plus its name, and its drawable name is "emo_" plus the file name taken from its url; drawables
 * are found by reflection on R.drawable fields. getEmotion must have run before any textToImg
 * method, because those methods iterate the static list it fills.
 */
package com.duanqu.qupai.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.EmotionBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmotionUtil {
    /**
     * A new list replaces this one on each getEmotion call. If parsing fails partway, the entries
     * added so far stay here even though getEmotion returns null.
     */
    private static List<EmotionBean> emotionList;

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size and draws the text in
     * 20-pixel type, with its baseline starting at (53, 30).
     */
    private Bitmap drawTextAtBitmap(Bitmap bitmap, String gText) {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint() ;
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setColor(Color.parseColor("#dedbde"));
        // text size in pixels
        paint.setTextSize(20);
        canvas.drawText(gText, 53, 30, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);

        return newBitmap;
    }

    /*
     * 加载表情文件
     */
    @SuppressWarnings("rawtypes")
    public static List<EmotionBean> getEmotion(Context context) {
        try {
            emotionList = new ArrayList<EmotionBean>();

            String result = loadRawString(context, R.raw.emotions_json);
            JSONObject resultObj;
            resultObj = new JSONObject(result);

            // 解析data
            JSONObject item = resultObj.getJSONObject("data");

            // 解析emotions
            JSONArray emotionsArr = item.optJSONArray("emotions");
            // optJSONArray returns null when "emotions" is missing; length() then throws, the
            // catch below prints it, and the method returns null.
            int emotionsArrLength = emotionsArr.length();
            for (int i = 0;; i++) {
                if (i >= emotionsArrLength){
                    break;
                }
                // 解析emotions名称、链接url
                EmotionBean per = new EmotionBean();
                JSONObject emoItemObj = emotionsArr.optJSONObject(i);
                String name = emoItemObj.optString("name");
                per.setPhrase("/"+name);
                String url = emoItemObj.optString("url");
                per.setUrl(url);
                // Takes the text after the last "/" and drops the last four characters. For
                // example, ".../smile.png" gives "smile" and then "emo_smile", so each url must
                // end in a four-character extension such as ".png".
                String imageName = url.substring(url.lastIndexOf("/")+1,url.length()-4);//从url中截取imageName用于获取素材
                per.setImageName("emo_"+imageName);
                emotionList.add(per);
            }
            return emotionList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    /*
     * 实例化表情显示区域
     */
    public static void instEmotionGridView(final Context context,
                                           final GridView emotionGridView, int page,
                                           AdapterView.OnItemClickListener onemotionItemClick) {
        // Each page covers list indices page*27 to page*27+26, for example 27 to 53 for page 1.
        // With one extra cell added after the loop, a page has 28 cells, which fills 4 rows of 7.
        emotionGridView.setNumColumns(7);// 表情字符对应的列数目
        List<EmotionBean> emotionList = EmotionUtil.getEmotion(context);
        List<HashMap<String, Integer>> listItems = new ArrayList<HashMap<String, Integer>>();// 用于储存图标的键值对
        // If getEmotion failed and returned null, the grid is left without an adapter.
        if (emotionList != null) {
            for (int i = page * 27; i < (page + 1) * 27; i++) {
                // From index 103 on, a locked placeholder icon is added. If the list also has an
                // entry at that index, its icon is added as well.
                if (i >= 103) {
                    HashMap<String, Integer> listItem = new HashMap<String, Integer>();
                    listItem.put("ItemImage", R.drawable.download_category_locked);
                    listItems.add(listItem);
                }

                try {
                    // An index past the end of the list throws IndexOutOfBoundsException, which is
                    // caught, so that cell is skipped.
                    EmotionBean per = emotionList.get(i);
                    if(per==null){
                        continue;
                    }
                    HashMap<String, Integer> listItem = new HashMap<String, Integer>();
                    try {
                        // If no R.drawable field has this name, getDeclaredField throws, the cell
                        // is left out, and every later icon on the page moves back one place.
                        Field field=R.drawable.class.getDeclaredField(per.getImageName());
                        int res = field.getInt(R.drawable.class);
                        listItem.put("ItemImage",res);
                        listItems.add(listItem);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // This extra cell after the page's emoticons uses the tabs_pattern_diagonal image.
            HashMap<String, Integer> listItem = new HashMap<String, Integer>();
            listItem.put("ItemImage", R.drawable.tabs_pattern_diagonal);
            listItems.add(listItem);
            SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
                    R.layout.effect_chooser_item_long, new String[] { "ItemImage" },
                    new int[] { R.id.effect_chooser_item_long_preview_image });
            emotionGridView.setOnItemClickListener(onemotionItemClick);
            emotionGridView.setAdapter(simpleAdapter);
            // Stores the page's first list index, for example 54 for page 2.
            emotionGridView.setTag(page * 27); // 设置分页起始位置,27个为分页单位
        }
    }

    /*
     * 将raw资源文件读取为字符串形式。
     */
    private static String loadRawString(Context context, int id)
            throws Exception {
        // Reads the resource in 1 KB chunks. The stream is closed in finally even when a read
        // throws, and the bytes are decoded with the platform's default charset.
        InputStream is = context.getResources().openRawResource(id);

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int length = -1;
        try {
            while ((length = is.read(buf)) != -1) {
                bo.write(buf, 0, length);
            }
        } finally {
            is.close();
        }

        return bo.toString();
    }
    /**
     * 将评论文本转换为图片
     */
    public static SpannableString textToImg(Context context, String text) {
        // For "hi [/smile]", start is 3, end is 10 and temp is "/smile". The span covers 3 to 11,
        // so the brackets are replaced by the image as well. Every entry whose phrase matches sets
        // a span over that same range.
        SpannableString spannableString     = new SpannableString(text);
        int start                           = 0;
        int end                             = 0;
        String temp                         = null;
        String imageName                    = null;
        Iterator<EmotionBean> iterator           = null;
        // Only the first "[" and the first "]" after it are used. The text between them must equal a phrase
        // including its "/", for example "[/smile]".
        if (text.indexOf("[", 0) != -1 && text.indexOf("]", text.indexOf("[", 0)) != -1) {
            start       = text.indexOf("[", 0);
            end         = text.indexOf("]", start);
            temp        = text.substring(start + 1, end);
            imageName   = "";
            // The static list is read outside any try block, so calling this method before
            // getEmotion throws a NullPointerException.
            iterator    = emotionList.iterator();
        } else {
            return spannableString;
        }
        while (iterator.hasNext()) {
            try {
                EmotionBean per = iterator.next();
                if (per.getPhrase().equals(temp)) {
                    imageName = per.getImageName();
                } else {
                    continue;
                }
                Field field=R.drawable.class.getDeclaredField(imageName);
                int res=field.getInt(R.drawable.class);
                Drawable drawable = context.getResources().getDrawable(res);
                if (drawable != null) {
                    // The drawable keeps its own intrinsic size and is aligned to the text
                    // baseline.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(drawable,temp, ImageSpan.ALIGN_BASELINE);
                    spannableString.setSpan(imageSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spannableString;

    }

    /**
     * Matches only when the whole text equals a phrase, for example "/smile". start is then always
     * 0, so the span covers the full text, 0 to 6 here. The icon is sized to 20 dp square and
     * aligned to the bottom of the line.
     */
    public static SpannableString textToImgSpan(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        int start           = 0;
        int end             = text.length();
        String imageName    = "";
        Iterator<EmotionBean> iterator           = null;
        if (text.indexOf("/", 0) == 0) {
            start       = text.indexOf("/", 0);
            iterator    = emotionList.iterator();
        } else {
            return spannableString;
        }
        while (iterator.hasNext()) {
            try {
                EmotionBean per = iterator.next();
                if (per.getPhrase().equals(text)) {
                    imageName = per.getImageName();
                } else {
                    continue;
                }
                Field field=R.drawable.class.getDeclaredField(imageName);
                int res=field.getInt(R.drawable.class);
                Drawable drawable = context.getResources().getDrawable(res);
                if (drawable != null) {
                    drawable.setBounds(0, 0, DensityUtil.dip2px(context,20), DensityUtil.dip2px(context,20));
                    ImageSpan imageSpan = new ImageSpan(drawable,text, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spannableString;
    }

    /**
     * Behaves like textToImgSpan, except that any exception during the lookup sets the result to
     * null. After that, a later match throws again on the null and is caught, so the method
     * returns null.
     */
    public  static SpannableString textToImgSpan2(Context context, String text) {
        SpannableString spannableString = null;
        spannableString     = new SpannableString(text);
        int start           = 0;
        int end             = text.length();
        String imageName    = "";
        Iterator<EmotionBean> iterator           = null;
        if (text.indexOf("/", 0) == 0) {
            start       = text.indexOf("/", 0);
            iterator    = emotionList.iterator();
        } else {
            return spannableString;
        }
        while (true) {
            // The loop ends only when the entries run out, and the method returns either the span
            // string or null after an earlier exception.
            if (!iterator.hasNext()) {
                return spannableString;
            }
            try {
                EmotionBean per = iterator.next();
                if (!per.getPhrase().equals(text)) {
                    continue;
                }
                imageName = per.getImageName();
                Field field=R.drawable.class.getDeclaredField(imageName);
                int res=field.getInt(R.drawable.class);
                Drawable drawable = context.getResources().getDrawable(res);
                if (drawable != null) {
                    drawable.setBounds(0, 0, DensityUtil.dip2px(context,20), DensityUtil.dip2px(context,20));
                    ImageSpan imageSpan = new ImageSpan(drawable,text, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                spannableString = null;
            }
        }
    }
}
