// Stands in for the platform API: business logic parameters.
package com.lanvebex.platform.model.itf.kwe;

public interface IBLParameters {
	void setOperationIdAndDetailForInit(String operationId, String detail);
}
