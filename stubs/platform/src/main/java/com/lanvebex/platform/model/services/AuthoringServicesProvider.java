// Stands in for the platform API: gives the authoring services.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;

import standin.Platform;

public class AuthoringServicesProvider {
	public static IConnectionAuthoringServices getConnectionAuthoringServices() { return Platform.INSTANCE; }
	public static IMdBusinessObjectFactory getBusinessObjectFactory() { return Platform.INSTANCE; }
}
