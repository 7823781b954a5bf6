// Stands in for the platform API: how a new version relates to its source.
package com.lanvebex.enovia.versioning.util;

public enum ENOVersioningSemanticRelationType {
	DUPLICATE
}
