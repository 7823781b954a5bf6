// Stands in for the platform API: the display name service.
package com.lanvebex.platform.model.itf;

import matrix.db.Context;

public interface IAlias {
	String getAlias(Context context, Object object, Object options) throws Exception;
}
