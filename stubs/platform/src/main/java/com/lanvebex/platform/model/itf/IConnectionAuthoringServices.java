// Stands in for the platform API: connection authoring.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.Map;

import matrix.db.Context;

public interface IConnectionAuthoringServices {
	INavBusConnection insert(Context context, INavBusObject parent, INavBusObject child, Object position, Object type,
			Object name, Object options, Map<?, ?> attributes) throws Exception;
}
