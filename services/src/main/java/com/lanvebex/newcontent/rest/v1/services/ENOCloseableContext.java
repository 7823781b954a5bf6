package com.lanvebex.newcontent.rest.v1.services;

import matrix.db.Context;

/**
 * Holds the authenticated context of one request.
 */
public class ENOCloseableContext {

	private final Context context;

	public ENOCloseableContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
