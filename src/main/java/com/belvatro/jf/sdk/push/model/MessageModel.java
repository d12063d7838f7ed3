/*
 * Push message model whose text fields can be written to a separator-joined string and read back.
 * Getters and serializ turn fields that StringUtils.isNull flags into "". serializ and deserialize
 * must keep the same field order (t, c, tp, ext, p, u). messageId is not part of that text, so it
 * is lost in the round trip.
 */
package com.belvatro.jf.sdk.push.model;

import com.belvatro.jf.sdk.push.util.StringUtils;

import java.io.Serializable;

/**
 * 
 * <pre>   @Note 推送消息实体  </pre>
 */
public class MessageModel implements Serializable{
	
    /**
     * serializ leaves out the "\r" of each field, so a line break inside one cannot shift the later
     * fields when the text is deserialized.
     */
    private static final String SEPARATOR = "\r\n";
    private String messageId;
    private String _t; // 标题
    private String _c; // 内容
    private String _tp; // 类型
    private String ext; // 扩展
    private String _p;
    private String _u; // 网址 
    
    public MessageModel(){
    }
    
    public MessageModel(String messageId, String _t, String _c, String _p, String _tp, String ext, String _u) {
		super();
		this.messageId = messageId;
		this._t = _t;
		this._c = _c;
		this._p = _p;
		this._tp = _tp;
		this.ext = ext;
		this._u = _u;
	}

	public String get_t() {
		return StringUtils.isNull(_t) ? "" : _t;
	}

	public void set_t(String _t) {
		this._t = _t;
	}

	public String get_c() {
		return StringUtils.isNull(_c) ? "" : _c;
	}

	public void set_c(String _c) {
		this._c = _c;
	}

	public String get_p() {
		return StringUtils.isNull(_p) ? "" : _p;
	}

	public void set_p(String _p) {
		this._p = _p;
	}

	public String get_tp() {
		return StringUtils.isNull(_tp) ? "" : _tp;
	}

	public void set_tp(String _tp) {
		this._tp = _tp;
	}

	public String getExt() {
		return StringUtils.isNull(ext) ? "" : ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String get_u() {
		return StringUtils.isNull(_u) ? "" : _u;
	}

	public void set_u(String _u) {
		this._u = _u;
	}

	/**
	 * Returns the raw messageId, which may be null, unlike getMessageId, which returns "" in that
	 * case.
	 */
	public String getSaveKey() {
       return messageId;
    }

    public String serializ() {
        String t = StringUtils.isNull(_t) ? "" : _t;
        String c = StringUtils.isNull(_c) ? "" : _c;
        String p = StringUtils.isNull(_p) ? "" : _p;
        
        String tp = StringUtils.isNull(_tp) ? "" : _tp;
        String _ext = StringUtils.isNull(ext) ? "" : ext;
        String u = StringUtils.isNull(_u) ? "" : _u;

        StringBuilder sb = new StringBuilder();
        // Each field is followed by SEPARATOR, so six fields produce six separators and the text
        // ends with one.
        sb.append(t.replace("\r", "")).append(SEPARATOR);
        sb.append(c.replace("\r", "")).append(SEPARATOR);
        sb.append(tp.replace("\r", "")).append(SEPARATOR);
        sb.append(_ext.replace("\r", "")).append(SEPARATOR);
        sb.append(p.replace("\r", "")).append(SEPARATOR);
        sb.append(u.replace("\r", "")).append(SEPARATOR);

        return sb.toString();
    }

    public static MessageModel deserialize(String serialized) {
        if(!StringUtils.isNull(serialized)){
            // A limit of -1 keeps empty pieces. With t="Hi", c="a\r\nb" and the rest empty,
            // serializ gives "Hi\r\na\nb\r\n\r\n\r\n\r\n\r\n", which splits into 7 pieces: "Hi",
            // "a\nb", four "" and a trailing "".
            String fields[] = serialized.split(SEPARATOR, -1);
            // Fewer than six pieces means the text was not produced by serializ, so null is
            // returned.
            if (fields != null && fields.length >= 6) {
                MessageModel model = new MessageModel();
                model.set_t(fields[0]);
                model.set_c(fields[1]);
                model.set_tp(fields[2]);
                model.setExt(fields[3]);
                model.set_p(fields[4]);
                model.set_u(fields[5]);
                return model;
            }
        }

        return null;
    }

	public String getMessageId() {
		return StringUtils.isNull(messageId) ? "" : messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

}
