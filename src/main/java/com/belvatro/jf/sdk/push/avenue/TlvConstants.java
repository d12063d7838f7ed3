/*
 * Holds the TLV field tables for each service, the service and message ids the client uses, and
 * its timing values in milliseconds. The frame predicates tell requests from responses by the
 * magic byte: 0xa1 marks a request and 0xa2 a response. They also check the frame's service and
 * message id against one known pair.
 */
package com.belvatro.jf.sdk.push.avenue;

public class TlvConstants {
    /**
     * Handshake service fields, in "code,name,type" form as parsed by TlvConfigs.
     */
    public static String[] ssTlvConfigs = {
        "1000,failReason,string",
        "1,clientKey,string",
        "2,version,string",
        "3,serverKey,bytes",
        "4,publicKey,string",
        "5,platform,int",
    };
    /**
     * Fields of pushed messages on GET_MSG_SERVICEID. Code 5 here means createTime, while in the
     * handshake table it means platform; the service-prefixed keys in TlvConfigs keep the two
     * apart.
     */
    public static String[] msgTlvConfigs={
            "15,messageId,string",
            "8,messageType,int",
            "16,generator,int",
            "17,content,string",
            "18,data,string",
            "19,title,string",
            "20,styleId,int",
            "21,receiverType,int",
            "22,userId,string",
            "23,areaId,int",
            "24,receiver,string",
            "5,createTime,string",
            "25,memo,string",
    };
    public static final int GET_MSG_SERVICEID = 3;
    public static final int GET_MSG_MSGID = 200;

    public static String[] pushTlvConfigs={
            "19,resultCode,int",
            "1,appId,int",
            "7,deviceId,string",
            "9,displayLog,string",
            "3,clickLog,string",
    };

    public static String[] rsTlvConfigs={
            "1000,failReason,string",
            "2,appId,int",
            "3,appKey,string",
            "34,areaId,int",
            "35,userId,string",
            "36,roleName,string",
            "37,extInfo,string",
            "38,platform,int",
            "46,deviceId,string",
            "47,deviceToken,string",
            "31,ticket,string",
            "50,mId,string",
    };
    public final static int PUSH_SERVICEID =55900;
    public final static int PUSH_MSGID_RECEIVE_MSGCLICKED =3;

    public final static int RS_SERVICEID =55605;
    public final static int RS_MSGID_RECEIVE_SETUSERINFO=200;
    public final static int RS_MSGID_RECEIVE_GETMID=202;

    public final static int SS_SERVICEID=1;
    public final static int SS_MSGID_SHAKEHAND=5;
    /**
     * Each row is {service id, field table}. TlvConfigs.init casts the first element to Integer
     * and the second to String[], so every row must keep that shape. A service with no row here
     * has no field codes, and all its fields encode as code 0.
     */
    public static final Object[][] serviceMaps = {
        { SS_SERVICEID, ssTlvConfigs },
        { GET_MSG_SERVICEID,msgTlvConfigs},
        { PUSH_SERVICEID,pushTlvConfigs},
        { RS_SERVICEID,rsTlvConfigs},
    };
    public static final int CHECKTIMEOUT_INTERVAL = 1000;
    public static final int PING_INTERVAL = 4 * 60 * 1000;                  //心跳时间间隔，这里是4分钟
    public static final int OTHERMESSAGE_TIMEOUT = 15 * 1000;               //发消息后，15秒时间内没收到回复，就是超时
    public static final int SHAKEHAND_TIMEOUT = 6 * 1000;                   //握手超时
    public static final int LOGIN_TIMEOUT = 6 * 1000;                       //登录超时

    public static final int CODE_RSA_ERROR = -10862401;
    public static final int LINGER_TIMEOUT = 5 * 1000;
    public static final int CONN_TIMEOUT = 5 * 1000;

    /**
     * A null frame gives false, as in isRequest.
     */
    public static boolean isResponse(TlvFrame frame, int serviceId, int msgId) {
        return frame != null && frame.serviceId == serviceId && frame.msgId == msgId && frame.magicByte == 0xa2;
    }

    public static boolean isRequest(TlvFrame frame, int serviceId, int msgId) {
        return frame != null && frame.serviceId == serviceId && frame.msgId == msgId && frame.magicByte == 0xa1;
    }

    /**
     * A push arrives as a request from the server, magic 0xa1, on service 3 with message id 200.
     * The other checks below expect responses.
     */
    public static boolean isPush(TlvFrame frame) {
        return isRequest(frame, GET_MSG_SERVICEID, GET_MSG_MSGID);
    }

    public static boolean isShakeHandsResponse(TlvFrame frame) {
        return isResponse(frame, SS_SERVICEID,SS_MSGID_SHAKEHAND);
    }

    public static boolean isSetUserInfoResponse(TlvFrame frame){
        return isResponse(frame, RS_SERVICEID,RS_MSGID_RECEIVE_SETUSERINFO);
    }

    public static boolean isMsgClickedResponse(TlvFrame frame){
        return isResponse(frame, PUSH_SERVICEID,PUSH_MSGID_RECEIVE_MSGCLICKED);
    }

    public static boolean isGetMidResponse(TlvFrame frame){
        return isResponse(frame, RS_SERVICEID,RS_MSGID_RECEIVE_GETMID);
    }
    /**
     * A ping reply is a response frame with service and message id both 0, answering the request
     * built by TlvFrameUtil.pingFrame.
     */
    public static boolean isPing(TlvFrame frame) {
        return isResponse(frame, 0, 0);
    }
}
