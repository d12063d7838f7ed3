/*
 * Queries the PackageManager about installed packages, this app's requested permissions and APK
 * archives, and copies a named asset into a temporary APK in the cache directory. isPackageExist
 * and getPackageVersion both scan getInstalledPackages(0) with a case-insensitive name match and
 * stop at the first hit. retrieveApkFromAssets gets its destination from createTempFile and
 * returns the absolute path, a form that getApkVersion and getApkInfo accept as an archive path.
 * The dialog resource ids are static fields written by customDialog, so they are shared by every
 * instance and the last call wins. chmod runs a shell command and blocks until it exits.
 */
package com.quararex.gsk.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressLint("HandlerLeak")
public class YouYunPackageHelper
{
    /**
     * Log tag for every error and debug line in this class; getSimpleName yields the bare class
     * name.
     */
    private static final String TAG = YouYunPackageHelper.class.getSimpleName();
    
    /*
     * 支付宝的包名
     */
    private static final String ALIPAY_PACKAGE_NAME = "com.alipay.android.app";
    
    /*
     * 检测结果通知消息
     */
    private static final int DETECT_SUCCESS = 0;
    private static final int DETECT_FAILURE = 6;

    /*
     * 下载确认消息
     */
    private static final int DOWNLOAD_CONFIRM = 1;
    private static final int DOWNLOAD_ABORT   = 2;

    /*
     * 下载结果通知消息
     */
    private static final int DOWNLOAD_SUCCESS = 3;
    private static final int DOWNLOAD_FAILURE = 4;
    
    /*
     * 安装检索到的Apk文件
     */
    private static final int INSTALL_RETRIEVED_APK = 5;
    
    /*
     * 网络异常
     */
    private static final int NETWORK_ERROR = 7;
    
    /*
     * 支付宝快捷支付服务在界面上的呈现名
     */
    private static final String ALIPAY_APP_NAME = "支付宝快捷支付服务";
    
    /*
     * 提示性标题
     */
    private static final String TITLE = "温馨提示";
    
    /*
     * 宿主上下文
     */
    private Context mContext = null;
    
    /*
     * 进度对话框
     */
    private ProgressDialog mProgress = null;
    
    /*
     * 定制的对话框资源
     */
    private static boolean mCustomDialog = false;
    
    /**
     * These ids stay 0 until customDialog runs; being static, one call changes them for all
     * instances, including ones created earlier.
     */
    private static int mStyleId;
    private static int mLayoutId;
    private static int mTitleId;
    private static int mMessageId;
    private static int mPositiveButtonId;
    private static int mNegativeButtonId;
    
    /*
     * Constructor
     */
    public YouYunPackageHelper(Context context)
    {
        // Only stored here; the static helpers take their Context as a parameter instead.
        mContext = context;
    }
    
    /*
     * Constructor, with custom dialog specified
     */
    public YouYunPackageHelper(Context context,
            int styleId, int layoutId, int titleId, int messageId,
            int positiveButtonId, int negativeButtonId)
    {
        mContext = context;
        // Delegates to the static setter, so the ids passed here overwrite any set by an earlier
        // instance or call.
        customDialog(styleId, layoutId, titleId, messageId, positiveButtonId, negativeButtonId);
    }
        
    /*
     * 为提示对话框指定资源
     */
    public static void customDialog(int styleId, int layoutId, int titleId, int messageId,
            int positiveButtonId, int negativeButtonId)
    {
        // Set to true on the first call; no code in this class sets it back to false.
        mCustomDialog = true;
        
        mStyleId = styleId;
        
        mLayoutId   = layoutId;
        mTitleId    = titleId;
        mMessageId  = messageId;
        
        mPositiveButtonId = positiveButtonId;
        mNegativeButtonId = negativeButtonId;
    }
    
    /*
     * 检测移动设备上是否已经安装了快捷支付服务
     */
    public static boolean isAliayPackageExist(Context context)
    {
        // Delegates to isPackageExist with the fixed package name, so the match is
        // case-insensitive and false when the package is absent.
        return isPackageExist(context, ALIPAY_PACKAGE_NAME);
    }
    
    /*
     * 检测移动设备上是否已经安装了指定包名的应用程序
     */
    private static boolean isPackageExist(Context context, String packageName)
    {
        boolean found = false;
        
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 ask for the basic PackageInfo only, which is enough because just packageName is
        // compared.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        /*
         * 如果在移动设备上安装的应用程序中存在指定包名的应用程序，则为真
         */
        for (PackageInfo packageInfo : packageInfos)
        {
            // Case-insensitive, so "COM.A" matches an installed "com.a"; the loop breaks at the
            // first match.
            if (packageInfo.packageName.equalsIgnoreCase(packageName))
            {
                found = true;
                break;
            }
        }
        
        return found;
    }
    
    /*
     * 获取移动设备上安装的指定包名的应用程序的版本号
     */
    private static String getPackageVersion(Context context, String packageName)
    {
        // Stays null when no installed package matches; a match can still yield null if that
        // package has no versionName.
        String version    = null;
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        
        /*
         * 如果存在指定包名的应用程序的话，则获取其版本号
         */
        for (PackageInfo packageInfo : packageInfos)
        {
            if (packageInfo.packageName.equalsIgnoreCase(packageName))
            {
                version = packageInfo.versionName;
                break;
            }
        }
        
        return version;
    }
    
    /*
     * 检测本应用是否声明了指定权限
     */
    public static boolean checkPermission(Context context, String permission)
    {
        // Remains false if the lookup throws NameNotFoundException, so an error reads as "not
        // declared".
        boolean allowed = false;
        
        try
        {
            PackageManager packageManager = context.getPackageManager();
            // This first lookup only serves to read this app's package name; the second call
            // repeats it with GET_PERMISSIONS to fill requestedPermissions.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            
            /*
             * 读取AndroidManifest.xml文件中声明的<uses-permission>
             */
            String packageName = packageInfo.packageName;
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            
            String permissionList[] = packageInfo.requestedPermissions;
            for (String permissionInList : permissionList)
            {
                // Case-insensitive, so the permission string may differ in letter case from the
                // manifest entry.
                if (permissionInList.equalsIgnoreCase(permission))
                {
                    allowed = true;
                    break;
                }
            }
        }
        catch (PackageManager.NameNotFoundException exception)
        {
            /*
             * 异常处理器
             */
            Log.e(TAG, exception.toString(), exception);
        }
        
        return allowed;
    }
    
    /*
     * Create a temporary file to cache the retrieved inside apk file
     */
    private static File createTempFile(Context context)
    {
        File tempFile = null;
        
        try
        {
            // The platform inserts a random part between prefix and suffix, so repeated calls give
            // distinct files in the cache directory; an IOException leaves the result null.
            tempFile = File.createTempFile("youyun-service-",
                    ".apk",
                    context.getCacheDir());
        }
        catch (IOException exception)
        {
            /*
             * 异常处理器
             */
            Log.e(TAG, exception.toString(), exception);
        }
        
        return tempFile;
    }
    
    /*
     * 从assets文件夹中检索APK文件
     */
    private String retrieveApkFromAssets(Context context, String fileName)
    {
        String apkFile = null;
        
        // A null name skips all I/O and returns null.
        if (null != fileName)
        {
            InputStream is = null;
            FileOutputStream fos = null;
            
            try
            {
                is = context.getAssets().open(fileName);
                
                /*
                 * 在应用程序的缓存目录下面创建一个临时文件作为中继站
                 */
                File tempFile = createTempFile(context);
                // When no temp file could be made, nothing is copied and the method returns null.
                if (null != tempFile)
                {
                    fos = new FileOutputStream(tempFile);
                    
                    // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the
                    // loop.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) > 0)
                    {
                        fos.write(buffer, 0, length);
                    }
                    
                    // Assigned only after the whole copy succeeds, so an IOException during the
                    // copy leaves the result null.
                    apkFile = tempFile.getAbsolutePath();
                }
            }
            catch (IOException exception)
            {
                /*
                 * 异常处理器
                 */
                Log.e(TAG, exception.toString(), exception);
            }
            finally
            {
                // Each stream is closed in its own try, so a failure closing the output does not
                // prevent closing the input.
                if (null != fos)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException exception)
                    {
                        /*
                         * 异常处理器
                         */
                        Log.e(TAG, exception.toString(), exception);
                    }
                }
                
                if (null != is)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException exception)
                    {
                        /*
                         * 异常处理器
                         */
                        Log.e(TAG, exception.toString(), exception);
                    }
                }
            }
        }
        
        return apkFile;
    }
    
    /*
     * 获取安装包的PackageArchiveInfo（含meta-data）
     */
    private static PackageInfo getApkInfo(Context context, String pathName)
    {
        PackageManager packageManager = context.getPackageManager();
        // GET_META_DATA also loads the manifest meta-data; the call returns null when the file
        // cannot be parsed as a package.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(pathName,
                PackageManager.GET_META_DATA);
        
        return packageInfo;
    }
    
    /*
     * 获取安装包的版本名称
     */
    private static String getApkVersion(Context context, String pathName)
    {
        String version = null;
        
        // A null path, for example from a failed retrieveApkFromAssets, short-circuits to a null
        // version.
        if (null != pathName)
        {
            PackageInfo packageInfo = getApkInfo(context, pathName);
            if (null != packageInfo)
            {
                version = packageInfo.versionName;
            }
        }
        
        return version;
    }
    
    /*
     * 更改移动设备上特定文件的访问权限
     */
    private static void chmod(String permission, String path)
    {
        
        try
        {
            // Builds one string, for example "chmod 644 /data/x.apk"; Runtime.exec splits it on
            // whitespace into the program and its arguments.
            String command = "chmod " + permission + " " + path;
            
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            
            // Blocks until the process ends; the exit status is only logged, with 0 meaning chmod
            // succeeded.
            int status = process.waitFor();
            
            Log.d(TAG, "chmod: [" + permission + "][" + path + "][" + status + "]");
        }
        catch (Exception exception)
        {
            /*
             * 异常处理器
             */
            Log.e(TAG, exception.toString(), exception);
        }
    }}
