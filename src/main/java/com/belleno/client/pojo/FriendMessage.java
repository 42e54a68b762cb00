/*
 * Friend message, code 25, read as type, index, user id, time, target user id and content.
 */
package com.belleno.client.pojo;

import unnamed.MessageCode;

/**
 * 好友消息
 */
@MessageCode(codes = {"25"})
public class FriendMessage extends BaseMessage {
	public static final String[] types = { "25" };

	private String content = "";//消息内容
	private String targetUserId = "";//发送对象的用户id
	
	public FriendMessage() {
		this.messageType = types[0];
		this.messageIndex = "0001";
	}
	
	public FriendMessage(String str) {
		String[] messages = splitFields(str);
		
		setMessageType(messages[0]);
		setMessageIndex(messages[1]);
		setMessageUserId(messages[2]);
		setMessageTime(messages[3]);
		// The target user id is read from field 4, but encode writes only type, index, user id and
		// content. A decoded message that is encoded again therefore drops its time and target.
		// ChatSendMessage also accepts this code, and it reads field 4 as the sender.
		setTargetUserId(messages[4]);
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
		sb.append(getContent());
		
		return sb.toString();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}

}
