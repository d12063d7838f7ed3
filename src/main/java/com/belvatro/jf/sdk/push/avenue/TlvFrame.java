package com.belvatro.jf.sdk.push.avenue;

/**
 * One frame of the TLV protocol: the header fields and the (decrypted) body.
 */
public class TlvFrame {
    public int magicByte;
    public int serviceId;
    public int msgId;
    public int sequence;
    public int returnCode;
    public byte[] body;

    @Override
    public String toString() {
        return "magic=" + Integer.toHexString(magicByte) + "," + serviceId + "," + msgId + "," + sequence + ","
                + returnCode + ",body=" + (body == null ? 0 : body.length);
    }
}
