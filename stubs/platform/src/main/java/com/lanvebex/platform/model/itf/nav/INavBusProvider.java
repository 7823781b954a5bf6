// Stands in for the platform API: the navigation provider.
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public interface INavBusProvider {
	INavBusObject createNavBusObject(Context context, Oxid oxid) throws Exception;
}
