/*
 * Builds the frames the push connection sends, serializes them, and parses received bytes back
 * into frames. Each encoded frame is a 44-byte header followed by an optional body; the header
 * carries magic byte, header length, total length, service id, message id, sequence and return
 * code. Handshake bodies go out in plain form, while generateEncFrame encrypts others through
 * TlvMessage.encode. decode reverses this, decrypting every non-empty body except those of the
 * handshake service. One atomic counter supplies sequence numbers to pings and to new TlvMessage
 * objects.
 */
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

    /**
     * Thread-safe; the first value handed out is 1.
     */
    public static int nextSeq() {
        return seq.incrementAndGet();
    }

    /**
     * The frame keeps magicByte 0. The caller picks request or response form by passing the frame
     * to encodeRequest or encodeResponse.
     */
    public static TlvFrame generatePushResponseFrame(int returnCode,int sequence, int msgId){
        TlvMessage resp = new TlvMessage();
        resp.serviceId = TlvConstants.GET_MSG_SERVICEID;
        resp.msgId = msgId;
        resp.sequence = sequence;
        resp.returnCode = returnCode;
        return encodeMessage(resp);
    }
    public static TlvFrame generateShakeHandFrame(String aesKey,String rsaKey, String rsaVer) {
        String encryptedAesKey = "";
        // Unless both an RSA key and a version are given, clientKey is sent as an empty string
        // instead of the encrypted AES key.
        if (!TextUtils.isEmpty(rsaKey) && !TextUtils.isEmpty(rsaVer)) {
            encryptedAesKey = SecurityHelper.encryptRsaBase64(rsaKey, aesKey);
        }
        TlvMessage req = new TlvMessage(TlvConstants.SS_SERVICEID, TlvConstants.SS_MSGID_SHAKEHAND);
        req.putString("clientKey", encryptedAesKey);
        req.putString("version", rsaVer);
        req.putInt("platform","1");
        return encodeMessage(req);
    }
    /**
     * Returns null when encoding throws, so callers must check the result.
     */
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

    /**
     * Only the magic argument reaches the wire; frame.magicByte is ignored here. The header is 4
     * single bytes, four 4-byte ints, 4 single bytes, a 4-byte return code and 16 zero bytes, 44
     * in all, matching the order decode reads. For example, a 20-byte body gives a length field of
     * 64. On an IOException the error is logged and null is returned.
     */
    private static byte[] encodeInternal(TlvFrame frame, int magic) {
        int headLen = 44;
        int packageLen = headLen + (frame.body != null ? frame.body.length : 0);
        byte[] encoded = null;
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
            out.write(new byte[16]);// space bytes
            if (frame.body != null)
                out.write(frame.body);
            encoded = out.toByteArray();
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "encode error", e);
        }

        return encoded;
    }

    public static TlvFrame decode(byte[] bytes, int start, int length) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes, start, length);
        int magicByte = buffer.get() & 0x0ff;
        int headLen = buffer.get() & 0x0ff;
        int version = buffer.get() & 0x0ff;
        int extendBits = buffer.get() & 0x0ff;
        int packLen = buffer.getInt();
        int serviceId = buffer.getInt();
        int msgId = buffer.getInt();
        int sequence = buffer.getInt();
        int sessionType = buffer.get() & 0x0ff;
        int compFlag = buffer.get() & 0x0ff;
        int uaModel = buffer.get() & 0x0ff;
        int termType = buffer.get() & 0x0ff;
        int returnCode = buffer.getInt();
        TlvFrame frame = new TlvFrame();
        frame.magicByte = magicByte;
        frame.serviceId = serviceId;
        frame.msgId = msgId;
        frame.sequence = sequence;
        frame.returnCode = returnCode;

        ((Buffer) buffer).position(headLen + start);
        // Body size is total length minus header length, e.g. 60 − 44 = 16 bytes. A total below
        // the header length makes the size negative and throws.
        byte[] body = new byte[packLen - headLen];
        buffer.get(body);
        // bodies of the handshake service are not encrypted
        if(body!=null&&body.length!=0&&serviceId!=TlvConstants.SS_SERVICEID){
           body= SessionServerSecurityInfo.decode(body);
            // A body that fails to decrypt drops the whole frame, and null is returned.
            if(body==null){
                Log.e(TAG, "Decode Encrypt body error " + frame);
                return null;
            }
        }
        frame.body = body;
        return frame;
    }
}
