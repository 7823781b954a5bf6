// Stands in for the platform API: gives the check-out services.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IStreamCheckoutInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckout;

import standin.Platform;

public class StreamCommonCheckoutProvider {
	public static IStreamCheckoutInfosBuilder getStreamCheckoutInfosBuilder() { return Platform.INSTANCE; }
	public static IStreamCommonCheckout getStreamCommonCheckout() { return Platform.INSTANCE; }
}
