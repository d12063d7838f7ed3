package com.belvatro.jf.sdk.push.avenue;

import android.text.TextUtils;
import android.util.Log;

import com.belvatro.jf.sdk.push.util.ByteHelper;
import com.belvatro.jf.sdk.push.util.SecurityHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TlvMessage {
    private static String TAG = TlvMessage.class.getSimpleName();
    public int firstByte;
    public int serviceId;
    public int msgId;
    public int sequence;
    public int returnCode;
    private HashMap<String, Object> data = new HashMap<String, Object>();
    public static final String encoding = "utf-8";

    public TlvMessage() {

    }

    public TlvMessage(int serviceid, int msgId) {
        this.serviceId = serviceid;
        this.msgId = msgId;
        this.sequence = TlvFrameUtil.nextSeq();
    }

    public void putBytes(String key, byte[] bs) {
        data.put(key, bs);
    }

    public void putString(String key, String value) {
        data.put(key, value);
    }

    public void putString(String key, int value) {
        data.put(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        data.put(key, value);
    }

    public void putInt(String key, String value) {
        data.put(key, Integer.parseInt(value));
    }

    public String getString(String key) {
        return (String) data.get(key);
    }

    public byte[] getBytes(String key) {
        return (byte[]) data.get(key);
    }

    public int getInt(String key) {
        Integer i = (Integer) data.get(key);
        if (i == null)
            return 0;
        else
            return i;
    }

    public String getString(String key,  String defaultValue) {
        String v=(String) data.get(key);
        if(v!=null)
            return v;
        else
            return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Integer i = (Integer) data.get(key);
        if (i != null)
            return i;
        else
            return defaultValue;
    }

    public ArrayList getStringList(String key){
        return (ArrayList) data.get(key);
    }

    public String getFailReason() {
        return this.getString("failReason");
    }

    public TlvFrame encode()  throws IOException {
        return this.encode(null);
    }

    public void decode(TlvFrame frame) throws Exception {
        this.firstByte = frame.magicByte;
        this.serviceId = frame.serviceId;
        this.msgId = frame.msgId;
        this.sequence = frame.sequence;
        this.returnCode = frame.returnCode;

        byte[] body = frame.body;
        if (body != null && body.length > 0) {
            this.fromTlvMap(decodeMap(body));
        }
    }

    class TlvInfo{
        short code;
        byte[] values;
        TlvInfo(short code,byte[] values){
            this.code = code;
            this.values = values;
        }
    }
    public ArrayList<TlvInfo> decodeMap(byte[] bs) throws BufferUnderflowException {
        ArrayList<TlvInfo> rst = new ArrayList<TlvInfo>();
        if (bs != null && bs.length != 0) {
            ByteBuffer bb = ByteBuffer.wrap(bs);
            while (bb.hasRemaining() && bb.remaining() > 4) {
                short type = bb.getShort();
                short tlv_len = bb.getShort();
                int len = tlv_len < 0 ? (int) (tlv_len & 0xffff) : tlv_len;

                byte[] val = new byte[len - 4];
                bb.get(val);
                rst.add(new TlvInfo(type, val));

                consume00(bb, len);
            }
        }
        return rst;
    }

    private void fromTlvMap(ArrayList<TlvInfo> tlvmap) {
        for (TlvInfo entry : tlvmap) {
            short code = entry.code;
            byte[] buff = entry.values;
            int type = TlvConfigs.getType(this.serviceId, code);
            String key = TlvConfigs.getKey(this.serviceId, code);
            if(type==TlvConfigs.TYPE_STRING||type==TlvConfigs.TYPE_STRINGLIST){
                try {
                    String val=new String(buff, encoding);
                    if(type==TlvConfigs.TYPE_STRING){
                        data.put(key, val);
                    }else{
                        ArrayList l = (ArrayList)data.get(key);
                        if(l==null){
                            l =new ArrayList();
                        }
                        l.add(val);
                        data.put(key, l);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "tlv value is not a valid string");
                }
            }else if(type==TlvConfigs.TYPE_INT){
                int val= ByteHelper.toInt(buff);
                data.put(key, val);
            }else if(type==TlvConfigs.TYPE_BYTES){
                data.put(key, buff);
            }
        }
    }

    public TlvFrame encode(String key)  throws IOException {
        TlvFrame frame = new TlvFrame();
        frame.magicByte = this.firstByte;
        frame.serviceId = this.serviceId;
        frame.msgId = this.msgId;
        frame.sequence = this.sequence;
        frame.returnCode = this.returnCode;
        byte[] body = encodeMap(this.toTlvMap());
        if(!TextUtils.isEmpty(key)){
            body = SecurityHelper.encrypt("AES",
                    "AES/CBC/PKCS5Padding",
                    key.getBytes("utf-8"),
                    "0000000000000000".getBytes("utf-8"),
                    body);
        }
        frame.body = body;
        return frame;
    }

    private HashMap<Short, Object> toTlvMap() {
        HashMap<Short, Object> out = new HashMap<Short, Object>();
        for (Map.Entry<String, Object> entry : this.data.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            out.put(TlvConfigs.getCode(this.serviceId, key), obj);
        }
        return out;
    }

    public static byte[] encodeMap(HashMap<Short, Object> params) throws IOException {
        byte[] bs = null;
        if (params == null || params.size() == 0) {
            bs = new byte[0];
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                Object value;
                Short key;
                for (Map.Entry<Short, Object> entry : params.entrySet()) {
                    key = entry.getKey();
                    value = entry.getValue();
                    if (value == null || key == null) {
                        continue;
                    }
                    if (value instanceof Integer) {
                        writeInt(bos, key, (Integer) value);
                    } else if (value instanceof String) {
                        writeString(bos, key, (String) value);
                    }
                    else if(value instanceof ArrayList){
                        ArrayList<String> list = (ArrayList)value;
                        for(int i=0; i <list.size(); i++){
                            writeString(bos, key, list.get(i));
                        }
                    }
                    else if (value instanceof byte[]) {
                        writeBytes(bos, key, (byte[]) value);
                    }
                }

                bs = bos.toByteArray();
            }
            finally {
                bos.close();
            }
        }
        return bs;
    }

    private static void writeBytes(ByteArrayOutputStream bos, Short key, byte[] obj) throws IOException {
        bos.write(ByteHelper.toBytes(key));
        bos.write(ByteHelper.toBytes((short) (obj.length + 4))); // tlv length
        bos.write((byte[]) obj);
        append00(bos, ((byte[]) obj).length);
    }

    private static void writeString(ByteArrayOutputStream bos, Short key, String obj) throws IOException {
        bos.write(ByteHelper.toBytes(key));
        byte[] bs = ((String) obj).getBytes("utf-8");
        bos.write(ByteHelper.toBytes((short) (bs.length + 4))); // tlv length
        bos.write(bs);
        append00(bos, bs.length);
    }

    private static void writeInt(ByteArrayOutputStream bos, short key, Integer val) throws IOException {
        bos.write(ByteHelper.toBytes(key));
        bos.write(ByteHelper.toBytes((short) 8));
        bos.write(ByteHelper.toBytes((int) val));
    }

    private static void append00(ByteArrayOutputStream bos, int length) {
        int z = length % 4;
        if (z > 0) {
            z = 4 - z;
            for (int i = 0; i < z; i++) {
                bos.write(0x00);
            }
        }
    }

    private static void consume00(ByteBuffer bb, int paramLen) {
        int remain00 = 0;
        if (paramLen % 4 > 0) {
            remain00 = 4 - paramLen % 4;
        } else
            remain00 = 0;
        for (int i = 0; i < remain00; i++) {
            bb.get();
        }
    }

    @Override
    public String toString(){
        return this.serviceId+","+msgId+","+this.sequence+","+this.returnCode +","+data.toString();
    }
}
