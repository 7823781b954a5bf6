// Stands in for the platform API: the pre-check-in of files.
package com.lanvebex.platform.model.itf;

import matrix.db.Context;
import matrix.db.TicketWrapper;

public interface IStreamPreCheckin {
	String getStore(Context context, String type) throws Exception;
	TicketWrapper getCheckInTicket(Context context, String store, int count) throws Exception;
}
