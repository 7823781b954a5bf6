// Stands in for the platform API: makes knowledge instances of references and representations.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IPLMKweFactoryWithBLs {
	IKweInstance createReference(Context context, IPLMKweFactory factory, Object parent, String type, Object name,
			Object attributes, Object options) throws PLMKweException;
	IKweInstance createRepresentation(Context context, IPLMKweFactory factory, Object parent, String type, Object name,
			Object attributes, Object options) throws PLMKweException;
}
