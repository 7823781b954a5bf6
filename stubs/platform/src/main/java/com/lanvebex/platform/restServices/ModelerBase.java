// Stands in for the platform API: the base of a web app's REST application; serves the classes getServices names.
package com.lanvebex.platform.restServices;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public abstract class ModelerBase extends Application {
	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return new HashSet<>(java.util.Arrays.asList(getServices()));
	}
}
