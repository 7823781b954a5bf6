// Stands in for the platform API: the product reference factory.
package com.lanvebex.platform.model.product.itf;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.kwe.IBLParameters;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public interface IPrdReferenceFactory {
	INavBusObject createProductReferenceFromType(Context context, IBLParameters parameters, IPLMDictionaryPublicClassItf type,
			List<?> types, Map<?, ?> attributes, Map<?, ?> userData) throws Exception;
}
