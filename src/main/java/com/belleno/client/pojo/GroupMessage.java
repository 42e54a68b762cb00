/*
 * Group notice push, code 50, with a group id held in sendUserId and the notice text in content.
 */
package com.belleno.client.pojo;

import unnamed.MessageCode;

/**
 * 群组布告消息-推送
 */
@MessageCode(codes = {"50"})
public class GroupMessage extends BaseMessage {
	public static final String[] types = { "50" };

	private String sendUserId = "";//群组id
	private String content = "";//具体内容
	
	public GroupMessage() {
		this.messageType = types[0];
		this.messageIndex = "0001";
	}
	
	public GroupMessage(String str) {
		String[] messages = splitFields(str);
		
		setMessageType(messages[0]);
		setMessageIndex(messages[1]);
		setMessageUserId(messages[2]);
		setMessageTime(messages[3]);
		// Field 4 is the group id, despite the setter's name. At least six fields are needed, or
		// the array access throws. Encode writes type, index, user id, group id and content,
		// leaving out the time read here.
		setSendUserId(messages[4]);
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
