// Stands in for the platform API: gives the pre-check-in service.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IStreamPreCheckin;

import standin.Platform;

public class StreamManagementProvider {
	public static IStreamPreCheckin getPrecheckinServices() { return Platform.INSTANCE; }
}
