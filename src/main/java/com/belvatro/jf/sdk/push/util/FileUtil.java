/*
 * Reads and writes whole text files and formats byte counts with a unit. writerFile creates
 * missing parent directories before writing. readFile buffers the entire file and decodes it as
 * UTF-8, returning an empty string when the file is absent or reading fails. The methods share no
 * state, so they can be called in any order.
 */
package com.belvatro.jf.sdk.push.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.util.EncodingUtils;

/**
 * @Title: FileUtil.java
 */
public class FileUtil {
    /**
     * @Fields TAG : 标签
     */
    private final static String TAG = FileUtil.class.getName();

    /**
     * 功能：写文件
     * @param path 文件全路径名
     * @param str 字符串内容
     * @return 写入或关闭文件失败时返回false，否则返回true
     */
    public static boolean writerFile(String path, String str) {

        // Stays true when str is null, in which case nothing is written. A failed write or close
        // gives false.
        boolean ret = true;

        if (str != null) {
            FileWriter fw = null;
            try {
                File file = new File(path);
                // mkdirs creates every missing parent directory and its result is ignored; a
                // directory that still can't be used surfaces as an IOException from the
                // FileWriter.
                file.getParentFile().mkdirs();
                // FileWriter replaces any existing contents rather than appending.
                fw = new FileWriter(file);
                fw.write(str);
            } catch (IOException e) {
                e.printStackTrace();
                ret = false;
            } finally {
                // Closing flushes the buffered text, so a failure here also counts as a failed
                // write and turns ret false.
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (Exception ioe) {
                        PushLog.error(TAG, "put " + ioe.toString());
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 功能：读文件
     * @param path 文件全路径名
     * @return 文件中的字符串内容，出错时返回空字符串
     */
    public static String readFile(String path) {

        File file = new File(path);

        // A missing file gives the same empty result as an empty file or a read error, so callers
        // can't tell these cases apart.
        if (!file.exists()) {
            return "";
        }

        FileInputStream inStream = null;
        String content = "";

        try {
            inStream = new FileInputStream(file);

            int length = -1;
            // The file is read in 1024-byte chunks into an in-memory buffer, so the whole file is
            // held in memory before decoding.
            byte[] buf = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((length = inStream.read(buf)) != -1) {
                bytes.write(buf, 0, length);
            }
            // Decoded as a whole, so a character split between two reads stays whole.
            content = EncodingUtils.getString(bytes.toByteArray(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        } finally {

            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    PushLog.error(TAG, "get " + e.toString());
                }
            }
        }
        return content;
    }

    /**
     * 文件大小转换
     * <p>Function: FormetFileSize</p>
     * @param fileSize 文件字节数
     * @return 带单位的大小
     */
    public static String FormetFileSize(long fileSize) {// 转换文件大小

        // The pattern #.00 always shows two decimals and drops a leading zero: 1536 bytes gives
        // 1.50K, 512 gives 512.00B and 0 gives .00B.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";

        // Thresholds are powers of 1024: below 1024 is bytes, below 1024² kilobytes, below 1024³
        // megabytes, and anything larger is gigabytes.
        if (fileSize < 1024L) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576L) {
            fileSizeString = df.format((double) fileSize / 1024) + "K";
        } else if (fileSize < 1073741824L) {
            fileSizeString = df.format((double) fileSize / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "G";
        }

        return fileSizeString;
    }

}
