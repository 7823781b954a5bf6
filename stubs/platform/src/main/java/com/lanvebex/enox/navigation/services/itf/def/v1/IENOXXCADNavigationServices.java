// Stands in for the platform API: reads object properties for the ENOX services.
package com.lanvebex.enox.navigation.services.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;

import java.util.List;
import java.util.Map;

public interface IENOXXCADNavigationServices {
	/** Per object: "InternalAttributes" and "UserAttributes", each a map of name to IENOXProperty. */
	Map<IENOXObjectId, Map<String, Object>> getENOXProperties(IENOXContext context, List<List<IENOXObjectId>> objects,
			Map<String, List<String>> properties, Map<String, List<String>> userAttributes, Map<String, Object> options)
			throws Exception;
}
