package com.Dralelia;

/**
 * AppException provides a unique way to report any exception occurred in this
 * app
 */
public final class AppException extends java.lang.Exception {

	/**
	 * Constructs a new {@code AppException} that includes the current stack
	 * trace.
	 */
	public AppException() {

	}

	/**
	 * Constructs a new {@code AppException} with the given detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public AppException(final String detailMessage) {
		// The message is available through getMessage.
		super(detailMessage);
	}

}
