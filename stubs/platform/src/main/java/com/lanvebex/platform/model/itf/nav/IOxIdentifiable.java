// Stands in for the platform API: an identified object.
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

public interface IOxIdentifiable {
	Oxid getOxid();
}
