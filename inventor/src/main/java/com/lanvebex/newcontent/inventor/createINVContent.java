/*
 * Creates an Inventor part, assembly or drawing from template files and checks those files in on
 * the new object. The three public create methods each pass a kind, a store type and the file
 * extensions to the private create. That method first uploads the template files. It then creates
 * the object titled from the inherited _Title, and finally checks the uploaded files in with the
 * upload's ticket. Both the upload and the check-in index their arrays the same way: 0 is the
 * authoring file and 1 is the visualization file.
 */
package com.lanvebex.newcontent.inventor;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.newcontent.modeler.ENOcreateContentConnectorAdapter;
import com.lanvebex.newcontent.modeler.NewWebException;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckinProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Connector for create CAD Object Inventor: a part (.ipt with its .cgr), an assembly (.iam) or a
 * drawing (.idw with its .svg). The authoring file is checked in under a name taken from the
 * title, the visualization file under the template's name.
 */
public class createINVContent extends ENOcreateContentConnectorAdapter {

	/**
	 * The same origin is set on the connector and used to find the representation that receives
	 * the files, so both must agree.
	 */
	private String cadOrigin = "INVENTOR";

	@Override
	public INavBusObject createComponent(Context ctx) throws Exception {
		return create(ctx, "component", "3DShape", ".ipt", ".cgr");
	}

	@Override
	public INavBusObject createAssembly(Context ctx) throws Exception {
		// A null visualization extension makes create handle a single file.
		return create(ctx, "assembly", "XCADAssemblyRepReference", ".iam", null);
	}

	@Override
	public INavBusObject createDrawing(Context ctx) throws Exception {
		return create(ctx, "drawing", "Drawing", ".idw", ".svg");
	}

	/**
	 * Uploads the template's authoring file (and its visualization file when given), creates the
	 * object, then checks the files in on its Inventor representation, or on the drawing itself.
	 */
	private INavBusObject create(Context ctx, String kind, String storeType, String authoringExtension,
			String visuExtension) throws Exception {
		// An empty title fails before any file is read or uploaded.
		if (_Title == null || _Title.length() == 0)
			throw new NewWebException("emptyTitle");
		setCADOrigin(cadOrigin);
		setCADID("0");
		// The count is 1 for an assembly and 2 for a part or drawing.
		int count = visuExtension == null ? 1 : 2;
		File[] files = new File[count];
		String[] fileNames = new String[count];
		String[] uuids = new String[count];
		String[] md5s = new String[count];
		// substring(1) drops the dot, so ".ipt" gives "ipt". For an assembly the second entry
		// stays null and is never read.
		String[] extensions = { authoringExtension.substring(1), visuExtension == null ? null : visuExtension.substring(1) };
		// The authoring file takes the trimmed title with '&' replaced, so " A&B " gives "A_B".
		// The visualization file keeps the template name.
		String[] baseNames = { _Title.trim().replace('&', '_'), _TemplateName };
		for (int i = 0; i < count; i++) {
			files[i] = getFile(_TemplateName + (i == 0 ? authoringExtension : visuExtension));
			md5s[i] = getMD5FromFile(files[i].getAbsolutePath());
			// A missing template stops the loop before any upload.
			if (md5s[i].contains("TemplateNotFound"))
				throw new NewWebException("TemplateNotFound");
			fileNames[i] = baseNames[i];
			// Each file gets its own random id, and the same id must reach the check-in info built
			// below.
			uuids[i] = UUID.randomUUID().toString();
		}
		// The files are uploaded before the object exists, and the returned ticket ties this
		// upload to the check-in.
		String httpTicket = uploadFile(getParametersFiletoUpload(storeType, count), files, fileNames, uuids);

		Hashtable att = new Hashtable();
		// Drawings take their title attribute from the Drawing class, and every other kind from
		// VPMReference.
		addTitle(new IPLMDictionaryPublicFactory().getDictionary().getClass(ctx, kind.equals("drawing") ? "Drawing" : "VPMReference"), att);
		INavBusObject result = kind.equals("component") ? create3DPart(att)
				: kind.equals("assembly") ? createProduct(att) : createDrawing(att);
		// A drawing receives the files itself. A part or assembly receives them on its
		// representation found by cadOrigin.
		IOxIdentifiable target = kind.equals("drawing") ? (IOxIdentifiable) result
				: (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(ctx, result, cadOrigin);
		String targetId = target.getOxid().getPhysicalid();

		IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
		ArrayList<IStreamCheckinInformations> checkinInformations = new ArrayList<IStreamCheckinInformations>();
		if (kind.equals("component")) {
			checkinInformations.add(builder.buildXCAD3DAuthoringStreamCheckinInfo(targetId, fileNames[0], uuids[0], baseNames[0], extensions[0], md5s[0], false));
			checkinInformations.add(builder.buildXCAD3DVisuStreamCheckinInfo(targetId, fileNames[1], uuids[1], baseNames[1], extensions[1], md5s[1]));
		} else if (kind.equals("assembly")) {
			checkinInformations.add(builder.buildXCADAuthoringStreamCheckinInfo(targetId, fileNames[0], uuids[0], baseNames[0], extensions[0], md5s[0], false));
		} else {
			checkinInformations.add(builder.build2DAuthoringStreamCheckinInfo(targetId, fileNames[0], uuids[0], baseNames[0], extensions[0], md5s[0], false));
			checkinInformations.add(builder.build2DVisuStreamCheckinInfo(targetId, fileNames[1], uuids[1], baseNames[1], extensions[1], md5s[1]));
		}
		// The check-in must use the ticket from the earlier upload.
		StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(ctx, checkinInformations, httpTicket);
		return result;
	}

	/**
	 * Insertable CAD allowed in main RG
	 *
	 * @return the CAD types that can be inserted
	 */
	@Override
	public StringList getInsertableCADS() {
		StringList strCADs = new StringList();
		strCADs.add("INVENTOR");
		return strCADs;
	}
}
