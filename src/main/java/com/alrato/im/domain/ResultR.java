/*
 * Generic response envelope from the server. Gson fills it through a TypeToken that fixes T, and
 * callers check resultCode before they read resultInfo.
 */
package com.alrato.im.domain;

import java.io.Serializable;

/**
 * 服务器返回结果，resultCode 为 1 表示成功
 */
public class ResultR<T> implements Serializable {

	private int resultCode;
	private String resultMessage;
	private T resultInfo;

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public T getResultInfo() {
		return resultInfo;
	}
}
