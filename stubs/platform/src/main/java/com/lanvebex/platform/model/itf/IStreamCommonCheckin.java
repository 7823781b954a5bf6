// Stands in for the platform API: the check-in of uploaded files on their objects.
package com.lanvebex.platform.model.itf;

import java.util.List;

import matrix.db.Context;

public interface IStreamCommonCheckin {
	void checkin(Context context, List<IStreamCheckinInformations> files, String receipt) throws Exception;
}
