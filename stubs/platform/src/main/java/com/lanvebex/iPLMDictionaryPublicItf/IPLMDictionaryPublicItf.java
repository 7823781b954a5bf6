// Stands in for the platform API: the type dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicItf {
	/** Null when no class has that name. */
	IPLMDictionaryPublicClassItf getClass(Context context, String name) throws MatrixException;
	IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name) throws MatrixException;
	IPLMDictionaryPublicEntityItf getRelationClass(Context context, String name) throws MatrixException;
}
