// Stands in for the platform API: a session of the ENOX services.
package com.lanvebex.enox.common.services.itf.def;

import java.util.Map;

import matrix.db.Context;

public interface IENOXContext {
	void init(Context context, Map<String, Object> options) throws Exception;
	void open(boolean readOnly) throws Exception;
	void startTransaction(boolean update, Object options) throws Exception;
	void endTransaction() throws Exception;
	void close() throws Exception;
}
