package com.belvatro.jf.sdk.push.avenue;

import android.text.TextUtils;
import android.util.Log;

import com.belvatro.jf.sdk.push.network.SessionServerSecurityInfo;
import com.belvatro.jf.sdk.push.util.ByteHelper;
import com.belvatro.jf.sdk.push.util.SecurityHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class TlvFrameUtil {
    private static AtomicInteger seq = new AtomicInteger(0);
    private static String TAG = TlvFrameUtil.class.getSimpleName();

    public static int nextSeq() {
        return seq.incrementAndGet();
    }

    public static TlvFrame generatePushResponseFrame(int returnCode,int seq, int msgId){
        TlvMessage resp = new TlvMessage();
        resp.serviceId = 3;
        resp.msgId = msgId;
        resp.sequence = seq;
        resp.returnCode = returnCode;
        return encodeMessage(resp);
    }
    public static TlvFrame generateShakeHandFrame(String aesKey,String rsaKey, String rsaVer) {
        String aesKeyPack = "";
        if (!TextUtils.isEmpty(rsaKey) && !TextUtils.isEmpty(rsaVer)) {
            aesKeyPack = SecurityHelper.encryptRsaBase64(rsaKey, aesKey);
        }
        TlvMessage req = new TlvMessage(1, 5);
        req.putString("clientKey", aesKeyPack);
        req.putString("version", rsaVer);
        req.putInt("platform","1");
        return encodeMessage(req);
    }
    private static TlvFrame encodeMessage(TlvMessage msg){
        TlvFrame frame = null;
        try {
            frame = msg.encode();
        } catch (Exception e) {
            Log.e(TAG, "error", e);
        }
        return frame;
    }
    public static TlvFrame generateEncFrame(TlvMessage msg,String key) {
        TlvFrame frame = null;
        try {
            frame = msg.encode(key);
        } catch (Exception e) {
            Log.e(TAG, "error", e);
        }
        return frame;
    }

    public static TlvFrame pingFrame() {
        TlvFrame ping = new TlvFrame();
        ping.magicByte = 0xa1;
        ping.serviceId = 0;
        ping.msgId = 0;
        ping.sequence = nextSeq();
        ping.body = null;
        return ping;
    }

    public static byte[] encodeRequest(TlvFrame frame) {
        return encodeInternal(frame, 0xa1);
    }

    public static byte[] encodeResponse(TlvFrame frame) {
        return encodeInternal(frame, 0xa2);
    }

    private static byte[] encodeInternal(TlvFrame frame, int magic) {
        int headLen = 44;
        int packageLen = headLen + (frame.body != null ? frame.body.length : 0);
        byte[] bs = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(packageLen);
            out.write(magic);// magic
            out.write(headLen);// head len
            out.write(1);// version
            out.write(0xff);// extend bit
            out.write(ByteHelper.toBytes(packageLen)); // header+body length
            out.write(ByteHelper.toBytes(frame.serviceId));
            out.write(ByteHelper.toBytes(frame.msgId));
            out.write(ByteHelper.toBytes(frame.sequence));
            out.write(0);// session_type
            out.write(0);// comp_flag
            out.write(0);// ua_model
            out.write(1);// term_type
            out.write(ByteHelper.toBytes(frame.returnCode)); // 4 bytes
            byte[] b = new byte[16];
            out.write(b);// space bytes
            if (frame.body != null)
                out.write(frame.body);
            bs = out.toByteArray();
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "encode error", e);
        }

        return bs;
    }

    public static TlvFrame decode(byte[] bytes, int start, int end) {
        ByteBuffer bb = ByteBuffer.wrap(bytes, start, end);
        int firstByte = bb.get() & 0x0ff;
        int headLen = bb.get() & 0x0ff;
        int reserved1 = bb.get() & 0x0ff;
        int reserved2 = bb.get() & 0x0ff;
        int packLen = bb.getInt();
        int serviceId = bb.getInt();
        int msgId = bb.getInt();
        int sequence = bb.getInt();
        int reserved3 = bb.get() & 0x0ff;
        int reserved4 = bb.get() & 0x0ff;
        int reserved5 = bb.get() & 0x0ff;
        int reserved6 = bb.get() & 0x0ff;
        int returnCode = bb.getInt();
        TlvFrame message = new TlvFrame();
        message.magicByte = firstByte;
        message.serviceId = serviceId;
        message.msgId = msgId;
        message.sequence = sequence;
        message.returnCode = returnCode;

        ((Buffer) bb).position(headLen + start);
        byte[] body = new byte[packLen - headLen];
        bb.get(body);
        // bodies of the handshake service are not encrypted
        if(body!=null&&body.length!=0&&serviceId!=TlvConstants.SS_SERVICEID){
           body= SessionServerSecurityInfo.decode(body);
            if(body==null){
                Log.e(TAG, "Decode Encrypt body error " + message);
                return null;
            }
        }
        message.body = body;
        return message;
    }
}
