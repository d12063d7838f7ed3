/*
 * Builds a demo screen whose six buttons each call one GHome SDK operation: login, pay, get
 * ticket, logout, and show or hide the floating icon. onCreate sets a fullscreen window with no
 * title and takes the instance from GHome.getInstance(). It then switches the instance to the
 * release environment, initializes it with id "1000", and only then builds the UI. Every callback
 * reads result 0 as success; the other results either show the SDK message or are ignored.
 * onResume and onPause pass the activity lifecycle on to the same instance.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nornetia.gameplus.GamePlus;
import com.belvatro.jf.sdk.push.util.ToastUtil;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.Map;

public class GHomeSDKActivity extends Activity {
	protected ScrollView mScroll;
	protected LinearLayout mLinearLayout;
	protected Button mLogin;
	protected Button mPay;
	protected Button mLogout;
	protected Button mShow;
	protected Button mHide;
	protected Button mGetTicket;

	// GHome 实例
	protected GHome gHome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 得到当乐游戏实例
		gHome = GHome.getInstance();

		// 设置环境为正式环境
		gHome.setReleaseEnvironment(true);

		GamePlus.setLogEnabled(true);

		// 初始化当乐游戏
		gHome.initialize(this, "1000", new IGHomeApi.Callback() {
			@Override
			public void callback(int result, String message, Map<String, String> data) {
				// The toast shows the SDK message followed by the result code in brackets, so
				// message "done" with result 0 reads "done(0)".
				ToastUtil.showMessage(GHomeSDKActivity.this, message + "(" + String.valueOf(result) +  ")");
			}
		});
		
		// This runs last because initUI calls setContentView, which must follow the window feature
		// request above.
		initUI();
	}

	protected void initUI() {
		mScroll = new ScrollView(this);
		mScroll.setBackgroundColor(Color.WHITE);

		mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setBackgroundColor(Color.WHITE);
		mLinearLayout.setPadding(50, 50, 50, 50);
		// All six buttons share these params, so each one spans the full width and is only as tall
		// as its text.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// 登录
		mLogin = new Button(this);
		mLogin.setText("当乐账号登录 ");
		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gHome.login(GHomeSDKActivity.this, new IGHomeApi.Callback() {
					@Override
					public void callback(int result, String message,
							Map<String, String> data) {
						// A login that does not return 0 gives the user no feedback; on success
						// the user id and ticket go to standard output.
						if (result == 0) {
							System.out.println("userid=" + data.get("userid"));
							System.out.println("ticket=" + data.get("ticket"));
							ToastUtil.showMessage(GHomeSDKActivity.this, "登录成功，可以开始支付。");
						}
					}
				});
			}
		});

		// 购买
		mPay = new Button(this);
		mPay.setText("当乐账号支付");
		mPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result of this call is reported through MyPayCallback below.
				gHome.pay(GHomeSDKActivity.this, "com.meiyugames.gc.100", "1", "p0001", "", new MyPayCallback());
			}
		});

		//得到ticket
		mGetTicket = new Button(this);
		mGetTicket.setText("GetTicket");
		mGetTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gHome.getTicket(GHomeSDKActivity.this, "1000", "1", new IGHomeApi.Callback() {
					
					@Override
					public void callback(int result, String message,
							Map<String, String> data) {
						if(result == 0){
							// A missing ticket is shown as an empty string, so the toast reads
							// "ticket=" instead of throwing.
							String ticket=data.get("ticket")==null?"":data.get("ticket").toString();
							Toast.makeText(GHomeSDKActivity.this, "ticket="+ticket, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(GHomeSDKActivity.this, message, Toast.LENGTH_SHORT).show();
						}						
					}
				});
			}
		});
		
		// 注销
		mLogout = new Button(this);
		mLogout.setText("当乐账号登出");
		mLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gHome.logout(GHomeSDKActivity.this,
						new IGHomeApi.Callback() {
							@Override
							public void callback(int result, String message, Map<String, String> data) {
								// A logout that does not return 0 is ignored silently.
								if (result == 0) {
									Toast.makeText(GHomeSDKActivity.this, "注销成功。", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});

		// 显示悬浮图标
		mShow = new Button(this);
		mShow.setText("当乐悬浮窗显示");
		mShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same call with false hides the icon; both buttons pass 0 as the last
				// argument.
				gHome.showFloatIcon(GHomeSDKActivity.this, true, 0);
			}
		});

		// 隐藏悬浮图标
		mHide = new Button(this);
		mHide.setText("当乐悬浮窗隐藏");
		mHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gHome.showFloatIcon(GHomeSDKActivity.this, false, 0);
			}
		});

		// The order of these calls sets the button order from top to bottom.
		mLinearLayout.addView(mLogin, params);
		mLinearLayout.addView(mPay, params);
		mLinearLayout.addView(mGetTicket, params);
		mLinearLayout.addView(mLogout, params);
		mLinearLayout.addView(mShow, params);
		mLinearLayout.addView(mHide, params);
		// A ScrollView holds only one direct child, so the buttons go inside the LinearLayout,
		// which is wrapped here.
		mScroll.addView(mLinearLayout);

		setContentView(mScroll);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after super so the SDK sees the activity already resumed.
		gHome.resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		gHome.pause(this);
	}
	
	/**
	 * 购买回调
	 */
	private class MyPayCallback implements IGHomeApi.Callback {

		/**
		 * Shows a fixed success text for result 0, and otherwise the SDK's own message.
		 */
		@Override
		public void callback(int result, String message, Map<String, String> data) {
			if (result == 0) {
				Toast.makeText(GHomeSDKActivity.this, "购买成功。", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(GHomeSDKActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
