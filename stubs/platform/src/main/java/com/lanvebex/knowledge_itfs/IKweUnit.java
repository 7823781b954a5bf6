// Stands in for the platform API: a unit of a magnitude.
package com.lanvebex.knowledge_itfs;

public interface IKweUnit {
	/** The value in this unit converted to the MKS unit. */
	double convert(double value);
}
