// Stands in for the platform API: a knowledge instance (a proxy of an object being created).
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweInstance {
	IKweType getType();
	IKweType[] listSupportedTypes();
	void setValue(Context context, String name, IKweValue value) throws PLMKweException;
	IKweValue getValue(Context context, String name) throws PLMKweException;
}
