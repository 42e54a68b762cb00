/*
 * Owns one TCP connection to ip:port: run opens it and then runs a SocketReader loop on the same
 * thread, while a SocketSender writes outgoing messages. The reader and sender share the channel,
 * selector and UTF-8 encoder held in public fields, which stay null until run has set them.
 * sendMessage numbers a message and, given a callback, listens on the EventBus under "key_" plus
 * the index, the key under which SocketReader posts replies.
 */
package com.belleno.client;

import android.content.Context;
import android.os.Handler;

import com.belleno.base.EventBus;
import com.belleno.client.pojo.BaseMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import unnamed.HttpLogger;

public class SocketConnection extends Thread {

	public static final int SOCKET_TIMEOUT = 15000;

	private String ip;
	private int port;
	private Handler errorHandler = null;
	private EventBus events = null;

	private ResultCallback<String> successCallback;
	private ResultCallback<String> errorCallback;

	private Context context;

	public SocketChannel channel = null;
	public Selector selector = null;
	public SocketReader reader = null;
	public SocketSender sender = null;
	public Charset charset;
	public CharsetEncoder encoder;
	private int messageCounter = 1000;

	public SocketConnection(Context context, String ip, int port, EventBus events, ResultCallback<String> successCallback, ResultCallback<String> errorCallback, Handler socketErrorHandler) {
		this.charset = Charset.forName("utf-8");
		this.encoder = this.charset.newEncoder();
		this.context = context;
		this.ip = ip;
		this.port = port;
		this.events = events;
		this.successCallback = successCallback;
		this.errorCallback = errorCallback;
		this.errorHandler = socketErrorHandler;
	}

	@Override
	public void run() {
		
		super.run();
		try {
			// Connects in blocking mode before switching to non-blocking, so an unreachable server
			// fails here and goes to the catch.
			this.channel = SocketChannel.open(new InetSocketAddress(this.ip, this.port));
			this.channel.socket().setTcpNoDelay(false);
			this.channel.socket().setKeepAlive(true);
			this.channel.socket().setSoTimeout(SOCKET_TIMEOUT);
			this.channel.configureBlocking(false);
			this.selector = Selector.open();
			this.channel.register(this.selector, SelectionKey.OP_CONNECT);
			this.sender = new SocketSender(this, context);
			reader = new SocketReader(this, this.context, this.events, this.successCallback, this.errorCallback);
			// Called directly rather than started, so run stays in the reader loop until that loop
			// ends.
			reader.run();
		} catch (Exception e) {
			if (this.channel != null) {
				try {
					channel.close();
					channel = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			this.selector = null;
			if (this.errorCallback != null) {
				// Reached when any setup step throws, not only on a timeout.
				this.errorCallback.onResult("接连超时，服务器未开放！");
			}

		}
		
	}

	/**
	 * Sends message 0 at most once per connection; the handler is dropped after the first error,
	 * so later failures from the reader or sender send nothing.
	 */
	protected synchronized void reportError() {
		if (this.errorHandler != null) {
			HttpLogger.debug("socket", "socket error");
			this.errorHandler.sendEmptyMessage(0);
			this.errorHandler = null;
		}
	}

	public void close() {
		if (this.reader != null) {
			// Closing the selector below makes the reader's select throw, and the loop then stops
			// because running is false.
			this.reader.running = false;
		}
		try {
			if (this.channel != null) {
				this.channel.close();
			}
		} catch (IOException e) {

		}
		try {
			if (this.selector != null) {
				this.selector.close();
			}
		} catch (IOException e) {

		}
	}

	// cycles through 1001..9999
	private synchronized String nextMessageIndex() {
		// After 9999 the counter wraps to 1000, so the sequence runs 9998, 9999, 1000, 1001.
		messageCounter++;
		if (messageCounter > 9999) {
			messageCounter = 1000;
		}
		return String.valueOf(messageCounter);
	}

	public void assignMessageIndex(BaseMessage socketPojo) {
		socketPojo.setMessageIndex(this.nextMessageIndex());
	}

	public String toKey(String index) {
		return "key_" + index;
	}

	public String send(BaseMessage socketPojo) {
		return this.sendMessage(socketPojo, null, null);
	}

	public String sendMessage(BaseMessage socketPojo, ResultCallback<Boolean> listener, ResultCallback<?> messageCallback) {
		String key = "";
		// An index of "0001" counts as unassigned and gets the next number; any other index is
		// kept.
		if (socketPojo.getMessageIndex().equals("0001")) {
			socketPojo.setMessageIndex(this.nextMessageIndex());
		}

		if (messageCallback != null) {
			// The listener is registered before sending, so a quick reply is not missed; the key
			// from listen is returned, or "" when there is no callback.
			key = this.events.listen(this.toKey(socketPojo.getMessageIndex()), messageCallback);
		}
		
		this.sender.send(socketPojo.encode(), listener);

		return key;
	}
	
	public String getIp(){
		return this.ip;
	}
	
	public int getPort(){
		return this.port;
	}
	
}
