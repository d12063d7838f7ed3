/*
 * Stores push configuration and per-message records in SharedPreferences. The push_sdk file holds
 * fixed keys for app id, app key, area, user, role, extra info and the server list, each read with
 * a default of 0 or an empty string. The message files, chosen by callers through the setting
 * argument, hold comma-joined values per key. Private helpers open the named file in mode 0 and
 * commit synchronously. Appending a message record also schedules the repeating click broadcast in
 * BroadcastUtil, and clearing a message file cancels that timer.
 */
package com.belvatro.jf.sdk.push.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.model.ClickMsgModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Title: PreferenceInfo
 * @Description: 本类用来记录推送Service的相关信息到SharedPreference模块中
 */
public class PreferenceInfo {
    /**
     * Key names inside push_sdk; renaming one leaves values saved under the old name unreachable.
     */
    private static String appId = "_appId_";
    private static String appKey = "_appKey_";
    private static String areaId = "_areaId_";
    private static String userId = "_userId_";
    private static String roleName = "_roleName_";
    private static String extInfo = "_extInfo_";
    private static String servers = "_servers_";

    /**
     * Names of the SharedPreferences files; they are public and non-final, so other code can read
     * them or reassign them.
     */
    public static String PUSH_SETTING = "push_sdk";
    public static String MSG_R_SETTING = "msg_r_sdk";
    public static String MSG_C_SETTING = "msg_c_sdk";
    /**
     * 设置参数
     *@Fields settings : 指定名称
     *@Fields preferencekey : 指定key值
     *@Fields value ： 指定value值
     */
    private static void setStringValue(String setting, String preferencekey, String value, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(setting, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(preferencekey, value);
        // commit blocks until the value is written, and its success flag is not checked.
        editor.commit();
    }

    /**
     * 获取参数
     *@Fields settings : 指定名称
     *@Fields preferencekey : 指定key值
     *@Fields defaultvalue : 默认值
     */
    private static String getStringValue(String setting, String preferencekey, String defaultvalue, Context ctx) {

        SharedPreferences settings = ctx.getSharedPreferences(setting, 0);
        // SharedPreferences.getString throws ClassCastException if the key already holds a
        // non-string value.
        return settings.getString(preferencekey, defaultvalue);
    }

    /**
     * 设置参数
     *@Fields settings : 指定名称
     *@Fields preferencekey : 指定key值
     *@Fields value : 指定value值
     */
    private static void setIntValue(String setting, String preferencekey, int value, Context ctx) {

        SharedPreferences settings = ctx.getSharedPreferences(setting, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(preferencekey, value);
        editor.commit();
    }

    /**
     * 获取参数
     *@Fields settings : 指定名称
     *@Fields preferencekey : 指定key值
     *@Fields defaultvalue : 默认值
     */
    private static int getIntValue(String setting, String preferencekey, int defaultvalue, Context ctx) {

        SharedPreferences settings = ctx.getSharedPreferences(setting, 0);
        // getInt likewise throws ClassCastException when the key holds a value of another type.
        return settings.getInt(preferencekey, defaultvalue);
    }

    /**
     * 获取参数
     */
    public static int getAppIdValue(Context ctx) {

        // An app id that was never set reads as 0, the same as a stored 0.
        return getIntValue(PUSH_SETTING, appId, 0, ctx);
    }

    /**
     * 设置参数
     *@Fields value : 指定值
     */
    public static void setAppIdValue(Context ctx, int value) {

        setIntValue(PUSH_SETTING, appId, value, ctx);
    }

    /**
     * 获取参数
     */
    public static String getAppKeyValue(Context ctx) {

        // A missing app key reads as an empty string.
        return getStringValue(PUSH_SETTING, appKey, "", ctx);

    }

    /**
     * 设置参数
     *@Fields value : 指定值
     */
    public static void setAppKeyValue(Context ctx, String value) {

        setStringValue(PUSH_SETTING, appKey, value, ctx);
    }

    /**
     * 获取参数
     */
    public static int getAreaIdValue(Context ctx) {

        return getIntValue(PUSH_SETTING, areaId, 0, ctx);
    }

    /**
     * 设置参数
     *@Fields value : 指定值
     */
    public static void setAreaIdValue(Context ctx, int value) {

        setIntValue(PUSH_SETTING, areaId, value, ctx);
    }

    /**
     * 获取参数
     */
    public static String getUserIdValue(Context ctx) {

        return getStringValue(PUSH_SETTING, userId, "", ctx);
    }

    /**
     * 设置参数
     *@Fields value : 指定值
     */
    public static void setUserIdValue(Context ctx, String value) {

        setStringValue(PUSH_SETTING, userId, value, ctx);
    }

    /**
     * 获取参数
     */
    public static String getRoleNameValue(Context ctx) {

        return getStringValue(PUSH_SETTING, roleName, "", ctx);
    }

    /**
     * 设置参数
     *@Fields value : 指定值
     */
    public static void setRoleNameValue(Context ctx, String value) {

        setStringValue(PUSH_SETTING, roleName, value, ctx);
    }

    /**
     * 获取参数
     */
    public static String getExtInfoValue(Context ctx) {

        return getStringValue(PUSH_SETTING, extInfo, "", ctx);
    }

    /**
     * 设置参数
     *@Fields value : 指定值
     */
    public static void setExtInfoValue(Context ctx, String value) {

        setStringValue(PUSH_SETTING, extInfo, value, ctx);
    }

    /**
     * 获取参数
     */
    public static String getServersValue(Context ctx) {

        return getStringValue(PUSH_SETTING, servers, "", ctx);
    }

    /**
     * 设置参数
     *@Fields value : 指定值
     */
    public static void setServersValue(Context ctx, String value) {

        setStringValue(PUSH_SETTING, servers, value, ctx);
    }
    /**
     * 获取所有数据
     */
    public static List<ClickMsgModel> getAllMsgs(String setting,Context ctx) {
        // Builds one ClickMsgModel per stored key from the value's string form. getAll gives no
        // defined order, so the list follows no particular order, and an empty file gives an empty
        // list.
        List<ClickMsgModel> list = new ArrayList<ClickMsgModel>();
        SharedPreferences settings = ctx.getSharedPreferences(setting, 0);
        Map<String, ?> allContent = settings.getAll();
        for (Map.Entry<String, ?> entry : allContent.entrySet()) {
            ClickMsgModel model = new ClickMsgModel(entry.getKey(),entry.getValue().toString());
            list.add(model);
        }
        return list;
    }
    /**
     * 获取参数
     */
    public static String getMsgsValue(String setting, String key,Context ctx) {
        return getStringValue(setting, key, "", ctx);
    }
    /**
     * 追加记录
     */
    public static void setMsgsValue(String setting, String key,Context ctx,String value) {
        // Appends rather than overwrites: with "a" stored and value "b" the key becomes "a,b", and
        // with nothing stored it becomes just "b", with no leading comma. Each append then
        // schedules another click-broadcast task through BroadcastUtil.sendMsgLog using
        // Config.intervalMillis.
        String stored = getMsgsValue(setting,key, ctx);
        if(!StringUtils.isEmpty(stored)){
            stored = stored+",";
        }
        setStringValue(setting, key, stored+value, ctx);
        //发送延时广播
        BroadcastUtil.sendMsgLog(ctx,Config.intervalMillis);
        
    }
    /**
     * 清除所有记录
     */
    public static void clearMsgs(String setting, Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(setting, 0);
        SharedPreferences.Editor editor = settings.edit();
        Map<String, ?> allContent = settings.getAll();
        // Keys come from a snapshot taken by getAll. Each key is removed and committed on its own,
        // so the file is written once per key.
        for (Map.Entry<String, ?> entry : allContent.entrySet()) {
            editor.remove(entry.getKey());
            editor.commit();
        }
        // The log timer is shared by all message files, so clearing any one file stops the pending
        // click broadcasts for all of them.
        BroadcastUtil.cancelLogTimer();
    }
}
