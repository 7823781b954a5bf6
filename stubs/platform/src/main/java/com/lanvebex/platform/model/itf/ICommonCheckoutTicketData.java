// Stands in for the platform API: a check-out ticket.
package com.lanvebex.platform.model.itf;

public interface ICommonCheckoutTicketData {
	String getProjectionFileName(String stream);
	String getTicket();
	String getFcsUrl();
}
