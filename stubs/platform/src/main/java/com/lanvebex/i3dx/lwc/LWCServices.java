// Stands in for the platform API: the lifecycle event log of a user fact.
package com.lanvebex.i3dx.lwc;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class LWCServices {
	public static final List<LWCEvent> LOG = new ArrayList<>();

	public static String beginUserfact(Context context, String kind, String comment) throws MatrixException {
		return "userfact:" + kind;
	}

	public static void logEvents(Context context, List<LWCEvent> events) throws MatrixException {
		LOG.addAll(events);
	}

	public static void endUserfact(Context context) throws MatrixException {
	}
}
