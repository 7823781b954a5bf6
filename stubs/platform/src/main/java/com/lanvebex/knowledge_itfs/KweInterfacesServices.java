// Stands in for the platform API: gives the knowledge services.
package com.lanvebex.knowledge_itfs;

import standin.Kwe;

public class KweInterfacesServices {
	public static IKweDictionary getKweDictionary() { return Kwe.INSTANCE; }
	public static IKweValueFactory getKweValueFactory() { return Kwe.INSTANCE; }
	public static IKweBRServices getBRServices() { return Kwe.INSTANCE; }
	public static IPLMKweFactoryWithBLs getPLMKweFactoryWithBLs(int level) { return Kwe.INSTANCE; }
	public static Object getKweObjectOperationsServices() { return Kwe.INSTANCE; }
}
