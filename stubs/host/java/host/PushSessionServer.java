package host;

import com.belvatro.jf.sdk.push.avenue.TlvConstants;
import com.belvatro.jf.sdk.push.avenue.TlvFrame;
import com.belvatro.jf.sdk.push.avenue.TlvFrameUtil;
import com.belvatro.jf.sdk.push.avenue.TlvMessage;
import com.belvatro.jf.sdk.push.util.SecurityHelper;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * Stands in for the push SDK's TCP session server (the address the dispatch answers), speaking the
 * frames of the client's TlvFrameUtil / TlvMessage, written from the client code:
 * - handshake 1/5: clientKey is the client's AES key, RSA-encrypted (Base64) with the server's public
 *   key of the named version. When it cannot read it (other key or version) it answers -10862401 with
 *   its own publicKey and version; else it makes a session key and answers 0 with serverKey = that key
 *   AES-encrypted with the client's key. Later bodies are AES/CBC with the session key's first 16 chars.
 * - 55605/202: answers the mId it computes from appId and ticket; 55605/200: accepts the user info when
 *   appKey is the key it is given for appId; 55900/3: accepts the click report of a known appId;
 *   0/0 ping: answers 0/0 (while answerPings). Everything received is kept in {@link #received}
 *   once answered.
 * - push(...) sends a 3/200 message to every client past its handshake; their 3/200 acks are kept too.
 *   pushSplit(...) sends two, cut inside the second's header as a stream may reach the client.
 * - midDelayMillis: how long the mid answer takes.
 * Start: new PushSessionServer(appKeys, "version").start() listens on a free loopback port (port());
 * give that to PushDispatchServer.register; stop() closes it.
 */
public class PushSessionServer {
    private static final byte[] IV = "0000000000000000".getBytes();

    private final Map<Integer, String> appKeys;
    private final String version;
    private final KeyPair rsa = SecurityHelper.generateKeyPair("RSA", 1024);
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;
    /** Every message the clients sent, decoded (requests and push acks). */
    public final List<TlvMessage> received = new CopyOnWriteArrayList<>();
    public volatile boolean answerPings = true;
    public volatile long midDelayMillis;

    /** appKeys: appId → appKey of the apps it serves; version: the version of its RSA key. */
    public PushSessionServer(Map<Integer, String> appKeys, String version) {
        this.appKeys = appKeys;
        this.version = version;
    }

    public PushSessionServer start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Session s = new Session(server.accept());
                    sessions.add(s);
                    Thread r = new Thread(s, "PushSessionServer-client");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "PushSessionServer");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public String publicKey() {
        return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
    }

    public String version() {
        return version;
    }

    /** Clients connected now. */
    public int connections() {
        return sessions.size();
    }

    /** Closes the clients' connections; the server keeps listening. */
    public void dropConnections() {
        for (Session s : sessions) {
            s.close();
        }
    }

    public void stop() throws IOException {
        server.close();
        dropConnections();
    }

    /** The received messages of one service/msg id. */
    public List<TlvMessage> received(int serviceId, int msgId) {
        List<TlvMessage> out = new ArrayList<>();
        for (TlvMessage m : received) {
            if (m.serviceId == serviceId && m.msgId == msgId) {
                out.add(m);
            }
        }
        return out;
    }

    /** Pushes a message (3/200) to every client past its handshake; answers how many got it. */
    public int push(String messageId, String title, String content, int styleId, String link,
            String packageName, String memo) throws Exception {
        JSONObject data = new JSONObject();
        data.put("link", link);
        data.put("packageName", packageName);
        int sent = 0;
        for (Session s : sessions) {
            if (s.key == null) {
                continue;
            }
            TlvMessage m = new TlvMessage(TlvConstants.GET_MSG_SERVICEID, TlvConstants.GET_MSG_MSGID);
            m.putString("messageId", messageId);
            m.putString("title", title);
            m.putString("content", content);
            m.putInt("styleId", styleId);
            m.putString("data", data.toString());
            m.putString("memo", memo);
            if (s.write(TlvFrameUtil.encodeRequest(m.encode(s.key)))) {
                sent++;
            }
        }
        return sent;
    }

    /**
     * Pushes two messages (3/200, styleId 1, id as title and content) to every client past its handshake:
     * the first frame and `head` bytes of the second in one write, the rest of the second a moment later.
     */
    public int pushSplit(String firstId, String secondId, int head) throws Exception {
        int sent = 0;
        for (Session s : sessions) {
            if (s.key == null) {
                continue;
            }
            byte[] first = frame(s.key, firstId);
            byte[] second = frame(s.key, secondId);
            byte[] start = Arrays.copyOf(first, first.length + head);
            System.arraycopy(second, 0, start, first.length, head);
            if (s.write(start)) {
                Thread.sleep(300);
                if (s.write(Arrays.copyOfRange(second, head, second.length))) {
                    sent++;
                }
            }
        }
        return sent;
    }

    private static byte[] frame(String key, String messageId) throws IOException {
        TlvMessage m = new TlvMessage(TlvConstants.GET_MSG_SERVICEID, TlvConstants.GET_MSG_MSGID);
        m.putString("messageId", messageId);
        m.putString("title", messageId);
        m.putString("content", messageId);
        m.putInt("styleId", 1);
        return TlvFrameUtil.encodeRequest(m.encode(key));
    }

    private class Session implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private volatile String key;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[8];
                    in.readFully(head);
                    int packLen = ByteBuffer.wrap(head).getInt(4);
                    byte[] frameBytes = new byte[packLen];
                    System.arraycopy(head, 0, frameBytes, 0, 8);
                    in.readFully(frameBytes, 8, packLen - 8);
                    TlvMessage req = new TlvMessage();
                    req.decode(readFrame(frameBytes));
                    if (req.firstByte == 0xa1) {
                        answer(req);
                    }
                    received.add(req); // after the answer is written
                }
            } catch (Exception e) {
                // connection closed
            } finally {
                close();
            }
        }

        private TlvFrame readFrame(byte[] bytes) {
            ByteBuffer bb = ByteBuffer.wrap(bytes);
            TlvFrame f = new TlvFrame();
            f.magicByte = bb.get() & 0xff;
            int headLen = bb.get() & 0xff;
            bb.getShort();
            int packLen = bb.getInt();
            f.serviceId = bb.getInt();
            f.msgId = bb.getInt();
            f.sequence = bb.getInt();
            bb.getInt();
            f.returnCode = bb.getInt();
            f.body = new byte[packLen - headLen];
            bb.position(headLen);
            bb.get(f.body);
            if (f.body.length > 0 && f.serviceId != TlvConstants.SS_SERVICEID) {
                f.body = SecurityHelper.decrypt("AES", "AES/CBC/PKCS5Padding", key.getBytes(), IV, f.body);
            }
            return f;
        }

        private void answer(TlvMessage req) throws Exception {
            TlvMessage resp = new TlvMessage();
            int code = 0;
            String appKey = appKeys.get(req.getInt("appId"));
            if (req.serviceId == TlvConstants.SS_SERVICEID && req.msgId == TlvConstants.SS_MSGID_SHAKEHAND) {
                String clientAes = version.equals(req.getString("version")) ? rsaDecrypt(req.getString("clientKey")) : null;
                if (clientAes == null || clientAes.length() != 16) {
                    code = TlvConstants.CODE_RSA_ERROR;
                    resp.putString("publicKey", publicKey());
                    resp.putString("version", version);
                } else {
                    String sessionKey = String.format("%032x", new BigInteger(1, randomBytes(16)));
                    resp.putBytes("serverKey", SecurityHelper.encrypt("AES", "AES/CBC/PKCS5Padding",
                            clientAes.getBytes("utf-8"), IV, sessionKey.getBytes("utf-8")));
                    send(req, code, resp);
                    key = sessionKey.substring(0, 16);
                    return;
                }
            } else if (key == null) {
                code = -1;
                resp.putString("failReason", "no handshake");
            } else if (req.serviceId == TlvConstants.RS_SERVICEID && req.msgId == TlvConstants.RS_MSGID_RECEIVE_GETMID) {
                String ticket = req.getString("ticket");
                if (appKey == null || ticket == null || ticket.isEmpty()) {
                    code = -1;
                    resp.putString("failReason", "unknown appId or no ticket");
                } else {
                    Thread.sleep(midDelayMillis);
                    byte[] md5 = MessageDigest.getInstance("MD5").digest((req.getInt("appId") + ":" + ticket).getBytes("utf-8"));
                    resp.putString("mId", String.format("%032x", new BigInteger(1, md5)).substring(0, 16));
                }
            } else if (req.serviceId == TlvConstants.RS_SERVICEID && req.msgId == TlvConstants.RS_MSGID_RECEIVE_SETUSERINFO) {
                if (appKey == null || !appKey.equals(req.getString("appKey"))) {
                    code = -1;
                    resp.putString("failReason", "appKey does not match appId");
                }
            } else if (req.serviceId == TlvConstants.PUSH_SERVICEID && req.msgId == TlvConstants.PUSH_MSGID_RECEIVE_MSGCLICKED) {
                if (appKey == null) {
                    code = -1;
                } else {
                    resp.putInt("resultCode", 0);
                }
            } else if (req.serviceId == 0 && req.msgId == 0) {
                if (!answerPings) {
                    return;
                }
            } else {
                code = -1;
                resp.putString("failReason", "unknown service " + req.serviceId + "/" + req.msgId);
            }
            send(req, code, resp);
        }

        private void send(TlvMessage req, int code, TlvMessage resp) throws IOException {
            resp.serviceId = req.serviceId;
            resp.msgId = req.msgId;
            resp.sequence = req.sequence;
            resp.returnCode = code;
            write(TlvFrameUtil.encodeResponse(resp.encode(req.serviceId == TlvConstants.SS_SERVICEID ? null : key)));
        }

        private String rsaDecrypt(String clientKey) {
            try {
                Cipher cipher = Cipher.getInstance(SecurityHelper.TRANSFORMATION__RSA_ECB_PKCS1Padding);
                cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                return new String(cipher.doFinal(Base64.getDecoder().decode(clientKey)), "utf-8");
            } catch (Exception e) {
                return null;
            }
        }

        synchronized boolean write(byte[] bytes) {
            try {
                out.write(bytes);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }
}
