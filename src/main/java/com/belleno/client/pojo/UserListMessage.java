/*
 * User list exchange, code 18. A decoded message holds the header plus a list of UserEntry items
 * built from the remaining fields. Encode sends only type, index and user id, so the list is not
 * written out.
 */
package com.belleno.client.pojo;

import java.util.ArrayList;

import unnamed.MessageCode;

/**
 * 用户信息-用户列表交换
 */
@MessageCode(codes = {"18"})
public class UserListMessage extends BaseMessage {
	public static final String[] types = { "18" };
	
	// Inner rather than static, so each entry is tied to an enclosing UserListMessage instance.
	public class UserEntry {
		private String userId = "";
		private String userName = "";
		private String userNick = "";
		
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
		public String getUserNick() {
			return userNick;
		}
		public void setUserNick(String userNick) {
			this.userNick = userNick;
		}
	}

	private ArrayList<UserEntry> users = new ArrayList<UserEntry>();
	
	public UserListMessage() {
		this.messageType = types[0];
		this.messageIndex = "0001";
	}
	
	public UserListMessage(String str) {
		String[] messages = splitFields(str);
		
		setMessageType(messages[0]);
		setMessageIndex(messages[1]);
		setMessageUserId(messages[2]);
		setMessageTime(messages[3]);

		// 其余字段按 用户id、用户名 成对出现
		for (int i = 4; i < messages.length; i++) {
			UserEntry userPojo = new UserEntry();
			// The extra i++ uses up the id, so each pass takes one id and name pair. The fields
			// 18, 0001, u, t, a, Ann, b, Bob give two entries. An odd number of trailing fields
			// makes the last name read past the end and throw.
			userPojo.setUserId(messages[i++]);
			userPojo.setUserName(messages[i]);
			userPojo.setUserNick(userPojo.getUserName());
			
			getUsers().add(userPojo);
		}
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
		
		return sb.toString();
	}

	public ArrayList<UserEntry> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<UserEntry> users) {
		this.users = users;
	}
}
