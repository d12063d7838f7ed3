/*
 * Builds a dialog-like screen in code: a full-screen frame containing a 400x180 box, in 480x800
 * reference units, holding an icon, the message and OK and Cancel buttons placed by their left and
 * top margins. It first stores the display size in PushLibraryManager's static fields, which every
 * scaled_* call reads, so that assignment must come before any layout code. OK opens the host
 * activity and finishes; Cancel just finishes. Window flags let the screen appear over the lock
 * screen and turn the display on.
 */
package com.quararex.mypush;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

public class PopUpNotification extends Activity
{	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//获取activity大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must precede the scaled_* calls below, which return 0 while these fields are 0.
		PushLibraryManager.scale_width = dm.widthPixels;
		PushLibraryManager.scale_height = dm.heightPixels;
		
		Intent mIntent = getIntent();
		LayoutParams mainParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FrameLayout mMain = new FrameLayout(this);
		mMain.setLayoutParams(mainParams);
		// setBackgroundResource replaces the gray color set on the previous line.
		mMain.setBackgroundColor(Color.GRAY);
		mMain.setBackgroundResource(com.lannonor.AtlanStoryCH.R.layout.message_bg);

		// On a 720x1280 display, 720/480 = 1.5 and 1280/800 = 1.6, so the box becomes 600x288 px.
		LayoutParams rootParams = new LayoutParams(
				PushLibraryManager.scaled_width(400), PushLibraryManager.scaled_height(180));
		
		FrameLayout mRoot = new FrameLayout(this);
		mRoot.setLayoutParams(rootParams);
		
		mMain.addView(mRoot);

		LayoutParams iconParams = new LayoutParams(
				PushLibraryManager.scaled_width(80), PushLibraryManager.scaled_height(80));
		// The left and top margins place the icon at (10,10); the right and bottom values equal
		// its far edges, 10 + 80 = 90.
		iconParams.setMargins(PushLibraryManager.scaled_width(10), PushLibraryManager.scaled_height(10), 
				PushLibraryManager.scaled_width(90), PushLibraryManager.scaled_height(90));
		ImageView iconView = new ImageView(this);
		iconView.setLayoutParams(iconParams);
		iconView.setScaleType(ScaleType.FIT_XY);
		// getIdentifier returns 0 when no "icon" drawable exists, leaving the image empty.
		iconView.setImageResource(
				getResources().getIdentifier("icon", "drawable", getPackageName()));

		mRoot.addView(iconView);

		LayoutParams messageParams = new LayoutParams(
				PushLibraryManager.scaled_width(290), PushLibraryManager.scaled_height(80));
		messageParams.setMargins(PushLibraryManager.scaled_width(100), PushLibraryManager.scaled_height(10), 
				PushLibraryManager.scaled_width(390), PushLibraryManager.scaled_height(90));
		TextView tvMsg = new TextView(this);
		
		tvMsg.setLayoutParams(messageParams);
		
		String msg = mIntent.getStringExtra("msg");
		// HTML text keeps its default color and size; only plain text gets black and the scaled
		// 22-unit size.
		if (msg.startsWith("<"))	tvMsg.setText(Html.fromHtml(msg));
		else	{
			tvMsg.setText(msg);
			tvMsg.setTextColor(Color.BLACK);
			// With the 720x1280 example, the smaller ratio 1.5 turns 22 into 33 px.
			tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				PushLibraryManager.scaled_fontsize(22));
			}
	
		mRoot.addView(tvMsg);

		LayoutParams okParams = new LayoutParams(
				PushLibraryManager.scaled_width(120), PushLibraryManager.scaled_height(50));
		okParams.setMargins(PushLibraryManager.scaled_width(60), PushLibraryManager.scaled_height(120), 
				PushLibraryManager.scaled_width(180), PushLibraryManager.scaled_height(170));
		Button btnOK = new Button(this);
		// The ids 100 and 101 are the values the switch in mClick dispatches on.
		btnOK.setId(100);
		btnOK.setLayoutParams(okParams);
		btnOK.setText(android.R.string.ok);
		btnOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				PushLibraryManager.scaled_fontsize(22));
		btnOK.setOnClickListener(mClick);

		mRoot.addView(btnOK);

		LayoutParams closeParams = new LayoutParams(
				PushLibraryManager.scaled_width(120), PushLibraryManager.scaled_height(50));
		closeParams.setMargins(PushLibraryManager.scaled_width(220), PushLibraryManager.scaled_height(120), 
				PushLibraryManager.scaled_width(340), PushLibraryManager.scaled_height(170));
		Button btnClose = new Button(this);
		btnClose.setId(101);
		btnClose.setLayoutParams(closeParams);
		btnClose.setText(android.R.string.cancel);
		btnClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				PushLibraryManager.scaled_fontsize(22));
		btnClose.setOnClickListener(mClick);

		mRoot.addView(btnClose);
		setContentView(mMain);

		// Dismisses a non-secure keyguard, shows over the lock screen, turns the screen on and
		// keeps it on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD	//解锁后显示
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED	//锁上时显示
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON	//开屏
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON	//保持屏幕常亮
				);

	}

	View.OnClickListener mClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			//确定按钮
			case 100:

				// Opens the host activity class (after a process restart, the app's launcher
				// activity) with no extras, unlike the notification intent, which carries msg and tag.
				Intent intent = MYPush.getContext() != null ? new Intent(PopUpNotification.this,
						MYPush.getContext().getClass()) : getPackageManager().getLaunchIntentForPackage(getPackageName());
				// The intent carries no extras, unlike the notification tap intent, which carries
				// msg and tag.
				startActivity(intent);
				finish();
				break;
			//取消按钮
			case 101:

				finish();
				break;

			}
		}

	};
}
