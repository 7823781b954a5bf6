// Stands in for the platform API: the base of REST services; gives the signed-in user's context, with the role from the SecurityContext header.
package com.lanvebex.platform.restServices;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import matrix.db.Context;
import standin.SignInFilter;
import standin.Store;

public class RestService {

	public Context authenticate(HttpServletRequest request) throws Exception {
		return getAuthenticatedContext(request, false);
	}

	public Context getAuthenticatedContext(HttpServletRequest request, boolean withSecurityContext) throws Exception {
		HttpSession session = request.getSession(false);
		Object user = session == null ? null : session.getAttribute(SignInFilter.USER);
		if (user == null)
			throw new JsonWebApplicationException(401, "Not signed in");
		String role = request.getHeader("SecurityContext");
		return new Context((String) user, role == null || role.isEmpty() ? Store.settings.get("securityContext") : role);
	}
}
