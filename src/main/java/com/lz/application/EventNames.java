/*
 * Holds the string keys for events posted and listened to on the app's helper event bus. Each
 * value equals its constant name, so a key reads the same wherever it is logged. Senders and
 * listeners must use the same constant for an event to reach its callback.
 */
package com.lz.application;

public class EventNames {
    public static final String EVENT_HTTP_FILTER_BYTE = "EVENT_HTTP_FILTER_BYTE";
    public static final String EVENT_HTTP_FILTER_STRING = "EVENT_HTTP_FILTER_STRING";
    public static final String EVENT_HTTP_FILTER_JSONOBJECT = "EVENT_HTTP_FILTER_JSONOBJECT";
    public static final String EVENT_HTTP_FILTER_JSONARRAY = "EVENT_HTTP_FILTER_JSONARRAY";
    public static final String EVENT_HTTP_FILTER_FILE = "EVENT_HTTP_FILTER_FILE";

    public static final String EVENT_REFRESH_FRIENDS = "EVENT_REFRESH_FRIENDS";
    public static final String EVENT_USER_LOGIN = "EVENT_USER_LOGIN";
    public static final String EVENT_UPDATE_USER = "EVENT_UPDATE_USER";
    public static final String EVENT_GPX = "EVENT_GPX";
    public static final String EVENT_QRCODE = "EVENT_QRCODE";

    /**
     * AppManager listens for this key at startup.
     */
    public static final String EVENT_NETWORK = "EVENT_NETWORK";
    public static final String EVENT_SEND_MESSAGE = "EVENT_SEND_MESSAGE";
    public static final String EVENT_CLEAR_MESSAGE = "EVENT_CLEAR_MESSAGE";
    public static final String EVENT_READ_MESSAGE = "EVENT_READ_MESSAGE";

    public static final String EVENT_SOCKET_LOGIN = "EVENT_SOCKET_LOGIN";
    public static final String EVENT_OFFLINE_MESSAGES = "EVENT_OFFLINE_MESSAGES";

    public static final String EVENT_DOWNLOAD_APP = "EVENT_DOWNLOAD_APP";

    public static final String EVENT_NOTICE_FRAGMENT = "EVENT_NOTICE_FRAGMENT";

    /**
     * AppManager posts this key with true once push registration reports a registration id.
     */
    public static final String EVENT_UMENG_TOKEN = "EVENT_UMENG_TOKEN";

}
