// Stands in for the platform API: gives ENOX sessions and ids.
package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;

import standin.Enox;

public class ENOXServicesProvider {
	public static IENOXContext getENOXContext(String model) {
		return new Enox.Session();
	}

	public static IENOXObjectId createComponentId(String model, String id) {
		return new Enox.Id(id);
	}
}
