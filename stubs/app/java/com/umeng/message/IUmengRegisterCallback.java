package com.umeng.message;

/** Stand-in for the push SDK (which can't be had here): told the device token once registered. */
public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
