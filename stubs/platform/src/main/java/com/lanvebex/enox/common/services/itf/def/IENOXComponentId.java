// Stands in for the platform API: a component id of the ENOX services.
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXComponentId extends IENOXObjectId {
}
