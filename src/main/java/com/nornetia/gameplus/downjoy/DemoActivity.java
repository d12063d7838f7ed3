/*
 * A full-screen demo activity for the DownjoyApi and GamePlus calls. onCreate sets the release
 * environment and logging, calls my_initGame, then builds a scrollable column of four buttons in
 * code. The buttons trigger login, a purchase, logout and a ticket request. Each reports through a
 * callback in which code 0 means success and any other code shows the returned msg. onResume,
 * onPause and onDestroy forward the lifecycle through my_resume, my_pause and my_exit, pairing the
 * initialisation in onCreate with the exit in onDestroy.
 */
package com.nornetia.gameplus.downjoy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.belvatro.jf.sdk.push.util.ToastUtil;

import java.util.Map;

public class DemoActivity extends Activity {

	protected Button mLogin;
	protected Button mPay;
	protected Button mLogout;
	protected ScrollView mScroll;
	protected LinearLayout mLinearLayout;
	

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// requestWindowFeature has to run before setContentView, which initUI calls later; Android
		// rejects it once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 连接发布环境
		DownjoyApi.setReleaseEnvironment(true);
		// Both the environment and the logging switch are set before my_initGame is called.
		DownjoyApi.setLogEnabled(true);
		
		// 初始化
		DownjoyApi.my_initGame(this, "1000", "132", "1252", "1", "YOUR_APP_KEY");

		initUI();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 销毁
		DownjoyApi.my_exit();
	}

	protected void initUI() {
		mScroll = new ScrollView(this);
		mScroll.setBackgroundColor(Color.WHITE);

		mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setBackgroundColor(Color.WHITE);
		// setPadding takes raw pixels, so the visible inset of 50 shrinks on denser screens.
		mLinearLayout.setPadding(50, 50, 50, 50);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mLogin = new Button(this);
		mLogin.setText("login");
		mLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownjoyApi.my_loginView(DemoActivity.this, new LoginCallback() {
					public void callback(int code,
							String msg,
							Map<String, String> data) {
						// On code 0 the data map is read for the "userid" and "ticket" keys, which
						// are printed to standard output before a success toast. Any other code
						// shows msg instead.
						if (code == 0) {
							System.out.println("userid="
									+ data.get("userid"));
							System.out.println("ticket="
									+ data.get("ticket"));
							ToastUtil.showMessage(DemoActivity.this, "登录成功。");
						} else {
							ToastUtil.showMessage(DemoActivity.this, msg);
						}
					}
				});
			}
		});

		mPay = new Button(this);
		mPay.setText("pay");
		mPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The outcome is reported to a new MyPayCallback, which toasts success or the
				// returned msg.
				DownjoyApi.my_payInGame(DemoActivity.this, "com.meiyugames.gc.100", "1",
						"p0001", "", new MyPayCallback());
			}
		});

		mLogout = new Button(this);
		mLogout.setText("logout");
		mLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 注销接口
				DownjoyApi.my_logout(DemoActivity.this, new LogoutCallback() {
					@Override
					public void callback(int code, String msg, Map<String, String> data) {
						if (code == 0) {
							// Success shows a plain Toast while failure goes through ToastUtil,
							// the same split as in the login callback.
							Toast.makeText(DemoActivity.this, "登出成功。",
									Toast.LENGTH_SHORT).show();
						} else {
							ToastUtil.showMessage(DemoActivity.this, msg);
						}
					}
				});
			}
		});
		
		Button getTicketButton = new Button(this);
		getTicketButton.setText("GetTicket");
		getTicketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GamePlus.my_getTicket(DemoActivity.this, "1000", "1", new GetTicketCallback() {
					@Override
					public void callback(final int code, final String msg, final Map<String, String> data) {
						// Only this callback moves to the UI thread with runOnUiThread before
						// toasting. Its parameters are final so that the Runnable can capture
						// them.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code == 0) {
									Toast.makeText(DemoActivity.this, data.get("ticket"), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(DemoActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
			}
		});

		// All four buttons share one LayoutParams: the full width of the column and a height that
		// wraps the content.
		mLinearLayout.addView(mLogin, params);
		mLinearLayout.addView(mPay, params);
		mLinearLayout.addView(mLogout, params);
		mLinearLayout.addView(getTicketButton, params);
		mScroll.addView(mLinearLayout);
		setContentView(mScroll);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DownjoyApi.my_resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownjoyApi.my_pause(this);
	}
	

	/**
	 * An inner, non-static class so it can use DemoActivity.this as the toast context; code 0
	 * counts as a successful purchase.
	 */
	private class MyPayCallback implements PayCallback {

		@Override
		public void callback(int code, String msg, Map<String, String> data) {
			if (code == 0) {
				Toast.makeText(DemoActivity.this, "购买成功。", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(DemoActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
