// Stands in for the platform API: the platform's web exception, with a message per locale.
package com.lanvebex.platform.model;

import java.util.Locale;

public class CommonWebException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommonWebException(String message) {
		super(message);
	}

	public String getMessage(Locale locale) {
		return getMessage();
	}
}
