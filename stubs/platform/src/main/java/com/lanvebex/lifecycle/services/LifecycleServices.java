// Stands in for the platform API: lifecycle settings, read from expressions.
package com.lanvebex.lifecycle.services;

import matrix.db.Context;
import standin.Store;

public class LifecycleServices {
	/** True when expression EnforceFolderObjectLink exists and is empty or "true". */
	public static boolean getEnforceFolderSetting(Context context) {
		String value = Store.expressions.get("EnforceFolderObjectLink");
		return value != null && (value.isEmpty() || value.equalsIgnoreCase("true"));
	}

	/** The file base name made unique among the files already stored: "Bolt" gives "Bolt-2" when "Bolt" is taken. */
	public static String renameFileBasename(Context context, String basename) {
		String name = basename;
		for (int n = 2; Store.fileBaseNameTaken(name); n++)
			name = basename + "-" + n;
		return name;
	}
}
