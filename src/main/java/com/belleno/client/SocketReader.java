/*
 * Runs the receive loop for one SocketConnection: it waits on the connection's selector, drains
 * each readable channel into UTF-8 text and hands that text to MessageDispatcher. The dispatcher
 * splits the text into records and fields and maps a record's type code to a message class through
 * the parallel static lists. It then builds the object from the record and posts it on the
 * EventBus, or answers a heartbeat through the connection's sender. successCallback fires once, on
 * the first wake, and errorCallback at most once, on a lost connection.
 */
package com.belleno.client;

import android.content.Context;

import com.belleno.base.EventBus;
import com.belleno.client.pojo.BaseMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.HttpLogger;
import unnamed.InvalidMessageHandler;
import unnamed.ValidFlag;

public class SocketReader extends Thread{
	
	private SocketConnection connection;
	public boolean running = true;
	private Context appContext = null;
	private EventBus events = null;
	public ResultCallback<String> successCallback = null;
	public ResultCallback<String> errorCallback = null;
	
	public SocketReader(SocketConnection socketConnection, Context context, EventBus eventBus, ResultCallback<String> successCallback, ResultCallback<String> errorCallback){
		connection = socketConnection;
		appContext = context;
		events = eventBus;
		this.successCallback = successCallback;
		this.errorCallback = errorCallback;
	}
	
	@Override
	public void run() {
		
		HttpLogger.info(connection.getIp() + ":" + connection.getPort(), "开始监听");
		
		// One buffer serves the whole loop, and bytes kept by compact carry over to the next read.
		ByteBuffer bbuf = ByteBuffer.allocate(8192);
		CharsetDecoder decoder = connection.charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		String allmessages = "";

		while (running) {
			try {
				connection.selector.select();
				
				// Fires on the first return of select, whether or not data came, and is then
				// cleared.
				if ( successCallback != null ){
					successCallback.onResult("");
					successCallback = null;
				}
				
				Iterator<SelectionKey> selectedKeys = connection.selector.selectedKeys().iterator();
				
				while (selectedKeys.hasNext()) {
					
					SelectionKey key = selectedKeys.next();
					// Removed by hand because the selector never clears its selected-key set; a
					// key left in would be handled again after the next select.
					selectedKeys.remove();
					
					if (key.isReadable()) {
						
						SocketChannel sc = (SocketChannel) key.channel();
						// Reads until nothing more is waiting, so that what arrived is dispatched
						// whole; the bytes of a character split at the buffer's end stay in the
						// buffer for the next read.
						int bytesRead;
						
						while ((bytesRead = sc.read(bbuf)) > 0) {
							bbuf.flip();
							CharBuffer chars = CharBuffer.allocate(bbuf.remaining());
							decoder.decode(bbuf, chars, false);
							chars.flip();
							allmessages += chars.toString();
							bbuf.compact();
						}
						if ( !(allmessages.equals("")) ){
							HttpLogger.debug(connection.getIp() + ":" + connection.getPort() + "socket_recive_message", allmessages);
							new MessageDispatcher(allmessages).dispatch();
							allmessages = "";
						}
						// Checked after dispatch, so text read before the end of stream is still
						// delivered.
						if (bytesRead < 0) {
							// end of stream: the server closed the connection
							throw new SocketException("Connection reset by end of stream");
						}

					}
				}

			} catch (SocketException e) {
				
				// Only a peer reset or end of stream reaches errorCallback, and only once. Any
				// SocketException still reports the error and ends the loop.
				if ( e.getMessage().contains("Connection reset")  ){
					if ( errorCallback != null ){
						errorCallback.onResult("对不起，网络中断！");
						errorCallback = null;
					}
				}
				
				HttpLogger.debug(connection.getIp() + ":" + connection.getPort() + "SocketException message", e.getMessage());
				connection.reportError();
				
				break;
			}catch(Exception e){
				// Other failures are logged and the loop selects again; running decides whether
				// the loop goes on.
				e.printStackTrace();
				HttpLogger.debug(connection.getIp() + ":" + connection.getPort() + "exception", "解析出错，allmessages：" + allmessages );
			}

		}
		
	}
	
	private class MessageDispatcher{
		
		private String payload = "";
		
		private MessageDispatcher(String allMessages){
			payload = allMessages;
		}
		
		public void dispatch(){
			
			String[] allmessage = BaseMessage.splitRecords(payload);
			
			for(String message : allmessage){
				
				if ( message == null || message.equals("") ){
					continue;
				}

				boolean isfind = false;
				int groupIndex = 0;
				String messageIndex = "";
				String[] messages = BaseMessage.splitFields(message);
				
				// Field 0 is the type code and field 1 the message index that sendMessage
				// listeners are keyed by.
				if ( messages.length >= 2 ){

					messageIndex = messages[1];

					// type 25 is handled like type 20
					if ( messages[0].equals("25") ){
						messages[0] = "20";
					}

					// groupIndex stops at the first group that holds the code and then indexes
					// messageClasses. Example: groups [["10","11"],["20"]] with code "20" give
					// index 1.
					for (groupIndex = 0; groupIndex < messageTypeGroups.size(); groupIndex++) {
						String[] group = messageTypeGroups.get(groupIndex);
						for (String type : group) {
							if (messages[0].equals(type)) {
								isfind = true;
								break;
							}
						}
						if (isfind) {
							break;
						}
					}

					if (isfind) {
						try {
							Class<?> clazz = messageClasses.get(groupIndex);
							// The class needs a constructor taking the full record text;
							// setAccessible also allows a private one.
							Constructor<?> cons = clazz.getDeclaredConstructor(new Class[] { String.class });
							cons.setAccessible(true);
							Object obj = cons.newInstance(new Object[] { message });
							
							// the first annotated public field tells whether the message is valid
							boolean validate = true;
							// getFields sees public fields only, inherited ones included, and the
							// flagged field must hold a Boolean; with no flagged field the message
							// counts as valid.
							for (Field field : clazz.getFields()) {
								if (field.isAnnotationPresent(ValidFlag.class)) {
									validate = (Boolean) field.get(obj);
									break;
								}
							}
							
							if (!validate) {
								InvalidMessageHandler.getInstance().handle(message);
							} else {
								// Posted twice: under "key_" plus the index for the caller waiting
								// on this reply, and under the class name for listeners of that
								// type.
								events.post(connection.toKey(messageIndex), obj);
								events.post(clazz.getName(), obj);
							}
						} catch (Exception e) {
							// A failed build is logged, and the remaining records are still
							// dispatched.
							e.printStackTrace();
						}
					}
				}else if ( messages.length == 1 && messages[0].equals("1") ){
					
					// heartbeat: answer with a record separator followed by "1"
					StringBuffer xintiao = new StringBuffer();
					xintiao.append(BaseMessage.RECORD_SEPARATOR);
					xintiao.append("1");
					
					connection.sender.send(xintiao.toString(), null);
				}
			
			}
		}
		
	}
	
	/**
	 * Must be set, in matching order, before any record with two or more fields arrives: entry i
	 * of messageClasses handles the codes in entry i of messageTypeGroups.
	 */
	public static ArrayList<Class<?>> messageClasses = null;
	public static ArrayList<String[]> messageTypeGroups = null;

}
