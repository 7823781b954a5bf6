// Stands in for the platform API: a message bundle lookup on the classpath; the key itself when
// the bundle or key is missing.
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle {
	public static String getProperty(Context context, String bundle, Locale locale, String key) throws FrameworkException {
		try {
			return ResourceBundle.getBundle(bundle, locale).getString(key);
		} catch (RuntimeException e) {
			return key;
		}
	}
}
