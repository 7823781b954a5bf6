// Stands in for the platform API: switching to the super-user. The stand-in's store has no
// access rules, so the pushed context acts as the user's.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {
	public static void pushContext(Context context) throws FrameworkException {
	}

	public static void popContext(Context context) throws FrameworkException {
	}
}
