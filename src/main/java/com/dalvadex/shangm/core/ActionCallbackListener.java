/*
 * Callback contract: a typed result on success, or an error code and message.
 */
package com.dalvadex.shangm.core;

public interface ActionCallbackListener<T> {

	public void onSuccess(T t);

	public void onFailure(String errorCode, String errorMsg);
}
