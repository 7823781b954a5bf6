// Stands in for the platform API: an interface of the type dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicInterfaceItf extends IPLMDictionaryPublicEntityItf {
	IPLMDictionaryPublicAttributeItf getAttribute(Context context, String name) throws MatrixException;
}
