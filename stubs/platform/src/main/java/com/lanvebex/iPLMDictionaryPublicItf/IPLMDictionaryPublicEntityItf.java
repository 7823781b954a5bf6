// Stands in for the platform API: an entry of the type dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicEntityItf {
	String getName();
	IPLMDictionaryPublicEntityItf getParent(Context context) throws MatrixException;
	boolean isAbstract(Context context) throws MatrixException;
	boolean isSpecialization(Context context) throws MatrixException;
	String getNLSValue(Context context) throws MatrixException;
}
