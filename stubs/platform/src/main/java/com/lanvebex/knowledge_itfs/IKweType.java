// Stands in for the platform API: a knowledge type.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweType {
	String getName();
	IKweType getFatherType();
	boolean isaKindOf(String name);
	IKweValue createValue(Context context, Object initial) throws PLMKweException;
}
