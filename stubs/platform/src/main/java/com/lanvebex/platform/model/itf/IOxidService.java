// Stands in for the platform API: the identifier service.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.Oxid;

import java.util.List;

import matrix.db.Context;

public interface IOxidService {
	Oxid getOxidFromPid(Context context, String physicalid) throws Exception;
	List<Oxid> getOxidsFromIdsAndKinds(Context context, List<String> ids, List<?> kinds) throws Exception;
}
