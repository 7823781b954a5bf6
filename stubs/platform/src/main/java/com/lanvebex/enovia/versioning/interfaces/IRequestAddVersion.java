// Stands in for the platform API: one object to copy.
package com.lanvebex.enovia.versioning.interfaces;

import matrix.db.AttributeType;

public interface IRequestAddVersion {
	void putAttributeValue(String name, AttributeType type, String value);
	String getNewVersionLabel();
	void setNewVersionLabel(String label);
	String getCopyFromId();
	String getNewVersionId();
}
