/*
 * Creates SOLIDWORKS part, assembly or drawing content from template files and returns the outcome
 * as JSON. The templates come from the web application's /WEB-INF/resources/ups/ folder, or from
 * the ADL_ODT_IN folder when the servlet container cannot map that folder to a real path.
 * createNewContent and insertNewContent check the inherited title, pick createComponent,
 * createAssembly or createDrawing by type, then commit; insertNewContent also connects the new
 * object to each given id. Each helper checks that its template paths stay inside the folder, gets
 * FCS check-in tickets, uploads the files and creates the PLM entities. It then attaches the
 * uploaded streams to those entities, using the same file ids it gave at upload. A helper that
 * returns null sets the templateNotFound field, which tells its caller to answer TemplateNotFound.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckin;
import com.lanvebex.platform.model.itf.IStreamPreCheckin;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrd3DPartFactory;
import com.lanvebex.platform.model.product.itf.IPrdReferenceFactory;
import com.lanvebex.platform.model.product.itf.IPrdRepresentationFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckinProvider;
import com.lanvebex.platform.model.services.StreamManagementProvider;
import com.lanvebex.vplm.xcad.family.authoring.interfaces.IVPLMXCADFamilyModelRepAuthoring;
import com.lanvebex.vplm.xcad.family.authoring.utility.XCADFamilyAuthoringProvider;
import com.matrixone.client.fcs.FcsClient;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import javax.servlet.ServletContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Implements the createNewContent and insertNewContent hooks of createIRPCContentBase. It relies
 * on the inherited _Title, _TemplateName, _HttpSession, processResult, getMD5FromFile and
 * ENONewContentUPSStreamSource.
 */
public class createUPSSLWContent extends createIRPCContentBase {

	/**
	 * Every entity factory gets this CAD origin as PARAM_CADORIGIN, and it is also passed to
	 * createFamilyModelRep and getRepresentationWithXCADFile, so all three content kinds carry the
	 * same origin.
	 */
	private String cadOrigin = "SOLIDWORKS";
	/**
	 * A helper sets this to true just before it returns null, either because a template path fell
	 * outside its folder or because the checksum text contained TemplateNotFound. The public
	 * methods read it only when the helper's result is null.
	 */
	boolean templateNotFound = false;

	/**
	 * Validates the title, creates one object of the requested type, commits it and returns
	 * processResult's JSON for the object's physical id. Any failure instead returns a JSON
	 * holding only errorMessage. Checks run in a fixed order: a title containing "@" gives
	 * forbiddenChar before the empty-title check is reached, so "@" alone gives forbiddenChar, not
	 * emptyTitle.
	 */
	@Override
	protected JSONObject createNewContent(Context context, String type) {
		INavBusObject result = null;
		String errorMessage = "";

		try {
			// The VPLM application is set before any PLM service is used. A failure here is only
			// printed, and creation carries on.
			context.setApplication("VPLM");
			System.out.println("App:  " + context.getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// check if title contains "@" which we consider as forbidden char
			if (_Title != null && _Title.contains("@")) {
				JSONObject jsObject = new JSONObject();
				jsObject.put("errorMessage", "forbiddenChar");
				return jsObject;
			}
			// check if title is empty
			else if (_Title == null || _Title.length() == 0) {
				JSONObject jsObject = new JSONObject();
				jsObject.put("errorMessage", "emptyTitle");
				return jsObject;
			}

			// The type is matched ignoring case, so "Component" and "ASSEMBLY" both select a
			// helper.
			if (type.equalsIgnoreCase("component")) {
				System.out.println("SLW component creation");
				result = createComponent(context);
			} else if (type.equalsIgnoreCase("assembly")) {
				System.out.println("SLW assembly creation");
				result = createAssembly(context);
			} else if (type.equalsIgnoreCase("drawing")) {
				System.out.println("SLW drawing creation");
				result = createDrawing(context);
			}

			// A null result with the flag set means a template was missing, unreadable or outside
			// its folder. That case is answered as TemplateNotFound before the cast below would
			// dereference null.
			if (result == null && templateNotFound) {
				JSONObject jsObject = new JSONObject();
				jsObject.put("errorMessage", "TemplateNotFound");
				return jsObject;
			}
			// The physical id is read before the commit, and it is the only value handed on to
			// processResult.
			String pid = ((IOxIdentifiable) result).getOxid().getPhysicalid();

			// Commit data
			boolean isTranActive = context.isTransactionActive();
			int tranType = context.getTransactionType();
			System.out.println("isTranActive1: " + isTranActive);
			System.out.println("tranType1: " + tranType);
			// commit needs an open transaction, so one is started with start(true) when none is
			// active.
			if (!context.isTransactionActive()) {
				context.start(true); 
			}
			context.commit();

			// A new transaction is started after the commit, so the context is handed back with a
			// transaction open.
			if (!context.isTransactionActive()) {
				context.start(true); 
			}

			return processResult(pid, null);

		} catch (Exception e) {
			System.out.println("creation failed***** ");
			e.printStackTrace();

			JSONObject jsObject = new JSONObject();
			try {
				// The exception is turned into one message by walking its cause chain from the
				// outermost to the innermost throwable.
				String exceptionString = null;
				Locale loc = context.getLocale();
				Throwable tmp = e;
				while (null != tmp) {
					// The class is matched by name. A CommonWebException gives its message
					// localized with the context locale, and any other throwable gives its plain
					// message. Each step overwrites the previous value, so the innermost cause
					// decides the result. For example, a MatrixException wrapping a
					// CommonWebException whose localized text is "Name in use" yields "Name in
					// use". If the innermost cause has a null message, the outer messages are
					// lost.
					if (tmp.getClass().toString().contains("CommonWebException")) {
						exceptionString = ((CommonWebException) tmp).getMessage(loc);
					} else {
						exceptionString = tmp.getMessage();
					}

					tmp = tmp.getCause();
				}
				// An empty message is treated like a missing one, so the client receives
				// InternalServerError rather than an empty string.
				if (exceptionString != null && exceptionString.isEmpty()) {
					exceptionString = null;
				}

				if (exceptionString != null) {
					jsObject.put("errorMessage", exceptionString);
				} else {
					jsObject.put("errorMessage", "InternalServerError");
				}

			} catch (MatrixException e1) {
				e1.printStackTrace();
			}

			return jsObject;
		}

	}

	/**
	 * Creates a component or an assembly like createNewContent does, then connects it to every
	 * existing object whose physical id is in ids. It answers {"status":"success","results":[...]}
	 * with one entry per id. The same title checks run first, in the same order. A drawing type is
	 * refused with an error JSON before anything is created, and any exception leads to an
	 * errorMessage JSON.
	 */
	@Override
	protected JSONObject insertNewContent(Context context, String type, StringList ids) {
		INavBusObject result = null;

		try {
			context.setApplication("VPLM");
			System.out.println("App:  " + context.getApplication());
			// check if title contains "@" which we consider as forbidden char
			if (_Title != null && _Title.contains("@")) {
				JSONObject jsObject = new JSONObject();
				jsObject.put("errorMessage", "forbiddenChar");
				return jsObject;
			}
			// check if title is empty
			if (_Title == null || _Title.length() == 0) {
				JSONObject jsObject = new JSONObject();
				jsObject.put("errorMessage", "emptyTitle");
				return jsObject;
			}
			// Exceptions from a helper are printed here and rethrown, so the outer catch still
			// builds the error JSON.
			if (type.equalsIgnoreCase("component")) {
				try {
					System.out.println("Insert SLW component");
					result = createComponent(context);
					if (result == null && templateNotFound) {
						JSONObject jsObject = new JSONObject();
						jsObject.put("errorMessage", "TemplateNotFound");
						return jsObject;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			} else if (type.equalsIgnoreCase("assembly")) {
				try {
					System.out.println("Insert SLW assembly");
					result = createAssembly(context);
					if (result == null && templateNotFound) {
						JSONObject jsObject = new JSONObject();
						jsObject.put("errorMessage", "TemplateNotFound");
						return jsObject;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			} else if (type.equalsIgnoreCase("drawing")) {
				try {
					System.out.println("Insert SLW drawing");
					// Drawings cannot be inserted, so this branch returns at once and creates no
					// entity.
					JSONObject jsObject = new JSONObject();
					jsObject.put("errorMessage", "Can not insert drawing");
					return jsObject;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			System.out.println(">>>>>>>5. Modeler Commit ");
			System.out.println("B4 commitXCADModifications: " + context.isTransactionActive());
			System.out.println("B4 commitXCADModifications: " + context.getTransactionType());
			// A transaction is opened if needed, because the connections created below and the
			// final commit both need one.
			if (!context.isTransactionActive()) {
				context.start(true); 
			}
			System.out.println("After commitXCADModifications: " + context.isTransactionActive());
			System.out.println("After commitXCADModifications: " + context.getTransactionType());
			
			if (!context.isTransactionActive()) {
                context.start(true); 
            }

			// The new object's physical id goes into every result entry as physicalid.
			String pid = ((IOxIdentifiable) result).getOxid().getPhysicalid();
			JSONArray arr = new JSONArray();
			IOxidService oxidSvc = IdentificationServicesProvider.getOxidService();
			INavBusProvider navBusPro = NavigationServicesProvider.getNavBusProvider();
			IAlias aliasSvc = IdentificationServicesProvider.getAliasService();
			IConnectionAuthoringServices connServices = AuthoringServicesProvider.getConnectionAuthoringServices();
			// Each id in the list gets its own connection and its own result entry, in the order
			// the list iterates.
			for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
				JSONObject rel = new JSONObject();
				String contentId = (String) iterator.next();

				// The given id is resolved from a physical id to an oxid, and from there to a
				// navigable object that insert can use.
				INavBusObject contentobj = navBusPro.createNavBusObject(context,
						oxidSvc.getOxidFromPid(context, contentId));

				Hashtable hashOptions = new Hashtable();
				hashOptions.put("PLM_ExternalID", contentId);
				// insert receives the existing object first and the new object second, with null
				// for every other argument. The JSON below records the existing id as parentid.
				INavBusConnection connection = connServices.insert(context, contentobj, result, null, null, null, null,
						null);
				String relpid = ((IOxIdentifiable) connection).getOxid().getPhysicalid();
				// The entry is filled only when the connection has a physical id. An empty JSON
				// object is still appended, so the array always has one entry per input id.
				if (relpid != null && !relpid.isEmpty()) {
					rel.put("physicalid", pid);
					rel.put("relationshipid", relpid);
					rel.put("relationshipname", aliasSvc.getAlias(context, connection, null));
					rel.put("parentid", contentId);
				}
				arr.put(rel);
			}
			// A single commit follows the entity creation and all of the connections.
			context.commit();
			JSONObject jsObject = new JSONObject();
			jsObject.put("status", "success");
			jsObject.put("results", arr);
			return jsObject;

		} catch (Exception e) {
			System.out.println("insert failed***** ");
			e.printStackTrace();

			JSONObject jsObject = new JSONObject();
			try {
				String exceptionString = null;
				Locale loc = context.getLocale();
				Throwable tmp = e;
				while (null != tmp) {
					if (tmp.getClass().toString().contains("CommonWebException")) {
						exceptionString = ((CommonWebException) tmp).getMessage(loc);
					} else {
						exceptionString = tmp.getMessage();
					}

					tmp = tmp.getCause();
				}

				// Unlike createNewContent, an empty message is sent as it is and is not replaced
				// by InternalServerError.
				if (exceptionString != null) {
					jsObject.put("errorMessage", exceptionString);
				} else {
					jsObject.put("errorMessage", "InternalServerError");
				}

			} catch (MatrixException e1) {
				e1.printStackTrace();
			}

			return jsObject;
		}

	}

	/**
	 * Builds a part from the .sldprt template and its .cgr preview. The part gets a family model
	 * representation, and three streams are checked in: the native file and the CGR on the part's
	 * XCAD representation, and a second copy of the native file on the family representation. It
	 * returns the created part, or null with templateNotFound set when a template is missing or
	 * outside its folder. Exceptions are printed and rethrown.
	 */
	private INavBusObject createComponent(Context context) throws Exception {

		INavBusObject familyRep = null;

		try {

			// getRealPath returns null when the servlet container cannot map the resource to a
			// file. In that case the template is looked up in the folder named by ADL_ODT_IN
			// instead.
			ServletContext servletContext = _HttpSession.getServletContext();
			String templateFileName = _TemplateName + ".sldprt";
			String filepath = servletContext.getRealPath("/WEB-INF/resources/ups/" + templateFileName);
			String templateFolder = servletContext.getRealPath("/WEB-INF/resources/ups/");
			if (filepath == null) {
				templateFolder = System.getenv("ADL_ODT_IN");
				filepath = templateFolder + System.getProperty("file.separator") + templateFileName;
			}
			// This keeps _TemplateName from reaching outside the template folder. For example, a
			// name of "../x" resolves to a canonical path outside the folder, so the method
			// returns null before any file is read.
			if (!isInTemplateFolder(templateFolder, filepath)) {
				templateNotFound = true;
				return null;
			}
			System.out.println("Template File Path1: " + filepath);
			File templateFile = new File(filepath);
			System.out.println("Template File Path2: " + templateFile.getAbsolutePath());

			// The .cgr preview is resolved and checked in the same way as the native file, and it
			// must sit in the same kind of folder.
			String templateCGRFileName = _TemplateName + ".cgr";
			String CGRfilepath = servletContext.getRealPath("/WEB-INF/resources/ups/" + templateCGRFileName);
			String CGRtemplateFolder = servletContext.getRealPath("/WEB-INF/resources/ups/");
			if (CGRfilepath == null) {
				CGRtemplateFolder = System.getenv("ADL_ODT_IN");
				CGRfilepath = CGRtemplateFolder + System.getProperty("file.separator") + templateCGRFileName;
			}
			if (!isInTemplateFolder(CGRtemplateFolder, CGRfilepath)) {
				templateNotFound = true;
				return null;
			}
			System.out.println("Template File CGRPath1: " + CGRfilepath);
			File templateCGRFile = new File(CGRfilepath);
			System.out.println("Template File CGRPath2: " + templateCGRFile.getAbsolutePath());

			// FCS Precheckin
			System.out.println(">>>>>>>1. FCS precheckin ticket ");
			IStreamPreCheckin pre = StreamManagementProvider.getPrecheckinServices();
			// The number of files depends on whether the 3DShape and XCADModelRepReference stores
			// are the same. If they are, 3 files go in one ticket: the native file, the CGR and a
			// second copy of the native file. If they differ, the main ticket takes 2 files and
			// the copy gets its own 1-file ticket.
			int numFiles = 3;
			String nonXcadStore = pre.getStore(context, "3DShape");
			String xcadStore = pre.getStore(context,"XCADModelRepReference");
			TicketWrapper nonXcadTicket = null;
			TicketWrapper xcadTicket = null; 
			
			// Same store: a single ticket carries all files; otherwise the model file gets its own ticket
			if(nonXcadStore.equals(xcadStore)) {
				numFiles = 3;
				nonXcadTicket = pre.getCheckInTicket(context, nonXcadStore, numFiles);
			}
			else {
				numFiles = 2;
				nonXcadTicket = pre.getCheckInTicket(context, nonXcadStore, numFiles);
				xcadTicket = pre.getCheckInTicket(context, xcadStore, 1);
			}		
			
			// Only the main ticket's export string and action URL drive the first upload. The
			// model ticket, when present, supplies its own values.
			String exportStringtoEKUCheckin = nonXcadTicket.getExportString();
			String actionURL = nonXcadTicket.getActionURL();

			// The session cookie and host are passed to FcsClient so that the upload runs in the
			// caller's session.
			String cookie = context.getSession().getCookieString();
			
			String oxcontext = context.getSession().getHost();
			
			
			// files[2] exists only when numFiles is 3. That is exactly the case where xcadTicket
			// stays null, which is the only case that writes index 2.
			File files[] = new File[numFiles];
			String names[] = new String[numFiles];
			String ids[] = new String[numFiles];

			File modelFiles[] = new File[1];
			String modelNames[] = new String[1];
			String modelIds[] = new String[1];
			
			String authoringFileName = templateFile.getName();
			// The name always ends in .sldprt, so a dot is always found. Everything before the
			// first dot is the public name and everything after it is the extension:
			// "my.part.sldprt" gives "my" and "part.sldprt".
			String publicFileName = authoringFileName.substring(0, authoringFileName.indexOf("."));
			String authoringExt = authoringFileName.substring(authoringFileName.indexOf(".") + 1);
			String authoringPath = templateFile.getAbsolutePath();
			// The random name is replaced whenever the title is non-empty, and both callers reject
			// an empty title before calling, so the uploaded name comes from the title.
			String authoringName = UUID.randomUUID().toString();
			if (_Title.length() > 0) {
				authoringName = getFileNameFromTitle(_Title);				
			}
			String authoringFileTitle = authoringName;
			// authoringId is given both to the upload and to the XCAD authoring stream info, which
			// is how the check-in finds the uploaded file.
			String authoringId = UUID.randomUUID().toString();
			String authoringChecksum = getMD5FromFile(authoringPath);
			// Template file could not be read
			if(authoringChecksum.contains("TemplateNotFound"))
			{				
				// This return happens before any upload, so nothing has been sent to FCS yet.
				templateNotFound = true;
				return null;
			}
			
			files[0] = new File(authoringPath);
			names[0] = authoringName;
			ids[0] = authoringId;
			
			String representationFileName = templateCGRFile.getName();
			String representationPublicName = representationFileName.substring(0,representationFileName.indexOf("."));
			String representationExt = representationFileName.substring(representationFileName.indexOf(".") + 1);
			String representationPath = templateCGRFile.getAbsolutePath();
			// The CGR is uploaded under a random UUID name rather than a name derived from the
			// title.
			String representationName = UUID.randomUUID().toString();
			String representationId = UUID.randomUUID().toString();
			String representationChecksum = getMD5FromFile(representationPath);
			// Template file could not be read
			if(representationChecksum.contains("TemplateNotFound"))
			{				
				templateNotFound = true;
				return null;
			}
			files[1] = new File(representationPath);
			names[1] = representationName;
			ids[1] = representationId;

			// nonXCADid identifies the second upload of the same native file. The family
			// representation's stream info later refers to it.
			String nonXCADid = UUID.randomUUID().toString();
			// The copy joins the main batch when there is a single ticket, and goes into the
			// separate model batch otherwise.
			if (xcadTicket == null) {
				files[2] = new File(authoringPath);
				names[2] = authoringName;
				ids[2] = nonXCADid;
			} else {
				modelFiles[0] = new File(authoringPath);
				modelNames[0] = authoringName;
				modelIds[0] = nonXCADid;
			}

			System.out.println(">>>>>>>2. FCS upload ");
			
			ENONewContentUPSStreamSource source = null;
			source = new ENONewContentUPSStreamSource(files, names, ids);
			// FcsClient.checkin uploads the batch and returns a ticket string. The modeler
			// check-in later needs that string to bind the streams.
			String ticket = FcsClient.checkin(exportStringtoEKUCheckin, actionURL, cookie, null, source, oxcontext);
			String modelTicket = null;
			// A second upload is made only when the model store has its own ticket. Otherwise
			// modelTicket stays null, and that null later decides which list the family stream
			// joins.
			if (xcadTicket != null) {
				modelTicket = FcsClient.checkin(xcadTicket.getExportString(), xcadTicket.getActionURL(), cookie, null,
						new ENONewContentUPSStreamSource(modelFiles, modelNames, modelIds), oxcontext);
			}
			
			System.out.println(">>>>>>>3. Create entities ");

			// "0" is sent as PARAM_XCADID and stored again as V_ItemInternalID, so the part and
			// its family item share the same internal id.
			String partNumber = "0";
			// Create XCAD Native
			IPrd3DPartFactory xcadNativePartFactory = ProductBrowseProvider.get3DPartFactory();

			// Mapping / mandatory mapping
			Hashtable prmMapXCAD = new Hashtable();
			prmMapXCAD.put("PARAM_CADORIGIN", cadOrigin);
			prmMapXCAD.put("PARAM_XCADID", partNumber);
			IPLMDictionaryPublicFactory dicFactory = new IPLMDictionaryPublicFactory();
			// The VPMReference dictionary class is needed only to look up its V_Name attribute for
			// the title.
			IPLMDictionaryPublicClassItf refClass = dicFactory.getDictionary().getClass(context, "VPMReference");

			// Non mandatory mapping (attributes)
			Hashtable attributes = new Hashtable();
			// This check always passes here, because the callers refuse empty titles. The part's
			// V_Name is then set to the raw title, not the file name derived from it.
			if (_Title.length() > 0) {
				attributes.put(refClass.getAttribute(context, "V_Name"), KweInterfacesServices.getKweValueFactory()
						.createString(context, _Title));
			}

			// Create the component
			INavBusObject ship3DPartObj = xcadNativePartFactory.create3DPartFromType(context, null, null, attributes, null, null,
					null, prmMapXCAD);

			// The family representation and its item attributes are created only when the part was
			// created.
			if (ship3DPartObj != null) {
				String componentPid = ((IOxIdentifiable) ship3DPartObj).getOxid().getPhysicalid();

				IVPLMXCADFamilyModelRepAuthoring xcadFamilyAuth = XCADFamilyAuthoringProvider
						.getXCADFamilyRepresentationAuthoring("v1");
				Set<String> componentIds = new HashSet<String>();
				componentIds.add(componentPid);

				Map<String, String> uiMapping = new HashMap<String, String>();
				uiMapping.put("V_Name", _Title);
				// The family model representation is linked to the new part through its physical
				// id in componentIds. It is created only when the part was created.
				familyRep = xcadFamilyAuth.createFamilyModelRep(context, null, cadOrigin, authoringName, "componentFamily",
						0, 1, componentIds, uiMapping, authoringName);
				// Item attributes of the family
				Map<String, Map<String, String>> repMaptmp = new HashMap<String, Map<String, String>>();
				Map<String, String> attMaptmp = new HashMap<String, String>();
				attMaptmp.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ModelName", _Title);
				attMaptmp.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemName", "Default");
				attMaptmp.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemInternalID",
						partNumber);
				// Item attributes are keyed by the part's physical id, the same id placed in componentIds.
				repMaptmp.put(componentPid, attMaptmp);
				xcadFamilyAuth.setFamilyItemsAttributes(context, repMaptmp);
			}

			System.out.println(">>>>>>>4. Modeler Checkin ");
			// This finds the part's representation that carries the XCAD file for this CAD origin.
			// Its physical id is where the native and CGR streams are checked in.
			String xcadRepId = ((IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices()
					.getRepresentationWithXCADFile(context, ship3DPartObj, cadOrigin)).getOxid().getPhysicalid();
			
			String familyRepId = ((IOxIdentifiable) familyRep).getOxid().getPhysicalid();
			
			// Add native files to component
			
			IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			
			// XCAD RepReference Istream Authoring informations
			IStreamCheckinInformations streamInfoAuthoring = streamCheckinInfosBuilder.buildXCAD3DAuthoringStreamCheckinInfo(xcadRepId,
					authoringName, authoringId,authoringFileTitle, authoringExt, authoringChecksum, false);
				
			// XCAD Visualization Representation Istream Authoring informations
			IStreamCheckinInformations streamInfoVisuXcad = streamCheckinInfosBuilder.buildXCAD3DVisuStreamCheckinInfo(xcadRepId, representationName, representationId,
					representationPublicName, representationExt, representationChecksum);
			
			// The second copy of the native file is checked in on the family representation under
			// nonXCADid, with the same checksum as the first copy.
			IStreamCheckinInformations streamInfoAuthoringNonXcad;
			
			// Non XCAD RepReference Istream Authoring informations
			streamInfoAuthoringNonXcad = streamCheckinInfosBuilder.buildNonCATIADocumentAuthoringStreamCheckinInfo(familyRepId, authoringName,nonXCADid, authoringFileTitle, authoringExt, authoringChecksum);
			
			ArrayList<IStreamCheckinInformations> listStreamCheckinInfo = new ArrayList<IStreamCheckinInformations>();

			// The native stream and the CGR stream always go with the main ticket, because the
			// upload that produced that ticket carried both files.
			listStreamCheckinInfo.add(streamInfoAuthoring);
			listStreamCheckinInfo.add(streamInfoVisuXcad);
			
			ArrayList<IStreamCheckinInformations> listModelStreamCheckinInfo = new ArrayList<IStreamCheckinInformations>();

			// The family stream must join the list of the ticket whose upload carried nonXCADid.
			// modelTicket being null means that was the main ticket.
			if(modelTicket == null)
				listStreamCheckinInfo.add(streamInfoAuthoringNonXcad);
			else
				listModelStreamCheckinInfo.add(streamInfoAuthoringNonXcad);
			
			
			// The main ticket is checked in first. The model ticket follows only if it was
			// created.
			IStreamCommonCheckin streamCommonCheckin = StreamCommonCheckinProvider.getStreamCommonCheckin();
			
			// Checkin XCAD ticket first
			streamCommonCheckin.checkin(context, listStreamCheckinInfo, ticket);

			if(modelTicket != null)
				// Do the checkin on the model
				streamCommonCheckin.checkin(context, listModelStreamCheckinInfo, modelTicket);
			
			return ship3DPartObj;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Works like createComponent for an assembly, with a few differences. It uses the .sldasm
	 * template and has no preview file. The main store comes from XCADAssemblyRepReference, the
	 * entity is a product reference, and the family is named "assemblyFamily". The native file is
	 * bound through buildXCADAuthoringStreamCheckinInfo. It returns the assembly, or null with
	 * templateNotFound set.
	 */
	private INavBusObject createAssembly(Context context) throws Exception {

		INavBusObject familyRep = null;

		try {

			ServletContext servletContext = _HttpSession.getServletContext();
			String fileName = _TemplateName + ".sldasm";
			String filepath = servletContext.getRealPath("/WEB-INF/resources/ups/" + fileName);
			String templateFolder = servletContext.getRealPath("/WEB-INF/resources/ups/");
			if (filepath == null) {
				templateFolder = System.getenv("ADL_ODT_IN");
				filepath = templateFolder + System.getProperty("file.separator") + fileName;
			}
			if (!isInTemplateFolder(templateFolder, filepath)) {
				templateNotFound = true;
				return null;
			}
			System.out.println("Template File Path1: " + filepath);
			File file = new File(filepath);
			System.out.println("Template File Path2: " + file.getAbsolutePath());

			// FCS Precheckin
			System.out.println(">>>>>>>1. FCS precheckin ticket ");
			IStreamPreCheckin pre = StreamManagementProvider.getPrecheckinServices();
			// If the assembly and model stores are the same, 2 files share one ticket: the native
			// file and its copy. Otherwise the main ticket takes 1 file and the copy gets its own
			// 1-file ticket.
			int numFiles = 2;
			String nonXcadStore = pre.getStore(context, "XCADAssemblyRepReference");
			String xcadStore = pre.getStore(context, "XCADModelRepReference");
			TicketWrapper nonXcadTicket = null;
			TicketWrapper xcadTicket = null;
			
			// Same store: a single ticket carries all files; otherwise the model file gets its own ticket
			if (nonXcadStore.equals(xcadStore)) {
				numFiles = 2;
				nonXcadTicket = pre.getCheckInTicket(context, nonXcadStore, numFiles);
			} else {
				numFiles = 1;
				nonXcadTicket = pre.getCheckInTicket(context, nonXcadStore, numFiles);
				xcadTicket = pre.getCheckInTicket(context, xcadStore, 1);
			}

			String exportStringtoEKUCheckin = nonXcadTicket.getExportString();
			String actionURL = nonXcadTicket.getActionURL();

			String cookie = context.getSession().getCookieString();
			String oxcontext = context.getSession().getHost();
			
			// files[1] exists only when numFiles is 2, which is exactly when xcadTicket is null
			// and index 1 gets written.
			File files[] = new File[numFiles];
			String names[] = new String[numFiles];
			String ids[] = new String[numFiles];

			File modelFiles[] = new File[1];
			String modelNames[] = new String[1];
			String modelIds[] = new String[1];
			
			String authoringFileName = file.getName();
			String publicFileName = authoringFileName.substring(0, authoringFileName.indexOf("."));
			String authoringExt = authoringFileName.substring(authoringFileName.indexOf(".") + 1);
			String authoringPath = file.getAbsolutePath();

			String authoringName = UUID.randomUUID().toString();
			if (_Title.length() > 0) {
				authoringName = getFileNameFromTitle(_Title);
			}
			
			String authoringFileTitle = authoringName;
			String authoringId = UUID.randomUUID().toString();
			String authoringChecksum = getMD5FromFile(authoringPath);
			
			// Template file could not be read
			if(authoringChecksum.contains("TemplateNotFound"))
			{
				templateNotFound = true;
				return null;
			}
			files[0] = new File(authoringPath);
			names[0] = authoringName;
			ids[0] = authoringId;

			// This id marks the second upload of the native file. The family representation's
			// stream info refers to it later.
			String nonXCADname = UUID.randomUUID().toString();

			if (xcadTicket == null) {
				files[1] = new File(authoringPath);
				names[1] = authoringName;
				ids[1] = nonXCADname;
			} else {
				modelFiles[0] = new File(authoringPath);
				modelNames[0] = authoringName;
				modelIds[0] = nonXCADname;
			}

			System.out.println(">>>>>>>2. FCS upload ");
			
			ENONewContentUPSStreamSource source = new ENONewContentUPSStreamSource(files, names, ids);
			String ticket = FcsClient.checkin(exportStringtoEKUCheckin, actionURL, cookie, null, source, oxcontext);
			String modelTicket = null;
			if (xcadTicket != null) {
				modelTicket = FcsClient.checkin(xcadTicket.getExportString(), xcadTicket.getActionURL(), cookie, null,
						new ENONewContentUPSStreamSource(modelFiles, modelNames, modelIds), oxcontext);
			}

			System.out.println(">>>>>>>3. Create entities ");
			// Create XCAD Assembly
			String partNumber = "0";
			IPrdReferenceFactory xcadAssemblyFactory = ProductBrowseProvider.getReferenceFactory();

			// Mapping / mandatory mapping
			Hashtable prmMap = new Hashtable();
			prmMap.put("PARAM_CADORIGIN", cadOrigin);
			prmMap.put("PARAM_XCADID", partNumber);
			IPLMDictionaryPublicFactory dicFactory = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicClassItf refClass = dicFactory.getDictionary().getClass(context, "VPMReference");

			// Non mandatory mapping (attributes)
			Hashtable attributes = new Hashtable();
			if (_Title.length() > 0) {
				attributes.put(refClass.getAttribute(context, "V_Name"), KweInterfacesServices.getKweValueFactory()
						.createString(context, _Title));
			}

			// Create XCAD assembly
			INavBusObject newAssembly = xcadAssemblyFactory.createProductReferenceFromType(context, null, refClass, null, attributes,
					prmMap);
			if (newAssembly != null) {
				String componentPid = ((IOxIdentifiable) newAssembly).getOxid().getPhysicalid();
				
				IVPLMXCADFamilyModelRepAuthoring xcadFamilyAuth = XCADFamilyAuthoringProvider
						.getXCADFamilyRepresentationAuthoring("v1");
				Set<String> componentIds = new HashSet<String>();
				componentIds.add(componentPid);

				Map<String, String> uiMapping = new HashMap<String, String>();
				uiMapping.put("V_Name", _Title);
				familyRep = xcadFamilyAuth.createFamilyModelRep(context, null, cadOrigin, authoringName, "assemblyFamily",
						0, 1, componentIds, uiMapping, authoringName);
				// Item attributes of the family
				Map<String, Map<String, String>> repMaptmp = new HashMap<String, Map<String, String>>();
				Map<String, String> attMaptmp = new HashMap<String, String>();
				attMaptmp.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ModelName", _Title);
				attMaptmp.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemName", "Default");
				attMaptmp.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemInternalID",
						partNumber);
				// Item attributes are keyed by the assembly's physical id, which is the same id
				// given to the family in componentIds.
				repMaptmp.put(componentPid, attMaptmp);
				xcadFamilyAuth.setFamilyItemsAttributes(context, repMaptmp);
			}
			System.out.println(">>>>>>>4. Modeler Checkin ");
			// The native file's stream is checked in on the representation found here for this CAD
			// origin.
			String xcadRepId = ((IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices()
					.getRepresentationWithXCADFile(context, newAssembly, cadOrigin)).getOxid().getPhysicalid();

			String familyRepId = ((IOxIdentifiable) familyRep).getOxid().getPhysicalid();
			
			// Add native files to component
			IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			// IstreamInfo
			IStreamCheckinInformations streamInfoAuthoring = streamCheckinInfosBuilder.buildXCADAuthoringStreamCheckinInfo(xcadRepId,
					authoringName, authoringId,authoringFileTitle, authoringExt, authoringChecksum, false);
			
			IStreamCheckinInformations streamInfoAuthoringNonXcad;
			// The name passed is authoringFileTitle, which holds the same value as authoringName.
			streamInfoAuthoringNonXcad = streamCheckinInfosBuilder.buildNonCATIADocumentAuthoringStreamCheckinInfo(familyRepId,
					authoringFileTitle, nonXCADname, authoringFileTitle, authoringExt, authoringChecksum);
			ArrayList<IStreamCheckinInformations> listStreamCheckinInfo = new ArrayList<IStreamCheckinInformations>();
			listStreamCheckinInfo.add(streamInfoAuthoring);
			ArrayList<IStreamCheckinInformations> listModelStreamCheckinInfo = new ArrayList<IStreamCheckinInformations>();
			// The family stream goes with whichever ticket carried nonXCADid in its upload.
			if(modelTicket == null)
				listStreamCheckinInfo.add(streamInfoAuthoringNonXcad);
			else
				listModelStreamCheckinInfo.add(streamInfoAuthoringNonXcad);
			
			// do the checkin
			IStreamCommonCheckin streamCommonCheckin = StreamCommonCheckinProvider.getStreamCommonCheckin();
			// do the checkin
			streamCommonCheckin.checkin(context, listStreamCheckinInfo, ticket);
	
			if(modelTicket != null)
				// Do the checkin on the model
				streamCommonCheckin.checkin(context, listModelStreamCheckinInfo, modelTicket);

			return newAssembly;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Builds a drawing from the .slddrw template and its .svg view. Both files go into one ticket
	 * for the Drawing store, and both streams are checked in on the new drawing itself. There is
	 * no separate model ticket, no family representation and no PARAM_XCADID. It returns the
	 * drawing, or null with templateNotFound set.
	 */
	private INavBusObject createDrawing(Context context) throws Exception {
		INavBusObject drawing = null;

		try {

			ServletContext servletContext = _HttpSession.getServletContext();
			String fileName = _TemplateName + ".slddrw";
			String filepath = servletContext.getRealPath("/WEB-INF/resources/ups/" + fileName);
			String templateFolder = servletContext.getRealPath("/WEB-INF/resources/ups/");
			if (filepath == null) {
				templateFolder = System.getenv("ADL_ODT_IN");
				filepath = templateFolder + System.getProperty("file.separator") + fileName;
			}
			if (!isInTemplateFolder(templateFolder, filepath)) {
				templateNotFound = true;
				return null;
			}
			System.out.println("Template File Path1: " + filepath);
			File file = new File(filepath);
			System.out.println("Template File Path2: " + file.getAbsolutePath());

			// The SVG view is resolved and checked against its folder in the same way as the
			// drawing template.
			String visuFileName = _TemplateName + ".svg";
			String visuFilePath = servletContext.getRealPath("/WEB-INF/resources/ups/" + visuFileName);
			String visuTemplateFolder = servletContext.getRealPath("/WEB-INF/resources/ups/");
			if (visuFilePath == null) {
				visuTemplateFolder = System.getenv("ADL_ODT_IN");
				visuFilePath = visuTemplateFolder + System.getProperty("file.separator") + visuFileName;
			}
			if (!isInTemplateFolder(visuTemplateFolder, visuFilePath)) {
				templateNotFound = true;
				return null;
			}
			System.out.println("Template File SVGPath1: " + visuFilePath);
			File visuFile = new File(visuFilePath);
			System.out.println("Template File SVGPath2: " + visuFile.getAbsolutePath());
			
			// FCS Precheckin
			System.out.println(">>>>>>>1. FCS precheckin ticket ");
			IStreamPreCheckin pre = StreamManagementProvider.getPrecheckinServices();
			// Exactly 2 files fill the ticket: the drawing at index 0 and the SVG at index 1.
			int numFiles = 2;
			String nonXcadStore = pre.getStore(context, "Drawing");
			TicketWrapper nonXcadTicket = null;
			nonXcadTicket = pre.getCheckInTicket(context, nonXcadStore, numFiles);

			String exportStringtoEKUCheckin = nonXcadTicket.getExportString();
			String actionURL = nonXcadTicket.getActionURL();

			String cookie = context.getSession().getCookieString();
			String oxcontext =  context.getSession().getHost();
			
			File files[] = new File[numFiles];
			String names[] = new String[numFiles];
			String ids[] = new String[numFiles];

			String authoringFileName = file.getName();
			String publicFileName = authoringFileName.substring(0, authoringFileName.indexOf("."));
			String authoringExt = authoringFileName.substring(authoringFileName.indexOf(".") + 1);
			String authoringPath = file.getAbsolutePath();

			String authoringName = UUID.randomUUID().toString();
			if (_Title.length() > 0) {
				authoringName = getFileNameFromTitle(_Title);				
			}
			
			String authoringFileTitle = authoringName;
			String authoringId = UUID.randomUUID().toString();
			String authoringChecksum = getMD5FromFile(authoringPath);
			
			// Template file could not be read
			if(authoringChecksum.contains("TemplateNotFound"))
			{
				templateNotFound = true;
				return null;
			}
			files[0] = new File(authoringPath);
			names[0] = authoringName;
			ids[0] = authoringId;
			
			String visuFileNm = visuFile.getName();
			String visuPublicFileNm = visuFileNm.substring(0,visuFileNm.indexOf("."));
			String visuFileExt = visuFileNm.substring(visuFileNm.indexOf(".") + 1);
			String visuAbsolutePath = visuFile.getAbsolutePath(); 
			// The SVG is uploaded under a random UUID name rather than a name derived from the
			// title.
			String visuUploadName = UUID.randomUUID().toString();
			String visuFileID = UUID.randomUUID().toString();
			String visuFileChecksum = getMD5FromFile(visuAbsolutePath); 
			// Template file could not be read
			if(visuFileChecksum.contains("TemplateNotFound"))
			{
				templateNotFound = true;
				return null;
			}

			files[1] = new File(visuAbsolutePath);
			names[1] = visuUploadName;
			ids[1] = visuFileID;
			
			System.out.println(">>>>>>>2. FCS upload ");
			ENONewContentUPSStreamSource source = new ENONewContentUPSStreamSource(files, names, ids);
			Map cookieMap = null;
			// A null cookie map is passed here too, so only the cookie string carries the session.
			String ticket = FcsClient.checkin(exportStringtoEKUCheckin, actionURL, cookie, cookieMap, source, oxcontext);

			System.out.println(">>>>>>>3. Create entities ");
			// Create 2D component (Drawing)
			IPrdRepresentationFactory xcadDrawingFactory = ProductBrowseProvider.getRepresentationFactory();
			// Mapping / mandatory mapping
			Hashtable prmMap = new Hashtable();
			prmMap.put("PARAM_CADORIGIN", cadOrigin);
			IPLMDictionaryPublicFactory dicFactory = new IPLMDictionaryPublicFactory();
			// The Drawing dictionary class supplies the V_Name attribute and is also passed to the
			// representation factory.
			IPLMDictionaryPublicClassItf refClass = dicFactory.getDictionary().getClass(context, "Drawing");

			// Non mandatory mapping (attributes)
			Hashtable attributes = new Hashtable();
			if (_Title.length() > 0) {
				attributes.put(refClass.getAttribute(context, "V_Name"), KweInterfacesServices.getKweValueFactory()
						.createString(context, _Title));
			}
			// Create the drawing
			drawing = xcadDrawingFactory.createProductRepresentationFromType(context, null, refClass, null,
					attributes, prmMap);
			System.out.println(">>>>>>>4. Modeler Checkin ");
			// The drawing's physical id is the target of both the 2D authoring stream and the 2D
			// view stream.
			String nonXCADid = ((IOxIdentifiable) drawing).getOxid().getPhysicalid();

			// Add native files to the drawing
			IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			// IstreamInfo
			IStreamCheckinInformations streamInfoAuthoring = streamCheckinInfosBuilder.build2DAuthoringStreamCheckinInfo(nonXCADid,
					authoringName, authoringId,authoringFileTitle, authoringExt, authoringChecksum, false);
			IStreamCheckinInformations streamInfoVisu= streamCheckinInfosBuilder.build2DVisuStreamCheckinInfo(nonXCADid, visuUploadName, visuFileID, visuPublicFileNm, visuFileExt, visuFileChecksum);
			ArrayList<IStreamCheckinInformations> listStreamCheckinInfo = new ArrayList<IStreamCheckinInformations>();
			listStreamCheckinInfo.add(streamInfoAuthoring);
			listStreamCheckinInfo.add(streamInfoVisu);
			// do the checkin
			IStreamCommonCheckin streamCommonCheckin = StreamCommonCheckinProvider.getStreamCommonCheckin();
			streamCommonCheckin.checkin(context, listStreamCheckinInfo, ticket);

			return drawing;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Return the file name suited to persist
	 * 
	 * @param title
	 *            Content title
	 * @return Title without leading and trailing spaces and with every &
	 *         replaced by _
	 */
	private String getFileNameFromTitle(String title) {
		// The title is trimmed first. replace(char, char) swaps every "&" in one pass, so the loop
		// body runs at most once. For example, "  R&D & Co " becomes "R_D _ Co".
		String fName = title.trim();
		while (fName.contains("&")) {
			fName = fName.replace('&', '_');
		}
		return fName;
	}

	/**
	 * Tell whether a template file path lies inside the template folder
	 * 
	 * @param folder
	 *            Template folder
	 * @param filepath
	 *            Template file path
	 * @return true if the file lies inside the folder
	 */
	private boolean isInTemplateFolder(String folder, String filepath) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the comparison. String.valueOf
		// turns a null folder into the relative path "null" rather than throwing.
		String basePath = new File(String.valueOf(folder)).getCanonicalPath();
		String path = new File(filepath).getCanonicalPath();
		// A trailing separator is added so that a sibling folder does not pass the check. For
		// example, "/srv/upsX/a.sldprt" does not start with "/srv/ups/".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.startsWith(prefix);
	}
}
