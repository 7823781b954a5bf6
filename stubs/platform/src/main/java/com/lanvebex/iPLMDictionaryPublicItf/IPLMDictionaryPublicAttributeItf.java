// Stands in for the platform API: an attribute of the type dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicAttributeItf {
	String getFullName(Context context) throws MatrixException;
	boolean hasMagnitude(Context context) throws MatrixException;
	String getDimension(Context context) throws MatrixException;
	String getPreferredUnit(Context context) throws MatrixException;
}
