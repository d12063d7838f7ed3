/*
 * Holds one pushed message's fields and converts them to and from a CRLF-separated text form.
 * Getters return "" for any value StringUtils.isNull flags, and so do the save key and serialized
 * form. serializ and deserialize share the field order _t, _c, _tp, ext, _p, _tid, so the two must
 * change together. messageid is left out of the save key and the serialized text, so it does not
 * survive a round trip.
 */
package com.belvatro.android.gt.sdk.push.model;

import com.belvatro.android.gt.sdk.push.util.StringUtils;

import java.io.Serializable;

public class MessageModel  implements Serializable{
	private static final String SEPARATOR = "\r\n";
	private String messageid;
	private String _t;
	private String _c;
	private String _p;
	private String _tp;
	private String ext;
	private String _tid;
	
	public MessageModel() {
		super();
	}
	
	public MessageModel(String messageid, String _t, String _c, String _p,
			String _tp, String ext, String _tid) {
		super();
		this.messageid = messageid;
		this._t = _t;
		this._c = _c;
		this._p = _p;
		this._tp = _tp;
		this.ext = ext;
		this._tid = _tid;
	}

	public String getMessageid() {
		return messageid;
	}
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}
	public String get_t() {
		return StringUtils.isNull(_t)?"":_t;
	}
	public void set_t(String _t) {
		this._t = _t;
	}
	public String get_c() {
		return StringUtils.isNull(_c)?"":_c;
	}
	public void set_c(String _c) {
		this._c = _c;
	}
	public String get_p() {
		return StringUtils.isNull(_p)?"":_p;
	}
	public void set_p(String _p) {
		this._p = _p;
	}
	public String get_tp() {
		return StringUtils.isNull(_tp)?"":_tp;
	}
	public void set_tp(String _tp) {
		this._tp = _tp;
	}
	public String getExt() {
		return StringUtils.isNull(ext)?"":ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public String get_tid() {
		return StringUtils.isNull(_tid)?"":_tid;
	}
	public void set_tid(String _tid) {
		this._tid = _tid;
	}
	
	/**
	 * Joins the six fields with no separator, in the same order serializ uses, for use as a
	 * storage key.
	 */
	public String getSaveKey(){
		String _t = StringUtils.isNull(this._t)?"":this._t;
		String _c = StringUtils.isNull(this._c)?"":this._c;
		String _p = StringUtils.isNull(this._p)?"":this._p;
		String _tp = StringUtils.isNull(this._tp)?"":this._tp;
		String ext = StringUtils.isNull(this.ext)?"":this.ext;
		String _tid = StringUtils.isNull(this._tid)?"":this._tid;
		return _t+_c+_tp+ext+_p+_tid;
	}
	
	public String serializ(){
		String _t = StringUtils.isNull(this._t)?"":this._t;
		String _c = StringUtils.isNull(this._c)?"":this._c;
		String _p = StringUtils.isNull(this._p)?"":this._p;
		String _tp = StringUtils.isNull(this._tp)?"":this._tp;
		String ext = StringUtils.isNull(this.ext)?"":this.ext;
		String _tid = StringUtils.isNull(this._tid)?"":this._tid;
		
		// Every field, including the last, is followed by a separator. Six fields
		// "a","b","","","","" become "a\r\nb\r\n\r\n\r\n\r\n\r\n".
		return _t+SEPARATOR+_c+SEPARATOR+_tp+SEPARATOR+ext+SEPARATOR+_p+SEPARATOR+_tid+SEPARATOR;
	}
	
	public static MessageModel deserialize(String data){
		if(!StringUtils.isNull(data)){
			// A limit of -1 keeps trailing empty strings. The six-field example above splits into
			// seven parts, the last one empty, so empty fields keep their positions and pass the
			// length check.
			String[] datas = data.split(SEPARATOR,-1);
			// Input with fewer than six parts, or empty input, gives null. Parts after the sixth
			// are ignored.
			if(datas!=null&&datas.length>=6){
				MessageModel messageModel = new MessageModel();
				messageModel.set_t(datas[0]);
				messageModel.set_c(datas[1]);
				messageModel.set_tp(datas[2]);
				messageModel.setExt(datas[3]);
				messageModel.set_p(datas[4]);
				messageModel.set_tid(datas[5]);
				return messageModel;
			}
		}
		return null;
	}
}
