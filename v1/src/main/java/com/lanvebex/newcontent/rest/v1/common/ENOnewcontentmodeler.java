/*
 * Registers the new-content REST service under the authoring application path, so the platform's
 * modeler base serves its endpoints.
 */
package com.lanvebex.newcontent.rest.v1.common;

import com.lanvebex.newcontent.rest.v1.services.ENOnewcontentservice;
import com.lanvebex.platform.restServices.ModelerBase;

import javax.ws.rs.ApplicationPath;

@ApplicationPath("/resources/v1/collabServices/authoring")
public class ENOnewcontentmodeler extends ModelerBase {
	@Override
	public Class<?>[] getServices() {
		return new Class[] { ENOnewcontentservice.class };
	}
}
