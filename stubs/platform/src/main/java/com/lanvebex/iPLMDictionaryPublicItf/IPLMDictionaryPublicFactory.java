// Stands in for the platform API: gives the type dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

public class IPLMDictionaryPublicFactory {
	public IPLMDictionaryPublicItf getDictionary() {
		return standin.Dictionary.INSTANCE;
	}
}
