/*
 * Holds one protocol message as named values plus header fields, and converts it to and from a
 * TlvFrame. Encoding maps each name to its numeric code through TlvConfigs, scoped by serviceId.
 * Every value is written as a TLV entry: a 2-byte code, a 2-byte length that counts the 4-byte
 * entry header, the value, then zero padding to a 4-byte boundary. Given a key, the body is then
 * AES-encrypted. Decoding copies the frame header first, so the frame's own service id picks the
 * code table. It then splits the body into entries and converts each by its configured type.
 */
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
    /**
     * Values are Integer, String, byte[] or an ArrayList of String. The getters cast to the
     * expected type, so reading a key stored as another type throws ClassCastException.
     */
    private HashMap<String, Object> data = new HashMap<String, Object>();
    public static final String encoding = "utf-8";

    public TlvMessage() {

    }

    /**
     * Takes a fresh sequence number from the shared counter in TlvFrameUtil; the no-argument
     * constructor leaves it 0.
     */
    public TlvMessage(int serviceId, int msgId) {
        this.serviceId = serviceId;
        this.msgId = msgId;
        this.sequence = TlvFrameUtil.nextSeq();
    }

    public void putBytes(String key, byte[] bytes) {
        data.put(key, bytes);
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

    /**
     * Throws NumberFormatException if the text is not a decimal integer.
     */
    public void putInt(String key, String value) {
        data.put(key, Integer.parseInt(value));
    }

    public String getString(String key) {
        return (String) data.get(key);
    }

    public byte[] getBytes(String key) {
        return (byte[]) data.get(key);
    }

    /**
     * Returns 0 both for a missing key and for a stored 0.
     */
    public int getInt(String key) {
        Integer value = (Integer) data.get(key);
        if (value == null)
            return 0;
        else
            return value;
    }

    public String getString(String key,  String defaultValue) {
        String value=(String) data.get(key);
        if(value!=null)
            return value;
        else
            return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Integer value = (Integer) data.get(key);
        if (value != null)
            return value;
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

    /**
     * A null or empty body leaves the data map untouched, so values put earlier stay.
     */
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
    /**
     * Stops once 4 or fewer bytes remain, so fewer than 4 trailing bytes are ignored. The length
     * field is read as unsigned 16-bit and includes the 4 header bytes: a stored 7 yields a 3-byte
     * value followed by 1 padding byte. A length below 4 throws, and so does an entry running past
     * the body's end.
     */
    public ArrayList<TlvInfo> decodeMap(byte[] bytes) throws BufferUnderflowException {
        ArrayList<TlvInfo> tlvs = new ArrayList<TlvInfo>();
        if (bytes != null && bytes.length != 0) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            while (buffer.hasRemaining() && buffer.remaining() > 4) {
                short code = buffer.getShort();
                short tlvLength = buffer.getShort();
                int length = tlvLength < 0 ? (tlvLength & 0xffff) : tlvLength;

                byte[] value = new byte[length - 4];
                buffer.get(value);
                tlvs.add(new TlvInfo(code, value));

                skipPadding(buffer, length);
            }
        }
        return tlvs;
    }

    private void fromTlvMap(ArrayList<TlvInfo> tlvs) {
        for (TlvInfo entry : tlvs) {
            short code = entry.code;
            byte[] value = entry.values;
            // A code not configured for this service has type 0 and falls through every branch, so
            // it is dropped.
            int type = TlvConfigs.getType(this.serviceId, code);
            String key = TlvConfigs.getKey(this.serviceId, code);
            if(type==TlvConfigs.TYPE_STRING||type==TlvConfigs.TYPE_STRINGLIST){
                try {
                    String text=new String(value, encoding);
                    if(type==TlvConfigs.TYPE_STRING){
                        data.put(key, text);
                    }else{
                        // Repeated entries with the same stringlist code are gathered into one
                        // list in arrival order.
                        ArrayList list = (ArrayList)data.get(key);
                        if(list==null){
                            list =new ArrayList();
                        }
                        list.add(text);
                        data.put(key, list);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "tlv value is not a valid string");
                }
            }else if(type==TlvConfigs.TYPE_INT){
                int number= ByteHelper.toInt(value);
                data.put(key, number);
            }else if(type==TlvConfigs.TYPE_BYTES){
                data.put(key, value);
            }
        }
    }

    /**
     * A null or empty key leaves the body in plain form. Otherwise the body is encrypted with
     * AES/CBC/PKCS5Padding, using the key's UTF-8 bytes and a fixed IV. The magic byte copied
     * below does not reach the wire, since TlvFrameUtil writes the magic chosen by encodeRequest
     * or encodeResponse.
     */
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

    /**
     * Names missing from the service's table all map to code 0, so they share one entry and only
     * one of their values survives.
     */
    private HashMap<Short, Object> toTlvMap() {
        HashMap<Short, Object> out = new HashMap<Short, Object>();
        for (Map.Entry<String, Object> entry : this.data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            out.put(TlvConfigs.getCode(this.serviceId, key), value);
        }
        return out;
    }

    /**
     * Entry order follows HashMap iteration and is not fixed. Null keys or values are skipped, and
     * values of any other type are left out. A null or empty map yields an empty body.
     */
    public static byte[] encodeMap(HashMap<Short, Object> params) throws IOException {
        byte[] encoded = null;
        if (params == null || params.size() == 0) {
            encoded = new byte[0];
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

                encoded = bos.toByteArray();
            }
            finally {
                bos.close();
            }
        }
        return encoded;
    }

    private static void writeBytes(ByteArrayOutputStream bos, Short key, byte[] value) throws IOException {
        bos.write(ByteHelper.toBytes(key));
        bos.write(ByteHelper.toBytes((short) (value.length + 4))); // tlv length
        bos.write(value);
        appendPadding(bos, value.length);
    }

    /**
     * The length counts UTF-8 bytes, not characters. For example, "é" is 2 bytes, giving length 6
     * plus 2 padding bytes.
     */
    private static void writeString(ByteArrayOutputStream bos, Short key, String value) throws IOException {
        bos.write(ByteHelper.toBytes(key));
        byte[] bytes = value.getBytes("utf-8");
        bos.write(ByteHelper.toBytes((short) (bytes.length + 4))); // tlv length
        bos.write(bytes);
        appendPadding(bos, bytes.length);
    }

    /**
     * An int entry is 8 bytes, 4 of header and 4 of value, so it needs no padding.
     */
    private static void writeInt(ByteArrayOutputStream bos, short key, Integer val) throws IOException {
        bos.write(ByteHelper.toBytes(key));
        bos.write(ByteHelper.toBytes((short) 8));
        bos.write(ByteHelper.toBytes((int) val));
    }

    /**
     * Pads the value to a multiple of 4; for example, 5 bytes get 3 zeros.
     */
    private static void appendPadding(ByteArrayOutputStream bos, int length) {
        int padding = length % 4;
        if (padding > 0) {
            padding = 4 - padding;
            for (int i = 0; i < padding; i++) {
                bos.write(0x00);
            }
        }
    }

    /**
     * Works from the whole entry length, which includes the 4 header bytes. Since 4 is a multiple
     * of 4, this skips the same padding that appendPadding wrote for the value alone.
     */
    private static void skipPadding(ByteBuffer buffer, int length) {
        int padding = 0;
        if (length % 4 > 0) {
            padding = 4 - length % 4;
        } else
            padding = 0;
        for (int i = 0; i < padding; i++) {
            buffer.get();
        }
    }

    @Override
    public String toString(){
        return this.serviceId+","+msgId+","+this.sequence+","+this.returnCode +","+data.toString();
    }
}
