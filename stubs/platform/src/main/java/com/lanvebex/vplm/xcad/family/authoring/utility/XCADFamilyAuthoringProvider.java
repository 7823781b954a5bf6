// Stands in for the platform API: gives the XCAD family authoring.
package com.lanvebex.vplm.xcad.family.authoring.utility;

import com.lanvebex.vplm.xcad.family.authoring.interfaces.IVPLMXCADFamilyModelRepAuthoring;

public class XCADFamilyAuthoringProvider {
	public static IVPLMXCADFamilyModelRepAuthoring getXCADFamilyRepresentationAuthoring(String version) {
		return standin.Platform.INSTANCE;
	}
}
