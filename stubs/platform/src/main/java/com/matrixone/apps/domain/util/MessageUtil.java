// Stands in for the platform API: a message bundle lookup; the key itself when missing.
package com.matrixone.apps.domain.util;

import java.util.Locale;

import matrix.db.Context;

public class MessageUtil {
	public static String getMessage(Context context, String objectId, String key, String[] keys, String[] values,
			Locale locale, String bundle) throws FrameworkException {
		return EnoviaResourceBundle.getProperty(context, bundle, locale, key);
	}
}
