/*
 * Maps integer result codes of the push setup to Chinese descriptions: 0 means success, and -1 to
 * -6 cover invalid arguments, server address lookup, socket creation, handshake, user info setup
 * and MId retrieval.
 */
package com.belvatro.jf.sdk.push.util;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <p>Description: Map对应描述信息 </p>
 */
@SuppressLint("UseSparseArrays")
public class ResultMsgMap {

    /** Map对象数据 */
    public static final Map<Integer, String> RESULT_MAP = new HashMap<Integer, String>();
    
    static {
        RESULT_MAP.put(0, "成功");
        RESULT_MAP.put(-1, "传入参数不合法");
        RESULT_MAP.put(-2, "获取服务端地址失败");
        RESULT_MAP.put(-3, "建立socket失败");
        RESULT_MAP.put(-4, "握手失败");
        RESULT_MAP.put(-5, "设置用户信息失败");
        RESULT_MAP.put(-6, "获取MId失败");
    }
    
    /**
     * 根据结果编码，获得对应的描述信息
     *<p>Function: getMsg</p>
     * @param resultCode 结果编码
     * @return 描述信息，未知编码时为null
     */
    public static String getMsg(int resultCode) {
        
        // Any code outside 0 to -6 returns null. The map is public and mutable, so codes added
        // from elsewhere are returned too.
        return RESULT_MAP.get(resultCode);
    }
}
