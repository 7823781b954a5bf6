/*
 * Starts one embedded Jetty server the first time the class is used and shares it across all
 * tests. It wires the sign-in filter, the Jersey application and the webapp directory together.
 * Tests reach the REST operations through send, get and post, which share one cookie-keeping
 * client. They reach connectors directly through context() and session(), which use the same
 * webapp and temp directories.
 */
package com.lanvebex.newcontent.rest.v1;

import com.lanvebex.newcontent.rest.v1.common.ENOnewcontentmodeler;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.json.Json;
import javax.json.JsonObject;
import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import matrix.db.Context;
import standin.SignInFilter;
import standin.Store;

/** The web app as the container joins it (sign-in filter, Jersey, webapp resources) on a free port. */
final class WebApp {
	/**
	 * This path is resolved against the JVM's working directory, so it finds the webapp only when
	 * tests run from the module directory.
	 */
	static final String WEBAPP = new File("src/main/webapp").getAbsolutePath();
	static final File TEMP_DIR;
	private static final String BASE;
	/**
	 * The CookieManager sends cookies the server sets back on later requests, so consecutive calls
	 * can share one server-side session.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	static {
		try {
			TEMP_DIR = Files.createTempDirectory("newcontent").toFile();
			// Port 0 lets the operating system pick a free port; the actual port is read back from
			// the first connector after start.
			Server server = new Server(0);
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.setContextPath("/");
			context.setResourceBase(WEBAPP);
			// The temp dir is the same directory session() returns from getAttribute, so REST
			// calls and direct connector calls write to one place.
			context.setAttribute("javax.servlet.context.tempdir", TEMP_DIR);
			context.addFilter(SignInFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
			context.addServlet(new ServletHolder(new ServletContainer(ResourceConfig.forApplication(new ENOnewcontentmodeler()))),
					"/resources/v1/collabServices/authoring/*");
			server.setHandler(context);
			server.start();
			BASE = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
					+ "/resources/v1/collabServices/authoring/op/";
		} catch (Exception e) {
			// A startup failure fails class initialization, so no test can use WebApp after it.
			throw new IllegalStateException(e);
		}
	}

	private WebApp() {
	}

	static HttpResponse<String> send(String method, String path, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path)).header("Content-Type", "application/json");
		// A null body sends no content, which is what GET uses.
		request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	static JsonObject get(String path) throws Exception {
		// The response body must be a JSON object; otherwise readObject throws.
		return Json.createReader(new StringReader(send("GET", path, null).body())).readObject();
	}

	static JsonObject post(String path, String body) throws Exception {
		return Json.createReader(new StringReader(send("POST", path, body).body())).readObject();
	}

	/** A request body; single quotes stand for double quotes. */
	static String json(String body) {
		// For example {'type':'folder'} becomes {"type":"folder"}; a single quote inside a value
		// also turns into a double quote.
		return body.replace('\'', '"');
	}

	static Context context() {
		return new Context(Store.settings.get("user"), Store.settings.get("securityContext"));
	}

	/** An HTTP session whose servlet context serves the webapp's resources, as the container's does. */
	static HttpSession session() {
		// getRealPath joins by plain concatenation, so "/WEB-INF/x" becomes WEBAPP + "/WEB-INF/x"
		// and callers must pass a leading slash. getAttribute returns TEMP_DIR for any name, and
		// every other method returns null.
		ServletContext servletContext = (ServletContext) Proxy.newProxyInstance(WebApp.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> method.getName().equals("getRealPath")
						? WEBAPP + args[0] : method.getName().equals("getAttribute") ? TEMP_DIR : null);
		// Every method of this session returns the same servlet context proxy, which is the answer
		// getServletContext needs.
		return (HttpSession) Proxy.newProxyInstance(WebApp.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> servletContext);
	}

	static byte[] template(String name) throws Exception {
		// Reads a template file by name from the webapp's WEB-INF/resources/ups directory.
		return Files.readAllBytes(new File(WEBAPP, "WEB-INF/resources/ups/" + name).toPath());
	}
}
