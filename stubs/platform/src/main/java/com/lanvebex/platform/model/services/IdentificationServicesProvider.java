// Stands in for the platform API: gives the identification services.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IOxidService;

import standin.Platform;

public class IdentificationServicesProvider {
	public static IOxidService getOxidService() { return Platform.INSTANCE; }
	public static IAlias getAliasService() { return Platform.INSTANCE; }
}
