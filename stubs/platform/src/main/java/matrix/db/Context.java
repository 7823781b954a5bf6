// Stands in for the platform API: a signed-in user's connection, with its transaction on the
// stand-in's store.
package matrix.db;

import java.util.Locale;

import matrix.util.MatrixException;
import standin.Store;

public class Context {
	private final String user;
	private final String role;
	private String application = "";
	private Locale locale = Locale.US;
	private Object[] snapshot;

	public Context(String user, String role) {
		this.user = user;
		this.role = role;
	}

	public String getUser() { return user; }
	public String getRole() { return role; }
	public Locale getLocale() { return locale; }
	public void setLocale(Locale locale) { this.locale = locale; }
	public String getApplication() { return application; }
	public void setApplication(String application) throws MatrixException { this.application = application; }
	public String getCustomData(String key) { return null; }
	public boolean isTenant() { return false; }
	public String getTenant() { return "OnPremise"; }

	/**
	 * The update flag is ignored, so a read transaction is the same as an update one here, unlike
	 * the platform, where false starts a read-only transaction.
	 */
	public void start(boolean update) throws MatrixException {
		if (snapshot != null)
			throw new MatrixException("Transaction already active");
		snapshot = Store.snapshot();
	}

	public void commit() throws MatrixException {
		if (snapshot == null)
			throw new MatrixException("No transaction active");
		snapshot = null;
	}

	public void abort() throws MatrixException {
		if (snapshot == null)
			throw new MatrixException("No transaction active");
		Store.restore(snapshot);
		snapshot = null;
	}

	public boolean isTransactionActive() { return snapshot != null; }
	public int getTransactionType() { return snapshot == null ? 0 : 1; }

	public void shutdown() throws MatrixException {
		if (snapshot != null)
			abort();
	}

	public Session getSession() { return new Session(); }

	/** The HTTP session of this connection, as the file server sees it. */
	public class Session {
		public String getCookieString() { return "user=" + user; }
		public String getHost() { return Store.settings.get("host"); }
	}
}
