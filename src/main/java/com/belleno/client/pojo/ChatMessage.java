/*
 * Chat message, code 40, carrying a sender id and text content. The string constructor expects at
 * least six fields, in the order type, index, user id, time, sender id, content. Encode writes
 * them in the same order but leaves out the time.
 */
package com.belleno.client.pojo;

import unnamed.MessageCode;

/**
 * 聊天消息
 */
@MessageCode(codes = {"40"})
public class ChatMessage extends BaseMessage {
	public static final String[] types = { "40" };

	private String sendUserId = "";//发送消息的用户id
	private String content = "";//消息内容
	
	public ChatMessage() {
		this.messageType = types[0];
		this.messageIndex = "0001";
	}
	
	public ChatMessage(String str) {
		String[] messages = splitFields(str);
		
		setMessageType(messages[0]);
		setMessageIndex(messages[1]);
		setMessageUserId(messages[2]);
		setMessageTime(messages[3]);
		setSendUserId(messages[4]);
		// Content is taken as one field, so content containing UNIT_SEPARATOR would be cut at that
		// character and the rest dropped.
		setContent(messages[5]);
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
		sb.append(getContent());
		
		return sb.toString();
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
