/*
 * Shows stored push messages one at a time in a WebView, with arrows to page between them and a
 * counter such as "2/5". onCreate and onNewIntent take the message from the intent, then
 * onPrepareData rebuilds the list from the url file named after the package and posts REFRESH. The
 * main-thread Handler turns REFRESH into onRefresh, which finds that message in the list and loads
 * its URL through loadCurrentUrl. Page-load callbacks drive the progress bar through the same
 * Handler, and page script can call the activity's bridge methods under the name "gameplus". While
 * the activity is resumed, a broadcast can reload the list, and finish removes the shown message's
 * entry from the file and cancels its notification.
 */
package com.belvatro.jf.sdk.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.model.MessageModel;
import com.belvatro.jf.sdk.push.util.PushLog;
import com.belvatro.jf.sdk.push.util.ResourceUtil;
import com.belvatro.jf.sdk.push.util.StringUtils;
import com.belvatro.jf.sdk.push.util.ToastUtil;

import java.net.URLDecoder;
import java.util.ArrayList;

public class PushActivity extends Activity {

    private final String TAG = "PushActivity";
    /**
     * Message codes for mHandler: the two progress codes come from page-load callbacks, and
     * REFRESH, GO_RIGHT and GO_LEFT come from data loading and the arrow buttons.
     */
    private static final int SHOW_PROGRESS   = 0x00;
    private static final int REMOVE_PROGRESS = 0x01;
    public static final int REFRESH          = 0x02; 
    public static final int GO_RIGHT         = 0x03; 
    public static final int GO_LEFT          = 0x04; 

    
    private RelativeLayout rootView;
    private WebView mWebView;

    private TextView titleView;
    private ImageView iconView;
    private TextView pages;
    private ProgressBar mProgressBar;
    private ImageView leftBtn;
    private ImageView rightBtn;
    /**
     * Entries parsed from the url file, kept in file order; each onPrepareData call clears and
     * refills the list.
     */
    private ArrayList<MessageModel> messages = new ArrayList<MessageModel>(1);
    /**
     * Position in messages of the shown entry; loadCurrentUrl clamps it to 0..size-1, or sets it
     * to 0 when the list is empty.
     */
    private int currentIndex = 0;
    /**
     * The message whose page should be shown; onRefresh finds it in the list by comparing
     * serialized forms.
     */
    private MessageModel mMessageModel ;
    /**
     * The message that finish removes from the file and from the notification bar; it is set only
     * when the intent's need-delete extra is true (default true) and is cleared once finish has
     * used it.
     */
    private MessageModel deleteMessage;
    
    /**
     * Bound to the main looper, so view changes run on the UI thread whichever thread posts the
     * code; every UI action in this class passes through sendMessage into this queue.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_PROGRESS:
                if (mProgressBar != null) {
                    try {
                        mProgressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        PushLog.error("SHOW_PROGRESS", e.toString());
                    }
                }
                break;

            case REMOVE_PROGRESS:
                // Drops any SHOW_PROGRESS still queued, so it cannot turn the bar back on after
                // the page has finished.
                mHandler.removeMessages(SHOW_PROGRESS);

                if (mProgressBar != null) {
                    try {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        PushLog.error("REMOVE_PROGRESS", e.toString());
                    }
                }
                break;
                
            case REFRESH:
            	onRefresh();
            	break;
            	
            case GO_RIGHT:
            	goRight();
            	break;
            	
            case GO_LEFT:
            	goLeft();
            	break;
            }
        }
    };

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            sendMessage(SHOW_PROGRESS);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            sendMessage(REMOVE_PROGRESS);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On a load error the page is replaced with a fixed inline HTML notice in place of the
            // failed content.
            mWebView.loadData("<html>" + "<head>"
                    + "<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />" + "</head>"
                    + "<body style='text-align:center;line-height:200px;'>"
                    + "网络连接超时，请检查网络或稍候再试！" + "</body></html>", "text/html; charset=UTF-8", "UTF-8");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-http(s) links go to another app through an intent, and http(s) links to a host
            // other than the current message's host open in an outside browser. Only same-host
            // links load here, and returning true stops the WebView from following any link
            // itself.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try { 
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Example: "sms:123?body=hi%20there" splits into "sms:123" and "hi%20there",
                    // which becomes an ACTION_SENDTO intent whose sms_body extra is "hi there".
                    String[] smsRouter = url.split("\\?body=");
                    if (scheme.equalsIgnoreCase("sms") && smsRouter.length > 1) {
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsRouter[0]));
                        intent.putExtra("sms_body", URLDecoder.decode(smsRouter[1]));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    view.getContext().startActivity(intent);
                } catch (Exception e) { // Cannot oepn app
                }
            } else if (!("" + uri.getHost()).equalsIgnoreCase(currentIndex < messages.size()
                    ? Uri.parse(messages.get(currentIndex).get_u()).getHost() : null)) {
                // Other sites open in the browser: the "gameplus" interface stays with the message's own site.
                try {
                    // The "" + prefix turns a null host into the text "null". An index past the
                    // end of the list compares against null, which never matches, so links in both
                    // cases open outside.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) { // No browser
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }
        

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        	// Any SSL error cancels the load; the page is not given a chance to proceed.
        	handler.cancel();
		}
    }
    
    private class MyWebChromeClient extends WebChromeClient {
    	
    	@Override
    	public void onCloseWindow(WebView window) {
    		// When page script closes its window, the activity finishes, which also runs the
    		// removal in finish.
    		finish();
    	}
    	
    	@Override
    	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
    	    // OK confirms, while the neutral button, back and outside taps cancel, so the page's
    	    // confirm() always gets an answer; returning true tells the WebView the dialog is
    	    // handled here.
    	    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    	    builder.setTitle("请确认").setMessage(message)
    	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
    	                public void onClick(DialogInterface dialog, int which) {
    	                    result.confirm();
    	                }
    	            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
    	                public void onClick(DialogInterface dialog, int which) {
    	                    result.cancel();
    	                }
    	            });
    	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
    	        @Override
    	        public void onCancel(DialogInterface dialog) {
    	            result.cancel();
    	        }
    	    });
    	    builder.show();
    	    return true;
    	}
    	
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    	    // Alerts become toasts, and result.cancel() releases the waiting script at once.
    	    if (message != null) {
    	    	ToastUtil.showMessage(PushActivity.this,message);
    	    }
    	    result.cancel();
    	    return true;
    	}
    	
	}
    
	/**
	 * Bridge methods, callable from page script as gameplus.alert(...) and so on; the WebView
	 * calls them on its own thread, not the UI thread.
	 */
	@JavascriptInterface
    public void alert(String message) {
    	PushLog.println("web calling: alert");
    	ToastUtil.showMessage(this,message);
    }

    @JavascriptInterface
    public void openBrowser(String url) {
         PushLog.println("web calling:openBrowser");
        if (url == null || "".equals(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    @JavascriptInterface
    public void closeWindow(){
    	PushLog.println("web calling: closeWindow");
    	finish();
    }
    @JavascriptInterface
    public void openApp(String packageName){
    	PushLog.println("web calling: openApp");
    	String launchPackage = packageName;
    	// A null or empty name, as StringUtils.isNull judges it, launches this app itself. A
    	// package with no launch intent makes startActivity throw, which the catch absorbs, and
    	// the activity finishes in either case.
    	if(StringUtils.isNull(packageName)){
    		launchPackage = this.getPackageName();
    	}
    	try {
			PackageManager pm = this.getPackageManager();
			Intent i = pm.getLaunchIntentForPackage(launchPackage);
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	finish();
	}
	
    @JavascriptInterface
    public boolean isInstalled(String packageName){
    	// True only when the package manager finds the package; a failed lookup or an empty name
    	// gives false.
    	if(!StringUtils.isNull(packageName)){
    		try {
				getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (Exception e) {
			}
    	}
    	return false;
    }
    @JavascriptInterface
    public void goBack(){
        runOnUiThread(new Runnable() { // called on the bridge thread; the WebView wants its own
            public void run() {
                // With no back history this does nothing.
                if(mWebView.canGoBack()){
                	PushLog.info(TAG,"goBack");
                	mWebView.goBack();
                }
            }
        });
    }

 
    
    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// The new intent replaces the shown message. deleteMessage changes only when need-delete
    	// is true, so an earlier pending removal stays when the new intent says false.
    	if (intent != null) {
    		mMessageModel = (MessageModel) intent.getSerializableExtra(Config.PUSH_EXTRA_MESSAGE);
	    	boolean needDelete = intent.getBooleanExtra(Config.PUSH_EXTRA_NEED_DELETE, true);
	        if(needDelete && mMessageModel != null){
	        	deleteMessage = mMessageModel;
	        }
    	}
    	// Reloads the list; the REFRESH it posts then moves the view to the new message.
    	onPrepareData();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushLog.info(TAG, "onCreate");
		// The layout and the view ids are looked up by name through ResourceUtil, so these names
		// must exist in the app's resources.
		setContentView(ResourceUtil.getLayoutId(PushActivity.this,
				"gl_push_activity_layout"));
		
		// Views must be bound before onPrepareData, because the REFRESH it posts uses them.
		initUI();
        if (getIntent() != null) {
        	mMessageModel = (MessageModel) getIntent().getSerializableExtra(Config.PUSH_EXTRA_MESSAGE);
	        boolean needDelete = getIntent().getBooleanExtra(Config.PUSH_EXTRA_NEED_DELETE, true);
 	        if(needDelete && mMessageModel != null){
	        	deleteMessage = mMessageModel;
	        }
        }
 
        onPrepareData();
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Reads the file, splits it on "\t\n" and keeps each entry that deserializes to non-null. For
     * example "A\t\nB\t\n" gives ["A","B"], because split drops the trailing empty piece. REFRESH
     * is posted rather than called, so positioning runs on the main thread after the current
     * callback returns.
     */
    public void onPrepareData(){//load 
	   	if (messages == null) {
	   		messages = new ArrayList<MessageModel>(1);
	    }
	    if(messages!=null){
	    	messages.clear();
	    }
	    String contents = PushFileUtil.readUrlFile(this.getPackageName());
	    if (!StringUtils.isNull(contents)) {
	    	String[] entries = contents.split("\t\n");
	    	if (entries != null && entries.length > 0) {
	    		for (int i = 0; i < entries.length; i++) {
	    			MessageModel m = MessageModel.deserialize(entries[i]);
	    			if (m != null) {
	    				messages.add(m);
	    			}
	        	}
	        }
	    }
	    sendMessage(REFRESH);
    }
    /** 初始化UI **/
	private void initUI() {
		iconView = (ImageView) findViewById(ResourceUtil.getId(
				PushActivity.this, "gl_push_icon"));
		// The header shows the app's own icon and label.
		iconView.setImageResource(getApplicationInfo().icon);

		titleView = (TextView) findViewById(ResourceUtil.getId(
				PushActivity.this, "gl_push_title"));
		titleView.setText(getApplicationInfo().
				loadLabel(getPackageManager()).toString());

		pages = (TextView) findViewById(ResourceUtil.getId(PushActivity.this,
						"gl_push_pages"));
		leftBtn = (ImageView) findViewById(ResourceUtil.getId(PushActivity.this,
						"gl_btn_left"));
		rightBtn = (ImageView) findViewById(ResourceUtil.getId(
				PushActivity.this, "gl_btn_right"));
		View.OnClickListener leftListener = new View.OnClickListener(){
			public void onClick(View v) {
				sendMessage(GO_LEFT);
			}
		};
		leftBtn.setOnClickListener(leftListener);
		
		View.OnClickListener rightListener = new View.OnClickListener(){
			public void onClick(View v) {
				sendMessage(GO_RIGHT);
			}
		};
		rightBtn.setOnClickListener(rightListener);
		
		
		rootView = (RelativeLayout) findViewById(ResourceUtil.getId(
				PushActivity.this, "gl_push_root"));
		// A tap on the root layout closes the activity and so triggers the removal in finish.
		rootView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(ResourceUtil.getId(PushActivity.this,
		"gl_push_webview"));
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(true);
		// support js
		webSetting.setJavaScriptEnabled(true);
		// addJavascriptInterface
		mWebView.addJavascriptInterface(this, "gameplus");
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
	
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
			
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mProgressBar = (ProgressBar) findViewById(ResourceUtil.getId(
				PushActivity.this, "gl_push_progressbar"));
		// Hidden until the first onPageStarted posts SHOW_PROGRESS.
		mProgressBar.setVisibility(View.INVISIBLE);
     }
	
	
    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is resumed; onPause must undo each
        // registration, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter(Config.DISPLAY_MESSAGE_ACTION);
        PushActivity.this.registerReceiver(mPushMessageReceiver, intentFilter);
    }
    
    @Override
	public void onPause() {
    	super.onPause();
	    PushActivity.this.unregisterReceiver(mPushMessageReceiver);
	}
	
	@Override
	public void finish() {
	    // This reads getIntent(), which onNewIntent does not replace, so the need-delete flag
	    // comes from the launching intent. The message's serialized text plus "\t\n" is removed
	    // once from the file, quoted so regex characters match literally. Then its count is reset
	    // and the notification id stored under its save key is cancelled.
	    if (getIntent().getBooleanExtra(Config.PUSH_EXTRA_NEED_DELETE, true)
	            && deleteMessage != null) {
	        String rtfFile = "" + this.getPackageName();
	        String allRtfContents = PushFileUtil.readUrlFile(rtfFile);
	        String rtfContents = deleteMessage.serializ();
	        if (rtfContents != null) {
	            allRtfContents = allRtfContents.
	            		replaceFirst(java.util.regex.Pattern.quote(rtfContents + "\t\n"), "");
	            PushFileUtil.saveUrlFile(rtfFile, allRtfContents);
	        }
	        String key = deleteMessage.getSaveKey();
	        PushFileUtil.resetMsgCount(this, key);
	        int nid = PushFileUtil.getPushMsgNId(this, key);
	        NotificationManager nm = (NotificationManager) 
	        		getSystemService(NOTIFICATION_SERVICE);
	        nm.cancel(nid);
	        // Cleared so that a second finish call does not repeat the removal.
	        deleteMessage = null;
	    }
	    super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}

    public void onRefresh() {
        String currentMessageSerializ = "";
        if(mMessageModel != null){
            currentMessageSerializ = mMessageModel.serializ();	
        }
        currentIndex = 0;
        // Picks the last entry whose serialized form equals the current message, or 0 if none
        // does. Example: entries [a,b,a] with current a give index 2, because the loop does not
        // stop at the first match.
        if(!StringUtils.isNull(currentMessageSerializ) && messages!= null && messages.size() > 0){
        	for (int i = 0; i < messages.size(); i++) {                        
        		if(currentMessageSerializ.equals(messages.get(i).serializ())) {
        			currentIndex = i;
        		}
        	}
        }
        loadCurrentUrl();
    }

    private void goLeft() {
        // This may go below 0 or past the end; loadCurrentUrl clamps it.
        currentIndex--;
        loadCurrentUrl();
    }

    private void goRight() {
        currentIndex++;
        loadCurrentUrl();
    }

    /**
     * Example: with 3 entries and index 3, the index becomes 2, the counter reads "3/3", the right
     * arrow is hidden and the left one is shown.
     */
    private void loadCurrentUrl() {
        if(messages != null && messages.size() > 0){
        	if(currentIndex < 0){
        		currentIndex  = 0;
        	}
    		if (currentIndex >= messages.size()) {
    			currentIndex = messages.size() - 1;
            }
            MessageModel m = messages.get(currentIndex);
            String url = m.get_u();
            // Appending "" turns a null URL into the text "null".
            mWebView.loadUrl(url + "");
            pages.setText((currentIndex + 1) + "/" + messages.size());
            String title = getApplicationInfo().loadLabel(getPackageManager()).toString();
            // The title shows the app label with the number of messages.
            title = title + " (" + messages.size() + "条)";
    		titleView.setText(title);
            if(currentIndex == 0) {
                leftBtn.setVisibility(View.INVISIBLE);
            } else {
                leftBtn.setVisibility(View.VISIBLE);
            }
            if(currentIndex == messages.size() - 1) {
                rightBtn.setVisibility(View.INVISIBLE);
            } else {
                rightBtn.setVisibility(View.VISIBLE);
            }
        } else {
        	// With an empty list no URL is loaded, so the WebView keeps its last page; both arrows
        	// are hidden and the counter is cleared.
        	currentIndex = 0;
            leftBtn.setVisibility(View.INVISIBLE);
            rightBtn.setVisibility(View.INVISIBLE);
            pages.setText("");
        }
    }
    
    private void sendMessage(int what) {
    	mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    private final BroadcastReceiver mPushMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Config.DISPLAY_MESSAGE_ACTION.equals(action)) {
				Bundle bundle = intent.getExtras();
				if(bundle != null ){
					Object received =  bundle.get(Config.EXTRA_MESSAGE);
		            // Only messages of type PUSH_MSG_TYPE_RTF trigger a reload. Such a message
		            // becomes the current one, so the refresh jumps to it, while deleteMessage
		            // stays unchanged.
		            if(received != null && received instanceof MessageModel){
		            	if(Config.PUSH_MSG_TYPE_RTF.equals(((MessageModel) received).get_tp())){
		                    /* 通知PushActivity 重新加载数据 **/
		                   mMessageModel = (MessageModel) received;
		                   onPrepareData();
		            	}
		            }
				}
				
			}
		}
	};

}
