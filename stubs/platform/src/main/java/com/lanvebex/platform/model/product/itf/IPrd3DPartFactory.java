// Stands in for the platform API: the 3D part factory.
package com.lanvebex.platform.model.product.itf;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public interface IPrd3DPartFactory {
	INavBusObject create3DPartFromType(Context context, IPLMDictionaryPublicClassItf type, List<?> types,
			Map<?, ?> attributes, Map<?, ?> representationAttributes, Object position, Object options, Map<?, ?> userData)
			throws Exception;
}
