// Stands in for the platform API: the kinds of identified objects.
package com.lanvebex.platform.model;

public enum BaseKind {
	businessobject
}
