/*
 * Base type for the client's text wire messages. Each subclass builds its fields from a string
 * through splitFields, and writes them back through encode. Encode starts a record with
 * RECORD_SEPARATOR and joins fields with UNIT_SEPARATOR. The shared header fields (type, index,
 * time and user id) live here.
 */
package com.belleno.client.pojo;

import java.util.ArrayList;

import unnamed.ValidFlag;

/**
 * 打包解包接口，以及数据基类
 */
public abstract class BaseMessage {
	/**
	 * 一条消息的分隔符
	 */
	public static final char RECORD_SEPARATOR = 0x1e;
	/**
	 * 消息字段与字段的分隔符
	 */
	public static final char UNIT_SEPARATOR = 0x1f;
	/**
	 * 打包消息
	 */
	abstract public String encode();

	//基本字段
	protected String messageType = "";//消息类型
	protected String messageIndex = "";//消息序号
	protected String messageTime = "t";//消息时间
	protected String messageUserId = "";//消息所属的用户id
	
	@ValidFlag
	public boolean valid = true;
	
	/**
	 * 将一条消息拆分成各个字段
	 * @param str 消息内容
	 * @return 拆分后的段落
	 */
	public static String[] splitFields(String str) {
		ArrayList<String> val = new ArrayList<String>();
		
		char[] cs = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		int len = cs.length;
		// Splits on every UNIT_SEPARATOR and keeps empty pieces, so the result has one more
		// element than there are separators. An empty string gives one empty field, and a,
		// separator, separator, b gives a, empty, b.
		for (int i = 0; i < len; i++)
			if (cs[i] == UNIT_SEPARATOR) {
				val.add(sb.toString());
				sb = new StringBuffer();
			} else
				sb.append(cs[i]);
		val.add(sb.toString());
		
		String[] strs = new String[val.size()];
		return val.toArray(strs);
	}
	/**
	 * 消息拆分成条
	 * @param str 一条或者多条打包在一起的消息
	 * @return 拆分成消息分段
	 */
	public static String[] splitRecords(String str) {
		ArrayList<String> val = new ArrayList<String>();
		
		char[] cs = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		int len = cs.length;
		for (int i = 0; i < len; i++)
			if (cs[i] == RECORD_SEPARATOR) {
				val.add(sb.toString());
				sb = new StringBuffer();
			} else
				sb.append(cs[i]);
		// The text after the last separator is always added. A buffer that begins with
		// RECORD_SEPARATOR, as every non-empty encode output does, therefore yields an empty first
		// record. Two encoded records give three elements, and the first is empty.
		val.add(sb.toString());
		
		String[] strs = new String[val.size()];
		return val.toArray(strs);
	}
	
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getMessageIndex() {
		return messageIndex;
	}
	public void setMessageIndex(String messageIndex) {
		this.messageIndex = messageIndex;
	}
	public String getMessageTime() {
		return messageTime;
	}
	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}
	public String getMessageUserId() {
		return messageUserId;
	}
	public void setMessageUserId(String messageUserId) {
		this.messageUserId = messageUserId;
	}

}
