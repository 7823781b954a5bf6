// Stands in for the platform API: the knowledge type dictionary.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweDictionary {
	IKweType findType(Context context, String name);
	IKweUnit findUnit(Context context, String name);
}
