/*
 * Bitmap helpers for the sharing code. They decode a bitmap from a file path, scale it down to a
 * thumbnail and encode that as bytes, recycle or check a bitmap with null and recycled guards,
 * read a resource's pixel size without decoding its pixels, and capture the current activity
 * window to a PNG file. sceenShot hands its cropped capture to save2file, which empties a
 * "sceenshot" folder under the cache directory before writing the new file and returns its path.
 * Thumbnails use ShareConstants.THUMB_SIZE as the bound for both sides.
 */
package com.belvatro.android.gt.sdk.share.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {
	
	private static final String TAG = "BitmapUtil";
	/**
	 * Bounds both width and height by the same ShareConstants.THUMB_SIZE, so the result fits a
	 * square.
	 */
	public static Bitmap makeThumb(Bitmap bitmap) {
		return makeThumb(bitmap, ShareConstants.THUMB_SIZE, ShareConstants.THUMB_SIZE);
	}
	
	/**
	 * The intermediate thumbnail is recycled once encoded, unless it is the given bitmap itself (one
	 * already within the thumbnail size). Only the byte array leaves this method.
	 */
	public static byte[] makeThumbByteArray(Bitmap bitmap) {
		Bitmap thumb = makeThumb(bitmap);
		byte[] data = Util.bmpToByteArray(thumb, false);
		if(thumb != bitmap) {
			BitmapUtil.recycle(thumb);
		}
		return data;
	}
	
	/**
	 * Fits the bitmap inside thumb_w by thumb_h, keeping the aspect ratio and never upscaling.
	 * Division truncates: 400x300 into 150x150 gives 150x112, and 100x400 gives 37x150; a side that
	 * would truncate to 0 stays 1.
	 */
	public static Bitmap makeThumb(Bitmap bitmap, int thumb_w, int thumb_h) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int r_w = w, r_h = h;
		if(w > thumb_w) {
			r_w = thumb_w;
			r_h = Math.max(1, h * r_w / w);
		}
		// This check runs on the height already narrowed by the width step, so both bounds end up
		// met. A 100x400 image skips the first branch and arrives here with r_h 400.
		if(r_h > thumb_h) {
			r_w = Math.max(1, r_w * thumb_h / r_h);
			r_h = thumb_h;
		}
		ShareLog.v(TAG, " thumb end " + r_w + " " + r_h);
		bitmap = Bitmap.createScaledBitmap(bitmap, r_w, r_h, true);
		return bitmap;
	}
	
	/**
	 * Does nothing for null or an already-recycled bitmap; any exception from recycle is logged,
	 * not thrown.
	 */
	public static void recycle(Bitmap bitmap) {
		try {
			if(bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			ShareLog.e("TAG", "e", e);
		}		
	}
	
	/**
	 * True only for a non-null bitmap that has not been recycled; an exception during the check
	 * also yields false.
	 */
	public static boolean valid(Bitmap bitmap) {
		boolean flag = false;
		try {
			if(bitmap != null && !bitmap.isRecycled()) {
				flag = true;
			}
		} catch (Exception e) {
			ShareLog.e("TAG", "e", e);
		}
		return flag;	
	}
	
	/**
	 * Returns the absolute path of the saved PNG, or null when save2file could not write it.
	 */
	public static String sceenShot(Activity context) {
		View decorview = context.getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		decorview.buildDrawingCache();
		Bitmap source = decorview.getDrawingCache();
		//状态栏高度
		Rect rec = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rec);
		//真实像素
		int statusBarHeight = rec.top;
		int wpx = context.getWindowManager().getDefaultDisplay().getWidth();
		int hpx = context.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap bmp = Bitmap.createBitmap(source,
                0,
                statusBarHeight,
                wpx,
                hpx - statusBarHeight);		
		decorview.destroyDrawingCache();
		String path = save2file(context, bmp);
		decorview.setDrawingCacheEnabled(false);
		return path;
	}
	
	/**
	 * Returns null for a null or empty name, a path that does not exist, or a file BitmapFactory
	 * cannot decode.
	 */
	public static Bitmap readFromFile(String name) {
		Bitmap bmp = null;
		if(!TextUtils.isEmpty(name)) {
			File file = new File(name);
			if(file.exists()) {
				bmp = BitmapFactory.decodeFile(name);
			}
		}
		return bmp;
	}
	
	private static String save2file(Activity context, Bitmap bitmap) {
		File dir = context.getCacheDir();
		// A plain file with the directory's name is deleted first so that mkdirs can create the
		// directory in its place.
		dir = new File(dir, "/sceenshot");
		if(dir.isFile()) {
			dir.delete();
		}
		if(!dir.isDirectory()) {
			dir.mkdirs();
		} else {
			// When the directory already exists, every file in it is deleted, so earlier
			// screenshots do not accumulate.
			File[] files = dir.listFiles();
			if(files != null && files.length > 0) {
				for(File del : files) {
					if(del.exists()) {
						del.delete();
					}
				}
			}
		}	
		// The file name is the current time in milliseconds, with no extension.
		File saveFile = new File(dir, "" + System.currentTimeMillis());
		OutputStream fos = null;
		try {
			fos = new FileOutputStream(saveFile, false); 
			// PNG is lossless, so the quality value 75 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos); 
			ShareLog.v(TAG, "save sceenshot at " + saveFile.getAbsolutePath());			
			return saveFile.getAbsolutePath();
		} catch (IOException e) {
			ShareLog.e(TAG, "e", e);			
		} finally {
			if(fos != null) {
				try { 
					fos.close(); 
				} catch (IOException e) {
					ShareLog.e(TAG, "e", e);
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取图片的像素宽高大小
	 */
	public static Rect getBitmapRect(Context context, int imgResId){
		// The Rect stays all zero when context is null or decoding throws. On success right and
		// bottom hold the width and height, while left and top stay 0.
		Rect r = new Rect();
		try {
			if (context != null) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = true; // 设置成了只解码图片的边沿部分，而不是整张图片的内容
				BitmapFactory.decodeResource(context.getResources(), imgResId, bitmapOptions);
				r.right = bitmapOptions.outWidth;
				r.bottom = bitmapOptions.outHeight;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
        
		return r;
	}
}
