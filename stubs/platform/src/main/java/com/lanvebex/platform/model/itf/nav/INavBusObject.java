// Stands in for the platform API: a navigable business object.
package com.lanvebex.platform.model.itf.nav;

public interface INavBusObject {
}
