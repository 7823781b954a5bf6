// Stands in for the platform API: a lifecycle event.
package com.lanvebex.i3dx.lwc;

public class LWCEvent {
	public final String objectId, operation;

	public LWCEvent(String objectId, boolean isRelationship, String operation, String suffix) {
		this.objectId = objectId;
		this.operation = operation;
	}
}
