// Stands in for the platform API: builds the files to check out.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

public interface IStreamCheckoutInfosBuilder {
	IStreamCheckoutInformations buildAuthoringStreamCheckoutInfo(INavBusObject object, String stream) throws Exception;
}
