/*
 * Demo screen that wires buttons to the push SDK: log in, initialize push, set user info, check
 * service state, and stop the service. A successful login stores the user id and posts to a
 * handler that refreshes a text view from saved preferences. Set user info builds the role name
 * from that id, so before a successful login it uses "rolename_null".
 */
package com.belvatro.jf.sdk.push.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatro.jf.sdk.push.PushSdkApi;
import com.belvatro.jf.sdk.push.callback.SetUserInfoCallback;
import com.belvatro.jf.sdk.push.util.ResourceUtil;
import com.belvatro.jf.sdk.push.util.ToastUtil;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.util.SharedPreferencesUtil;

import java.util.Map;

public class PushDemo extends Activity {

	/**
	 * Written by the login callback and read by the set-push button.
	 */
	String userid;

	/**
	 * Uses the looper of the thread that builds the activity. Any message, whatever its content,
	 * just refreshes the user info view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateUserInfo();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout and view ids are looked up by resource name at runtime through ResourceUtil.
		setContentView(ResourceUtil.getLayoutId(this, "gl_activity_demo"));
		PushSdkApi.setLogEnabled(true);
		PushSdkApi.setIsFormal(false);
		GamePlus.setLogEnabled(true);
		GamePlus.my_initGame(this, "1000");

		findViewById(ResourceUtil.getId(this, "gl_login")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				GamePlus.my_loginView(PushDemo.this, new MyLoginCallback(), false, false);

			}
		});

		findViewById(ResourceUtil.getId(this, "gl_init_push")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only success is reported; a false result shows nothing.
				boolean initialized = PushSdkApi.initialize(PushDemo.this, 791000070, "YOUR_APP_KEY");
				if (initialized) {
					Toast.makeText(PushDemo.this, "init successfully", Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(ResourceUtil.getId(this, "gl_btn_set_push")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.i("ee", "rolename_" + userid + ".................");
				// A result code of 0 means success; any other code shows the returned text.
				PushSdkApi.setUserInfo(PushDemo.this, 1, "rolename_" + userid, null, new SetUserInfoCallback() {

					@Override
					public void setUserInfoCallback(int resCode, String result) {
						if (resCode == 0) {
							Toast.makeText(PushDemo.this, "push service is in running", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PushDemo.this, "setUserInfo failed【" + result + "】", Toast.LENGTH_SHORT).show();
						}
					}

				});

			}
		});
		findViewById(ResourceUtil.getId(this, "gl_btn_push_state")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only states 0 and 1 produce a message; any other value is ignored silently.
				int serviceState = PushSdkApi.checkServiceState(PushDemo.this, PushDemo.this.getPackageName());
				if (serviceState == 0) {
					ToastUtil.showMessage(PushDemo.this, "push service is stop ");
				} else if (serviceState == 1) {
					ToastUtil.showMessage(PushDemo.this, "push service is started");
				}
			}
		});

		findViewById(ResourceUtil.getId(this, "gl_btn_stop_push")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PushSdkApi.stopPushService(PushDemo.this);
			}
		});

	}

	/**
	 * Returns early when the layout has no such view. Each saved value defaults to "" when absent.
	 */
	private void updateUserInfo() {
		TextView userInfoView = (TextView) findViewById(ResourceUtil.getId(this, "gl_user_info"));
		if (userInfoView == null)
			return;

		String userInfo = "用户信息：";
		userInfo += ("\nphone：" + SharedPreferencesUtil.getSharedPreferencesValue(this, "gl_phone", ""));
		userInfo += ("\nuserid：" + SharedPreferencesUtil.getSharedPreferencesValue(this, "gl_userid", ""));
		userInfo += ("\nticket：" + SharedPreferencesUtil.getSharedPreferencesValue(this, "gl_ticket", ""));

		userInfoView.setText(userInfo);
	}

	/**
	 * Code 0 means success. If userInfo is null, userid keeps its old value, but the view is still
	 * refreshed.
	 */
	class MyLoginCallback implements LoginCallback {

		@Override
		public void callback(int code, String message, Map<String, String> userInfo) {
			System.out.println("MyLoginCallback code " + code);
			if (code == 0) {
				if (userInfo != null) {
					userid = userInfo.get("userid");

					// The ticket result is discarded; the callback body is empty.
					GamePlus.my_getTicket(PushDemo.this, "YOUR_APP_ID", "1", new GetTicketCallback() {

						@Override
						public void callback(int code, String message, Map<String, String> data) {

						}
					});

					ToastUtil.showMessage(PushDemo.this, "登录成功:userid=" + userid);
				}

				// Routed through the handler so the view update runs on the handler's thread, not
				// on the callback's thread.
				mHandler.sendEmptyMessage(0x0);
			} else {
				ToastUtil.showMessage(PushDemo.this, "登录失败:code=" + code + ", msg=" + message);
			}
		}

	}
}
