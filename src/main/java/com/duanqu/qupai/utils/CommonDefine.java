/*
 * Static helpers with no instance state: relative and absolute time text for Chinese UI labels,
 * TextView and layout sizing, network and APN queries, emoji filtering, clipboard, MD5 and hex
 * encoding. SetTime passes its values to getInterval, which delegates to getInterval_. For
 * anything at least 30 days old, getInterval_ falls back to getDataFormat. getAPN checks isViaWIFI
 * before asking getDefaultAPN. The string-parsing helpers catch their exceptions, print the stack
 * trace and return a default of false, 0 or null. Each SimpleDateFormat is created per call, so
 * formatting uses the device's default time zone and locale.
 */
package com.duanqu.qupai.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

@SuppressLint("SimpleDateFormat") public class CommonDefine {
	
	/**
	 * The text view is left untouched when time is null. Both values are milliseconds, and now is
	 * unboxed for getInterval, so it must not be null.
	 */
	public static void SetTime( Long time , Long now , TextView textView)
	{
		if( time != null )
		{
			
			String timeString = getInterval(time, now);
			textView.setText(timeString);
		}
	}

	public  static void SetTime1( int time , TextView textView)
	{
		
		SimpleDateFormat t1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// time is in seconds. The long literal widens the product before it can overflow int, so
		// large second counts stay correct.
		String timeString = t1.format( new Date( time * 1000l ) );
		textView.setText(timeString);
	}
	
	public static void SetBold( TextView textView )
	{
		textView.getPaint().setFakeBoldText(true);
	}
	
	/**
	 * Both strings are parsed as whole numbers and compared by absolute difference, so their order
	 * does not matter. With second timestamps, 100 and 279 differ by 179 and count as the same;
	 * 100 and 280 do not. An unparseable value leaves the result false.
	 */
	public static boolean IsSameTwt(String previous, String next) {
		boolean isSameTwt = false;
		try {
			long previousL = Long.parseLong(previous);
			long nextL = Long.parseLong(next);

			long dif =  Math.abs(previousL - nextL);

			if (dif < 60 * 3) {
				isSameTwt = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSameTwt;
	}
	public static boolean IsSameDay( String previous , String next )
	{
		boolean isShow = false;
		SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		
		try {
			long previousL = Long.parseLong(previous);
			long nextL = Long.parseLong(next);
			
			
			// Inputs are seconds. The first ten characters of the formatted text are the
			// dd/MM/yyyy part, so only the calendar day in the default time zone is compared.
			String preStr = sfd.format(previousL * 1000l).substring(0, 10);
			String nexStr = sfd.format(nextL * 1000l).substring(0, 10);
			
			if( preStr.equalsIgnoreCase(nexStr) )
			{
				isShow  =  true;
			}
			else 
			{
				isShow = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return isShow;
	}
	public static boolean ComTime( String previous , String next )
	{
		boolean isShow = false;
		
		try {
			long previousL = Long.parseLong(previous);
			long nextL = Long.parseLong(next);
			
			// True when previous is equal to or greater than next. A parse failure yields false.
			if( previousL - nextL >= 0 )
			{
				
				isShow = true;
			}
			else 
			{
				isShow = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isShow;
	}
	
	
	public static boolean IsLogin()
	{
		return true;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static void longToDate( long currentTime , TextView tv )
	{
		 String sDateTime = dateToString(new Date(currentTime),"MM月dd日");
		 tv.setText(sDateTime);
	}
	
	
	public static String dateToString(Date data , String formatType ) 
	{
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		return formatter.format(data);
	}
	
	/**
	 * Both null and unparseable input give 0, so a genuine 0 cannot be told apart from a failure.
	 */
	public static int StringToInt( String intString )
	{
		int value = 0;
		try {
			if( intString != null )
			{
				value = Integer.parseInt(intString);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}
	/**
	 * lastTime is in milliseconds. The result is true whenever its yyyy-MM-dd day differs from
	 * today's, whether that day is earlier or later.
	 */
	public static boolean isShowNearItem( long  lastTime )
	{
		boolean isShow = false;
		
		long cur_time = System.currentTimeMillis();
	    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	    String sp_time = sf.format(lastTime);
	    String current_time = sf.format(cur_time);
	    
	    if( !(sp_time.equals(current_time) ) )
	    {
	    		isShow = true;
	    }
	    else 
	    {
	      	isShow = false;
		}
	    return isShow;
	}

	/**
	 * 根据给定的日期返回显示用的日期，今年的日期不显示年份
	 * @param datetime 将要格式化的日期
	 * @return 格式化后的日期
	 */
	public static String getIsOtherYearTime(long datetime)
	{
		String yearSDF = "MM月dd日";

		String otherSDF = "yyyy年MM月dd日";

		Date date = new Date(datetime);

		Date date2 = new Date(System.currentTimeMillis());

		Calendar curr = Calendar.getInstance();
		Calendar now  = Calendar.getInstance();
		curr.setTime(date);
		now.setTime(date2);
		int year1 = curr .get(Calendar.YEAR);
		int year2 = now  .get(Calendar.YEAR);
		String time = null;
		if(year1 == year2){
			SimpleDateFormat sfd = new SimpleDateFormat(yearSDF);
			time = sfd.format(date);
		}else
		{
			SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
			time = sfd.format(date);
		}
		return time;
	}
	

	public static String getTime(long datetime)
	{
		String todySDF = "HH:mm";
		
		String yesterDaySDF = "昨天 HH:mm";
		
		String otherSDF = "yyyy年MM月dd日 HH:mm";

		Date date = new Date(datetime);

		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);

		Date date2 = new Date();

		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(date2);


		// Setting the copy of now to midnight gives the start of today. after() is strict, so a
		// time exactly at today's midnight takes the yesterday branch and shows as 昨天. Future
		// times show as HH:mm.
		targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
		targetCalendar.set(Calendar.MINUTE, 0);
		targetCalendar.set(Calendar.SECOND, 0);
		targetCalendar.set(Calendar.MILLISECOND, 0);
		String time = null;
		//判断是否是同一天
		if (dateCalendar.after(targetCalendar))
		{
			SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
			time = sfd.format(date);
		}else 
		{	
			//推算上一天
			targetCalendar.add(Calendar.DATE, -1);

			// Anything at or before yesterday's midnight gets the full year, month and day format.
			if (dateCalendar.after(targetCalendar)) {				
				SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
				time = sfd.format(date);
			}else {
				SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
				time = sfd.format(date);
			}
		}

		return time;

	}
	/**
	 * Null or unparseable input prints the stack trace and returns 0. The boxed result is never
	 * null.
	 */
	public static Long parseLong( String value )
	{
		Long val = 0l;
		
		try	
		{
			val = Long.parseLong(value);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	public static void setImageStyle( final ImageView imageView, int maxSize)
	{
	}
	public static void setVideoStyle(View view, int maxSize)
	{
		// The cast requires the view to sit in a FrameLayout with its params already set. Width
		// and height both become maxSize pixels, which gives a square.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.height = maxSize;
			params.width = maxSize;
			view.setLayoutParams(params);
	}
	public static void setVideoPicStyle(ImageView imageView, int maxSize)
	{
		// CENTER_CROP fills the square and crops the overflow instead of leaving empty bands.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		params.height = maxSize;
		params.width = maxSize;
		imageView.setLayoutParams(params);

	}
	
	public static int dip2px(Context context, double dip) 
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest integer. Density
		// 1.5 and 3 dip give 4.5 + 0.5 = 5 px.
		return (int) (density * dip + 0.5);

	}

	public static Bitmap getBitmap(String path)
	{
		Bitmap bmp = null;
		
		try {
			FileInputStream fis = new FileInputStream(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The full image is decoded at its native size, not just its bounds. Any I/O or decode
			// exception returns null.
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}
	public static String getInterval(long time, long now) 
	{
		return getInterval_(time, now);
	}

	public static String getInterval_(long time, long now) 
	{
		// Both arguments are in milliseconds. Example: 90,000 ms
		// gives elapsedSeconds = 90 and min = 1, which shows "1分钟前".
		long elapsedSeconds = (-time + now) / 1000l;
		long min = elapsedSeconds / 60l;
		long hour = elapsedSeconds / 3600l;
		long day = elapsedSeconds / 86400l;
		// A time at or after now gives zero or negative elapsed seconds and shows as 刚刚.
		if (elapsedSeconds <= 0l) 
		{
			 
			return "刚刚";
		}
		if (elapsedSeconds < 60l) return  elapsedSeconds + "秒前";
		
		if ((min < 60l) && (min > 0l)) 
		{
			return min + "分钟前";
		}
		// Reached only when at least 3600 seconds have passed. For example, 7,200,000 ms gives
		// hour 2 and 2小时前.
		if ((hour < 24l) && (elapsedSeconds / 3600l > 0l)) 
		{
			 
			return hour + "小时前";
		}
		// Day counts from 1 to 29 are shown as days. Thirty days or more fall through to the plain
		// yyyy-MM-dd date of time.
		if ((elapsedSeconds / 86400l < 30l) && (elapsedSeconds / 86400l > 0l)) 
		{
			
			return day + "天前";
		} 
		return getDataFormat(time);
	}

	public static String getDataFormat(long datetime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(datetime);
		return sdf.format(date);
	}
	
	/**
	 * 获取文件的行信息
	 * @param element 堆栈信息
	 * @return 文件名和行数
	 */
	public static String getLineInfo(StackTraceElement element) {
		return element.getFileName() + ": Line " + element.getLineNumber() ;
	}
	
	/**
	 * 获取两个日期间相差的天数
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static long getTwoDay(String date1,String date2)  
    {
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        long day=0;
        try 
        {
			java.util.Date date=myFormatter.parse(date1);
			java.util.Date mydate=myFormatter.parse(date2);
			// Each date is parsed at midnight, and the millisecond gap is divided by one day,
			// truncating toward zero. A date2 earlier than date1 gives a negative count; a parse
			// failure gives 0.
			day=(mydate.getTime()-date.getTime())/ (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return day;    
    }  
	
	@SuppressLint("SimpleDateFormat")
	public static boolean isHostUser( String to_username )
	{
		return false;
	}
	
	public static void startUserActivity(String word_user, Context con_fra) {

	}
	/**
	 * 返回当前json格式的请求数据
	 * @param response
	 */
	public static String checkResponse(String response) throws JSONException {
		// Returns the data field as a string only when the parsed code equals 200. A null
		// response, or text that fails to parse, returns null.
		String data = null;
		if (response != null) {
			JSONObject jsonObject;
			try {
				jsonObject = JSONObject.parseObject(response);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			if (jsonObject.getInteger("code") == 200) {
				data = jsonObject.getString("data");
			}
		}
		return data;
	}


	/**
	 * 判断程序是否运行
	 */
	public static boolean isApplicationAlive(Context context) {
		// Scans at most 100 running tasks. The app counts as alive when this package owns either
		// the top or the base activity of any task.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		//得到当前android系统正在运行的任务
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(context.getPackageName()) || info.baseActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stricter than isApplicationAlive: only a task whose top activity belongs to this package
	 * counts.
	 */
	public static boolean isApplicationAliveAndTop(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		//得到当前android系统正在运行的任务
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测是否含有普通（非emoji）字符
	 * @param source
	 * @return
	 */
	public static boolean containsEmoji(String source) {
		// Stops at the first character that isEmojiCharacter accepts, which is an ordinary
		// character. An empty string gives false.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (isEmojiCharacter(codePoint)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否为普通（非emoji）字符
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		// Accepts NUL, tab, line feed, carriage return, and ordinary BMP characters outside the
		// surrogate block D800–DFFF. Each half of a surrogate pair, which is how most emoji are
		// encoded, is rejected.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
				(codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
				&& (codePoint <= 0x10FFFF));
	}
	/**
	 * 过滤emoji 或者 其他非文字类型的字符
	 * @param source
	 * @return
	 */
	public static String filterEmoji(String source) {

		// A string with no ordinary character, such as one made only of emoji, comes back empty.
		if (!containsEmoji(source)) {
			return "";//如果不包含，直接返回
		}
		StringBuilder buf = null;

		int len = source.length();

		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);

			// Only accepted characters are copied, so both halves of an emoji's surrogate pair are
			// dropped together.
			if (isEmojiCharacter(codePoint)) {
				if (buf == null) {
					buf = new StringBuilder(source.length());
				}

				buf.append(codePoint);
			}
		}

		if (buf == null) {
			return source;
		} else {
			if (buf.length() == len) {//这里的意义在于尽可能少的toString，因为会重新生成字符串
				return source;
			} else {
				return buf.toString();
			}
		}

	}
	public static void copy2Clipboard(String content , Context context ){
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the current clip with content as plain text.
		cmb.setText(content);
	}
	/** 
     * 判断有无网络。 
     */  
    public static boolean hasNetwork(Context context) {   
    	ConnectivityManager con = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);   
        boolean net = false;   
 
        NetworkInfo workinfo = con.getActiveNetworkInfo();   
	  // With no active network the result is false. Otherwise the result is whether that network
	  // is fully connected, not merely connecting.
	  if (workinfo == null){   
            return false;   
        }   
        net = workinfo.isConnected();   
        return net;   
    } 
    
    
	/**
	 * 获取网络状态
	 * 
	 * @param context
	 *            上下文
	 * @return int 网络状态 {@link #NETWORN_NONE} {@link #NETWORN_DISCONNECT}
	 *         {@link #NETWORN_WIFI} {@link #NETWORN_MOBILE} {@link #NETWORN_UNKNOWN}
	 */
	public static final int NETWORN_NONE = -2;//无网络连接
	public static final int NETWORN_WIFI = 1;//wifi
	public static final int NETWORN_MOBILE = 0;//移动网络
	public static final int NETWORN_UNKNOWN = 2;//未知
	public static final int NETWORN_DISCONNECT = -1;//无连接
	/**
	 * Checks in order. No active network gives NETWORN_NONE, and a DISCONNECTED state gives
	 * NETWORN_DISCONNECT. Otherwise the type decides between Wi-Fi and mobile, and any other type
	 * gives NETWORN_UNKNOWN.
	 */
	public static int getNetWorkState(Context context) {
 		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		if (workinfo == null) {
			return NETWORN_NONE;
		}
		NetworkInfo.State state = workinfo.getState();
		//无网络连接
		if (state == NetworkInfo.State.DISCONNECTED) {
			return NETWORN_DISCONNECT;
		}
		
		int netType = workinfo.getType();
        switch (netType) {
        case ConnectivityManager.TYPE_WIFI:
        	return NETWORN_WIFI;
        case ConnectivityManager.TYPE_MOBILE:
        	return NETWORN_MOBILE;
        default:
			break;
        }
		
		return NETWORN_UNKNOWN;
	}
		/**
		 * 返回APN名字, 也就是网卡名称
		 * 
		 * @param context
		 * @return
		 */
		public static String getAPN(Context context) {

			// Wi-Fi takes priority over any APN. Otherwise the result is the preferred APN's
			// lower-cased name, or unknown when getDefaultAPN returns null, which it does on API
			// 17 and above.
			if (isViaWIFI(context)) {

				return "wifi";
			}

			ApnNode defaultApn = getDefaultAPN(context);
			
			if (defaultApn == null) {
				return "unknown";
			} else {
				return defaultApn.getApn();
			}

		}

		/**
		 * 返回缺省的APN，API 17 及以上返回 null
		 */
		public static ApnNode getDefaultAPN(Context context) {
			ApnNode node = null;

			String name = "";

			String apn = "";

			ApnNode dapn = new ApnNode();

			// Below API 17 the preferred-APN row is read from the telephony provider. From API 17
			// on, no query runs and null is returned.
			if (Build.VERSION.SDK_INT < 17) {
				Cursor cr = context.getContentResolver().query(
						Uri.parse("content://telephony/carriers/preferapn"),
						null, null, null, null);
				if (cr != null) {
					// If several rows come back, the last one wins. An empty cursor still yields a
					// node whose name and apn are empty strings.
					while (cr.moveToNext()) {
						name = cr.getString(cr.getColumnIndex("name"));
						apn = cr.getString(cr.getColumnIndex("apn")).toLowerCase();
					}
					dapn.setName(name);
					dapn.setApn(apn);
					node = dapn;
					cr.close();
				} 
			}

			return node;

		}
		
		
		

		/**
		 * 是否通过Wifi接入
		 */
		@SuppressWarnings("static-access")
		public static boolean isViaWIFI(Context context) {
			ConnectivityManager mConnectivityMgr = (ConnectivityManager) context
					.getSystemService(context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = mConnectivityMgr.getActiveNetworkInfo();

			// True only when an active network exists and its type is Wi-Fi. Its connection state
			// is not checked.
			if (networkInfo == null
					|| networkInfo.getType() != mConnectivityMgr.TYPE_WIFI) {

				return false;
			} else {

				return true;
			}

		}
		
		/**
		 * 计算两点间的距离值，返回的字符串
		 * @param dis
		 * @return
		 */
		public static String distanceCal(int dis) {
			String count="0";
			// dis is in metres and is first rounded to the nearest 10. So 94 becomes 90 and shows
			// <100m, 995 becomes 1000 and shows 1.0km, and 1234 becomes 1230 and shows 1.2km. Past
			// 100000 the result is >100km.
			int distance = Math.round(((float) dis)/10)*10;
			if (distance < 1000) {
				if (distance < 100) {
					count = "<100m";
				} else {
					count = distance + "m";
				}
			}else if(distance>=1000&&distance<=100000){
				DecimalFormat format = new DecimalFormat("###.0");
				Double r = ((double) Math.round(distance)) / (double) 1000;
				count = format.format(r)+"km";
			}else {
				count=">100km";
			}
			return count; 
		}
		
		public static String md5(String s)
	    {
	        try
	        {
	            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
	            // Hashes the UTF-8 bytes and emits 32 lower-case hex digits. Masking with 255
	            // turns byte -1 into 255, which prints as ff. Values below 16 get a leading zero,
	            // so 10 becomes 0a.
	            byte digest[] = messagedigest.digest(s.getBytes("UTF-8"));
	            StringBuilder stringbuilder = new StringBuilder(digest.length * 2);
	            if(digest.length > 0)
	            {
	                for(int i = 0; i < digest.length; i++)
	                {
	                    int j = digest[i];
	                    if((j & 255) < 16)
	                        stringbuilder.append("0");
	                    stringbuilder.append(Integer.toHexString(j & 255));
	                }

	            }
	            return stringbuilder.toString();
	        }
	        catch(NoSuchAlgorithmException nosuchalgorithmexception)
	        {
	            throw new RuntimeException("Huh, MD5 should be supported?", nosuchalgorithmexception);
	        }
	        catch(UnsupportedEncodingException unsupportedencodingexception)
	        {
	            throw new RuntimeException("Huh, UTF-8 should be supported?", unsupportedencodingexception);
	        }
	    }
		 
		protected static final char[] hexArray = "0123456789abcdef".toCharArray();  
	    
		public static String bytesToHex(byte[] bytes) {  
		    char[] hexChars = new char[bytes.length * 2];  
		    for ( int j = 0; j < bytes.length; j++ ) {  
		        // Masking removes sign extension: byte -85 becomes 171, whose high nibble 10 and
		        // low nibble 11 map to a and b.
		        int v = bytes[j] & 0xFF;  
		        hexChars[j * 2] = hexArray[v >>> 4];  
		        hexChars[j * 2 + 1] = hexArray[v & 0x0F];  
		    }  
		    return new String(hexChars);  
		}  
		/**
		 * <p>Conver Bitmap to byte[].</p>
		 * 
		 * @param bm the <code>Bitmap</code> will conver
		 * @param needRecycle
		 * @return convered result
		 */  
		public static byte[] bmpToByteArray(final Bitmap bm, final boolean needRecycle) {  
		    ByteArrayOutputStream output = new ByteArrayOutputStream();  
		    // PNG is lossless, so the quality value has no effect. Recycling happens only after
		    // compression, and when needRecycle is true the caller must not touch the bitmap
		    // again.
		    bm.compress(Bitmap.CompressFormat.PNG, 100, output);  
		    if (needRecycle) {  
		    	bm.recycle();  
		    }  
		      
		    byte[] result = output.toByteArray();  
		    try {  
		    	output.close();  
		    } catch (Exception e) {  
		    	e.printStackTrace();  
		    }  
		    return result;  
		}  
}
