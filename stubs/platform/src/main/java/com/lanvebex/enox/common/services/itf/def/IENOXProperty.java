// Stands in for the platform API: a property read by the ENOX services.
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXProperty {
	enum TYPE { STRING, DATE, PERSON }

	enum FORMAT { ISO_8601, FULL_NAME }

	String getPropertyName();
	TYPE getPropertyType();
	String getPropertyValue();
	String getPropertyValue(FORMAT format);
}
