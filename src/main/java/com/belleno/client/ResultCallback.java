/*
 * Callback interface that delivers a single result of type T.
 */
package com.belleno.client;

public interface ResultCallback<T> {
	void onResult(T obj);
}
