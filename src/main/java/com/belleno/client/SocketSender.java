package com.belleno.client;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;

import unnamed.HttpLogger;
import unnamed.WorkerThreadPool;

public class SocketSender{
	
	private SocketConnection connection = null;
	private Context context;
	
	public SocketSender(SocketConnection connection, Context context){
		this.connection = connection;
		this.context = context;
	}
	
	/**
	 * The lock covers only logging and queuing. The write itself runs later on a pool thread.
	 */
	public synchronized void send(String message, ResultCallback<Boolean> listener){
		HttpLogger.debug(connection.getIp() + ":" + connection.getPort() + "socket_send_message", message);
		WorkerThreadPool.execute(new SendTask(message, listener));
	}
	
	private class SendTask extends Thread{
		
		private String message = null;
		private ResultCallback<Boolean> listener = null;
		
		public SendTask(String message, ResultCallback<Boolean> listener){
			this.message = message;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			
			boolean success = false;
			
			try {
				// One send at a time uses the shared encoder and writes, so messages are not mixed.
				synchronized (connection.encoder) {
					ByteBuffer bytes = connection.encoder.encode(CharBuffer.wrap(message));
					// The channel is non-blocking: a write may take only part of the message.
					while (bytes.hasRemaining()) {
						connection.channel.write(bytes);
					}
				}
				// Adds read interest after every write. The channel starts out registered only for
				// OP_CONNECT, so read events are selected only after a send. The reader's select()
				// is woken first, as register may wait for it to return.
				connection.selector.wakeup();
				connection.channel.register(connection.selector, SelectionKey.OP_READ);
				success = true;
			} catch (ClosedChannelException e) {
				connection.reportError();
				HttpLogger.debug(connection.getIp() + ":" + connection.getPort() + "ClosedChannelException message", e.getMessage());
			} catch (IOException e) {
				connection.reportError();
				HttpLogger.debug(connection.getIp() + ":" + connection.getPort() + "IOException message", e.getMessage());
			} catch (Exception e){
				HttpLogger.debug(connection.getIp() + ":" + connection.getPort() + "Exception message", e.getMessage());
			}finally{
				// The listener gets exactly one result, including after an unexpected exception.
				if ( listener != null ){
					listener.onResult(success);
				}
			}
		}
		
	}
}
