package com.norrilin.acuantcommon.model;

/**
 * errorDescription stays null when the one-argument constructor is used.
 */
public class Error {
	public int errorCode;
	public String errorDescription;

	public Error(int errorCode) {
		this.errorCode = errorCode;
	}

	public Error(int errorCode, String errorDescription) {
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}
}
