// Stands in for the platform API: business rules.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweBRServices {
	IKweInstance generateContext(Context context, String name, String opening, String user, String role,
			String organization, String project) throws PLMKweException;
	/** Negative when no rule is configured for the opening on that type. */
	int hasOpening(Context context, String opening, IKweType type, IKweInstance ruleContext) throws PLMKweException;
	int executeValidationService(Context context, String opening, IKweInstance instance, IKweInstance ruleContext)
			throws PLMKweException;
}
