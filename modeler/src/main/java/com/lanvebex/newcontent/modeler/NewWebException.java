package com.lanvebex.newcontent.modeler;

/**
 * NewWebException provides base class of the NewWeb exception handling.
 *
 */

public class NewWebException extends Exception{

	private static final long serialVersionUID = 1L;

	/**
	 * NewWeb notification object
	 */
	private NewWebNotification notification;

	/**
	 * NewWebException Constructor
	 * @param msg message to be set in NewWebNotification Object
	 */
	public NewWebException(String msg) {
		// The message is kept only in the notification; no message is passed to the superclass, so
		// getMessage() returns null while getLocalizedMessage() returns it.
		this.notification = new NewWebNotification(msg);
	}

	/**
	 * Retrieves the NewWebNotification object
	 * 
	 * @return the NewWebNotification object
	 */
	public NewWebNotification getNotification(){
		return this.notification;
	}

	@Override
	public String getLocalizedMessage(){
		return this.notification.getMessage();
	}
}
