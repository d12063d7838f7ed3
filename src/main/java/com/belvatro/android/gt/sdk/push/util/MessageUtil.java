/*
 * Builds and checks frames of a byte protocol. A frame is start byte 0x02, four ASCII digits
 * giving the total frame length, four ASCII digits for the type, body fields split by 0x03, and
 * end byte 0x04. The spell methods build outgoing register (type 1), report request (type 5) and
 * heartbeat (type 7) frames. The read and check methods accept a buffer only when it starts with
 * 0x02 and its length digits equal the array length exactly, so the buffer must hold exactly one
 * whole frame. They then check the type code.
 */
package com.belvatro.android.gt.sdk.push.util;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.model.MessageModel;

public class MessageUtil {
	
	public static final int MESSAGE_TYPE_ERROR = -1;
	public static final int MESSAGE_TYPE_1 = 1;//注册消息
	public static final int MESSAGE_TYPE_2 = 2;//下发消息
	public static final int MESSAGE_TYPE_3 = 3;//接收确认
	public static final int MESSAGE_TYPE_4 = 4;//回执状态
	public static final int MESSAGE_TYPE_5 = 5;//获取回执
	public static final int MESSAGE_TYPE_6 = 6;//注册返回
	public static final int MESSAGE_TYPE_7 = 7;//心跳
	
	
	
	/**
	 * One start byte, four length digits and four type digits, so the body always starts at index
	 * 9.
	 */
	public static final int MessageHeadLength = 9;
	public static final byte[] MessageStart = { 0x02 };
	public static final byte[] MessageSeparator = { 0x03 };
	public static final byte[] MessageEnd = { 0x04 };
	
	public final static byte[] MESSAGE_TYPE_1_BTYES = "0001".getBytes();//注册消息
	public final static byte[] MESSAGE_TYPE_2_BTYES = "0002".getBytes();//下发消息
	public final static byte[] MESSAGE_TYPE_3_BTYES = "0003".getBytes();//接收确认
	public final static byte[] MESSAGE_TYPE_4_BTYES = "0004".getBytes();//回执状态
	public final static byte[] MESSAGE_TYPE_5_BTYES = "0005".getBytes();//获取回执
	public final static byte[] MESSAGE_TYPE_6_BTYES = "0006".getBytes();//注册返回
	public final static byte[] MESSAGE_TYPE_7_BTYES = "0007".getBytes();//心跳
	
	/**
	 * 注册包构建
	 * @param _c
	 * @param _sck
	 * @param _ct
	 * @return
	 */
	public static byte[] spellRegisterMsg(String _c,String _sck,String _ct){
		byte[] register = null;
		// Each argument must be non-empty, otherwise null is returned. A null argument throws
		// NullPointerException.
		if(_c.length() >=1 && _sck.length() >=1 && _ct.length()>=1 ){
			byte[] _c_byte = _c.getBytes();
			byte[] _sck_byte = _sck.getBytes();
			byte[] _ct_byte = _ct.getBytes();
			
			// the head (start, length, type) is counted in MessageHeadLength
			int temp_length = MessageHeadLength
					+ _c_byte.length
					+ 1
					+ _sck_byte.length
					+ 1
					+ _ct_byte.length
					+ 1;
			// The three +1 terms count two separators and the end byte. For _c "ab", _sck "xyz",
			// _ct "1": 9+2+1+3+1+1+1 = 18, so the length field is "0018".
			byte[] length_bytes = intToStringToByteArray(temp_length);
			register = new byte[temp_length];
			// From here the same variable is reused as the write offset. After the end byte it
			// equals the array length.
			temp_length = 0;
			System.arraycopy(MessageStart, 0, register, temp_length,MessageStart.length);
			temp_length += MessageStart.length;
			System.arraycopy(length_bytes, 0, register, temp_length,length_bytes.length);
			temp_length += length_bytes.length;
			System.arraycopy(MESSAGE_TYPE_1_BTYES, 0, register, temp_length, MESSAGE_TYPE_1_BTYES.length);
			temp_length += MESSAGE_TYPE_1_BTYES.length;
			System.arraycopy(_c_byte, 0, register, temp_length, _c_byte.length);
			temp_length += _c_byte.length;
			System.arraycopy(MessageSeparator, 0, register, temp_length, 1);
			temp_length += 1;
			System.arraycopy(_sck_byte, 0, register, temp_length, _sck_byte.length);
			temp_length += _sck_byte.length;
			System.arraycopy(MessageSeparator, 0, register, temp_length, 1);
			temp_length += 1;
			System.arraycopy(_ct_byte, 0, register, temp_length, _ct_byte.length);
			temp_length += _ct_byte.length;
			System.arraycopy(MessageEnd, 0, register, temp_length,MessageEnd.length);
			temp_length += 1;
		}
		return register;
	}
	
	/**
	 * 获取回执的包构建
	 * @param message
	 * @return
	 */
	public static byte[] spellGetMsgReport(MessageModel message){
		byte[] report = null;
		// A null model or null id gives null. Id "42" gives 9+2+1 = 12, so "0012"; the id is
		// followed directly by the end byte, with no separator.
		if(message!=null&&message.getMessageid()!=null){
			byte[] _mid_byte = message.getMessageid().getBytes();
			int temp_length = MessageHeadLength
					+ _mid_byte.length
					+ 1;
			byte[] length_bytes = intToStringToByteArray(temp_length);
			report = new byte[temp_length];
			temp_length = 0;
			System.arraycopy(MessageStart, 0, report, temp_length,MessageStart.length);
			temp_length += MessageStart.length;
			System.arraycopy(length_bytes, 0, report, temp_length,length_bytes.length);
			temp_length += length_bytes.length;
			System.arraycopy(MESSAGE_TYPE_5_BTYES, 0, report, temp_length, MESSAGE_TYPE_5_BTYES.length);
			temp_length += MESSAGE_TYPE_5_BTYES.length;
			System.arraycopy(_mid_byte, 0, report, temp_length, _mid_byte.length);
			temp_length += _mid_byte.length;
			System.arraycopy(MessageEnd, 0, report, temp_length,MessageEnd.length);
			temp_length += 1;
		}
		return report;
	}
	
	/**
	 * 心跳包构建
	 * @return
	 */
	public static byte[] spellBeatMsg(){
		// A heartbeat has no body: 9+1 = 10, giving 0x02 "0010" "0007" 0x04.
		int temp_length = MessageHeadLength
				+ 1;
		byte[] length_bytes = intToStringToByteArray(temp_length);
		byte[] beat = new byte[temp_length];
		temp_length = 0;
		System.arraycopy(MessageStart, 0, beat, temp_length,MessageStart.length);
		temp_length += MessageStart.length;
		System.arraycopy(length_bytes, 0, beat, temp_length,length_bytes.length);
		temp_length += length_bytes.length;
		System.arraycopy(MESSAGE_TYPE_7_BTYES, 0, beat, temp_length, MESSAGE_TYPE_7_BTYES.length);
		temp_length += MESSAGE_TYPE_7_BTYES.length;
		
		System.arraycopy(MessageEnd, 0, beat, temp_length,MessageEnd.length);
		temp_length += 1;
		return beat;
	}
	
	/**
	 * 获取协议消息类型
	 * @param data
	 * @return
	 */
	public static int readMessageType(byte[] data){
		int type = MESSAGE_TYPE_ERROR;
		// Null or empty input gives MESSAGE_TYPE_ERROR.
		if (data == null || data.length < 1) {  
            return type;
        }
		
		int length = data.length;
		if (isMessageStart(data) && length >= MessageHeadLength){
			String temp_length = new String(data, 1, 4);
			String temp_type = new String(data, 5, 4);
			// string2int gives -1 for non-digit text, which can never equal an array length. A
			// partial frame or two frames joined in one buffer is rejected here.
			if (MessageUtil.string2int(temp_length) == length) {
				// Only types 2, 6 and 7 are recognized. Every other code gives MESSAGE_TYPE_ERROR.
				if (temp_type.equals(new String(MESSAGE_TYPE_2_BTYES, 0, 4))) {
					type = MESSAGE_TYPE_2;
				} else if(temp_type.equals(new String(MESSAGE_TYPE_6_BTYES, 0, 4))){
					type = MESSAGE_TYPE_6;
				} else if(temp_type.equals(new String(MESSAGE_TYPE_7_BTYES, 0, 4))){
					type = MESSAGE_TYPE_7;
				}
			}
		}
		
		return type;
	}
	
	/**
	 * 读消息包
	 * @param data
	 * @return
	 */
	public static MessageModel readMessage(byte[] data){
		MessageModel message = null;
		if (data == null || data.length < 1) {  
            return message;
        }
		
		int length = data.length;
		if (isMessageStart(data) && length >= MessageHeadLength){
			String temp_length = new String(data, 1, 4);
			String temp_type = new String(data, 5, 4);
			if (MessageUtil.string2int(temp_length) == length) {
				if (temp_type.equals(new String(MESSAGE_TYPE_2_BTYES, 0, 4))) {
					try {
						// body: messageid, separator, info
						int mid_index = MessageHeadLength;
						int mid_length = 0;
						// Looks for the first 0x03 from index 9 up to, but not including, the last
						// byte. Everything before it is the message id.
						for (int i = mid_index; i < length - 1; i++) {
							if (data[i] == MessageSeparator[0]){
								break;
							} else {
								mid_length ++;
							}
						}
						String messageId = new String(data, MessageHeadLength, mid_length);
						
						// The info runs from just after the separator to just before the end byte,
						// with length total - (9 + id length + 2). For a 20-byte frame with id
						// "ab", info starts at 12 and is 7 bytes long. With no separator, the
						// count comes out as -1; the exception is caught below and the method
						// returns null.
						String info = new String(data, MessageHeadLength+mid_length+1, length - (MessageHeadLength+mid_length+1+1));
						message = new MessageModel();
						message.setMessageid(messageId);
						// The info is expected to be a JSON object, and keys match ignoring case.
						// A missing key leaves that field null, which the model's getters return
						// as "".
						String _t = JsonUtils.getValue(info,"_t");
						String _c = JsonUtils.getValue(info,"_c");
						String _p = JsonUtils.getValue(info,"_p");
						String _tp = JsonUtils.getValue(info,"_tp");
						String ext = JsonUtils.getValue(info,"ext");
						String _tid = JsonUtils.getValue(info,"_tid");
						if(_t!=null){
							message.set_t(_t);
						}
						if(_c!=null){
							message.set_c(_c);
						}
						if(_p!=null){
							message.set_p(_p);
						}
						if(_tp!=null){
							message.set_tp(_tp);
						}
						if(ext!=null){
							message.setExt(ext);
						}
						if(_tid!=null){
							message.set_tid(_tid);
						}
						
						LogDebugger.info("readMessage","messageid "+messageId+" info "+info);
					} catch (Exception e) {
						LogDebugger.info("readMessage","Exception "+e.toString());
						message = null;
					}
				}
			}
		}
		return message;
	}

	public static boolean checkRegisterMessage(byte[] datas) {
		boolean isValidRegister = false;
		if (datas == null || datas.length < 1) {
			return isValidRegister;
		}
		int length = datas.length;
		String result;
		// Needs at least one body byte, because byte 9 is the result flag, and "1" means
		// registered. Otherwise, if there are at least 15 bytes, the four bytes at index 11 are
		// logged as the reason. This assumes one byte at index 10 (a separator) before them.
		if (isMessageStart(datas) && length > MessageHeadLength) {
			String temp_length = new String(datas, 1, 4);
			String temp_type = new String(datas, 5, 4);
			if (MessageUtil.string2int(temp_length) == length) {
				if (temp_type.equals(new String(MESSAGE_TYPE_6_BTYES, 0, 4))) {
					result = new String(datas, MessageHeadLength, 1);
					if ("1".equals(result)) {
						isValidRegister = true;
					} else if (length >= MessageHeadLength+1+MessageSeparator.length+4) {
						String err_reason = new String(datas, MessageHeadLength+1+MessageSeparator.length, 4);
						LogDebugger.info("checkRegisterMessage","err_reason "+err_reason);
					}
				}
			}
		}
		if(!isValidRegister){
			// Logs the whole frame on every failure except null or empty input, which returns
			// early.
			LogDebugger.info("checkRegisterMessage errr ", " "+ new String(datas, 0, length));
		}
		return isValidRegister;
	}
	
	/**
	 * 验证心跳
	 * 
	 * @param datas
	 * @return
	 */
	public static boolean checkBeatMessage(byte[] datas) {
		boolean isValidBeat = false;
		if (datas == null || datas.length < 1) {
			return isValidBeat;
		}

		int length = datas.length;
		String result;
		if (isMessageStart(datas) && length >= MessageHeadLength){
			String temp_length = new String(datas, 1, 4);
			String temp_type = new String(datas, 5, 4);
			if (MessageUtil.string2int(temp_length) == length) {
				// Only the header is checked for a heartbeat. Any body bytes are not inspected.
				if (temp_type.equals(new String(MESSAGE_TYPE_7_BTYES, 0, 4))) {
					isValidBeat = true;
				}
			}
		}
		if (!isValidBeat) {
			LogDebugger.info("checkBeatMessage errr ", " "+ new String(datas, 0, length));
		}
		return isValidBeat;
	}

	/**
	 * Each of these three checks looks only at the first byte of the array.
	 */
	public static boolean isMessageStart(byte[] datas) {
		boolean isValid = false;
		if (datas == null || datas.length < 1) {
			return isValid;
		}
		if (datas[0] == MessageStart[0]) {
			isValid = true;
		}
		return isValid;
	}

	public static boolean isMessageSeparator(byte[] datas) {
		boolean isValid = false;
		if (datas == null || datas.length < 1) {
			return isValid;
		}
		if (datas[0] == MessageSeparator[0]) {
			isValid = true;
		}
		return isValid;
	}

	public static boolean isMessageEnd(byte[] datas) {
		boolean isValid = false;
		if (datas == null || datas.length < 1) {
			return isValid;
		}
		if (datas[0] == MessageEnd[0]) {
			isValid = true;
		}
		return isValid;
	}
	
	public static int string2int(String text) {
		// Any parse failure gives -1. Frame checks rely on -1 never matching a real length.
		int v = -1;
		try {
			v = Integer.parseInt(text);
		} catch (Exception e) {
			
		}
		return v;
	}

	/**
	 * Pads to four digits: 5 gives "0005", 18 gives "0018". 1000 to 9999 are used as they are,
	 * 12345 gives five digits, and a negative value gives an empty array.
	 */
	public static byte[] intToStringToByteArray(int v){
		String digits = "";
		if(v < 0){
			digits = "";
		}else if (v < 10) {
			digits = "000" + v;
		} else if (v < 100) {
			digits = "00" + v;
		} else if (v < 1000) {
			digits = "0" + v;
		} else {
			digits = "" + v;
		}
		return digits.getBytes();
	}
	
	/**
	 * Big-endian, four bytes: 258 gives 00 00 01 02.
	 */
	public static byte[] intToByteArray(int v){  
        byte[] bytes=new byte[4];  
            bytes[0] = (byte) (0xff & (v>>24));  
            bytes[1] = (byte) (0xff & (v>>16));  
            bytes[2] = (byte) (0xff & (v>>8));  
            bytes[3] = (byte) (0xff & v);  
        return bytes;  
    }
}
