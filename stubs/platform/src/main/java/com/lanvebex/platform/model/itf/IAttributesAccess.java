// Stands in for the platform API: attribute reading.
package com.lanvebex.platform.model.itf;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public interface IAttributesAccess {
	Map<IPLMDictionaryPublicAttributeItf, Object> getNavBusPublicAttributes(Context context, INavBusObject object,
			List<IPLMDictionaryPublicAttributeItf> attributes) throws Exception;
}
