package com.lanvebex.newcontent.modeler;

/**
 * NewWebNotification holds the message of a NewWebException.
 *
 */
public class NewWebNotification {

	private final String message;

	public NewWebNotification(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
