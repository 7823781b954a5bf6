// Stands in for the platform API: the check-out ticket service.
package com.lanvebex.platform.model.itf;

import java.util.List;

import matrix.db.Context;

public interface IStreamCommonCheckout {
	ICommonCheckoutTicketData getCheckoutTicket(Context context, List<IStreamCheckoutInformations> files, boolean lock)
			throws Exception;
}
