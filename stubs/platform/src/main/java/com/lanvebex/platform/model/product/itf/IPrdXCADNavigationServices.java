// Stands in for the platform API: navigation to XCAD representations.
package com.lanvebex.platform.model.product.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IPrdXCADNavigationServices {
	INavBusObject getRepresentationWithXCADFile(Context context, INavBusObject reference, String cadOrigin) throws Exception;
}
