// Stands in for the platform API: a REST error whose entity is {"error":{...}}.
package com.lanvebex.platform.restServices;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class JsonWebApplicationException extends WebApplicationException {
	private static final long serialVersionUID = 1L;

	public JsonWebApplicationException(int status, String message) {
		super(message, Response.status(status)
				.entity("{\"error\":{\"message\":" + javax.json.Json.createValue(message).toString() + "}}").build());
	}
}
