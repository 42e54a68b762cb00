/*
 * Acknowledgement for a chat message, code 41. The string constructor reads type, index, user id,
 * time, sender id and a success flag. Encode writes the same fields except the time.
 */
package com.belleno.client.pojo;

import unnamed.MessageCode;

/**
 * 聊天消息-应答
 */
@MessageCode(codes = {"41"})
public class ChatAck extends BaseMessage {
	public static final String[] types = { "41" };

	private String sendUserId = "";//发送消息的用户id
	private boolean success = false;//是否接收完毕
	
	public ChatAck() {
		this.messageType = types[0];
		this.messageIndex = "0001";
	}
	
	public ChatAck(String str) {
		String[] messages = splitFields(str);
		
		setMessageType(messages[0]);
		setMessageIndex(messages[1]);
		setMessageUserId(messages[2]);
		setMessageTime(messages[3]);
		setSendUserId(messages[4]);
		
		// Any flag text other than "0" counts as success, so "1", "" or "yes" all set it true.
		// Fewer than six fields throws ArrayIndexOutOfBoundsException.
		if(messages[5].equals("0")) setSuccess(false);
		else setSuccess(true);
		
	}

	@Override
	public String encode() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(RECORD_SEPARATOR);
		sb.append(getMessageType());
		sb.append(UNIT_SEPARATOR);
		sb.append(getMessageIndex());
		sb.append(UNIT_SEPARATOR);
		sb.append(getMessageUserId());
		sb.append(UNIT_SEPARATOR);
		sb.append(getSendUserId());
		sb.append(UNIT_SEPARATOR);
		
		// The flag is written as "1" or "0", which the string constructor reads back as the same
		// value.
		if(isSuccess()) sb.append("1");
		else sb.append("0");
		
		return sb.toString();
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
