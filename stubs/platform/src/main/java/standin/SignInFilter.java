// Stands in for the platform's sign-in: signs every request in as the user named in the
// stand-in's settings and opens the HTTP session, as the platform's login does.
package standin;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

@WebFilter("/*")
public class SignInFilter implements Filter {
	public static final String USER = "standin.user";

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) request).getSession(true);
		if (session.getAttribute(USER) == null)
			session.setAttribute(USER, Store.settings.get("user"));
		chain.doFilter(request, response);
	}
}
