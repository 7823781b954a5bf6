// Stands in for the platform API: the business object factory.
package com.lanvebex.platform.model.itf;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;

import matrix.db.Context;

public interface IMdBusinessObjectFactory {
	List<INavBusObject> newBusinessObjectsFromTypeWithoutInitializationBLInvokation(Context context,
			IPLMDictionaryPublicClassItf type, Object names, Object revisions, Object policies, List<?> attributes,
			Object options) throws Exception;
}
