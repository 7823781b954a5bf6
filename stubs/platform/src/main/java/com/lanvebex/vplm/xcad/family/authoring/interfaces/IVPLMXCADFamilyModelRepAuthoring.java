// Stands in for the platform API: XCAD family representations.
package com.lanvebex.vplm.xcad.family.authoring.interfaces;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.Map;
import java.util.Set;

import matrix.db.Context;

public interface IVPLMXCADFamilyModelRepAuthoring {
	INavBusObject createFamilyModelRep(Context context, Object options, String cadOrigin, String name, String kind,
			int first, int count, Set<String> items, Map<String, String> attributes, String internalId) throws Exception;
	/** Per item physical id, attributes named "Ext(Modeler/Extension).Attribute". */
	void setFamilyItemsAttributes(Context context, Map<String, Map<String, String>> attributes) throws Exception;
}
