// Stands in for the platform API: a file server ticket.
package matrix.db;

public class TicketWrapper {
	private final String ticket;
	private final String url;

	public TicketWrapper(String ticket, String url) {
		this.ticket = ticket;
		this.url = url;
	}

	public String getExportString() { return ticket; }
	public String getActionURL() { return url; }
}
