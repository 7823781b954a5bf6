// Stands in for the platform API: gives the derived output service.
package com.lanvebex.platform.model.itf;

public class DerivedOutputManagementProvider {
	public static IDerivedOutputManagement getDerivedOutputManagement() {
		return standin.Platform.INSTANCE;
	}
}
