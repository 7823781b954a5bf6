// Stands in for the platform API: gives the navigation provider.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.nav.INavBusProvider;

import standin.Platform;

public class NavigationServicesProvider {
	public static INavBusProvider getNavBusProvider() { return Platform.INSTANCE; }
}
