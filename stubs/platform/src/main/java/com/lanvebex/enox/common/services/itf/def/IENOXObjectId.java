// Stands in for the platform API: an object id of the ENOX services.
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXObjectId {
	String getPublicId();
}
