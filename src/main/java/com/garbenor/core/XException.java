package com.garbenor.core;

/** Base of the framework's checked exceptions. */
public class XException extends Exception {

	private static final long serialVersionUID = 1L;

	public XException() {
	}

	public XException(String msg) {
		super(msg);
	}

	public XException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
