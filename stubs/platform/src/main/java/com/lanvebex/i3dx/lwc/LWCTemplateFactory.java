// Stands in for the platform API: the lifecycle template factory of knowledge instances.
package com.lanvebex.i3dx.lwc;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IPLMKweFactory;
import com.lanvebex.knowledge_itfs.PLMKweException;

import matrix.db.Context;
import standin.Kwe;

public class LWCTemplateFactory implements IPLMKweFactory {
	public IKweInstance createExtension(Context context, IKweInstance instance, String extension) throws PLMKweException {
		return Kwe.INSTANCE.extend(instance, extension);
	}
}
