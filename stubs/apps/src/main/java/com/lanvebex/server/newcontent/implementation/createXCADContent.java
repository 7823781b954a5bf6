// Stands in for the platform's XCAD content app, which the service loads by name: creates a
// component (a 3D part) or an assembly with no CAD code, a VPMReference titled from the request.
package com.lanvebex.server.newcontent.implementation;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.newcontent.itf.ENOcreateContentAdapter;
import com.lanvebex.newcontent.itf.ENOcreateContentResult;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;

import java.util.Hashtable;

public class createXCADContent extends ENOcreateContentAdapter {

	@Override
	public ENOcreateContentResult createContent() {
		ENOcreateContentResult result = new ENOcreateContentResult();
		try {
			String type = _Specializedtype == null || _Specializedtype.isEmpty() ? "VPMReference" : _Specializedtype;
			IPLMDictionaryPublicClassItf cls = new IPLMDictionaryPublicFactory().getDictionary().getClass(_Context, type);
			Hashtable<String, Object> attributes = new Hashtable<>();
			attributes.put("V_Name", _Title == null ? "" : _Title);
			INavBusObject created = "component".equals(_Type)
					? ProductBrowseProvider.get3DPartFactory().create3DPartFromType(_Context, cls, null, attributes, null, null, null, null)
					: ProductBrowseProvider.getReferenceFactory().createProductReferenceFromType(_Context, null, cls, null, attributes, null);
			result.setID(((IOxIdentifiable) created).getOxid().getPhysicalid());
			result.hasSucceeded();
		} catch (Exception e) {
			result.setMessage(e.getMessage());
		}
		return result;
	}
}
