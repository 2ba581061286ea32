package com.dornemex.bos.qing.response;

import com.dornemex.bos.qing.common.exception.AbstractQingException;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Error reply. Built from an exception it takes the exception's code (-1 for exceptions without
 * one), its message and its stack trace; with a message of its own the exception text is left out.
 */
public class ResponseErrorWrap extends AbstractResponseWrap {

	private static final int UNKNOWN_ERROR_CODE = -1;

	private int errorCode;

	private String errorMessage;

	private String stackTrace;

	public ResponseErrorWrap(Exception e) {
		this.errorCode = getErrorCode(e);
		this.errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		this.stackTrace = writer.toString();
	}

	public ResponseErrorWrap(String errorMessage, Exception e) {
		this.errorCode = getErrorCode(e);
		this.errorMessage = errorMessage;
	}

	public ResponseErrorWrap(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	private static int getErrorCode(Exception e) {
		if (e instanceof AbstractQingException) {
			return ((AbstractQingException) e).getErrorCode();
		}
		return UNKNOWN_ERROR_CODE;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getStackTrace() {
		return stackTrace;
	}
}
