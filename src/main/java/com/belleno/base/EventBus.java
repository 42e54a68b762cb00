/*
 * Event bus keyed by event name: each registration gets a generated key and is tracked in
 * key-to-event, key-to-listener and event-to-listener-list maps, plus a listener-to-key map for
 * one-time listeners. post calls every current listener of an event and drops one-time ones
 * afterwards. dispatch with p_allowPending queues values for an event that has no listener list
 * yet, and the next registration for that event drains the queue.
 */
package com.belleno.base;

import com.belleno.client.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class EventBus {
	private int keyCounter = 1;

	private HashMap<String, String> eventKeyByKey = new HashMap<String, String>();
	private HashMap<String, ResultCallback<?>> listenerByKey = new HashMap<String, ResultCallback<?>>();
	private HashMap<String, ArrayList<ResultCallback<?>>> listenersByEvent = new HashMap<String, ArrayList<ResultCallback<?>>>();

	private HashMap<ResultCallback<?>, String> keyByListener = new HashMap<ResultCallback<?>, String>();
	
	private HashMap<String, ArrayList<Object>> pendingArgs = new HashMap<String, ArrayList<Object>>();

	public String listenOnce(String p_eventKey, ResultCallback<?> p_handler) {
		return register(true, -1, p_eventKey, p_handler);
	}

	public String listen(String p_eventKey, ResultCallback<?> p_handler) {
		return listenAt(-1, p_eventKey, p_handler);
	}
	
	public String listenAt(int p_index, String p_eventKey, ResultCallback<?> p_handler) {
		return register(false, p_index, p_eventKey, p_handler);
	}
	
	private String register(boolean p_oneTime, int p_index, String p_eventKey, ResultCallback<?> p_handler) {
		// Keys come from a counter that only grows, so the first key is key_1 and keys are never
		// reused.
		String key = "key_" + keyCounter++;

		unregister(key);

		listenerByKey.put(key, p_handler);
		eventKeyByKey.put(key, p_eventKey);

		if (!listenersByEvent.containsKey(p_eventKey)) {
			listenersByEvent.put(p_eventKey, new ArrayList<ResultCallback<?>>());
		}

		// -1 appends; any other index inserts at that position and throws if it exceeds the list
		// size.
		if (p_index != -1) {
			listenersByEvent.get(p_eventKey).add(p_index, p_handler);
		} else {
			listenersByEvent.get(p_eventKey).add(p_handler);
		}

		if (p_oneTime) {
			// Only one-time listeners are recorded here; registering the same callback again as
			// one-time replaces its earlier key.
			keyByListener.put(p_handler, key);
		}
		
		// deliver values that were posted before any listener existed
		if (pendingArgs.containsKey(p_eventKey)) {
			ArrayList<Object> objList = pendingArgs.get(p_eventKey);
			int objCount = objList.size();
			
			// A one-time listener gets only the newest queued value: with [a, b, c] queued it
			// receives c and is then unregistered, so isRegistered on the returned key is false.
			if (p_oneTime) {
				if (objCount > 0) {
					ResultCallback<Object> tempHandler = (ResultCallback<Object>)p_handler;
					tempHandler.onResult(objList.get(objCount - 1));
				}
				
				unregister(keyByListener.get(p_handler));
				keyByListener.remove(p_handler);
			} else {
				ResultCallback<Object> tempHandler = (ResultCallback<Object>)p_handler;
				for (int i = 0; i < objCount; i++) {
					tempHandler.onResult(objList.get(i));
				}
			}
			
			// The queue is consumed by the first registration for the event, so later listeners
			// see none of it.
			objList.clear();
			pendingArgs.remove(p_eventKey);
		}
		
		return key;
	}

	public void unregister(String p_key) {
		if (listenerByKey.containsKey(p_key)) {
			try {
				// ArrayList.remove drops the first equal occurrence, so a callback added twice to
				// one event loses one entry per call.
				listenersByEvent.get(eventKeyByKey.get(p_key)).remove(listenerByKey.get(p_key));
				eventKeyByKey.remove(p_key);
				listenerByKey.remove(p_key);
			} catch (Exception p_e) {
				p_e.printStackTrace();
			}
		}
	}
	
	public boolean isRegistered(String p_key) {
		return listenerByKey.containsKey(p_key);
	}
	
	/**
	 * pendingArgs and keyByListener are left as they are.
	 */
	public void clear() {
		eventKeyByKey.clear();
		listenerByKey.clear();
		listenersByEvent.clear();
	}

	public void post(String p_eventKey, Object p_arg) {
		dispatch(false, p_eventKey, p_arg);
	}

	public void dispatch(boolean p_allowPending, String p_eventKey, Object p_arg) {
		if (listenersByEvent.containsKey(p_eventKey)) {
			// Iterating over a copy lets handlers register or unregister during dispatch without
			// disturbing this loop.
			Object[] list = listenersByEvent.get(p_eventKey).toArray();

			ResultCallback<Object> tempHandler;
			for (int i = 0; i < list.length; i++) {
				tempHandler = (ResultCallback<Object>)list[i];
				tempHandler.onResult(p_arg);
				// A one-time listener is removed only when its recorded key belongs to this event.
				if (keyByListener.containsKey(tempHandler) && p_eventKey.equals(eventKeyByKey.get(keyByListener.get(tempHandler)))) {
					unregister(keyByListener.get(tempHandler));
					keyByListener.remove(tempHandler);
				}
			}
		} else {
			// Values are queued only when no list was ever created for the event; an emptied list
			// stays in the map, so later values are dropped.
			if (p_allowPending) {
				if (!pendingArgs.containsKey(p_eventKey)) {
					pendingArgs.put(p_eventKey, new ArrayList<Object>());
				}
				
				pendingArgs.get(p_eventKey).add(p_arg);
			}
		}
	}
}
