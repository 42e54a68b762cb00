/*
 * Delivery status of a group notice, code 51, carrying the group id, extra text and a success
 * flag. It decodes seven fields in the order type, index, user id, time, group id, extra info,
 * flag. It encodes the same order without the time.
 */
package com.belleno.client.pojo;

import unnamed.MessageCode;

/**
 * 群组布告消息-推送状态
 */
@MessageCode(codes = {"51"})
public class GroupStatusMessage extends BaseMessage {
	public static final String[] types = { "51" };
	
	private String sendUserId = "";//群组id
	private boolean success = false;//是否接收完毕
	private String extraInfo = ""; //附加信息
	
	public GroupStatusMessage() {
		this.messageType = types[0];
		this.messageIndex = "0001";
	}
	
	public GroupStatusMessage(String str) {
		String[] messages = splitFields(str);
		
		setMessageType(messages[0]);
		setMessageIndex(messages[1]);
		setMessageUserId(messages[2]);
		setMessageTime(messages[3]);
		setSendUserId(messages[4]);
		
		setExtraInfo(messages[5]);
		
		// Only the exact text "0" means not received; anything else, even an empty field, sets
		// success. Fewer than seven fields throws ArrayIndexOutOfBoundsException.
		if(messages[6].equals("0")) setSuccess(false);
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
		sb.append(getExtraInfo());
		sb.append(UNIT_SEPARATOR);
		
		// The flag is always the last field, written as "1" or "0".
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

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

}
