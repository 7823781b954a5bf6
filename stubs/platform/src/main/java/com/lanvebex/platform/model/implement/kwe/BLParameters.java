// Stands in for the platform API: business logic parameters.
package com.lanvebex.platform.model.implement.kwe;

import com.lanvebex.platform.model.itf.kwe.IBLParameters;

import matrix.db.Context;

public class BLParameters implements IBLParameters {
	String operationId;

	public BLParameters(Context context) {
	}

	public void setOperationIdAndDetailForInit(String operationId, String detail) {
		this.operationId = operationId;
	}
}
