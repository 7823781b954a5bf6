// Stands in for the platform API: makes new versions of objects.
package com.lanvebex.enovia.versioning.interfaces;

import java.util.Map;

import matrix.db.Context;

public interface IVersioningServices {
	IRequestAddVersion newRequestAddVersion(Object options, Map<?, ?> sources) throws Exception;
	/** Copies every request's source, with the links between the sources, and fills the new ids. */
	void addVersions(Context context, String folderId, int condition, Map<?, ?> requests) throws Exception;
}
