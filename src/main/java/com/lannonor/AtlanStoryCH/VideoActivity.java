/*
 * Plays a raw video resource, named by the launching intent's "path" extra, with a SKIP label laid
 * over it. The activity finishes when playback completes or when the label is tapped. onPause
 * records the playback position and onResume seeks back to it, so the video continues from where
 * it stopped.
 */
package com.lannonor.AtlanStoryCH;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener 
{
	public XVideoView mVideoView;
	
	/**
	 * -1 means the video has never been paused, so onResume only seeks and restarts after a real
	 * pause.
	 */
	public int mStopPosition=-1;
	
	/** VideoView Resource Id */
	public static final int VIDEO_VIEW_ID = 1000;
	
	/**
	 * The SKIP label uses this listener, not the activity's own onClick.
	 */
	View.OnClickListener mClickListener	= new View.OnClickListener()
	{
    	@Override
    	public void onClick(View v)
    	{
    	    finish();
    	};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		LogUtil.LOG("VideoActivity onCreate()");
		
		String strPath = getIntent().getStringExtra("path");
		
		LogUtil.LOG("strPath = " + strPath);
		
		mVideoView = new XVideoView(this);
		setContentView(mVideoView);
		
		// 화면 중앙에 둔다. FrameLayout에 width, gravity 필수
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mVideoView.getLayoutParams();
		params.gravity = Gravity.CENTER;
		mVideoView.setLayoutParams(params);
		
		//"android.resource://패키지명/" + 리소스폴더/리소스명
		String uriPath = "android.resource://com.lannonor.AtlanStoryCH/raw/" + strPath;
		Uri uri = Uri.parse(uriPath);
		
		mVideoView.setVideoURI(uri);
		
	    mVideoView.requestFocus();
	    mVideoView.setId(VIDEO_VIEW_ID);
	    mVideoView.setOnCompletionListener(this);
		
		mVideoView.start();
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int           	w;             /* logical screen size */
		int			  	h;
		float        	density;       /* screen density */
		float        	xdpi;
		float        	ydpi;
		
		float        	x_inch;
		float        	y_inch;
		double			diagonalInches;
		
		w		= metrics.widthPixels;
		h		= metrics.heightPixels;
		density	= metrics.density;
		xdpi	= metrics.xdpi;
		ydpi	= metrics.ydpi;
		
		// An int divided by a float gives float inches: 1280 px at 320 xdpi is 4.0 in and 720 px
		// at 320 ydpi is 2.25 in, so the diagonal is about 4.59 in.
		x_inch	= w/xdpi;
		y_inch	= h/ydpi;
		
		diagonalInches = Math.sqrt(x_inch*x_inch+y_inch*y_inch);
		
		LogUtil.LOG("w : " + w);
		LogUtil.LOG("h : " + h);
		LogUtil.LOG("density : " + density);
		LogUtil.LOG("xdpi : " + xdpi);
		LogUtil.LOG("ydpi : " + ydpi);
		LogUtil.LOG("x_inch : " + x_inch);
		LogUtil.LOG("y_inch : " + y_inch);
		LogUtil.LOG("display : " + diagonalInches );
		
		TextView skipText = new TextView(this);
		
		skipText.setText("SKIP");
		skipText.setGravity(Gravity.TOP|Gravity.LEFT);
		skipText.setTextColor(Color.WHITE);
		skipText.setBackgroundColor(Color.TRANSPARENT);
		// Text size grows with the screen diagonal: 4.5 × 4.59 ≈ 20.6, which the cast truncates to
		// 20, and setTextSize reads that value as sp.
		skipText.setTextSize((int)(4.5 * diagonalInches));
		skipText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		skipText.setOnClickListener(mClickListener);
		
		// Added as a second content view, so the label sits on top of the video instead of
		// replacing it.
		mVideoView.mActivity.addContentView(skipText, skipText.getLayoutParams());
	}
	
	public void onCompletion(MediaPlayer mp) 
	{
		finish();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		LogUtil.LOG("onResume");
		
		if(mStopPosition != -1)
		{
			// Seeking before start keeps a resumed video from restarting at its beginning.
			mVideoView.seekTo(mStopPosition);
			mVideoView.resume();
			mVideoView.start();
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		LogUtil.LOG("onPause");
		
		mStopPosition = mVideoView.getCurrentPosition();
	    mVideoView.pause();
	}

	@Override
	public void onClick(View view) 
	{
		finish();
	}
}
