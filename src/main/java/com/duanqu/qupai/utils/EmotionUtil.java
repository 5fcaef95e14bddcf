/*
 * Loads the emotion list from the raw emotions_json resource and uses it to fill a paged emoji
 * grid and to swap emotion codes in text for image spans. getEmotion fills the static emotionList,
 * and the textToImg methods read that list, so getEmotion has to be called first. Each emotion's
 * drawable is found by reflection: its image name is looked up as a field of R.drawable to get the
 * resource id. When no field has that name, the exception is caught and that emotion is skipped.
 */
package com.duanqu.qupai.utils;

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

import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.EmotionBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmotionUtil {
	private static List<EmotionBean> emotionList;
	
    private Bitmap drawTextAtBitmap(Bitmap bitmap, String gText) {//添加title 
		// resource bitmaps are imutable,
		// so we need to convert it to mutable one
		Bitmap newBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBmp);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setColor(Color.parseColor("#dedbde"));
		// text size in pixels
		paint.setTextSize(20);

		canvas.drawText(gText, 53, 30, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
		return newBmp;
	}
    
    /**
	 * 加载 emotions.json数据
	 * @param context
	 * @return
	 */
	public static List<EmotionBean> getEmotion(Context context){
		try {
			// The static list is replaced on every call, so the text-to-span methods always see
			// the latest load.
			emotionList =  new ArrayList<EmotionBean>();
			String json = loadRawString(context, R.raw.emotions_json);  
			JSONObject emotions = new JSONObject(json);
			JSONObject data = emotions.getJSONObject("data");
			JSONArray emotionArray = data.optJSONArray("emotions");
			for(int i=0;i< emotionArray.length();i++){
				if(i >= emotionArray.length()){
					return emotionList;
				}
				EmotionBean bean = new EmotionBean();
				JSONObject object = emotionArray.optJSONObject(i);
				// A leading "/" is added to each name, so matching text must include it; name
				// "smile" becomes phrase "/smile".
				bean.setPhrase("/"+object.optString("name"));
				String url = object.optString("url");
				bean.setUrl(url);
				// file name of the url without its extension
				String aaa = url.substring(url.lastIndexOf("/")+1,url.length()-4);
				// Dropping the last four characters assumes a dot and a three-letter extension, so
				// ".../smile.png" gives image name "emo_smile".
				bean.setImageName("emo_"+aaa);
				emotionList.add(bean);
			}
			return emotionList;
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or read failure returns null and leaves emotionList empty;
			// instEmotionGridView then builds no adapter.
			return null;
		}
	}
	
	/**
	 * 将所有表情变成图片显示出来
	 * @param grid_emoji
	 */
	public static void instEmotionGridView(Context context,GridView grid_emoji, int page,AdapterView.OnItemClickListener listener) {
		// A page holds 27 emotions plus the add_emoji item, 28 cells in all, which fill four rows
		// of 7.
		grid_emoji.setNumColumns(7);
		final List<EmotionBean> list_emotion = getEmotion(context);
		String 			 keyImage 	 = "ItemImage";
		ArrayList<HashMap<String, Integer>> dataList;
		dataList = new ArrayList<HashMap<String, Integer>>();
		HashMap<String, Integer> itemHashMap;
		if(list_emotion != null){
			// Page 1 covers list indices 27 to 53.
			for(int i=page*27;i<(page+1)*27;i++){
				// From index 103 on, a placeholder image is added; the list lookup after it is
				// inside the try, so an index past the end of the list is caught.
				if(i>=103){
					itemHashMap = new HashMap<String, Integer>();
					itemHashMap.put(keyImage, R.drawable.ic_com_sina_weibo_sdk_button_blue_pressed);
					dataList.add(itemHashMap);
				}
				try {
					EmotionBean bean = list_emotion.get(i);
					if (bean == null) {
						continue;
					}
					itemHashMap = new HashMap<String, Integer>();
					try {
						// The image name is resolved to a drawable id through the R.drawable field
						// of the same name.
						itemHashMap.put(keyImage, R.drawable.class.getDeclaredField(bean.getImageName()).getInt(R.drawable.class));
						dataList.add(itemHashMap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			itemHashMap = new HashMap<String, Integer>();
			itemHashMap.put(keyImage,R.drawable.add_emoji);
			dataList.add(itemHashMap);
			String[] from = new String[] { keyImage };
			int[] to = new int[] { R.id.itemImage };
			SimpleAdapter adapter = new SimpleAdapter(context,dataList, R.layout.frgment_me_focus_bar, from,to);
			grid_emoji.setOnItemClickListener(listener);
			grid_emoji.setAdapter(adapter);
			// The tag holds the list index of the page's first cell, page times 27.
			grid_emoji.setTag(page*27);
		}
	}

	
	/**
	 * 获取emote数据
	 * @param context
	 * @param resid
	 * @return
	 * @throws Exception
	 */
	private static String loadRawString(Context context, int resid) throws Exception {  
        InputStream input = context.getResources().openRawResource(resid);  
        try {
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
  
        // The resource is read in 1024-byte chunks and decoded with the platform default charset;
        // the finally block closes the stream even when reading throws.
        byte[] buffer = new byte[1024];  
        int size = 0;  
        while ((size = input.read(buffer)) != -1) {  
            output.write(buffer, 0, size);  
        }  
        return output.toString();  
        } finally {
            input.close();
        }
    }  
	
	/**
	 * 将字符串转换成图片
	 * @return SpannableString
	 */
	public static SpannableString textToImg(Context context,String content) {
		SpannableString spanString = new SpannableString(content);
		String emotionName = "";
		int start = 0;
		int end = 0;
		String phrase = null;

		// 查找第一个"[...]"
		if (content.indexOf("[", 0) != -1
				&& content.indexOf("]", content.indexOf("[", 0)) != -1) {
			start = content.indexOf("[", 0);
			end = content.indexOf("]", start);
			// The text between the brackets is compared with each phrase, so "[/smile]" matches
			// phrase "/smile".
			phrase = content.substring(start + 1, end);
			emotionName = "";

			for (EmotionBean bean : emotionList) {
				try {
					if (!bean.getPhrase().equals(phrase)) {
						continue;
					}
					emotionName = bean.getImageName();
					int image = R.drawable.class.getDeclaredField(emotionName).getInt(R.drawable.class);
					Drawable drawable = context.getResources().getDrawable(image);
					if(drawable != null){
						// The drawable keeps its own size, and the span covers both brackets, from
						// start to end plus one.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						ImageSpan span = new ImageSpan(drawable, phrase, ImageSpan.ALIGN_BASELINE);
			            spanString.setSpan(span,start,end+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
		}
		
		return spanString;
	}
	
	/**
	 * 将字符串转换成图片
	 * @return SpannableString
	 */
	public static SpannableString textToImgSpan(Context context,String content) {
		SpannableString spanString = new SpannableString(content);
		String emotionName = "";
		int length = content.length();
		int start = 0;

		// A span is made only when the whole content starts with "/" and equals a phrase, so start
		// is always 0 and the image covers the full string.
		if (content.indexOf("/", 0) == 0) {
			start = content.indexOf("/", 0);
			emotionName = "";

			for (EmotionBean bean : emotionList) {
				try {
					if (!bean.getPhrase().equals(content)) {
						continue;
					}
					emotionName = bean.getImageName();
					int image = R.drawable.class.getDeclaredField(emotionName).getInt(R.drawable.class);
					Drawable drawable = context.getResources().getDrawable(image);
					if(drawable != null){
						// The image is forced to a 20dp square, whatever its own size.
						drawable.setBounds(0, 0, DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
						ImageSpan span = new ImageSpan(drawable, content, ImageSpan.ALIGN_BOTTOM);
			            spanString.setSpan(span,start,length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
		}
		return spanString;
	}
	
	/**
	 * 将字符串转换成图片
	 * @return SpannableString
	 */
	public static SpannableString textToImgSpan2(Context context,String content) {
		SpannableString spanString = new SpannableString(content);
		String emotionName = "";
		int length = content.length();
		int start = 0;

		// Matching works as in textToImgSpan, except that an exception returns null in place of
		// the unchanged text.
		if (content.indexOf("/", 0) == 0) {
			start = content.indexOf("/", 0);
			emotionName = "";

			for (EmotionBean bean : emotionList) {
				try {
					if (bean.getPhrase().equals(content)) {
						emotionName = bean.getImageName();
					}else{
						continue;
					}
					int image = R.drawable.class.getDeclaredField(emotionName).getInt(R.drawable.class);
					Drawable drawable = context.getResources().getDrawable(image);
					if(drawable != null){
						drawable.setBounds(0, 0, DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20));
						ImageSpan span = new ImageSpan(drawable, content, ImageSpan.ALIGN_BOTTOM);
			            spanString.setSpan(span,start,length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The loop stops at the first failure, so the caller gets null and must check
					// for it.
					spanString = null;
					break;
				}
			}
		}
		return spanString;
	}
}
