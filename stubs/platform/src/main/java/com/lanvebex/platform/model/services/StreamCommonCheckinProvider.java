// Stands in for the platform API: gives the check-in services.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckin;

import standin.Platform;

public class StreamCommonCheckinProvider {
	public static IStreamCheckinInfosBuilder getStreamCheckinInfosBuilder() { return Platform.INSTANCE; }
	public static IStreamCommonCheckin getStreamCommonCheckin() { return Platform.INSTANCE; }
}
