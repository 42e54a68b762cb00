/*
 * Answer to a request, code 26. Only the type and index fields are read from the string, and
 * encode always yields an empty string.
 */
package com.belleno.client.pojo;

import unnamed.MessageCode;

/**
 * 请求消息应答消息
 */
@MessageCode(codes = {"26"})
public class EmptyAckMessage extends BaseMessage {
	public static final String[] types = { "26" };

	public EmptyAckMessage() {
		this.messageType = types[0];
		this.messageIndex = "0001";
	}
	
	public EmptyAckMessage(String str) {
		String[] messages = splitFields(str);
		
		setMessageType(messages[0]);
		setMessageIndex(messages[1]);
	}

	@Override
	public String encode() {
		return "";
	}

}
