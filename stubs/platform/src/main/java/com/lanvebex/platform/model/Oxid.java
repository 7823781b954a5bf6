// Stands in for the platform API: an object identifier.
package com.lanvebex.platform.model;

public class Oxid {
	private final String physicalid;

	public Oxid(String physicalid) {
		this.physicalid = physicalid;
	}

	public String getPhysicalid() { return physicalid; }
}
