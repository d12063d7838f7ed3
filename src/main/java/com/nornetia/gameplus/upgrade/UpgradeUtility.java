/*
 * Checks a remote update service for a newer build of the host app, downloads the package,
 * verifies its MD5 and hands it to the installer. InitUpgrade (blocking) or InitUpgradeAsync reads
 * the version and manifest meta-data into fields, posts them to the query endpoint and fills the
 * shared updateData. startUpdate must come after a successful query, because it takes the file
 * name, size, URL and MD5 from updateData. Outcomes are integer codes, either returned or passed
 * to UpgradeCallback: 0 no update, 1 forced, 2 optional, 3 server or HTTP status error, 4 network
 * I/O error, 5 malformed JSON, 6 package or meta-data missing, 7 no SD card. startAutoUpdate
 * chains a network check, an optional dialog and an AutoUpgradeCallback.
 */
package com.nornetia.gameplus.upgrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.nornetia.gameplus.upgradeutil.HttpUtils;
import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.HttpHandler;
import com.nornetia.gameplus.upgradeutil.http.RequestParams;
import com.nornetia.gameplus.upgradeutil.http.ResponseInfo;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.nornetia.gameplus.upgradeutil.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries state from the query to the download, and each entry point overwrites
 * appContext and resumeFile, so an instance tracks one update at a time.
 */
public class UpgradeUtility extends UtilityBase {
	/**
	 * Shared result of the last query; startUpdate and checkAndInstall read the version, size, URL
	 * and MD5 from it.
	 */
	private UpgradeData updateData;
	private HttpUtils httpUtils;
	private HttpHandler httpHandler;
	private Integer appID;
	private String appChannelID;
	private Integer versionCode;
	private String versionName;
	private String appName;
	private Context appContext;
	private Integer osVersion;
	private UpgradeCallback myCallback;
	/**
	 * Kept apart from httpUtils so the query and the download each have their own client, and
	 * stopUpdate can drop both.
	 */
	private HttpUtils httpUtilGetUpgradeInfo;
	private HttpHandler asyncHttpHandler;
	/**
	 * Result of CommonUtility.checkFileExits for the target file; 2 skips the download, 0 or 1
	 * lets a finished download go on to verification.
	 */
	private int resumeFile;
	/**
	 * Last value from CommonUtility.isNetworkAvailable; 0 is treated as no network.
	 */
	private int myNetworkStates;
	private Logger myLog;

	/**
	 * myLog starts null so getLogger creates the logger on first use.
	 */
	public UpgradeUtility() {
		updateData = new UpgradeData();
		myNetworkStates = 0;
		myLog = null;
	}

	/**
	 * Uses a 2000 ms timeout; getUpdateInfoSync still clamps any value passed to the other
	 * overload.
	 */
	public int InitUpgrade(Context myContext) {
		return this.InitUpgradeSync(myContext, 2000);
	}

	public int InitUpgrade(Context myContext, int nTimeout) {
		return this.InitUpgradeSync(myContext, nTimeout);
	}

	/**
	 * Blocks the caller for up to the clamped timeout, once for connecting and once for reading.
	 * It returns 6 before any network call if package info or meta-data is missing.
	 */
	private int InitUpgradeSync(Context myContext, int nTimeout) {
		int nRetCode = 0;
		Log.e("InitUpgradeSync : SDGUPGRADE_VERSION", "SDG Upgrade Version Info:[1.0.10],Timeout[" + nTimeout + "]");
		resumeFile = 0;
		appContext = myContext;
		osVersion = CommonUtility.getAndroidVersion();
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				appName = (String) appContext.getPackageManager().getApplicationLabel(appInfo);
				if (appInfo.metaData != null) {
					// Bundle.getString gives null and getInt gives 0 when a key is absent, so a
					// missing channel or game id is still sent to the server.
					appChannelID = appInfo.metaData.getString("APPLICATION_CHANNEL");
					appID = appInfo.metaData.getInt("SD_UPDATE_GAMEID");
				} else {
					nRetCode = 6;
					return nRetCode;
				}
			} else {
				nRetCode = 6;
				return nRetCode;
			}
			getLogger().debug("SyncFunc : appID=[" + appID + "]\r\nappName=[" + appName + "]\r\nappChannelID=["
					+ appChannelID + "]\r\nversionCode=[" + versionCode + "]\r\nversionCode=[" + versionName
					+ "]\r\napiLevel=[" + osVersion + "]\r\n");
			// From Honeycomb on, the default thread policy rejects network calls on the main
			// thread; permitAll lets the blocking request below run on whatever thread called
			// this.
			if (osVersion >= Build.VERSION_CODES.HONEYCOMB) {
				getLogger().debug("Disable setThreadPolicy");
				StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll()
						.build();
				StrictMode.setThreadPolicy(threadPolicy);
			}
			nRetCode = getUpdateInfoSync(nTimeout);
			// The SD card is checked only when an update is offered, so 7 replaces 1 or 2 but
			// never 0 or an error code.
			if ((nRetCode == 1) || (nRetCode == 2)) {
				boolean bSDStatus = CommonUtility.isSDCardAvailable();
				if (bSDStatus == false) {
					nRetCode = 7;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			getLogger().error("InitUpgrade Name Not Found Exception:[" + e.toString() + "]");
			// Also reached if getPackageInfo throws, in which case the version fields may still
			// hold values from an earlier call.
			nRetCode = 6;
		}
		return nRetCode;
	}

	/**
	 * 升级信息查询接口调用，调试模式，同步返回查询结果
	 * 
	 * @param myContext
	 *            ,Context，运行上下文，一般为Activity
	 * @param strURL
	 *            ,String，调试url地址
	 * @return，查询结果
	 */
	@SuppressLint("NewApi")
	public int InitUpgradeDebug(Context myContext, String strURL) {
		// Toast.show needs a Looper thread, so this method is meant to be called from the UI
		// thread.
		Toast.makeText(myContext, "Debug Mode,Must not use in Release Mode！！！", Toast.LENGTH_LONG).show();
		resumeFile = 0;
		// Starts at 6, but every path through the try and catch blocks assigns a code before
		// returning.
		int nRetCode = 6;
		appContext = myContext;
		appName = (String) myContext.getPackageManager().getApplicationLabel(myContext.getApplicationInfo());
		osVersion = CommonUtility.getAndroidVersion();
		if (osVersion >= Build.VERSION_CODES.HONEYCOMB) {
			getLogger().debug("InitUpgradeDebug,Disable setThreadPolicy");
			StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(threadPolicy);
		}
		// The network dialog is only shown when the state is 0, and the request below still runs
		// whether or not the dialog appears.
		myNetworkStates = CommonUtility.isNetworkAvailable(myContext);
		showNetworkDlg(myContext, myNetworkStates);
		String strDebugURL = strURL + "&" + "isDebug=1";
		HttpClient httpClient = new DefaultHttpClient();
		// Fixed 2000 ms timeouts; the clamping in getUpdateInfoSync does not apply here.
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
		httpClient.getParams().setParameter("http.connection-manager.timeout", (long) 0);
		try {
			HttpGet httpget = new HttpGet(strDebugURL);
			HttpResponse myResponse = httpClient.execute(httpget);
			if (myResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(myResponse.getEntity());
				getLogger().debug("Debug Response:" + strResult);
				JSONObject jsonResult = new JSONObject(strResult);
				updateData.setRetCode(jsonResult.getInt("rcode"));
				updateData.setRetDesc(jsonResult.getString("rdesc"));
				if (updateData.getRetCode() == 0) {
					JSONObject jsonData = jsonResult.getJSONObject("data");
					updateData.setNeedUpdate(jsonData.getInt("needUpdate"));
					updateData.setForceUpdate(jsonData.getInt("isForce"));
					updateData.setLastVersion(jsonData.getString("latestVersion"));
					updateData.setDownloadUrl(jsonData.getString("downloadUrl"));
					updateData.setMd5String(jsonData.getString("md5"));
					// The size key is read only when an update is offered; with needUpdate 0 the
					// size is forced to 0.
					if (updateData.getNeedUpdate() == 0) {
						updateData.setFileSize(0);
						getLogger().debug("InitUpgradeDebug,No Update!");
						nRetCode = 0;
					} else {
						updateData.setFileSize(jsonData.getInt("size"));
						if (updateData.getForceUpdate() == 0) {
							nRetCode = 2;
							getLogger().debug("InitUpgradeDebug,Optional Update!");
						} else // 强制更新
						{
							nRetCode = 1;
							getLogger().debug("InitUpgradeDebug,Force Update!");
						}
						if ((nRetCode == 1) || (nRetCode == 2)) {
							boolean bSDStatus = CommonUtility.isSDCardAvailable();
							if (bSDStatus == false) {// SDCard未准备
								nRetCode = 7;
								getLogger().debug("InitUpgradeDebug,SDCard Not Available!");
							}
						}
					}
				} else { // retCode != 0
					nRetCode = 3;
					getLogger().error("InitUpgradeDebug,retCode Error[" + updateData.getRetCode() + "]");
				}
			} else {// Status Code != 200
				nRetCode = 3;
				getLogger().error("InitUpgradeDebug,Http Error[" + myResponse.getStatusLine().getStatusCode() + "]");
			}
		} catch (IOException e) {
			nRetCode = 4;
			e.printStackTrace();
			getLogger().error("InitUpgradeDebug,IOException[" + e.getMessage() + "]");
		} catch (JSONException e) {
			nRetCode = 5;
			e.printStackTrace();
			getLogger().error("InitUpgradeDebug,JSONException[" + e.getMessage() + "]");
		}
		// Runs after success and after either caught exception, releasing the client's connections
		// before the code is returned.
		httpClient.getConnectionManager().shutdown();
		return nRetCode;
	}

	/**
	 * 异步升级信息查询接口调用，调用后触发UpgradeCallback中的onUpgradeInfoResult回调
	 * 
	 * @param myContext
	 *            ，Context，运行上下文，一般为Activity
	 * @param callback
	 *            ，UpgradeCallback类的实例，异步方式返回查询结果，查询结果最终由该类的onUpgradeInfoResult返回
	 */
	public void InitUpgradeAsync(Context myContext, UpgradeCallback callback) {
		// Only the NameNotFoundException branch reports this initial value; the other early exits
		// set 6 themselves.
		int nRetCode = 6;
		getLogger().error("InitUpgradeAsync : SDGUPGRADE_VERSION" + ": SDG Upgrade Version Info:[1.0.10]");
		resumeFile = 0;
		appContext = myContext;
		osVersion = CommonUtility.getAndroidVersion();
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				appName = (String) appContext.getPackageManager().getApplicationLabel(appInfo);
				if (appInfo.metaData != null) {
					appChannelID = appInfo.metaData.getString("APPLICATION_CHANNEL");
					appID = appInfo.metaData.getInt("SD_UPDATE_GAMEID");
				} else {
					nRetCode = 6;
					callback.onUpgradeInfoResult(nRetCode, "Metainfo not found");
					getLogger().error("InitUpgradeAsync Error:[Metainfo not found]");
					return;
				}
			} else {
				nRetCode = 6;
				callback.onUpgradeInfoResult(nRetCode, "ApplicationInfo not found");
				getLogger().error("InitUpgradeAsync Errot:[ApplicationInfo not found]");
				return;
			}
			getLogger().debug(
					"InitUpgradeAsync : appID=[" + appID + "]\r\nappName=[" + appName + "]\r\nappChannelID=["
							+ appChannelID + "]\r\nversionCode=[" + versionCode + "]\r\nversionCode=[" + versionName
							+ "]\r\napiLevel=[" + osVersion + "]\r\n");
			if (osVersion >= Build.VERSION_CODES.HONEYCOMB) {
				getLogger().debug("Disable setThreadPolicy");
				StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll()
						.build();
				StrictMode.setThreadPolicy(threadPolicy);
			}
			// Returns at once; the result arrives later through callback.onUpgradeInfoResult from
			// the request callbacks.
			getUpdateInfoAsync(callback);
		} catch (PackageManager.NameNotFoundException e) {
			myLog.error("InitUpgradeAsync Error:[PackageInfo NameNotFoundException," + e.toString() + "]");
			callback.onUpgradeInfoResult(nRetCode, "PackageInfo NameNotFoundException");
		}
		return;
	}

	/**
	 * 对制定环境的网络状态进行检测
	 * 
	 * @param myContext
	 *            ，Context，运行上下文，一般为Activity
	 * @param showDlg
	 *            ，boolean，false表示不显示默认对话框，true表示显示默认对话框，如果自行实现网络对话框，请设为false
	 * @return，检查网络状态结果
	 */
	public int checkNetworkStatus(Context myContext, boolean showDlg) {
		// The stored state is returned whatever its value; the dialog is offered only for 0 and
		// only when showDlg is true.
		myNetworkStates = CommonUtility.isNetworkAvailable(myContext);
		if (myNetworkStates == 0) {
			if (showDlg == true) {
				showNetworkDlg(myContext, myNetworkStates);
			}
		}
		return myNetworkStates;
	}

	/**
	 * 用于触发更新文件的下载，并最终通过UpgradeCallback的onDownloadFinish返回
	 * 
	 * @param callback
	 *            ，UpgradeCallback类的实例，异步方式返回下载结果，下载结果最终由该类的onDownloadFinish返回
	 */
	public void startUpdate(UpgradeCallback callback) {
		// Stored so the download and MD5 callbacks below, which run later, reach the caller's
		// listener.
		myCallback = callback;
		String strFilepath = CommonUtility.getStoreageDir();
        // getName keeps only the part after the last path separator, so "Game" with version "1.2"
        // gives "Game1.2.apk". It is appended to the storage directory with no separator added.
        String strFileName = new File(appName + updateData.getLastVersion() + ".apk").getName();
        String apkFilePath = strFilepath + strFileName;
		// Uses the server-reported size from the last query, so calling this before a query that
		// offered an update leaves the size at 0 or a stale value.
		resumeFile = CommonUtility.checkFileExits(apkFilePath, updateData.getFileSize());
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// With code 2 no request is made and the existing file goes straight to MD5 verification
		// and install.
		if (resumeFile == 2) {
			checkAndInstall(false);
		} else {
			httpHandler = httpUtils.download(updateData.getDownloadUrl(), apkFilePath, true,
					new RequestCallBack<File>() {

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							// Progress is reported against the server-reported size rather than
							// the total passed in, and both values are narrowed to int for the
							// callback.
							updateData.setDownloadSize(current);
							myCallback
									.onDownloadChange((int) updateData.getDownloadSize(), (int) updateData.getFileSize());
						}

						@Override
						public void onStart() {
							myCallback.onDownloadStart();
						}

						@Override
						public void onStopped() {
							myCallback.onDownloadCancel();
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// The caller hears that the download finished before verification
							// starts, so onMD5CheckStart and onMD5CheckFinish follow this call.
							myCallback.onDownloadFinish(true, "下载成功完成");
							if ((resumeFile == 1) || (resumeFile == 0)) {
								checkAndInstall(false);
							}
							return;
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// No verification or retry follows a failed download; the partial file
							// is left where it is.
							myCallback.onDownloadFinish(false, "下载出错");
							return;
						}
					});
		}
		return;
	}

	/**
	 * 取消下载，适用于异步下载方式
	 */
	public void stopUpdate() {
		// Stops whichever request is running, the query or the download, and drops both HttpUtils
		// so the next call builds new ones. The handler fields keep their old references.
		if (httpHandler != null) {
			httpHandler.stop();
		}
		if (asyncHttpHandler != null) {
			asyncHttpHandler.stop();
		}
		if (httpUtils != null) {
			httpUtils = null;
		}
		if (httpUtilGetUpgradeInfo != null) {
			httpUtilGetUpgradeInfo = null;
		}
	}

	/*
	 * private functions
	 */

	private void getUpdateInfoAsync(UpgradeCallback callback) {
		// Overwrites the callback field shared with startUpdate, so a later startUpdate with
		// another callback redirects all later events.
		myCallback = callback;
		RequestParams params = new RequestParams();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("gameid", appID.toString()));
		nameValuePairs.add(new BasicNameValuePair("versionName", versionName));
		nameValuePairs.add(new BasicNameValuePair("versionCode", versionCode.toString()));
		nameValuePairs.add(new BasicNameValuePair("channel", appChannelID));
		if (appContext != null) {
			// uniqueId is sent only when a context was stored; the other fields are always sent,
			// even when null.
			nameValuePairs.add(new BasicNameValuePair("uniqueId", CommonUtility.getDeviceId(appContext)));
		}
		nameValuePairs.add(new BasicNameValuePair("platform", "0"));
		params.addBodyParameter(nameValuePairs);
		if (httpUtilGetUpgradeInfo == null) {
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
		// Same form fields and endpoint as getUpdateInfoSync, but the request runs through
		// HttpUtils and the outcome is delivered through onUpgradeInfoResult, never returned.
		asyncHttpHandler = httpUtilGetUpgradeInfo.send(HttpRequest.HttpMethod.POST, "http://update.example/update/query",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// A non-200 status is reported as 3, the same code as a non-zero
							// rcode, and the two are told apart only by the message text.
							if (responseInfo.statusCode == HttpStatus.SC_OK) {
								String strResult = responseInfo.result;
								getLogger().debug("Response:" + strResult);
								JSONObject jsonResult = new JSONObject(strResult);
								updateData.setRetCode(jsonResult.getInt("rcode"));
								updateData.setRetDesc(jsonResult.getString("rdesc"));
								if (updateData.getRetCode() == 0) {
									JSONObject jsonData = jsonResult.getJSONObject("data");
									updateData.setNeedUpdate(jsonData.getInt("needUpdate"));
									updateData.setForceUpdate(jsonData.getInt("isForce"));
									updateData.setLastVersion(jsonData.getString("latestVersion"));
									updateData.setDownloadUrl(jsonData.getString("downloadUrl"));
									updateData.setMd5String(jsonData.getString("md5"));
									if (updateData.getNeedUpdate() == 0) {
										updateData.setFileSize(0);
										getLogger().debug("getUpdateInfoASync : return 0:[No Update]");
										myCallback.onUpgradeInfoResult(0, "No Upgrade");
									} else {
										updateData.setFileSize(jsonData.getInt("size"));
										// Unlike the blocking path, the SD card is checked here
										// before the force flag, which gives the same codes: 7
										// replaces both 1 and 2.
										boolean bSDStatus = CommonUtility.isSDCardAvailable();
										if (!bSDStatus) {
											myCallback.onUpgradeInfoResult(7, "SDCard Not Available");
										} else if (updateData.getForceUpdate() == 0) {
											// 建议更新
											getLogger().debug("getUpdateInfoASync : return 2:[Not Force Update]");
											myCallback.onUpgradeInfoResult(2, "Optional Upgrade");
										} else {// 强制更新
											getLogger().debug("getUpdateInfoASync : return 1:[Force Update]");
											myCallback.onUpgradeInfoResult(1, "Forced Upgrade");
										}
									}
								} else {
									getLogger().error(
											"getUpdateInfoASync : return 3:[Upgrade Interface return:"
													+ updateData.getRetCode() + "]");
									myCallback.onUpgradeInfoResult(3, "JSON Result code Error:["
											+ updateData.getRetCode() + "]");
								}
							} else {
								getLogger().error(
										"getUpdateInfoASync : return 3:[Http Status Code:" + responseInfo.statusCode
												+ "]");
								myCallback.onUpgradeInfoResult(3, "Http Status code Error:[" + responseInfo.statusCode
										+ "]");
							}
						} catch (JSONException e) {
							// The message carries the raw response body rather than the parser's
							// message, which goes only to the log.
							getLogger().error("getUpdateInfoASync : return 5:[Error Msg:" + e.getMessage() + "]");
							myCallback.onUpgradeInfoResult(5, "JSON Format Error:[" + responseInfo.result + "]");
						}
						return;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures map to 4, matching the IOException branch of the
						// blocking query.
						getLogger().error(
								"getUpdateInfoASync : return 4:[HttpException Msg:" + error.getExceptionCode() + ","
										+ msg + "]");
						myCallback.onUpgradeInfoResult(4, "Http Error:[HttpException Msg:" + error.getExceptionCode()
								+ "," + msg + "]");
						return;
					}
				});
	}

	/**
	 * Example of the clamping: 0 or -5 becomes 2000, 15000 becomes 10000, and 5000 stays as it is.
	 */
	private int getUpdateInfoSync(int nTimeout) {
		int nRetCode = 0;
		if (nTimeout <= 0) {
			nTimeout = 2000;
		}
		if (nTimeout > 10000) {
			nTimeout = 10000;
		}
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, nTimeout);
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, nTimeout);
		httpClient.getParams().setParameter("http.connection-manager.timeout", (long) 0);
		HttpPost httppost = new HttpPost("http://update.example/update/query");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("gameid", appID.toString()));
			nameValuePairs.add(new BasicNameValuePair("versionName", versionName));
			nameValuePairs.add(new BasicNameValuePair("versionCode", versionCode.toString()));
			nameValuePairs.add(new BasicNameValuePair("channel", appChannelID));
			if (appContext != null) {
				nameValuePairs.add(new BasicNameValuePair("uniqueId", CommonUtility.getDeviceId(appContext)));
			}
			nameValuePairs.add(new BasicNameValuePair("platform", "0"));
			// The fields are sent form-encoded in the POST body; a null value such as a missing
			// channel is still added as a pair.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse myResponse = httpClient.execute(httppost);
			if (myResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(myResponse.getEntity());
				getLogger().debug("Response:" + strResult);
				JSONObject jsonResult = new JSONObject(strResult);
				updateData.setRetCode(jsonResult.getInt("rcode"));
				updateData.setRetDesc(jsonResult.getString("rdesc"));
				if (updateData.getRetCode() == 0) {
					JSONObject jsonData = jsonResult.getJSONObject("data");
					updateData.setNeedUpdate(jsonData.getInt("needUpdate"));
					updateData.setForceUpdate(jsonData.getInt("isForce"));
					updateData.setLastVersion(jsonData.getString("latestVersion"));
					updateData.setDownloadUrl(jsonData.getString("downloadUrl"));
					updateData.setMd5String(jsonData.getString("md5"));
					// The data fields are all read before needUpdate is tested, so a missing key
					// such as md5 gives code 5 even when no update is offered.
					if (updateData.getNeedUpdate() == 0) {
						updateData.setFileSize(0);
						getLogger().debug("getUpdateInfoSync : return 0:[No Update]");
						nRetCode = 0;
					} else {
						updateData.setFileSize(jsonData.getInt("size"));
						if (updateData.getForceUpdate() == 0) {
							// 建议更新
							getLogger().debug("getUpdateInfoSync : return 2:[Not Force Update]");
							nRetCode = 2;
						} else { // 强制更新
							getLogger().debug("getUpdateInfoSync : return 1:[Force Update]");
							nRetCode = 1;
						}
					}
				} else { // retCode != 0
					nRetCode = 3;
					getLogger().error("getUpdateInfoSync : return 3:[Upgrade Interface return:" + updateData.getRetCode() + "]");
				}
			} else {
				// Non-200 statuses share code 3 with a non-zero rcode; only the log line tells
				// them apart.
				nRetCode = 3;
				getLogger().error("getUpdateInfoSync : return 3:[Http Status Code:" + myResponse.getStatusLine().getStatusCode() + "]");

			}
		} catch (IOException e) {
			// Covers connection and read timeouts as well as other network failures.
			getLogger().error("getUpdateInfoSync : return 4:[Error Msg:" + e.getMessage() + "]");
			nRetCode = 4;
		} catch (JSONException e) {
			getLogger().error("getUpdateInfoSync : return 5:[Error Msg:" + e.getMessage() + "]");
			nRetCode = 5;
		}
		// Reached after every caught failure as well as after success, so the client's connections
		// are always shut down before the code is returned.
		httpClient.getConnectionManager().shutdown();
		return nRetCode;
	}

	/**
	 * Rebuilds the same path as startUpdate, so appName and the last version must be unchanged
	 * since the download started.
	 */
	private void checkAndInstall(boolean bIgnoreMD5) {
		String strFilepath = CommonUtility.getStoreageDir();
        String strFileName = new File(appName + updateData.getLastVersion() + ".apk").getName();
        String apkFilePath = strFilepath + strFileName;
		if (bIgnoreMD5 == false) {
			try {
				myCallback.onMD5CheckStart();
				String strMD5 = CommonUtility.fileMD5(apkFilePath);
				// The comparison ignores case, so a hex digest in upper case from the server still
				// matches one in lower case from CommonUtility.fileMD5.
				if (strMD5.compareToIgnoreCase(updateData.getMd5String()) == 0) {
					myCallback.onMD5CheckFinish(true, "更新文件MD5验证成功");
					CommonUtility.install(appContext, apkFilePath);
				} else {
					myCallback.onMD5CheckFinish(false, "更新文件MD5验证出错");
					// Deleting a file that fails the check makes the next startUpdate download it
					// again instead of verifying the same bytes.
					File file = new File(apkFilePath);
					boolean bRet = file.delete();
					if (bRet == false) {
						myCallback.onError("更新文件MD5验证错误，删除错误文件时失败");
					}
				}
			} catch (IOException e) {
				// A read error during hashing is reported only through onError; onMD5CheckFinish
				// is not called.
				myCallback.onError("更新文件验证MD5时读文件出错");
			}
		} else {
			CommonUtility.install(appContext, apkFilePath);
		}
	}

	/**
	 * Created on first use, so any method can log even though the constructor leaves myLog null.
	 */
	public Logger getLogger() {
		if (myLog == null) {
			myLog = Logger.getLogger(UpgradeUtility.class);
		}
		return myLog;
	}

	public String getAppName() {
		return appName;
	}

	public String getVersionName() {
		return versionName;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public String getAppChannelID() {
		return appChannelID;
	}

	public Integer getAppID() {
		return appID;
	}

	/**
	 * Returns the live shared object, so the values it shows change with each query.
	 */
	public UpgradeData getUpdateRet() {
		return updateData;
	}

	/**
	 * With no network only the dialog is shown, and its retry button calls this method again;
	 * otherwise the automatic query and update begin.
	 */
	@SuppressLint("NewApi")
	public void startAutoUpdate(Context myContext) {
		appContext = myContext;
		myNetworkStates = CommonUtility.isNetworkAvailable(appContext);
		if (myNetworkStates == 0) {
			showNetworkDlg(appContext, myNetworkStates);
		} else {
			AutoUpdateOp(appContext, myNetworkStates);
		}
		return;
	}

	/**
	 * Does nothing unless the state is 0. The dialog cannot be cancelled, so the user must choose
	 * retry or settings.
	 */
	private void showNetworkDlg(final Context myContext, int nNetworkState) {
		if (nNetworkState == 0) {
			new AlertDialog.Builder(myContext).setTitle("网络提示信息").setMessage("网络不可用，如果继续，请先设置网络！")
					.setCancelable(false).setNegativeButton("重试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sets a field named mShowing, found by reflection on the dialog's
							// superclass, to true before retrying; any failure to reach the field
							// is printed and the retry still runs.
							try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Starts the whole flow again, which rechecks the network and may show
							// a new dialog.
							startAutoUpdate(myContext);
						}
					}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = null;
							// From Honeycomb on, the Wi-Fi settings action is used; older systems
							// open the settings app's WirelessSettings screen by explicit
							// component.
							if (CommonUtility.getAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) {
								/*
								 * 3.0以上直接打开wifi设置界面
								 */
								intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							} else {
								intent = new Intent();
								ComponentName comp = new ComponentName("com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(comp);
								intent.setAction(Intent.ACTION_VIEW);
							}
							myContext.startActivity(intent);
							// Here the same reflected flag is set to false, the opposite of the
							// retry button.
							try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).show();
		}
		return;
	}

	/**
	 * Both HttpUtils are made up front, so the query and any later download find a client ready.
	 */
	private void AutoUpdateOp(Context myContext, int nNetworkStates) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		if (httpUtilGetUpgradeInfo == null) {
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
		// The callback gets this instance and the network state, so it can act on the query result
		// through this object.
		AutoUpgradeCallback myAutoCallback = new AutoUpgradeCallback(myContext, this, nNetworkStates);

		UpgradeUtility.this.InitUpgradeAsync(myContext, myAutoCallback);
	}
}
