// Stands in for the platform API: a navigable connection.
package com.lanvebex.platform.model.itf.nav;

public interface INavBusConnection {
}
