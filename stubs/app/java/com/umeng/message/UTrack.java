package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the push SDK (which can't be had here): counts the clicks that the app reports. */
public class UTrack {
	private static UTrack instance;
	private final List<String> clicked = new ArrayList<String>();

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public synchronized void trackMsgClick(UMessage msg) {
		// Kept in memory only; the SDK sends click reports to its service.
		clicked.add(msg.msg_id);
	}

	public synchronized List<String> getClickedMessages() {
		return new ArrayList<String>(clicked);
	}
}
