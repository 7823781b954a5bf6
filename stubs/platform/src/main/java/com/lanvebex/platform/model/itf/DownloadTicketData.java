// Stands in for the platform API: a derived output download ticket.
package com.lanvebex.platform.model.itf;

import java.util.List;

public interface DownloadTicketData {
	List<String> getFilenames();
	String getTicket();
	String getFcsUrl();
}
