package com.umeng.message.entity;

/** Stand-in for the push SDK (which can't be had here): one pushed message. */
public class UMessage {
	public static final String DISPLAY_TYPE_CUSTOM = "custom";
	public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
	public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

	public String msg_id;
	public String display_type = DISPLAY_TYPE_NOTIFICATION;
	public String title;
	public String text;
	public String custom;
	public String after_open;
	public int builder_id;
}
