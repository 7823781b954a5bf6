// Stands in for the platform API: lists the attributes exposed by parametrization: those of XP_VPMReference_Ext.
package com.lanvebex.enong.foundation;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import standin.Store;

public class ParametrizationAttributesReader {
	public static List<String> getAdditionalAttributesWithSixW(Context context) {
		Store.TypeDef d = Store.types.get("XP_VPMReference_Ext");
		return d == null ? new ArrayList<>() : new ArrayList<>(d.attributes.values());
	}
}
