/*
 * Keeps one TCP connection to a push session server and a background thread that reads
 * length-prefixed frames from it. createSocket tries each "host:port" address in turn until one
 * connects, then starts the receive thread. That thread decodes each complete frame, acknowledges
 * push frames, and passes every frame to the callback. The socket, streams and thread reference
 * are fields shared by the caller's thread and the receive thread. The push methods write only
 * while isAlive() holds, so createSocket must succeed first; closeSocket and the end of the
 * receive thread both tear the connection down.
 */
package com.belvatro.jf.sdk.push.network;

import com.belvatro.jf.sdk.push.avenue.TlvConstants;
import com.belvatro.jf.sdk.push.avenue.TlvFrame;
import com.belvatro.jf.sdk.push.avenue.TlvFrameUtil;
import com.belvatro.jf.sdk.push.callback.MessageReceiveCallback;
import com.belvatro.jf.sdk.push.util.ByteHelper;
import com.belvatro.jf.sdk.push.util.PushLog;
import com.belvatro.jf.sdk.push.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SessionServerConnector {
	private static final String TAG = SessionServerConnector.class.getSimpleName();

	private Socket mSocket;
	private Thread mMessageReceiveThread;

	private OutputStream out;
	private InputStream in;
	/**
	 * Scratch buffer for each read; only the receive thread uses it, and it caps how many bytes
	 * one inner read loop can gather.
	 */
	private byte[] readBuff = new byte[10000];

	private MessageReceiveCallback mMessageReceiveCallback;

	public SessionServerConnector(MessageReceiveCallback messageReceiveCallback) {
		this.mMessageReceiveCallback = messageReceiveCallback;
	}

	/**
	 * Returns true at the first address that connects and skips the rest; returns false for a null
	 * or empty array or when every address fails. Example: with ["a:1", "b:2"], if "a:1" throws on
	 * connect, "b:2" is tried next.
	 */
	public boolean createSocket(String[] serverAddresses) {
		boolean isOk = false;
		if (serverAddresses == null || serverAddresses.length == 0) {
			return isOk;
		}
		for (int i = 0; i < serverAddresses.length; i++) {
			// try create socket
			isOk = createSocket(serverAddresses, i);
			if (isOk) {
				break;
			}
		}
		return isOk;
	}

	/**
	 * Each entry must split into host and port on ":". If a live socket already exists, this
	 * returns true without connecting, so the caller's loop stops at the first index. On
	 * IOException the half-made socket is closed and cleared, and false is returned.
	 */
	private boolean createSocket(String[] serverAddresses, int index) {
		boolean isOk = true;
		String[] hostAndPort = StringUtils.splitString(serverAddresses[index], ":");
		PushLog.info(TAG, "creating socket " + serverAddresses[index] + " ...");
		try {
			if (isAlive()) {
				PushLog.info(TAG, "socket is already started");
			} else {
				mSocket = new Socket();
				mSocket.setTcpNoDelay(true);
				// With linger on, close() blocks for up to LINGER_TIMEOUT seconds while unsent
				// data is flushed.
				mSocket.setSoLinger(true, TlvConstants.LINGER_TIMEOUT);
				mSocket.connect(new InetSocketAddress(hostAndPort[0], Integer.parseInt(hostAndPort[1])), TlvConstants.CONN_TIMEOUT);
				// bind stream
				out = mSocket.getOutputStream();
				in = mSocket.getInputStream();
				// start receive thread
				if (mMessageReceiveThread != null && mMessageReceiveThread.isAlive()) {
					PushLog.warn(TAG, "receive thread is still alive in createSocket");
				}
				// The streams must be assigned before start(), because run() copies mSocket and in
				// once when it begins. An older live thread is not stopped here; the field is
				// simply replaced.
				mMessageReceiveThread = new Thread(receiverRunnable);
				mMessageReceiveThread.start();
				PushLog.info(TAG, "create socket ok");
			}
		} catch (IOException e) {
			PushLog.exception("@createSocket exception", e);
			if (mSocket != null) {
				// close socket
				try {
					mSocket.close();
				} catch (IOException ignored) {

				}
			}
			mSocket = null;
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Shuts down output, then input, then closes, logging or ignoring each failure so the later
	 * steps still run. Closing the socket is what ends the receive thread's blocking read. The
	 * interrupt alone does not unblock socket I/O. The join waits at most 5000 ms, and the method
	 * returns true in every case, including when nothing was open.
	 */
	public boolean closeSocket() {
		PushLog.info(TAG, "Closing socket ...");
		if (mSocket != null) {
			try {
				mSocket.shutdownOutput();
			} catch (Exception e) {
				PushLog.exception(TAG, e);
			}
			try {
				mSocket.shutdownInput();
			} catch (Exception e) {
				PushLog.exception(TAG, e);
			}
			try {
				mSocket.close();
			} catch (Exception e) {

			}
		}
		if (mMessageReceiveThread != null) {
			PushLog.info(TAG, "waiting for receive thread to stop ...");
			mMessageReceiveThread.interrupt();
			try {
				mMessageReceiveThread.join(5000);
			} catch (Exception e) {

			}
			PushLog.info(TAG, "waiting finished");
		}
		mSocket = null;
		in = null;
		out = null;
		mMessageReceiveThread = null;
		PushLog.info(TAG, "Close socket ok");
		return true;
	}

	/**
	 * Checks only local socket state, so a peer that dropped silently still counts as alive until
	 * a read or write fails.
	 */
	public boolean isAlive() {
		if (mSocket == null || mSocket.isClosed() || !mSocket.isConnected() || mSocket.isInputShutdown() || mSocket.isOutputShutdown()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Each frame carries a 4-byte length at offset 4, and that length covers the whole frame,
	 * because the cursor advances by it. Bytes build up in the stream until a full frame is
	 * present; then every complete frame is decoded and any tail is kept. Example: 30 buffered
	 * bytes and a first length of 20 decode bytes 0–19. The next length is read at 24–27. If it is
	 * 16, only 10 bytes remain, so the loop breaks and frameLen stays 16 for the next round.
	 */
	private Runnable receiverRunnable = new Runnable() {

		@Override
		public void run() {
			PushLog.info(TAG, "receive thread started, thread id=" + Thread.currentThread().getId());
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Socket and stream are captured once, so a later createSocket does not redirect this
			// thread.
			Socket socket = mSocket;
			try {
				int frameLen = -1;
				InputStream is = in;
				while (true) {
					int offset = 0;
					int receiveLen = 0;
					// read until at least a full frame header (8 bytes) is buffered
					while (true) {
						// A blocking read returns at least one byte or -1 at end of stream. The
						// inner loop stops once buffered plus new bytes reach 8, which is enough
						// to hold the length field.
						int read = is.read(readBuff, offset, readBuff.length - offset);
						if (read == -1) {
							throw new Exception("Read EOF");
						}
						receiveLen += read;
						offset += read;
						if (stream.size() + receiveLen >= 8) {
							break;
						}
					}
					stream.write(readBuff, 0, receiveLen);
					PushLog.debug(TAG, "Receive Buffer:" + receiveLen);
					if (frameLen < 0) {
						frameLen = readFrameLen(stream.toByteArray(), 4);
						if (frameLen < 0) {
							continue;
						}
					}
					receiveLen = stream.size();
					// The frame is incomplete, so its bytes stay in the stream and the outer loop
					// reads more.
					if (frameLen > receiveLen) {
						// read not enough
						PushLog.debug(TAG, "Read not enough");
						continue;
					}

					byte[] streambyte = stream.toByteArray();
					int streamOff = 0;
					while (streamOff < receiveLen) {
						if (frameLen < 0) {
							frameLen = readFrameLen(streambyte, streamOff + 4);
							if (frameLen < 0) {
								break;
							}
						}
						if (receiveLen - streamOff < frameLen) {
							// read not enough
							break;
						}

						TlvFrame frame = TlvFrameUtil.decode(streambyte, streamOff, frameLen);
						if (frame == null) {
							// The thrown exception ends the loop and leads to the teardown below.
							throw new Exception("Decode message error, message is null");
						}
						// push messages (service id 3) are acknowledged to the server
						if (frame.serviceId == TlvConstants.GET_MSG_SERVICEID) {
							// The acknowledgement sends result 0 and echoes the frame's sequence
							// and msgId. It is written from this thread through the shared output
							// stream.
							TlvFrame responseFrame = TlvFrameUtil.generatePushResponseFrame(0, frame.sequence, frame.msgId);
							pushResponseMessage(responseFrame);
						}
						PushLog.info(TAG, "ReceiveMessage: " + frame.toString());

						// The callback runs on the receive thread, so slow work here delays
						// reading of the following frames.
						mMessageReceiveCallback.onReceive(frame);

						streamOff += frameLen;
						// Reset so the next frame's length is read from its own header.
						frameLen = -1;
					}
					// Only the unconsumed tail is kept, so the next round starts at a frame
					// boundary.
					stream.reset();
					if (streamOff < receiveLen) {
						PushLog.info(TAG, "ReStore some bytes : " + (receiveLen - streamOff));
						stream.write(streambyte, streamOff, (receiveLen - streamOff));
					}
				}
			} catch (Exception e) {
				// Any failure, including end of stream, ends reading and falls through to closing
				// this thread's own socket.
				PushLog.exception(TAG, e);
			}
			// close socket
			if (socket != null) {
				try {
					socket.shutdownOutput();
				} catch (Exception e) {
					PushLog.exception(TAG, e);
				}
				try {
					socket.shutdownInput();
				} catch (Exception e) {
					PushLog.exception(TAG, e);
				}
				try {
					socket.close();
				} catch (IOException e) {

				}
			}
			// a reconnect may have made a new socket meanwhile
			if (mSocket == socket) {
				mSocket = null;
				in = null;
				out = null;
			}
			PushLog.info(TAG, "receiver thread stopped, thread id = " + Thread.currentThread().getId());
		}
	};

	/**
	 * Returns -1 when the buffer is too short to hold 4 bytes at offset; for example, offset 4
	 * needs at least 8 bytes. Otherwise it returns ByteHelper's int at that position.
	 */
	private int readFrameLen(byte[] buf, int offset) {
		int ret;
		if (buf.length < offset + 4) {
			ret = -1;
		} else {
			ret = ByteHelper.toInt(buf, offset);
			PushLog.debug(TAG, "frame length: " + ret);
		}
		return ret;
	}

	/**
	 * Encodes the frame as a response; returns false if the socket is not alive or the write or
	 * flush throws.
	 */
	public boolean pushResponseMessage(TlvFrame frame) {
		boolean isOk = false;
		if (!isAlive()) {
			PushLog.error(TAG, "socket is not alive before sending message");
			return isOk;
		}
		byte[] bytes = TlvFrameUtil.encodeResponse(frame);
		try {
			out.write(bytes);
			out.flush();
			isOk = true;
		} catch (Exception e) {
			PushLog.exception(TAG, e);
		}
		return isOk;
	}

	/**
	 * Same as pushResponseMessage but encodes the frame as a request.
	 */
	public boolean pushRequestMessage(TlvFrame frame) {
		boolean isOk = false;
		if (!isAlive()) {
			PushLog.error(TAG, "socket is not alive before sending message");
			return isOk;
		}
		byte[] bytes = TlvFrameUtil.encodeRequest(frame);
		try {
			out.write(bytes);
			out.flush();
			PushLog.info(TAG, "send message ok");
			isOk = true;
		} catch (Exception e) {
			PushLog.exception(TAG, e);
		}
		
		return isOk;
	}
}
