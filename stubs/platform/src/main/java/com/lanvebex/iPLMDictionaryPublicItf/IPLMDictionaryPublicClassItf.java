// Stands in for the platform API: a class of the type dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicClassItf extends IPLMDictionaryPublicEntityItf {
	/** Every descendant class. */
	List<IPLMDictionaryPublicEntityItf> getChildren(Context context) throws MatrixException;
	IPLMDictionaryPublicAttributeItf getAttribute(Context context, String name) throws MatrixException;
}
