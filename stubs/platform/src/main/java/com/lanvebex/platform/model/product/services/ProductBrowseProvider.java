// Stands in for the platform API: gives the product services.
package com.lanvebex.platform.model.product.services;

import com.lanvebex.platform.model.product.itf.IPrd3DPartFactory;
import com.lanvebex.platform.model.product.itf.IPrdReferenceFactory;
import com.lanvebex.platform.model.product.itf.IPrdRepresentationFactory;
import com.lanvebex.platform.model.product.itf.IPrdXCADNavigationServices;

import standin.Platform;

public class ProductBrowseProvider {
	public static IPrd3DPartFactory get3DPartFactory() { return Platform.INSTANCE; }
	public static IPrdReferenceFactory getReferenceFactory() { return Platform.INSTANCE; }
	public static IPrdRepresentationFactory getRepresentationFactory() { return Platform.INSTANCE; }
	public static IPrdXCADNavigationServices getPrdXCADNavigationServices() { return Platform.INSTANCE; }
}
