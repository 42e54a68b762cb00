/*
 * Outgoing chat message covering codes 20 and 30, whose field layouts differ. Code 20 carries a
 * sender id before the content, while other codes go straight from the header to the content. The
 * string constructor picks the layout from field 0 and encode picks it from the current type, so
 * both must stay in step.
 */
package com.belleno.client.pojo;

import unnamed.MessageCode;

/**
 * 聊天消息-发送聊天消息
 */
@MessageCode(codes = {"20", "30"})
public class ChatSendMessage extends BaseMessage {
	public static final String[] types = { "20", "30" };
	
	private String sendUserId = "";//发送消息的用户id
	private String content = "";//消息内容
	
	private boolean isSendAll = false;//是否发送至全体
	private int sendType = 0;
	
	public ChatSendMessage() {
		this.messageType = types[0];
		this.messageIndex = "0001";
	}
	
	public ChatSendMessage(String str) {
		String[] messages = splitFields(str);
		
		// A code 25 (FriendMessage) record is read with the code 20 layout and stored as type 20,
		// so encoding it afterwards writes code 20. Field 0 must not still carry RECORD_SEPARATOR,
		// or neither comparison matches.
		if (messages[0].equals(types[0]) || messages[0].equals(FriendMessage.types[0])) {
			setMessageType(types[0]);
			setMessageIndex(messages[1]);
			setMessageUserId(messages[2]);
			setMessageTime(messages[3]);
			setSendUserId(messages[4]);
			setContent(messages[5]);
			
			// 发送用户或消息内容为空时消息无效
			if ((messages[4] == null || messages[4].equals("")) || (messages[5] == null || messages[5].equals(""))) valid = false;
		} else {
			// For code 30 or any other code, field 4 is the content and the sender id stays empty.
			setMessageType(messages[0]);
			setMessageIndex(messages[1]);
			setMessageUserId(messages[2]);
			setMessageTime(messages[3]);
			setContent(messages[4]);
		}
	}

	@Override
	public String encode() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(RECORD_SEPARATOR);
		if (getMessageType().equals(types[0])) {
			sb.append(getMessageType());
			sb.append(UNIT_SEPARATOR);
			sb.append(getMessageIndex());
			sb.append(UNIT_SEPARATOR);
			sb.append(getMessageUserId());
			sb.append(UNIT_SEPARATOR);
			sb.append(getSendUserId());
			sb.append(UNIT_SEPARATOR);
			sb.append(getContent());
		} else {
			sb.append(getMessageType());
			sb.append(UNIT_SEPARATOR);
			sb.append(getMessageIndex());
			sb.append(UNIT_SEPARATOR);
			sb.append(getMessageUserId());
			sb.append(UNIT_SEPARATOR);
			sb.append(getContent());
		}
		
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

	public boolean isSendAll() {
		return isSendAll;
	}

	public void setSendAll(boolean isSendAll) {
		this.isSendAll = isSendAll;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

}
