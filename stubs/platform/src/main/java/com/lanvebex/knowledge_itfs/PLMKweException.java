// Stands in for the platform API: the knowledge exception.
package com.lanvebex.knowledge_itfs;

public class PLMKweException extends Exception {
	private static final long serialVersionUID = 1L;

	public PLMKweException(String message) {
		super(message);
	}
}
