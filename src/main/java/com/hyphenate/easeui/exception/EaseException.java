/*
 * Unchecked exception that carries an optional message and no cause.
 */
package com.hyphenate.easeui.exception;

public class EaseException extends RuntimeException {

	public EaseException() {
		super();
	}

	public EaseException(String message) {
		super(message);
	}
}
