/*
 * Confirmation for a chat message, code 21. The string constructor keeps only type and index, and
 * encode returns an empty string, not a record.
 */
package com.belleno.client.pojo;

import unnamed.MessageCode;

/**
 * 聊天消息确认
 */
@MessageCode(codes = {"21"})
public class ConfirmMessage extends BaseMessage {
	public static final String[] types = { "21" };

	public ConfirmMessage() {
		this.messageType = types[0];
		this.messageIndex = "0001";
	}
	
	public ConfirmMessage(String str) {
		String[] messages = splitFields(str);
		
		setMessageType(messages[0]);
		setMessageIndex(messages[1]);
	}

	@Override
	public String encode() {
		return "";
	}

}
