// Stands in for the platform API: derived outputs (visualization files) of representations.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public interface IDerivedOutputManagement {
	Map<DerivedOutputStreamKey, String> getDerivedOutputStreamKeysAndStatus_bulk(Context context,
			List<INavBusObject> representations) throws Exception;
	DownloadTicketData getDerivedOutputTicket(Context context, List<DerivedOutputStreamKey> streams) throws Exception;
}
