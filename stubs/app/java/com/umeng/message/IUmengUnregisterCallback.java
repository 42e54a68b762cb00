package com.umeng.message;

/** Stand-in for the push SDK (which can't be had here): told when the device is unregistered. */
public interface IUmengUnregisterCallback {
	void onUnregistered(String result);
}
