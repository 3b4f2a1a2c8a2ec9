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

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public T getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(T resultInfo) {
		this.resultInfo = resultInfo;
	}
}
