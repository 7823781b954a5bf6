// Stands in for the platform API: gives the browse services.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IAttributesAccess;

import standin.Platform;

public class BrowseServicesProvider {
	public static IAttributesAccess getAttributesAccessServices() { return Platform.INSTANCE; }
}
