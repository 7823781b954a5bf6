/*
 * Creates a new CAD object from a template file kept with the web application, for three kinds:
 * component, assembly and drawing. Each create helper finds its template, uploads it with
 * FcsClient under a check-in ticket, builds the product object through a platform factory, and
 * then registers the uploaded streams against that object's representation. The component and
 * drawing helpers also upload a visualization file. createNewContent returns the new object's
 * physical id through processResult, while insertNewContent also links the object under each given
 * parent and returns those links. The rename setting and the forbidden name characters are read by
 * MQL from one configuration object, and the rename setting is cached in a static field shared by
 * all instances.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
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
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckinProvider;
import com.lanvebex.platform.model.services.StreamManagementProvider;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Implements the two creation hooks of createIRPCContentBase; request data such as _Title,
 * _TemplateName and _HttpSession are inherited from it and read by the helpers below.
 */
public class createUPSContent extends createIRPCContentBase {
	/**
	 * Passed as PARAM_CADORIGIN to each factory call, and used by getRepresentationWithXCADFile to
	 * find the representation that receives the uploaded authoring file.
	 */
	private String cadOrigin = "CATIAV5";

	// getting the configuration to rename the document automatically
	private static final String CATIAV5_GCO_TYPE = "CATIAV5UPS-UPSGlobalConfig";
	private static final String CATIAV5_GCO_NAME = "CATIAV5UPS";
	private static final String CATIAV5_GCO_REV = "TEAM";
	private static final String GCO_AUTO_RENAME_ATT = "UT5-AutomaticRenameOnLifeCycleOperations";
	/**
	 * Shared cache of the rename setting: empty means not read yet, and after getAutomaticRename
	 * it holds "TRUE" or "FALSE". Only the exact value "TRUE" makes the create helpers rename the
	 * checked-in file.
	 */
	private static String AUTOMATIC_RENAME_ACTIVATED = "";
	// unsupported characters are stored in the CATIA GCO
	private static final String GCO_UNSUPCHAR_CHAR_ATT = "IEF-UnsupportedCharacterMapping";

	/**
	 * Set to true by a create helper just before it returns null, either because a template is
	 * missing or because a template path leaves its folder. The callers read these flags after a
	 * null result to choose the error message; InvalidSyntax is set by checkTitle.
	 */
	boolean templateNotFound = false;
	boolean InvalidSyntax = false;

	@Override
	protected JSONObject createNewContent(Context context, String cadType) {
		JSONObject response = null;
		INavBusObject busObj = null;
		String cattitle = "";
		try {
			// Runs in its own try block, so a failure here is only printed and creation still goes
			// on.
			context.setApplication("VPLM");
			System.out.println("App:  " + context.getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// Check for Invalid Characters in the design object name.
			if (_Title != null && (_Title.contains("!") || _Title.contains("<"))) {
				// Return an error response for forbiddenChar
				response = new JSONObject();
				// For example, the title "A<B" is rejected here before any configuration is read
				// or any file is uploaded. A null title passes this check.
				response.put("errorMessage", "forbiddenChar");
				return response;
			}

			// getting the configuration to rename the document automatically
			getAutomaticRename(context);

			// The match ignores case, so "Component" also works. Any other value leaves busObj
			// null, and the dereference below then throws into the catch block.
			if (cadType.equalsIgnoreCase("component")) {
				System.out.println("V5 component creation");
				busObj = createComponent(context);

			} else if (cadType.equalsIgnoreCase("assembly")) {
				System.out.println("V5 assembly creation");
				busObj = createAssembly(context);

			} else if (cadType.equalsIgnoreCase("drawing")) {
				System.out.println("V5 drawing creation");
				busObj = createDrawing(context);
			}

			// A null busObj with neither flag set also reaches the dereference below, and ends in
			// the catch block's error response.
			if (busObj == null && templateNotFound) {
				// Return an error response for TemplateNotFound
				response = new JSONObject();
				response.put("errorMessage", "TemplateNotFound");
				return response;
			}

			if (busObj == null && InvalidSyntax) {
				// Return an error response for InvalidSyntax
				response = new JSONObject();
				response.put("errorMessage", "InvalidSyntax");
				return response;
			}

			IOxIdentifiable oxobj = null;
			oxobj = (IOxIdentifiable) busObj;
			// For a component or assembly this is the reference's physical id; for a drawing it is
			// the representation's own id.
			String oid = oxobj.getOxid().getPhysicalid();

			System.out.println(">>>>>>>5. Modeler Commit ");
			boolean isTranActive = context.isTransactionActive();
			int tranType = context.getTransactionType();
			System.out.println("isTranActive1: " + isTranActive);
			System.out.println("tranType1: " + tranType);
			// commit needs an active transaction, so one is started only when none is open. If one
			// is already open, the commit ends it together with whatever the helpers wrote in it.
			if(!context.isTransactionActive()) {
				context.start(true);
			}
			context.commit();
			isTranActive = context.isTransactionActive();
			tranType = context.getTransactionType();
			System.out.println("isTranActive1: " + isTranActive);
			System.out.println("tranType1: " + tranType);
			
			// Opens a fresh transaction after the commit, so the context again has an active one
			// when processResult runs.
			if(!context.isTransactionActive()) {
				context.start(true);
			}
			// prepare the success response
			response = processResult(oid, null);

		} catch (Exception e) {
			System.out.println("creation failed***** ");
			e.printStackTrace();

			// make up empty response object
			response = new JSONObject();

			try {
				String sError = null;
				Locale loc = context.getLocale();
				// Each pass overwrites sError, so the message that remains comes from the
				// innermost cause. For example, an Exception wrapping a CommonWebException yields
				// that inner exception's message, localized with the context locale. An innermost
				// cause with a null message leaves sError null.
				for (Throwable t = e; null != t; t = t.getCause()) {
					if (t.getClass().toString().contains("CommonWebException")) {
						sError = ((CommonWebException) t).getMessage(loc);
					} else {
						sError = t.getMessage();
					}
				}

				// An empty message is turned into null, so the client gets "InternalServerError"
				// instead of a blank error.
				if (null != sError && sError.isEmpty()) {
					sError = null;
				}

				if (null != sError) {
					response.put("errorMessage", sError);
				} else {
					response.put("errorMessage", "InternalServerError");
				}
			} catch (MatrixException me) {
				me.printStackTrace();
			}
		}

		return response;
	}

	/**
	 * Runs the same creation flow as createNewContent, then links the new object under each
	 * physical id in toObjId. The result is {"status":"success","results":[...]} with one entry
	 * per parent, or else an object holding errorMessage.
	 */
	@Override
	protected JSONObject insertNewContent(Context context, String cadType, StringList toObjId) {
		JSONObject response = null;
		INavBusObject lastBusObj = null;
		// Read only in the catch block, for localizing a CommonWebException message.
		Locale loc = null;

		try {
			context.setApplication("VPLM");
			System.out.println("App:  " + context.getApplication());

			// Same forbidden-character rule as createNewContent, applied before any upload.
			if (_Title != null  && (_Title.contains("!") || _Title.contains("<"))) {
				// Return an error response for forbiddenChar
				response = new JSONObject();
				response.put("errorMessage", "forbiddenChar");
				return response;
			}

			// getting the configuration to rename the document automatically
			getAutomaticRename(context);

			// Exceptions from the create methods are printed here and passed on to the outer
			// catch.
			if (cadType.equalsIgnoreCase("component")) {
				try {
					System.out.println("Insert V5 component");
					lastBusObj = createComponent(context);
					// Each branch checks the flags right after its helper returns, so a missing
					// template or a bad name ends the request before any link is made.
					if (lastBusObj == null && templateNotFound) {
						// Return an error response for TemplateNotFound
						response = new JSONObject();
						response.put("errorMessage", "TemplateNotFound");
						return response;
					}

					if (lastBusObj == null && InvalidSyntax) {
						// Return an error response for InvalidSyntax
						response = new JSONObject();
						response.put("errorMessage", "InvalidSyntax");
						return response;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			} else if (cadType.equalsIgnoreCase("assembly")) {
				try {
					System.out.println("Insert V5 assembly");
					lastBusObj = createAssembly(context);
					if (lastBusObj == null && templateNotFound) {
						// Return an error response for TemplateNotFound
						response = new JSONObject();
						response.put("errorMessage", "TemplateNotFound");
						return response;
					}

					if (lastBusObj == null && InvalidSyntax) {
						// Return an error response for InvalidSyntax
						response = new JSONObject();
						response.put("errorMessage", "InvalidSyntax");
						return response;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			} else if (cadType.equalsIgnoreCase("drawing")) {
				try {
					System.out.println("Insert V5 drawing");
					lastBusObj = createDrawing(context);
					if (lastBusObj == null && templateNotFound) {
						// Return an error response for TemplateNotFound
						response = new JSONObject();
						response.put("errorMessage", "TemplateNotFound");
						return response;
					}

					if (lastBusObj == null && InvalidSyntax) {
						// Return an error response for InvalidSyntax
						response = new JSONObject();
						response.put("errorMessage", "InvalidSyntax");
						return response;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				
			}
			

			System.out.println(">>>>>>>5. Modeler Commit ");
			System.out.println("B4 commitXCADModifications: " + context.isTransactionActive());
			System.out.println("B4 commitXCADModifications: " + context.getTransactionType());
			// Only opens a transaction when none is active; no commit happens until every link
			// below has been made.
			if(!context.isTransactionActive()) {
				context.start(true);
			}

			System.out.println("After commitXCADModifications: " + context.isTransactionActive());
			System.out.println("After commitXCADModifications: " + context.getTransactionType());
			if(!context.isTransactionActive()) {
				context.start(true);
			}
			IOxIdentifiable oxobj = null;
			oxobj = (IOxIdentifiable) lastBusObj;
			// This id is reported as "physicalid" in every link entry, so all entries point at the
			// same new object.
			String oid = oxobj.getOxid().getPhysicalid();

			// connect the new object under each parent
			JSONArray jRels = new JSONArray();
			// Services for resolving parent ids, instantiating objects, reading connection aliases
			// and creating connections.
			IOxidService idService = IdentificationServicesProvider.getOxidService();
			INavBusProvider busProvider = NavigationServicesProvider.getNavBusProvider();
			IAlias alias = IdentificationServicesProvider.getAliasService();
			IConnectionAuthoringServices linkCreation = AuthoringServicesProvider.getConnectionAuthoringServices();

			// create the links
			JSONObject jRel = null;
			String conName = "";
			String toPID = null;
			INavBusObject srcBus = null;
			INavBusObject tgtBus = null;
			Iterator<String> toIterator = toObjId.iterator();
			// With an empty toObjId no links are made and the response is still a success with an
			// empty "results" array.
			while (toIterator.hasNext()) {
				toPID = toIterator.next();
				// instantiate the source and target
				srcBus = busProvider.createNavBusObject(context, idService.getOxidFromPid(context, toPID));
				tgtBus = lastBusObj;

				// define the attribute map
				Hashtable<String, Object> attMap = new Hashtable<String, Object>();
				attMap.put("PLM_ExternalID", toPID);

				// create the connection
				INavBusConnection connection = linkCreation.insert(context, srcBus, tgtBus, null, null, null, null, null);
				jRel = new JSONObject();
				String conExNID = ((IOxIdentifiable) connection).getOxid().getPhysicalid();
				// The entry is filled only when the connection has a non-empty physical id.
				// Otherwise an empty object is still appended, so "results" keeps one entry per
				// parent in toObjId order.
				if (conExNID != null && !conExNID.isEmpty()) {
					conName = alias.getAlias(context, connection, null);

					jRel.put("physicalid", oid);
					jRel.put("relationshipid", conExNID);
					jRel.put("relationshipname", conName);
					jRel.put("parentid", toPID);
				}
				jRels.put(jRel);
			}

			// prepare the success result
			context.commit();
			response = new JSONObject();
			response.put("status", "success");
			response.put("results", jRels);
			
			
	
		}	catch (Exception e) {
			System.out.println("insert failed***** ");
			e.printStackTrace();
			response = new JSONObject();
			try {
				String sError = null;
				loc = context.getLocale();
				// Same innermost-cause rule as in createNewContent. Here an empty message is not
				// mapped to null, so it is sent as an empty errorMessage.
				for (Throwable t = e; null != t; t = t.getCause()) {
					if (t.getClass().toString().contains("CommonWebException")) {
						sError = ((CommonWebException) t).getMessage(loc);
					} else {
						sError = t.getMessage();
					}
				}

				if (null != sError) {
					response.put("errorMessage", sError);
				} else {
					response.put("errorMessage", "InternalServerError");
				}
			} catch (MatrixException me) {
				me.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * Builds a 3D part from the .CATPart template and its .cgr visualization, which are uploaded
	 * together in one FcsClient check-in. It then creates the part and registers both streams on
	 * the part's representation. It returns null when a template is missing or renaming fails;
	 * otherwise it returns the new part.
	 */
	private INavBusObject createComponent(Context context) throws Exception {
		INavBusObject busObj = null;
		try {
			ServletContext servletContext = _HttpSession.getServletContext();
			String path_file = servletContext
					.getRealPath("/WEB-INF/resources/ups/UPSV5PartTemplate.CATPart");
			// getRealPath returns null when the container cannot map the resource to a file on
			// disk. In that case the template is taken from the folder named by the ADL_ODT_IN
			// environment variable.
			if (path_file == null) {
				path_file = System.getenv("ADL_ODT_IN") + System.getProperty("file.separator")
						+ "UPSV5PartTemplate.CATPart";
			}
			System.out.println("Template File Path1: " + path_file);
			File DefaultFile = new File(path_file);
			System.out.println("Template File Path2: " + DefaultFile.getAbsolutePath());
			String path_CGR_file = servletContext
					.getRealPath("/WEB-INF/resources/ups/UPSV5PartTemplate.cgr");
			if (path_CGR_file == null) {
				path_CGR_file = System.getenv("ADL_ODT_IN") + System.getProperty("file.separator")
						+ "UPSV5PartTemplate.cgr";
			}
			System.out.println("Template File CGRPath1: " + path_CGR_file);
			File CGRFile = new File(path_CGR_file);
			System.out.println("Template File CGRPath2: " + CGRFile.getAbsolutePath());

			System.out.println(">>>>>>>2. FCS precheckin ticket ");
			// Init artifacts
			IStreamPreCheckin preCheckinServices = StreamManagementProvider.getPrecheckinServices();
			// The ticket is requested for 2 files in the "3DShape" store, which matches the
			// authoring and visualization files uploaded below.
			TicketWrapper ctu = preCheckinServices
					.getCheckInTicket(context, preCheckinServices.getStore(context, "3DShape"), 2);

			// connection data for FCS
			String strTicket = ctu.getExportString();
			String actionURL = ctu.getActionURL();
			String strCookie = context.getSession().getCookieString();
			String host = context.getSession().getHost();

			// These are parallel arrays: index 0 is the authoring file and index 1 is the
			// visualization file. Each index's id and key are reused later in the check-in infos,
			// so each registered stream refers to the matching upload.
			File[] checkInFiles = new File[2];
			String[] rootFileIds = new String[2];
			String[] checkInFileKeys = new String[2];

			String DefaultFileName = DefaultFile.getName();
			// The name is split at its first dot: "UPSV5PartTemplate.CATPart" gives base
			// "UPSV5PartTemplate" and format "CATPart". A name without a dot makes substring
			// throw.
			String DefaultBaseTitle = DefaultFileName.substring(0, DefaultFileName.indexOf("."));
			String DefaultFileFormat = DefaultFileName.substring(DefaultFileName.indexOf(".") + 1);
			String DefaultFilePath = DefaultFile.getAbsolutePath();

			String DefaultFileId = UUID.randomUUID().toString();
			// By default the file is checked in under its random id; this is replaced by
			// computeNewTitle's result when renaming is on.
			String checkInFilename = DefaultFileId;
			String DefaultFileKey = UUID.randomUUID().toString();
			String checkInMd5 = getMD5FromFile(DefaultFilePath);
			// getMD5FromFile signals a missing file with a result containing "TemplateNotFound".
			// Returning here happens before any upload or object creation.
			if (checkInMd5.contains("TemplateNotFound")) {
				templateNotFound = true;
				return null;
			}

			checkInFiles[0] = new File(DefaultFilePath);
			rootFileIds[0] = DefaultFileId;
			checkInFileKeys[0] = DefaultFileKey;

			// CGR
			String CGRFileName = CGRFile.getName();
			String CGRBaseTitle = CGRFileName.substring(0, CGRFileName.indexOf("."));
			String CGRFileFormat = CGRFileName.substring(CGRFileName.indexOf(".") + 1);
			String CGRFilePath = CGRFile.getAbsolutePath();

			String CGRFileId = UUID.randomUUID().toString();
			String CGRFileKey = UUID.randomUUID().toString();
			String checkInCGRMd5 = getMD5FromFile(CGRFilePath);
			if (checkInCGRMd5.contains("TemplateNotFound")) {
				templateNotFound = true;
				return null;
			}

			checkInFiles[1] = new File(CGRFilePath);
			rootFileIds[1] = CGRFileId;
			checkInFileKeys[1] = CGRFileKey;

			System.out.println(">>>>>>>2. FCS upload ");
			// The returned refId identifies this upload, and the later stream check-in passes it
			// to attach the uploaded files.
			String refId = FcsClient.checkin(strTicket, actionURL, strCookie, null,
					new ENONewContentUPSStreamSource(checkInFiles, rootFileIds, checkInFileKeys), host);

			System.out.println(">>>>>>>3. Create entities ");
			// Get the 3D part factory
			IPrd3DPartFactory repFactory = ProductBrowseProvider.get3DPartFactory();

			// CAD origin of the new part
			Hashtable<String, String> spec3DPartMap = new Hashtable<String, String>();
			spec3DPartMap.put("PARAM_CADORIGIN", cadOrigin);
			IPLMDictionaryPublicClassItf partAppearanceClassItf = new IPLMDictionaryPublicFactory().getDictionary()
					.getClass(context, "VPMReference");

			// using the classItf create the attributes map
			Hashtable<IPLMDictionaryPublicAttributeItf, Object> attrMap = new Hashtable<IPLMDictionaryPublicAttributeItf, Object>();
			// V_Name is set only for a non-empty title; otherwise the attribute map is empty.
			if (_Title.length() > 0) {
				IPLMDictionaryPublicAttributeItf titleAttribute = partAppearanceClassItf.getAttribute(context, "V_Name");
				attrMap.put(titleAttribute, KweInterfacesServices.getKweValueFactory().createString(context, _Title));
			}

			busObj = repFactory.create3DPartFromType(context, null, null, attrMap, null, null, null, spec3DPartMap);

			// When renaming is on, the authoring file is checked in as the part's PLM_ExternalID
			// plus a suffix instead of the random id.
			if (AUTOMATIC_RENAME_ACTIVATED.equals("TRUE")) {
				// Change the name of the document and add a UUID
				// Get the external ID
				IPLMDictionaryPublicAttributeItf idPLMExternalID = partAppearanceClassItf.getAttribute(context,
						"PLM_ExternalID");
				try {
					checkInFilename = computeNewTitle(context, busObj, idPLMExternalID);
				} catch (Exception e) {
					e.printStackTrace();
					// Here the files are already uploaded and the part already created. An
					// unsupported character has set InvalidSyntax, so the caller reports that; any
					// other failure leaves no flag set.
					return null;
				}
			}

			System.out.println(">>>>>>>4. Modeler Checkin ");
			// The stream infos must target the representation that holds the XCAD file, not the
			// part reference itself.
			IOxIdentifiable oxobj = (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices()
					.getRepresentationWithXCADFile(context, busObj, cadOrigin);
			String oid = oxobj.getOxid().getPhysicalid();

			IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			// The authoring stream uses checkInFilename, while the visualization stream keeps the
			// template's base title, such as "UPSV5PartTemplate".
			IStreamCheckinInformations src = builder.buildXCAD3DAuthoringStreamCheckinInfo(oid, DefaultFileId,
					DefaultFileKey, checkInFilename, DefaultFileFormat, checkInMd5, true);
			IStreamCheckinInformations cgr = builder.buildXCAD3DVisuStreamCheckinInfo(oid, CGRFileId, CGRFileKey,
					CGRBaseTitle, CGRFileFormat, checkInCGRMd5);
			List<IStreamCheckinInformations> list = new ArrayList<IStreamCheckinInformations>();
			list.add(src);
			list.add(cgr);
			// Links both stream records to the upload identified by refId, in the order they were
			// added.
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, list, refId);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return busObj;
	}

	/**
	 * Builds a product reference from the .CATProduct template. Only one authoring file is
	 * uploaded, with a ticket for 1 file in the "XCADAssemblyRepReference" store, so no
	 * visualization stream is registered.
	 */
	private INavBusObject createAssembly(Context context) throws Exception {
		INavBusObject busObj = null;
		try {
			ServletContext servletContext = _HttpSession.getServletContext();
			String path_file = servletContext
					.getRealPath("/WEB-INF/resources/ups/UPSV5ProductTemplate.CATProduct");
			// Same fallback to the ADL_ODT_IN folder as in createComponent.
			if (path_file == null) {
				path_file = System.getenv("ADL_ODT_IN") + System.getProperty("file.separator")
						+ "UPSV5ProductTemplate.CATProduct";
			}
			System.out.println("Template File Path1: " + path_file);
			File DefaultFile = new File(path_file);
			System.out.println("Template File Path2: " + DefaultFile.getAbsolutePath());
			System.out.println(">>>>>>>2. FCS precheckin ticket ");
			// Init artifacts
			IStreamPreCheckin preCheckinServices = StreamManagementProvider.getPrecheckinServices();
			TicketWrapper ctu = preCheckinServices.getCheckInTicket(context,
					preCheckinServices.getStore(context, "XCADAssemblyRepReference"), 1);

			// connection data for FCS
			String strTicket = ctu.getExportString();
			String actionURL = ctu.getActionURL();
			String strCookie = context.getSession().getCookieString();
			String host = context.getSession().getHost();

			File[] checkInFiles = new File[1];
			String[] rootFileIds = new String[1];
			String[] checkInFileKeys = new String[1];

			String DefaultFileName = DefaultFile.getName();
			String DefaultBaseTitle = DefaultFileName.substring(0, DefaultFileName.indexOf("."));
			String DefaultFileFormat = DefaultFileName.substring(DefaultFileName.indexOf(".") + 1);
			String DefaultFilePath = DefaultFile.getAbsolutePath();

			String DefaultFileId = UUID.randomUUID().toString();
			String checkInFilename = DefaultFileId;
			String DefaultFileKey = UUID.randomUUID().toString();
			String checkInMd5 = getMD5FromFile(DefaultFilePath);
			// A missing template sets the flag and returns before the upload.
			if (checkInMd5.contains("TemplateNotFound")) {
				templateNotFound = true;
				return null;
			}

			checkInFiles[0] = new File(DefaultFilePath);
			rootFileIds[0] = DefaultFileId;
			checkInFileKeys[0] = DefaultFileKey;

			System.out.println(">>>>>>>2. FCS upload ");
			String refId = FcsClient.checkin(strTicket, actionURL, strCookie, null,
					new ENONewContentUPSStreamSource(checkInFiles, rootFileIds, checkInFileKeys), host);

			System.out.println(">>>>>>>3. Create entities ");
			// Get the product reference factory
			IPrdReferenceFactory referenceFactory = ProductBrowseProvider.getReferenceFactory();
			
			IPLMDictionaryPublicClassItf prodRefClassItf = new IPLMDictionaryPublicFactory().getDictionary()
					.getClass(context, "VPMReference");
			Hashtable<String, String> specProdMap = new Hashtable<String, String>();
			specProdMap.put("PARAM_CADORIGIN", cadOrigin);

			// using the classItf create the attributes map
			Hashtable<IPLMDictionaryPublicAttributeItf, Object> attrMap = new Hashtable<IPLMDictionaryPublicAttributeItf, Object>();
			if (_Title.length() > 0) {
				IPLMDictionaryPublicAttributeItf titleAttribute = prodRefClassItf.getAttribute(context, "V_Name");
				attrMap.put(titleAttribute, KweInterfacesServices.getKweValueFactory().createString(context, _Title));
			}

			// create the product object
			busObj = referenceFactory.createProductReferenceFromType(context, null, prodRefClassItf, null, attrMap,
					specProdMap);

			if (AUTOMATIC_RENAME_ACTIVATED.equals("TRUE")) {
				// Change the name of the document and add a UUID
				// Get the external ID
				IPLMDictionaryPublicAttributeItf idPLMExternalID = prodRefClassItf.getAttribute(context,
						"PLM_ExternalID");
				try {
					checkInFilename = computeNewTitle(context, busObj, idPLMExternalID);
				} catch (Exception e) {
					e.printStackTrace();
					// The rename failure rule is the same as in createComponent: null is returned
					// after the upload and the creation.
					return null;
				}
			}

			System.out.println(">>>>>>>4. Modeler Checkin ");
			// The authoring stream is registered on the representation found for cadOrigin, using
			// the single id and key uploaded above.
			IOxIdentifiable oxobj = (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices()
					.getRepresentationWithXCADFile(context, busObj, cadOrigin);
			String oid = oxobj.getOxid().getPhysicalid();

			IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			IStreamCheckinInformations src = builder.buildXCADAuthoringStreamCheckinInfo(oid, DefaultFileId,
					DefaultFileKey, checkInFilename, DefaultFileFormat, checkInMd5, true);
			List<IStreamCheckinInformations> list = new ArrayList<IStreamCheckinInformations>();
			list.add(src);
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, list, refId);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return busObj;
	}

	/**
	 * Builds a drawing representation from a template chosen by _TemplateName: a .CATDrawing
	 * authoring file plus an .svg visualization with the same base name. Both paths must lie
	 * inside their template folder. The streams are registered directly on the created drawing.
	 */
	private INavBusObject createDrawing(Context context) throws Exception {
		INavBusObject busObj = null;
		try {
			ServletContext servletContext = _HttpSession.getServletContext();

			// _TemplateName comes from the request, which is why the resolved paths are checked
			// with isInsideFolder below.
			String path_file = _TemplateName + ".CATDrawing";
			String templateDir = servletContext.getRealPath("/WEB-INF/resources/ups/");
			path_file = servletContext.getRealPath("/WEB-INF/resources/ups/" + path_file);
			servletContext.getResourcePaths("/WEB-INF/resources/ups/");
			// When falling back, templateDir is also switched to ADL_ODT_IN, so containment is
			// checked against the folder actually used.
			if (path_file == null) {
				templateDir = System.getenv("ADL_ODT_IN");
				path_file = System.getenv("ADL_ODT_IN") + System.getProperty("file.separator") + _TemplateName
						+ ".CATDrawing";
			}
			// For example, _TemplateName "../x" resolves to a file one level above the template
			// folder, so isInsideFolder fails and the request ends as TemplateNotFound.
			if (!isInsideFolder(templateDir, path_file)) {
				templateNotFound = true;
				return null;
			}
			System.out.println("Template File Path1: " + path_file);
			File DefaultFile = new File(path_file);
			System.out.println("Template File Path2: " + DefaultFile.getAbsolutePath());
			// The visualization file shares the template's base name: "A3" gives "A3.CATDrawing"
			// and "A3.svg".
			String path_CGR_file = _TemplateName + ".svg";
			String cgrTemplateDir = servletContext.getRealPath("/WEB-INF/resources/ups/");
			path_CGR_file = servletContext.getRealPath("/WEB-INF/resources/ups/" + path_CGR_file);
			if (path_CGR_file == null) {
				cgrTemplateDir = System.getenv("ADL_ODT_IN");
				path_CGR_file = System.getenv("ADL_ODT_IN") + System.getProperty("file.separator")
						+ _TemplateName + ".svg";
			}
			// The visualization path is checked separately because it can fall back on its own to
			// the ADL_ODT_IN folder.
			if (!isInsideFolder(cgrTemplateDir, path_CGR_file)) {
				templateNotFound = true;
				return null;
			}
			System.out.println("Template File CGRPath1: " + path_CGR_file);
			File CGRFile = new File(path_CGR_file);
			System.out.println("Template File CGRPath2: " + CGRFile.getAbsolutePath());

			System.out.println(">>>>>>>2. FCS precheckin ticket ");
			// Init artifacts
			IStreamPreCheckin preCheckinServices = StreamManagementProvider.getPrecheckinServices();
			// The ticket is requested for 2 files in the "Drawing" store: the drawing and its svg.
			TicketWrapper ctu = preCheckinServices.getCheckInTicket(context,
					preCheckinServices.getStore(context, "Drawing"), 2);

			// connection data for FCS
			String strTicket = ctu.getExportString();
			String actionURL = ctu.getActionURL();
			String strCookie = context.getSession().getCookieString();
			String host = context.getSession().getHost();

			File[] checkInFiles = new File[2];
			String[] rootFileIds = new String[2];
			String[] checkInFileKeys = new String[2];

			String DefaultFileName = DefaultFile.getName();
			String DefaultBaseTitle = DefaultFileName.substring(0, DefaultFileName.indexOf("."));
			String DefaultFileFormat = DefaultFileName.substring(DefaultFileName.indexOf(".") + 1);
			String DefaultFilePath = DefaultFile.getAbsolutePath();

			String DefaultFileId = UUID.randomUUID().toString();
			String checkInFilename = DefaultFileId;
			String DefaultFileKey = UUID.randomUUID().toString();
			String checkInMd5 = getMD5FromFile(DefaultFilePath);
			if (checkInMd5.contains("TemplateNotFound")) {
				templateNotFound = true;
				return null;
			}

			checkInFiles[0] = new File(DefaultFilePath);
			rootFileIds[0] = DefaultFileId;
			checkInFileKeys[0] = DefaultFileKey;

			// Visualization file
			String CGRFileName = CGRFile.getName();
			String CGRBaseTitle = CGRFileName.substring(0, CGRFileName.indexOf("."));
			String CGRFileFormat = CGRFileName.substring(CGRFileName.indexOf(".") + 1);
			String CGRFilePath = CGRFile.getAbsolutePath();

			String CGRFileId = UUID.randomUUID().toString();
			String CGRFileKey = UUID.randomUUID().toString();
			String checkInCGRMd5 = getMD5FromFile(CGRFilePath);
			if (checkInCGRMd5.contains("TemplateNotFound")) {
				templateNotFound = true;
				return null;
			}

			checkInFiles[1] = new File(CGRFilePath);
			rootFileIds[1] = CGRFileId;
			checkInFileKeys[1] = CGRFileKey;

			System.out.println(">>>>>>>2. FCS upload ");
			String refId = FcsClient.checkin(strTicket, actionURL, strCookie, null,
					new ENONewContentUPSStreamSource(checkInFiles, rootFileIds, checkInFileKeys), host);

			System.out.println(">>>>>>>3. Create entities ");
			// Get the official Representation Factory
			IPrdRepresentationFactory repFactory = ProductBrowseProvider.getRepresentationFactory();

			// dictionary class of the drawing
			IPLMDictionaryPublicClassItf partAppearanceClassItf = new IPLMDictionaryPublicFactory().getDictionary()
					.getClass(context, "Drawing");
			// declare the special cadorigin map
			Hashtable<String, String> spec2DPartMap = new Hashtable<String, String>();
			// using the classItf create the attributes map
			Hashtable<IPLMDictionaryPublicAttributeItf, Object> attrMap = new Hashtable<IPLMDictionaryPublicAttributeItf, Object>();
			if (_Title.length() > 0) {
				IPLMDictionaryPublicAttributeItf titleAttribute = partAppearanceClassItf.getAttribute(context, "V_Name");
				attrMap.put(titleAttribute, KweInterfacesServices.getKweValueFactory().createString(context, _Title));
			}

			spec2DPartMap.put("PARAM_CADORIGIN", cadOrigin);

			// create the drawing representation
			busObj = repFactory.createProductRepresentationFromType(context, null, partAppearanceClassItf, null,
					attrMap, spec2DPartMap);

			if (AUTOMATIC_RENAME_ACTIVATED.equals("TRUE")) {
				// Change the name of the document and add a UUID

				// Get the external ID
				IPLMDictionaryPublicAttributeItf idPLMExternalID = partAppearanceClassItf.getAttribute(context,
						"PLM_ExternalID");
				try {
					// Renaming works as in the other helpers: the file name is based on the
					// drawing's PLM_ExternalID.
					checkInFilename = computeNewTitle(context, busObj, idPLMExternalID);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			System.out.println(">>>>>>>4. Modeler Checkin ");
			// busObj is the representation, so its own physical id receives the streams.
			String oid = ((IOxIdentifiable) busObj).getOxid().getPhysicalid();

			IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			// The 2D builders mirror the 3D ones: the authoring stream uses checkInFilename and
			// the visualization keeps the svg's base title.
			IStreamCheckinInformations src = builder.build2DAuthoringStreamCheckinInfo(oid, DefaultFileId, DefaultFileKey,
					checkInFilename, DefaultFileFormat, checkInMd5, true);
			IStreamCheckinInformations cgr = builder.build2DVisuStreamCheckinInfo(oid, CGRFileId, CGRFileKey, CGRBaseTitle,
					CGRFileFormat, checkInCGRMd5);
			List<IStreamCheckinInformations> list = new ArrayList<IStreamCheckinInformations>();
			list.add(src);
			list.add(cgr);
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, list, refId);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return busObj;
	}

	/**
	 * Canonicalizes both paths, which resolves ".." and symbolic links, and is true only for a
	 * path strictly below the base. For example, base "/w/ups" accepts "/w/ups/A3.svg" but rejects
	 * "/w/ups/../A3.svg" and "/w/ups" itself. Path.startsWith compares whole name elements, so
	 * "/w/ups2/A3.svg" is also rejected. A canonicalization failure throws IOException to the
	 * caller.
	 */
	private static boolean isInsideFolder(String baseDir, String filePath) throws IOException {
		File base = new File(String.valueOf(baseDir)).getCanonicalFile();
		File file = new File(filePath).getCanonicalFile();
		return file.toPath().startsWith(base.toPath()) && !file.equals(base);
	}

	/*
	 * Getting the configuration to rename the document automatically
	 * Get the configuration object attribute
	 */
	private void getAutomaticRename(Context context) {

		// Reads the rename attribute once and stores the outcome in the shared cache. If an
		// exception is thrown before the assignment, the cache stays empty and the next call reads
		// again.
		MQLCommand mql = null;
		try {
			mql = new MQLCommand();

			// A failed query or any value other than exactly "TRUE" (case-sensitive, after
			// trimming) is cached as off. The value is cached once read, so no other request sees
			// a value in between.
			if (AUTOMATIC_RENAME_ACTIVATED.isEmpty()) {
				// $1 to $4 are filled in order from the argument array; with dump, only the
				// selected value is printed.
				String command = "print bus $1 $2 $3 select $4 dump;";
				String result = "";
				String automaticRename = "FALSE";
				if (mql.executeCommand(context, command, new String[] { CATIAV5_GCO_TYPE, CATIAV5_GCO_NAME, CATIAV5_GCO_REV,
						"attribute[" + GCO_AUTO_RENAME_ATT + "].value" })) {
					result = mql.getResult();
					// Trimming lets a value such as "TRUE\n" count as on, but "true" in lower case
					// does not.
					result = (result == null || result.isEmpty() ? null : result.trim());
					if (result != null && result.equals("TRUE")) {
						automaticRename = result;
					}
				}
				AUTOMATIC_RENAME_ACTIVATED = automaticRename;
			}
			mql.close(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Read the unsupported characters from the CATIA GCO
	 * Get the configuration object attribute
	 */
	private String getUnsupportedChar(Context context) {
		// Returns the value of the first result line whose key is exactly "filename". Lines have
		// the form key|value, so "filename|#%" gives "#%". An empty string is returned when the
		// query fails, prints nothing, or has no such line; checkTitle then finds no forbidden
		// character.
		String command = "print bus $1 $2 $3 select $4 dump;";
		String result = "";
		String unsupChar = "";
		MQLCommand mql = null;
		try {
			mql = new MQLCommand();

			// executeCommand reports success as a boolean, and the null check keeps trim from
			// failing on an empty result.
			if (mql.executeCommand(context, command, new String[] { CATIAV5_GCO_TYPE, CATIAV5_GCO_NAME, CATIAV5_GCO_REV,
					"attribute[" + GCO_UNSUPCHAR_CHAR_ATT + "].value" }) && mql.getResult() != null) {
				result = mql.getResult().trim();
				StringTokenizer eachAliasToken = new StringTokenizer(result, "\n");
				String each = null;
				
				while (eachAliasToken.hasMoreTokens()) {
					each = eachAliasToken.nextToken();
					// Each line holds key|value
					if (each.indexOf("|") > -1) {
						// The key ends at the first "|", so "filename|a|b" yields the value "a|b",
						// in which "|" itself becomes a forbidden character.
						String attrName = each.substring(0, each.indexOf("|"));
						if (attrName.equals("filename")) {
							unsupChar = each.substring(each.indexOf("|")+1);
							// Stops at the first matching line, so later "filename" lines are
							// ignored.
							break;
						}
					}
				}
			}
			mql.close(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unsupChar;
	}

	/**
	 * Reads the given attribute of busObj, which the callers pass as PLM_ExternalID, validates it,
	 * and returns it with a random suffix. For "PRD-0001" the result is "PRD-0001$" followed by 32
	 * upper-case hexadecimal characters. If the map is empty it returns "", and with several
	 * values the last one wins.
	 */
	private String computeNewTitle(Context context, INavBusObject busObj, IPLMDictionaryPublicAttributeItf attr)
			throws Exception {
		String cattitle = "";
		try {
			IAttributesAccess attributesServ = BrowseServicesProvider.getAttributesAccessServices();

			Map<?, ?> previousAttrMap = new HashMap<IPLMDictionaryPublicAttributeItf, Object>();

			List<IPLMDictionaryPublicAttributeItf> attrList = new ArrayList<IPLMDictionaryPublicAttributeItf>();
			attrList.add(attr);
			previousAttrMap = attributesServ.getNavBusPublicAttributes(context, busObj, attrList);

			// Append a UUID without dashes, in upper case, to the External ID
			for (Object value : previousAttrMap.values()) {
				String extID = value.toString();

				// Throws on a forbidden character, so no title is built and the exception reaches
				// the caller's rename catch.
				checkTitle(context, extID);

				// The dashes are stripped from the UUID before it is upper-cased, leaving 32
				// characters after the "$".
				cattitle = extID + '$' + UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return cattitle;
	}

	/**
	 * Compares each forbidden character with each title character and stops at the first match.
	 * With "#%" and the title "A#1" the match is at i=0, j=1. It sets InvalidSyntax and throws in
	 * that case, so it only ever returns true.
	 */
	private boolean checkTitle(Context context, String title) throws Exception {
		boolean response = true;
		// unsupported characters are stored in the CATIA GCO
		String unsupportedChar = null;
		try {
			unsupportedChar = getUnsupportedChar(context);
			
			new HashSet<>();
			// The loop conditions also test response, so both loops end as soon as one match sets
			// it to false.
			for (int i=0;i<unsupportedChar.length() && response;i++) {
				for (int j=0;j<title.length() && response;j++) {
					if (title.charAt(j) == unsupportedChar.charAt(i)) {
						response = false;
					}
				}
			}
			
			if (response == false) {
				// This flag is what makes the public methods answer "InvalidSyntax" after the
				// helper returns null.
				InvalidSyntax = true;
				throw new Exception("UnsupportedChar detected");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
			return response;
	}
}
