/*
 * Login message, code 10, used in two directions with different layouts. Encode sends type, index,
 * login type, user id and user key. The string constructor reads a reply of type, index, user id,
 * login time, a result flag and user name. Neither side fills the fields the other uses, so a
 * decoded reply keeps the default login type "0" and an empty key.
 */
package com.belleno.client.pojo;

import unnamed.MessageCode;

/**
 * 登录消息
 */
@MessageCode(codes = {"10"})
public class LoginMessage extends BaseMessage {
	public static final String[] types = { "10" };

	private String userId = "";//User ID
	private String userName = "";//用户名
	private String userKey = "";//用户密钥
	private String loginType = "0";//登陆类型
	
	private String loginTime = "";//登录时间
	private boolean isLogin = false;//是否登录成功，服务器给出
	
	public LoginMessage() {
		this.messageType = types[0];
		this.messageIndex = "0001";
	}

	public LoginMessage(String str) {
		String[] messages = splitFields(str);
		
		setMessageType(messages[0]);
		setMessageIndex(messages[1]);
		setMessageUserId(messages[2]);
		// Field 2 fills both the shared header user id and userId.
		setUserId(messages[2]);
		setLoginTime(messages[3]);
		// Only "1" sets the login flag; any other value leaves the default false.
		if (messages[4].equals("1")) setLogin(true);
		setUserName(messages[5]);
	}

	@Override
	public String encode() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(RECORD_SEPARATOR);
		sb.append(getMessageType());
		sb.append(UNIT_SEPARATOR);
		sb.append(getMessageIndex());
		sb.append(UNIT_SEPARATOR);
		sb.append(getLoginType());
		sb.append(UNIT_SEPARATOR);
		sb.append(getUserId());
		sb.append(UNIT_SEPARATOR);
		sb.append(getUserKey());
		
		return sb.toString();
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

}
