/*
 * Builds a share request for the IWXAPI messaging SDK and sends it either to the timeline scene or
 * to a chat session scene. share is the public entry point: it logs the arguments, delegates to
 * doShare and turns any exception into a false result. doShare first picks a source bitmap and
 * encodes a thumbnail from it. It then builds the media object according to type, recycles the
 * bitmap, assembles the message and returns what api.sendReq reports.
 */
package com.belvatro.android.gt.sdk.share.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belvatro.android.gt.sdk.share.util.BitmapUtil;
import com.belvatro.android.gt.sdk.share.util.Constants;
import com.belvatro.android.gt.sdk.share.util.ShareLog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 朋友圈和微信分享
 *
 */
public class WebchatShareService implements Constants {
	
	private static final String TAG = "WebchatShareService";
	
	/**
	 * Returns false both when sendReq reports failure and when any exception escapes doShare, so
	 * callers cannot tell the two apart.
	 */
	public static boolean share(Context context, IWXAPI api, String title,
			String message, String bmp, String downloadurl, int type,
			boolean istimeline, String fileName, String appTitle,
			int appIcon, byte[] appBmp, String contentUrl, String toOpenUrl) {
		boolean status = false;
		try {
			ShareLog.v(TAG, " webchat share title:" + title + " message:" + message + " bmp:" + bmp + " type:" + type + " istimeline:" + istimeline + " extra:" + fileName + " downloadurl:" + downloadurl + " contentUrl:" + contentUrl + " toOpenUrl:" + toOpenUrl);
			status = doShare(context, api, title, message, bmp, downloadurl, type,
					istimeline, fileName, appTitle, appIcon, appBmp, contentUrl, toOpenUrl);
		} catch(Exception e) {
			ShareLog.e(TAG, "e", e);
		}
		return status;
	}
	
	private static boolean doShare(Context context, IWXAPI api, String title,
			String message, String bmp, String downloadurl, int type,
			boolean istimeline, String fileName, String appTitle,
			int appIcon, byte[] appBmp, String contentUrl, String toOpenUrl) {
		boolean status = false;
		Bitmap bitmap = null;
		byte[] thumbData = null;
		// Only a timeline share of type 2 may take its image from appIcon or appBmp. A positive
		// appIcon wins over appBmp, and with neither set it falls back to the bmp file path like
		// every other case.
		if(istimeline && type == 2) {//需要icon缩率图
			if(appIcon > 0) {//从资源文件读取
				bitmap = BitmapFactory.decodeResource(context.getResources(), appIcon);
			} else if(appBmp != null) {//直接传byte
				bitmap = BitmapFactory.decodeByteArray(appBmp, 0, appBmp.length);
			} else {//从文件解码
				bitmap = BitmapUtil.readFromFile(bmp);
			}
		} else {
			bitmap = BitmapUtil.readFromFile(bmp);
		}
		// thumbData stays null when no bitmap could be decoded, for example from an empty or
		// missing bmp path, and the message then goes out without a thumbnail.
		if(bitmap != null) {
			//生成缩率图
			thumbData = BitmapUtil.makeThumbByteArray(bitmap);			
		}
		WXMediaMessage.IMediaObject mediaObject = null;
		// Type 1 sends a picture when one was decoded and plain text from message otherwise; any
		// other type value is treated as an app share.
		if(type == 1) {
			if(bitmap == null) {
				WXTextObject textObj = new WXTextObject();
				textObj.text = message;
				mediaObject = textObj;
			} else {
				mediaObject = new WXImageObject(bitmap);
			}
		} else {
			//分享app
			if(istimeline) {
				//朋友圈不带链接
				mediaObject = new WXWebpageObject("");
				// Timeline app shares replace the caller's title with appTitle, so the title
				// argument is ignored in that case.
				title = appTitle;
			} else {
				WXAppExtendObject appObj = new WXAppExtendObject();	            
	            // A null or empty fileName falls back to the fixed extInfo text "share by wx".
	            appObj.extInfo = (TextUtils.isEmpty(fileName) ? "share by wx" : fileName);
	            mediaObject = appObj;
			}			
		}
		BitmapUtil.recycle(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.description = message;
		msg.title = title;
		msg.mediaObject = mediaObject;		
		if(thumbData != null) {
			msg.thumbData = thumbData;			
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id of the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;	
		// istimeline alone decides the scene: timeline when true, chat session when false,
		// whatever the type.
		req.scene = istimeline  ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		status = api.sendReq(req);
		return status;
	}

}
