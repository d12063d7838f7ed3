/*
 * Passes an upgrade library's callbacks on to native game code. Each event is logged and mapped to
 * one of the result codes below, which goes to AtlanStory.nativeRecvSndaUpdateResult. Download
 * progress goes to nativeRecvSndaUpdateProcess as a whole percentage. setNetWorkStatus must be
 * called before onUpgradeInfoResult, because result 1 is split by the stored status. Download
 * start and cancel reset nDownloadProgress to 0, and a successful finish sets it to 100.
 */
package com.lannonor.AtlanStoryCH.Snda;

import com.lannonor.AtlanStoryCH.AtlanStory;
import com.lannonor.AtlanStoryCH.LogUtil;
import com.nornetia.gameplus.upgrade.UpgradeCallback;

import org.apache.log4j.Logger;

public class SndaUpdateCallback implements UpgradeCallback {

    /**
     * Codes sent to native code: 0–6 for download and checksum steps, 7–11 for the upgrade-info
     * result.
     */
    private static final int SNDA_UPDATE_RESULT_DOWNLOAD_SUCCESS = 0;
    private static final int SNDA_UPDATE_RESULT_DOWNLOAD_FAIL = 1;
    private static final int SNDA_UPDATE_RESULT_DOWNLOAD_CANCEL = 2;
    private static final int SNDA_UPDATE_RESULT_MD5_CHECK_START = 3;
    private static final int SNDA_UPDATE_RESULT_MD5_CHECK_FAIL = 4;
    private static final int SNDA_UPDATE_RESULT_MD5_CHECK_SUCCESS = 5;
    private static final int SNDA_UPDATE_RESULT_ERR = 6;

    private static final int SNDA_UPDATE_RESULT_RESULT0 = 7;
    private static final int SNDA_UPDATE_RESULT_RESULT1_NETWORK1 = 8;
    private static final int SNDA_UPDATE_RESULT_RESULT1_NETWORK2 = 9;
    private static final int SNDA_UPDATE_RESULT_RESULT2 = 10;
    private static final int SNDA_UPDATE_RESULT_RESULT_UNKNOWN = 11;

    public static final String TAG = "MYCALLBACK";
    /**
     * Set by setNetWorkStatus; onUpgradeInfoResult acts only on the values 1 and 2.
     */
    private int nNetworkStatus = 0;
    /**
     * The last percentage reported, which keeps reports from going backward.
     */
    private int nDownloadProgress = 0;
    private Logger logger = null;


    public void setNetWorkStatus(int networkStatus){
        nNetworkStatus = networkStatus;
    }

    public Logger getLogger(){
        // The logger is created on first use.
        if(logger == null){
            logger = Logger.getLogger(SndaUpdateCallback.class);
        }
        return logger;
    }

    @Override
    public void onDownloadCancel() {
        getLogger().error("onDownloadCancel");
        LogUtil.LOG("onDownloadCancel");

        nDownloadProgress = 0;
        AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_DOWNLOAD_CANCEL);
    }

    @Override
    public void onDownloadChange(int progress, int total) {
        getLogger().debug("onDownloadChange，progress[" + progress + "]"
                + ",total[" + total + "]");
        LogUtil.LOG("onDownloadChange");

        // Example: progress 512 of total 2048 gives 25.0, reported as 25 if that is at least the
        // last value. With total 0 the float quotient is Infinity, which the int cast turns into
        // Integer.MAX_VALUE, or NaN for 0/0, which it turns into 0.
        float fProgress = progress;
        fProgress = (fProgress / total) * 100;
        // An equal value passes too, so the same percentage can be sent more than once.
        if((int)fProgress >= nDownloadProgress){
            nDownloadProgress = (int)fProgress;
            AtlanStory.nativeRecvSndaUpdateProcess(nDownloadProgress);
        }
    }

    @Override
    public void onDownloadFinish(boolean success, String message) {
        getLogger().error("onDownloadChange，success[" + success + "]"
                + ",message[" + message + "]");

        // A failure leaves the progress as it was. A success sets it to 100, so later change calls
        // below 100 are not reported.
        if(!success){
            LogUtil.LOG("onDownloadFinish fail");
            AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_DOWNLOAD_FAIL);
        }else{
            LogUtil.LOG("onDownloadFinish success");

            nDownloadProgress = 100;
            AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_DOWNLOAD_SUCCESS);
        }
    }

    @Override
    public void onDownloadStart() {
        getLogger().debug("onDownloadStart");

        LogUtil.LOG("onDownloadStart");

        nDownloadProgress = 0;
    }

    @Override
    public void onError(String message) {
        getLogger().error("onError，message[" + message + "]");

        LogUtil.LOG("onError : " + message);
        AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_ERR);
    }

    @Override
    public void onMD5CheckFinish(boolean success, String message) {
        getLogger().error("onMD5CheckFinish，success[" + success + "]"
                + ",message[" + message + "]");

        LogUtil.LOG("onMD5CheckFinish : " + message);

        if(!success){
            LogUtil.LOG("onMD5CheckFinish fail");
            AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_MD5_CHECK_FAIL);
        }else{
            LogUtil.LOG("onMD5CheckFinish success");

            AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_MD5_CHECK_SUCCESS);
        }

    }

    @Override
    public void onMD5CheckStart() {
        getLogger().debug("onMD5CheckStart");
        LogUtil.LOG("onMD5CheckStart");

        AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_MD5_CHECK_START);
    }

    @Override
    public void onUpgradeInfoResult(int result, String message) {
        getLogger().error("onUpgradeInfoResult:result[" + result + "]"
                + ",message[" + message + "]");

        if(result == 0){
            LogUtil.LOG("onUpgradeInfoResult result : 0");
            AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_RESULT0);

        }else if(result == 1){
            LogUtil.LOG("onUpgradeInfoResult result : 1");
            // Result 1 with any status other than 1 or 2 sends nothing to native code.
            if(nNetworkStatus == 1){
                LogUtil.LOG("onUpgradeInfoResult network status : 1");
                AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_RESULT1_NETWORK1);

            }
            if(nNetworkStatus == 2){
                LogUtil.LOG("onUpgradeInfoResult network status : 2");
                AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_RESULT1_NETWORK2);
            }
        }else if(result == 2){
            LogUtil.LOG("onUpgradeInfoResult result : 2");
            AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_RESULT2);
        }else{
            LogUtil.LOG("onUpgradeInfoResult result : unknown");
            AtlanStory.nativeRecvSndaUpdateResult(SNDA_UPDATE_RESULT_RESULT_UNKNOWN);
        }
    }
}
