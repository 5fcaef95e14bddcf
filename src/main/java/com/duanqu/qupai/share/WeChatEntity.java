/*
 * Wraps the WeChat SDK to send GIF, image, video-link and app-data messages through one IWXAPI
 * kept in a static field shared by all calls. Each share method first makes sure that API exists,
 * creating and registering it with the app id read from resources. It then builds a WXMediaMessage
 * with a JPEG thumbnail scaled to one sixth and squeezed toward 30 KB. sendRequestToWX fills in
 * the scene and transaction and shows a toast when the SDK rejects the request. isWxInstall and
 * shareMessage create the API themselves when it is still null.
 */
package com.duanqu.qupai.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WeChatEntity {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static WeChatEntity wx = null;
	/**
	 * The single IWXAPI used by every send; it stays null until one of the methods below creates
	 * and registers it.
	 */
	private static IWXAPI m_wbchat_api = null;
	private static Context mContext = null;
	private static Object INSTANCE_LOCK = new Object();
	private static boolean allowWechat = true;

	private static String buildTransaction(String paramString) {
		String timestamp = String.valueOf(System.currentTimeMillis());
		return timestamp;
	}

	/**
	 * 初始化微信
	 * @param context
	 * @return
	 */
	public static IWXAPI initInstance(Context context) {
		// Holding INSTANCE_LOCK means callers entering here together create and register the API
		// only once.
		synchronized(INSTANCE_LOCK) {
			if(m_wbchat_api == null) {
				String appId = context.getString(R.string.onest_tools_wx_api_account_id);

				// 将该app注册到微信
				m_wbchat_api = WXAPIFactory.createWXAPI(context, appId, false);
				m_wbchat_api.registerApp(appId);

				wx =  new WeChatEntity();
				if (context != null && mContext != null) {
					mContext = context;
				}
			}
			return m_wbchat_api;
		}
	}

	/**
	 * 公共方法，是否安装了微信
	 * @param context
	 * @return
	 */
	public static boolean isWxInstall(Context context)
	{
		// Creates and registers the API without the lock when it is still null, in the same way
		// initInstance does, then asks the SDK whether the app is installed.
		if(m_wbchat_api == null) {
			// 安全起见，检查一下参数是否已经初始化
			String appId = context.getString(R.string.onest_tools_wx_api_account_id);
			m_wbchat_api = WXAPIFactory.createWXAPI(context, appId, false);
			m_wbchat_api.registerApp(appId);
		}
		return m_wbchat_api.isWXAppInstalled();
	}

	/**
	 * wx分享动图
	 * @param context
	 * @param bitmap
	 * @param title
	 * @param channelType
	 * @param transaction
	 * @param webFileurl
	 * @param isShareContentOwnSelf
	 */
	public static void shareWxOfGif(Context context, Bitmap bitmap,
									String title,int channelType,String transaction,String webFileurl,boolean isShareContentOwnSelf) {

		// Makes sure the shared API exists before sendRequestToWX dereferences it.
		if(!allowWechat || m_wbchat_api == null) {
			initInstance(context);
		}

		WXEmojiObject webpageObject = new WXEmojiObject(webFileurl);
		WXMediaMessage msg = new WXMediaMessage();
		// The thumbnail is scaled with recycling on, so the caller's bitmap is recycled and must
		// not be used after this call.
		msg.thumbData = bmpToByteArray(scaleToTiminiForThumbnail(bitmap,true),true); //设置缩略图

		msg.mediaObject = webpageObject;
		msg.title = title;
		sendRequestToWX(context, msg, channelType,transaction, isShareContentOwnSelf);
	}

	/**
	 * 分享图片
	 * @param context
	 * @param channelType
	 * @param transaction
	 * @param title
	 * @param bitmap
	 * @param isShareContentOwnSelf
	 */
	public static void shareWxOfImage(Context context, int channelType
			, String transaction, String title
			, Bitmap bitmap, boolean isShareContentOwnSelf) {
		if(!allowWechat || m_wbchat_api == null) {
			// 安全起见，检查一下参数是否已经初始化
			initInstance(context);
		}

		// 初始化WXImageObject和WXMediaMessage对象
		WXImageObject imgObj = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		// The thumbnail is scaled without recycling, so the same bitmap handed to WXImageObject
		// stays usable.
		msg.thumbData = bmpToByteArray(scaleToTiminiForThumbnail(bitmap),true); //设置缩略图

		msg.mediaObject = imgObj;
		msg.title = title;

		sendRequestToWX(context, msg, channelType,transaction, isShareContentOwnSelf);
	}

	/**
	 * 微信分享视频
	 * 视频需要通过 destinationUrl 指定
	 * @param context
	 * @param destinationUrl
	 * @param title
	 * @param description
	 * @param bitmap
	 * @param shareContentOwnSelf
	 */
	public static void shareWxOfVideo(Context context, int channelType
			, String transaction, String destinationUrl
			, String title, String description
			, Bitmap bitmap, boolean shareContentOwnSelf) {
		if(!allowWechat || m_wbchat_api == null) {
			// 安全起见，检查一下参数是否已经初始化
			initInstance(context);
		}

		// 初始化WXWebpageObject和WXMediaMessage对象
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = destinationUrl;
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.title = title;
		msg.description = description;
		// A null bitmap leaves thumbData unset; otherwise the source bitmap is recycled after
		// scaling.
		if(bitmap != null)
			msg.thumbData = bmpToByteArray(scaleToTiminiForThumbnail(bitmap,true),true); //设置缩略图

		sendRequestToWX(context, msg, channelType,transaction, shareContentOwnSelf);
	}

	/**
	 * 发送分享请求到微信
	 * @param context
	 * @param msg
	 * @param channelType
	 * @param transaction
	 * @param shareContentOwnSelf
	 */
	private static void sendRequestToWX(Context context, WXMediaMessage msg, int channelType,String transaction, boolean shareContentOwnSelf) {
		// 创建发送消息请求的实例
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction = transaction;
		// channelType goes straight into req.scene, so the launcher's values 0 and 1 select chat
		// and timeline.
		req.scene = channelType;
		if (req.scene == 1) {//1微信朋友圈；0，会话；2收藏
		}
		Bundle b = new Bundle();
		req.toBundle(b);

		// 在某些特殊情况下如(微信api包的版本与微信本身版本不匹配）调用发送可能会出现问题；
		// 因此此处需要加保护并提示用户
		if(!m_wbchat_api.sendReq(req)) {
			ToastUtil.showToast(context, "分享失败.参数错误");
		}
	}

	/**
	 * 发送消息到微信
	 * @param mContext
	 * @param scene 0聊天界面 1朋友圈
	 * @param desc 描述
	 * @param uid 用户ID
	 */
	public static void  shareMessage(Context mContext,final int scene, String desc, long uid){
		// Unlike the share methods, this one never goes through initInstance, so when the API is
		// null it is created here without the lock.
		if(m_wbchat_api == null) {
			String appId = mContext.getString(R.string.onest_tools_wx_api_account_id);
			m_wbchat_api = WXAPIFactory.createWXAPI(mContext, appId, false);
			m_wbchat_api.registerApp(appId);
		}
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = "" + uid; // 发送用户ID

		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = "www.baidu.com";
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.title = mContext.getResources().getString(R.string.share_youqu_visitme);
		msg.description = desc;
		// This assignment replaces the webpage object given to the constructor, so the request
		// carries the app-extend object holding the user id as text.
		msg.mediaObject = appdata;


		Drawable drawable = mContext.getResources().getDrawable(R.drawable.logo_main);
		// The cast assumes logo_main resolves to a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		BitmapDrawable bitDrawable = (BitmapDrawable) drawable;
		Bitmap bitmap = bitDrawable.getBitmap();
		// The resource bitmap is scaled without recycling, so the drawable it belongs to stays
		// intact.
		msg.thumbData = bmpToByteArray(scaleToTiminiForThumbnail(bitmap),true); //设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The scene number doubles as the transaction id, for example "1" for a timeline post.
		req.transaction = "" + scene;
		req.message = msg;
		req.scene = scene;
		m_wbchat_api.sendReq(req);
	}

	/**
	 * 生成缩略图，不回收原图
	 */
	private static Bitmap scaleToTiminiForThumbnail(Bitmap source) {
		return scaleToTiminiForThumbnail(source, false);
	}

	/**
	 * 将图片缩小为原来的1/6作为缩略图
	 *
	 * @param source       资源Bitmap
	 * @param isRecycledSelf 是否回收图片
	 * @return 返回合适的缩略图
	 */
	private static Bitmap scaleToTiminiForThumbnail(Bitmap source,
													boolean isRecycledSelf) {
		int w = source.getWidth();
		int h = source.getHeight();

		Matrix matrix = new Matrix();
		// Scales both sides to one sixth with filtering, so a 480x480 source gives an 80x80
		// thumbnail.
		matrix.postScale(0.1666667F, 0.1666667F);
		Bitmap resizedBitmap = Bitmap.createBitmap(source, 0, 0, w, h, matrix,
				true);
		// With isRecycledSelf true, the source is recycled after the copy is made, so callers must
		// not touch it afterwards.
		if (isRecycledSelf) { // 主动清除资源图片
			source.recycle();
		}
		return resizedBitmap;
	}


	/**
	 * Returns the JPEG bytes of bmp, lowering the quality in steps of 10 until the data fits in 30
	 * KB or the quality runs out.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		int options=100;
		// 逐步降低质量，直到不超过30KB
		while(true){
			// The size test uses whole kilobytes: 31,743 bytes gives 30 and stops, while 31,744
			// gives 31 and compresses again. Inside the loop the qualities tried are 100, then 90,
			// 80 and so on down to 0. After quality 0, options becomes -10 and the loop ends with
			// that output whatever its size.
			if(output.toByteArray().length/1024<=30 || options<=0)
				break;
			output.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, options, output);
			options-=10;
		}
		byte[] result = output.toByteArray();
		Log.d("THUMB","缩略图长度："+result.length);
		try{
			// Closing a ByteArrayOutputStream has no effect; the bytes were already copied into
			// result.
			output.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}
}
