// Stands in for the platform API: names of the ENOX services.
package com.lanvebex.enox.common.services.itf.utility;

public class ENOXDeclarations {
	public static final String sENOPSUModelName = "ENOPSU";
	public static final String sCADMaster = "cadmaster";
	public static final String sAttributesRequestWithIntentedListParameter = "AttributesRequestWithIntentedList";
}
