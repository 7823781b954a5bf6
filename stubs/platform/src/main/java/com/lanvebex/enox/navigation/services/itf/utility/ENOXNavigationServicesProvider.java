// Stands in for the platform API: gives the ENOX navigation services.
package com.lanvebex.enox.navigation.services.itf.utility;

import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;

import standin.Enox;

public class ENOXNavigationServicesProvider {
	public static IENOXXCADNavigationServices getENOXNavigationServices(String version, String model) {
		return Enox.INSTANCE;
	}

	public static IENOXXCADNavigationServices getENOXXCADNavigationServices(String version, String model) {
		return Enox.INSTANCE;
	}
}
