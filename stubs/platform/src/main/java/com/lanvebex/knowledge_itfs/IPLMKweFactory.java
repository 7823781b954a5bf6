// Stands in for the platform API: adds extensions to knowledge instances.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IPLMKweFactory {
	IKweInstance createExtension(Context context, IKweInstance instance, String extension) throws PLMKweException;
}
