// Stands in for the platform API: a knowledge value.
package com.lanvebex.knowledge_itfs;

import java.util.Date;

public interface IKweValue {
	IKweType getType();
	Object instanceValue();
	boolean booleanValue();
	int intValue();
	double realValue();
	String stringValue();
	Date dateValue();
}
