/*
 * Serves REST endpoints under /op that create new content and feed the creation dialog.
 * createContent reads a JSON body and maps its type and CAD code to a creation class. It
 * instantiates that class by reflection and runs it. It then returns JSON with the new id and
 * attributes, may attach the object to a folder, and commits or aborts. The other endpoints read
 * CAD-origin and usage attributes, evaluate MQL expressions, and list template names, insertable
 * CADs and specialization subtypes. getTemplatesNames fills the availableCADS field, which
 * CheckAvailability reads.
 */
package com.lanvebex.newcontent.rest.v1.services;

import com.lanvebex.enong.foundation.DBConverter;
import com.lanvebex.enong.foundation.DBMapping;
import com.lanvebex.enong.foundation.ParametrizationAttributesReader;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationServicesProvider;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.newcontent.itf.ENOcreateContentResult;
import com.lanvebex.newcontent.itf.ENOnewcontentConnectorItf;
import com.lanvebex.newcontent.itf.ENOnewcontentCreateItf;
import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.common.WorkspaceVault;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MessageUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.Encoded;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * REST services used to create new content (XCAD components, 3DEXPERIENCE
 * components, folders, drawings) and to query CAD templates and types.
 */
@Encoded
@Path("/op")
public class ENOnewcontentservice extends RestService {

	private static final String MSG_EXCEPTION = null;
	private static final String MSG_401 = null;
	/**
	 * Read once, when the class loads. When set and non-empty, getTemplatesNames lists the files
	 * of this directory instead of the web resource folder.
	 */
	private static final String templatespath = System.getenv("LOCALTEMPLATESPATH");
	/**
	 * Filled only while null, by getTemplatesNames, so this instance keeps the first list it
	 * computes. While it is null, CheckAvailability returns false and no template name is
	 * reported.
	 */
	private StringList availableCADS = null;

	/**
	 * Writes a timestamped line to standard output. A new SimpleDateFormat is built on each call
	 * because that class is not thread-safe, so concurrent requests must not share one.
	 */
	private void logMsg(String message) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		Date date = new Date();
		System.out.println(dateFormat.format(date) + " - ENOnewcontentservice - "+message);
		return;
	}
	
	/**
	 * True only for type "component" with the exact origin code "V6". createContent uses it to
	 * keep such components out of the folder unless the folder is marked active. Both arguments
	 * must be non-null.
	 */
	private boolean isV6Component(String type,String originType) {
		if(type.equals("component") && originType.equals("V6")) return true;
		return false;
	}
	
	/**
	 * Replaces an empty CAD master attribute value in the attribute list that createContent
	 * returns.
	 */
	protected static final String DEFAULT_CADMASTER_VALUE = "3DEXPERIENCE";
	
	/**
	 * Creates a new object depending on the type and CAD origin given in the
	 * request body.
	 *
	 * @param mode
	 *            creation mode
	 * @param typeSelected
	 *            aggregating context used as owner
	 * @param folderId
	 *            folder to attach the new object to
	 * @param activeFolder
	 *            "true" to always attach the new object to the folder
	 * @param select
	 *            additional selectables returned for the new object
	 * @return create response
	 */
	@POST
	@Path("/createContent")
	@Produces({ "application/ds-json", "application/json" })
	@Consumes({ "application/ds-json", "application/json" })
	public String createContent(@Context HttpServletRequest request,
			@QueryParam("mode") @DefaultValue("implicit") String mode,
			@QueryParam("aggregating_context") String typeSelected, @QueryParam("folderID") String folderId,
			@QueryParam("activeFolder") String activeFolder, @QueryParam("select") List<String> select) {

		logMsg("Begin creation");
		// getSession(false) returns null when no session exists. That null is passed to the
		// creation class unchanged.
		HttpSession session = request.getSession(false);
		String ret = null;
		// Set when the CAD branch gets an unsuccessful creation result. The finally block reads it
		// to decide whether to shut the context down.
		boolean waitingDocChecked = false;
		try {
			ENOCloseableContext closeableContext = new ENOCloseableContext(getAuthenticatedContext(request, true));
			try {

				String securityContext = null;
				String physicalId = null;
				int implicitCreationFlag = 0; // Set when the created object may be attached to the folder
				try {
					// The header may be absent, in which case the creation class receives a null
					// security context.
					securityContext = request.getHeader("SecurityContext");
					// The language tag is the first comma-separated entry of the header, without
					// its quality. For example, "fr-FR,fr;q=0.9" gives "fr-FR".
					Locale locale = Locale.forLanguageTag("en-US");
					String acceptLanguage = request.getHeader("Accept-Language");
					if (!(acceptLanguage == null || "".equals(acceptLanguage))) {
						locale = Locale.forLanguageTag(acceptLanguage.split(",")[0].split(";")[0].trim());
					}
					// The locale is set before start so that later MessageUtil lookups, which read
					// getLocale(), return text in the caller's language.
					closeableContext.getContext().setLocale(locale);
					closeableContext.getContext().start(true);
				}

				catch(Exception e) {
					// A failure in header parsing or context start is only logged, and the request
					// goes on with the context as it stands.
					Logger.getLogger(ENOnewcontentservice.class.getName()).log(Level.WARNING, MSG_EXCEPTION,
							e.toString());
				}

				if (closeableContext.getContext() == null) {
					Logger.getLogger(ENOnewcontentservice.class.getName()).warning(MSG_401);
					return ret;
				}
				// Empty defaults keep the later equals and startsWith tests free of nulls when a
				// key is missing from the body.
				String theType = "";
				String cad = "";
				String cadOrigin = "";
				String templatePath = "";
				String title = "";
				String fileName = "";
				String specialisationType = "";
				String attributesJson = "";
				StringList owners = new StringList();

				try {
					// "type" is required: getString throws when it is missing. The catch below
					// then leaves theType empty, so no creation class is chosen and the method
					// returns null.
					JsonReader jsonReader = Json.createReader(request.getInputStream());
					JsonObject obj = jsonReader.readObject();
					theType = obj.getString("type");
					if (obj.containsKey("cadOriginType"))
						cad = obj.getString("cadOriginType");
					if (obj.containsKey("title") && !obj.isNull("title"))
						title = obj.getString("title");
					if (obj.containsKey("specializedtype") && !obj.isNull("specializedtype"))
						specialisationType = obj.getString("specializedtype");
					// Each array entry becomes an owner. A non-string entry throws, and the catch
					// leaves "filename" and "attributes" unread.
					if (obj.containsKey("aggregating_context") && !obj.isNull("aggregating_context")) {
						JsonArray aggregating_context = obj.getJsonArray("aggregating_context");
						for (int i = 0; i < aggregating_context.size(); i++)
							owners.add(aggregating_context.getString(i));
					}

					if (obj.containsKey("filename") && !obj.isNull("filename")) {
						fileName = obj.getString("filename");
					}
					// The attributes array is passed to the creation class as raw JSON text, not
					// parsed here.
					if (obj.containsKey("attributes") && !obj.isNull("attributes"))
						attributesJson = obj.getJsonArray("attributes").toString();

				} catch (Exception e) {
					e.printStackTrace();
				}

				String pluginClassName = null;

				// The CAD code picks the class and origin. An exact short code or a "UPS"-prefixed
				// template name both match. For example, "UPSSW_Part" fails the "V6" and "V5"
				// tests and matches the third branch. templatePath keeps the whole code, so the
				// class receives the template name. A non-empty code that matches no branch leaves
				// pluginClassName null, so nothing is created and null is returned.
				if (theType.equals("assembly") || theType.equals("component")) {

					if (cad != null && !cad.equals("")) {

						// For "V6", cadOrigin and templatePath stay empty, since the creation
						// class needs no template.
						if (cad.equals("V6")) {
							pluginClassName = "com.lanvebex.newcontent.modeler.createVPMContent";
							implicitCreationFlag = 1;
						} else if ((cad.equals("V5") || cad.startsWith("UPSV5"))) {
							cadOrigin = "CATIAV5";
							templatePath = cad;
							pluginClassName = "com.lanvebex.newcontent.modeler.create_UPS_Content";
							implicitCreationFlag = 1;
						} else if ((cad.equals("SW") || cad.startsWith("UPSSW"))) {
							cadOrigin = "SOLIDWORKS";
							logMsg("Creating Solid works data");
							templatePath = cad;
							pluginClassName = "com.lanvebex.newcontent.modeler.create_UPS_Content";
							implicitCreationFlag = 1;
						} else if ((cad.equals("CR") || cad.startsWith("UPSCR"))) {
							cadOrigin = "CREO";
							logMsg("Creating Creo data");
							templatePath = cad;
							pluginClassName = "com.lanvebex.newcontent.modeler.create_UPS_Content";
							implicitCreationFlag = 1;
						} else if ((cad.equals("NX") || cad.startsWith("UPSNX"))) {
							cadOrigin = "NX";
							logMsg("Creating NX data");
							templatePath = cad;
							pluginClassName = "com.lanvebex.newcontent.modeler.create_UPS_Content";
							implicitCreationFlag = 1;
					 	} else if ((cad.equals("IV") || cad.startsWith("UPSIV"))) {
							cadOrigin = "INVENTOR";
							logMsg("Creating Inventor data");
							templatePath = cad;
					 		pluginClassName = "com.lanvebex.newcontent.modeler.create_UPS_Content";
							implicitCreationFlag = 1;
						} else if ((cad.equals("AD") || cad.startsWith("UPSAD"))) {
							cadOrigin = "AUTOCAD";
							logMsg("Creating Autocad data");
							templatePath = cad;
							pluginClassName = "com.lanvebex.newcontent.modeler.create_UPS_Content";
							implicitCreationFlag = 1;
						} else if ((cad.equals("SE") || cad.startsWith("UPSSE"))) {
							cadOrigin = "SOLIDEDGE";
							templatePath = cad;
							pluginClassName = "com.lanvebex.newcontent.modeler.create_UPS_Content";
							implicitCreationFlag = 1;
						} else if ((cad.equals("ZK") || cad.startsWith("UPSZK"))) {
							cadOrigin = "ZUKENDSCR";
							templatePath = cad;
							pluginClassName = "com.lanvebex.newcontent.modeler.create_UPS_Content";
							implicitCreationFlag = 1;
						}

					} else {
						// An empty CAD code selects the XCAD creation class. Because cad is empty,
						// the response is built later by the generic branch, not the CAD branch.
						pluginClassName = "com.lanvebex.server.newcontent.implementation.createXCADContent";
						implicitCreationFlag = 1;
					}

				} else if (theType.equals("folder")) {

					pluginClassName = "com.lanvebex.FolderRestServices.util.FolderNGServices_newfolder";
					// cad is cleared so the response is built by the generic branch that reads the
					// explore_2D selectables.
					cad = "";

				} else if (theType.equals("drawing")) {

					// Drawings default to the V5 origin. A drawing code that matches none of the
					// tests below still gets the creation class, but implicitCreationFlag stays 0,
					// so the drawing is never attached to the folder.
					cadOrigin = "CATIAV5";
					templatePath = cad;
					pluginClassName = "com.lanvebex.newcontent.modeler.create_UPS_Content";

					// CAD origin of the drawing template
					if (cad.equals("SW") || cad.startsWith("UPSSW")) {
						cadOrigin = "SOLIDWORKS";
						implicitCreationFlag = 1;
					} else if (cad.equals("CR") || cad.startsWith("UPSCR")) {
						cadOrigin = "CREO";
						implicitCreationFlag = 1;
					} else if (cad.equals("NX") || cad.startsWith("UPSNX")) {
						cadOrigin = "NX";
						implicitCreationFlag = 1;
				 	} else if (cad.equals("IV") || cad.startsWith("UPSIV")) {
						cadOrigin = "INVENTOR";
						implicitCreationFlag = 1;
					} else if (cad.equals("AD") || cad.startsWith("UPSAD")) {
						cadOrigin = "AUTOCAD";
						implicitCreationFlag = 1;
					} else if (cad.equals("SE") || cad.startsWith("UPSSE")) {
						cadOrigin = "SOLIDEDGE";
						implicitCreationFlag = 1;
					} else if (cad.equals("V5DrawingISOA0PortaitTemplate") || cad.startsWith("UPSV5DrawingISOA0PortaitTemplate")) {
						implicitCreationFlag = 1;
					} else if (cad.equals("V5DrawingISOA0LandscapeTemplate") || cad.startsWith("UPSV5DrawingISOA0LandscapeTemplate")) {
						implicitCreationFlag = 1;
					}
				}

				// The creation class can be forced through the environment
				String forcedClassName = System.getenv("ForceClassNameNewContent");
				// Read on every request. It wins over the class chosen above, and it even enables
				// creation for a type that chose no class.
				if (forcedClassName != null && forcedClassName.length() > 0) {
					pluginClassName = forcedClassName;
				}

				// Only the generic branch fills and uses this selectable list.
				StringList busSelects = new StringList();
				JsonBuilderFactory factory = Json.createBuilderFactory(null);
				JSONArray jsonArray = new JSONArray();
				if (pluginClassName != null) {
					try {
						try {
							// A new instance is made per request. The class must implement
							// ENOnewcontentCreateItf; otherwise the ClassCastException reaches the
							// outer catch, ret stays null and the finally block shuts the context
							// down.
							ENOnewcontentCreateItf objcreate = (ENOnewcontentCreateItf) Class
									.forName(pluginClassName).newInstance();
							objcreate.setContext(closeableContext.getContext()); // set Context
							objcreate.setType(theType); // set Type
							objcreate.setSpecializedType(specialisationType);
							objcreate.setSecurityContext(securityContext); // set Security Context
							objcreate.settemplateName(templatePath); // set Template
							objcreate.setTitle(title);
							objcreate.setfileName(fileName);
							objcreate.setCADOrigin(cadOrigin); // set cadOrigin
							objcreate.setAttributes(attributesJson);
							objcreate.setHttpSession(session);
							// The aggregating_context query parameter is used only when the body
							// gave no owners. Body owners take precedence.
							if (typeSelected != null && owners.size() == 0)
								objcreate.setOwner(typeSelected);
							if (owners.size() > 0)
								objcreate.setOwners(owners);
							if (folderId != null)
								objcreate.setCurrentFolder(folderId);
							// When licensing fails, ret becomes "No licence". The finally block
							// treats that value like a failure.
							if (objcreate.checkLicensing()) {
								ENOcreateContentResult creationResult = objcreate.createContent();

								// A non-empty CAD code builds the response from navigation
								// services. An empty one (folders and XCAD components) uses the
								// generic branch below.
								if (cad != null && !cad.isEmpty()) {

									try {
										JSONObject jsonRet = new JSONObject();

										String id = "";
										// The result starts as FAILURE and becomes SUCCESS only
										// when the creation result says it succeeded.
										jsonRet.put("result", "FAILURE");
										if (creationResult.Succeeded())
											jsonRet.put("result", "SUCCESS");
										jsonRet.put("message", creationResult.getMessage());
										jsonRet.put("id", creationResult.getID());
										if(jsonRet.contains("id")) {
											id = jsonRet.getString("id");
											physicalId= id;
										}

										if (jsonRet.get("result").equals("SUCCESS")) {
											if (jsonRet.contains("id")) {
												System.out.println("Get Properties for ID ***** " + id);

												// Attachment needs a created id, a folder, a CAD
												// code that set implicitCreationFlag, and either
												// activeFolder "true" or the enforce-folder setting.
												// For example, a "V6" component with activeFolder
												// absent and the setting on passes here. The inner
												// test then skips the vault, but the folder refresh
												// entry is still added.
												if (physicalId != null && folderId != null && implicitCreationFlag != 0
														&& (activeFolder != null && activeFolder.equalsIgnoreCase("true")
																|| getEnforceFolderSetting(closeableContext.getContext()))) {
													try {
														// 3DEXPERIENCE components are only added to the folder when it is active
														if (activeFolder != null && activeFolder.equalsIgnoreCase("true")
																|| !isV6Component(theType, cad)) {
															WorkspaceVault vault = new WorkspaceVault(
																	folderId);
															vault.addItems(closeableContext.getContext(), new String[] { physicalId },
																	false);
														}
														JSONArray physicalIDToRefresh = new JSONArray();
														JSONObject jfolder = new JSONObject();
														jfolder.put("physicalid", folderId);
														physicalIDToRefresh.put(jfolder);
														jsonRet.put("PhysicalIDToRefresh", physicalIDToRefresh);
													} catch (Exception e) {
														e.printStackTrace();
														// Marking the result ERROR makes the commit check
														// below fail, so the transaction is aborted.
														jsonRet.put("result", "ERROR");

														// The message key itself is used as text if the
														// resource lookup fails.
														String message = "enoNew.server.warning.attachement";
														try {
															message = MessageUtil.getMessage(closeableContext.getContext(),
																	null, "enoNew.server.warning.attachement", null, null,
																	closeableContext.getContext().getLocale(), "enoNewStringResources");
														} catch (Exception e1) {
															e1.printStackTrace();
														}
														jsonRet.put("message", message);

													}
												}
												if (jsonRet.get("result").equals("SUCCESS")) {
													// The commit happens before the navigation reads
													// below, so those reads run after the creation is
													// committed.
													if(closeableContext.getContext().isTransactionActive()) {
														closeableContext.getContext().commit();
													}
													// use Xnavigation services to get the component attributes

													IENOXContext enoxContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
													Map <String,Object> contextOptions = new HashMap<String,Object>();
													contextOptions.put("isXCADContext", false);
													enoxContext.init(closeableContext.getContext(), contextOptions);
													enoxContext.open(true);
													enoxContext.startTransaction(false, null);
													System.out.println("init done now open***** ");

													ENOXNavigationServicesProvider.getENOXNavigationServices("v1", ENOXDeclarations.sENOPSUModelName);
													Set<IENOXObjectId> ObjList = new HashSet<IENOXObjectId>();
													// The set holds only the new object's id, so the
													// property response has at most one entry.
													IENOXObjectId ItemObjId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, id);
													ObjList.add(ItemObjId);

													DBMapping mapper = DBMapping.getInstance(closeableContext.getContext());
													String exploreTag = "explore_2D";
													// The selectables come from the properties mapped to
													// the explore_2D tag and are dispatched to "bo". The
													// set drops duplicates.
													List<String> selectables = mapper.getTags(mapper.getProperties(exploreTag));
													// Put all attributes in an 'automated' list. By attribute, we
													// mean an SQ2 or an attribute or a maybe other ...
													selectables = mapper.dispatchTags(selectables, "bo");
													Set<String> vSelectables = new HashSet<String>(selectables);

													List<String> ListofInternalAttributesRequested = new ArrayList<String>();
													// get exposed parametrization attributes and add them to the list of attributes
													System.out.println("listing user attribute");
													// The additional parametrization attributes are
													// requested under the VPMReference key of the
													// navigation call.
													List<String> AdditionalAttributesListAuthDev = new ArrayList<String>(
															ParametrizationAttributesReader.getAdditionalAttributesWithSixW(closeableContext.getContext()));
													if(null != AdditionalAttributesListAuthDev && !AdditionalAttributesListAuthDev.isEmpty()) {
														ListofInternalAttributesRequested.addAll(AdditionalAttributesListAuthDev);
													}

													List<List<IENOXObjectId>> componentIdLists = new ArrayList<List<IENOXObjectId>>();
													Map<IENOXObjectId, Map<String, Object>> response = null;

													// Each component id gets its own one-element list.
													// An id that is not an IENOXComponentId is not
													// requested at all.
													for(IENOXObjectId item : ObjList) {
														if(item instanceof IENOXComponentId) {
															List<IENOXObjectId> listOfComp = new ArrayList<IENOXObjectId>();
															listOfComp.add(item);
															componentIdLists.add(listOfComp);
														}
													}
													// Each key maps to a map whose "InternalAttributes"
													// and "UserAttributes" entries hold properties by
													// attribute name.
													response = getcomponentAndInstanceProperties(enoxContext,ENOXDeclarations.sENOPSUModelName,componentIdLists,vSelectables,null,ListofInternalAttributesRequested);

													factory.createArrayBuilder();

													JsonObject json = null;
													String ObjValName = "";
													// json keeps only the object built for the last
													// entry, which is enough because a single id was
													// requested. An empty response leaves json null. The
													// later toString then throws, and the catch leaves
													// ret null.
													for (Map.Entry<IENOXObjectId, Map<String, Object>> entry : response.entrySet()) {
												        JsonArrayBuilder attributeBuilder = factory.createArrayBuilder();
												        ObjValName = entry.getKey().getPublicId();

												        // resourceid and physicalid both carry the public id
												        // of the returned object.
												        attributeBuilder.add(factory.createObjectBuilder()
												                .add("name", "resourceid")
												                .add("value", ObjValName));

												        attributeBuilder.add(factory.createObjectBuilder()
												                .add("name", "physicalid")
												                .add("value", ObjValName));

												        Map<String, IENOXProperty> internalAttributeMap = (Map<String, IENOXProperty>) entry.getValue().get("InternalAttributes");
												        Map<String, IENOXProperty> userAttributes = (Map<String, IENOXProperty>) entry.getValue().get("UserAttributes");

												        Map<String, IENOXProperty> finalAttributeMap = new HashMap<>();

												        // User attributes are added second, so on the same
												        // name they replace the internal value.
												        finalAttributeMap.putAll(internalAttributeMap);
												        finalAttributeMap.putAll(userAttributes); // 3DXATTRIBUTE

												        for (Map.Entry<String, IENOXProperty> attribute : finalAttributeMap.entrySet()) {
												            IENOXProperty attributeVal = attribute.getValue();
												            String propVal = null;

												            try{
												                // Check if the attribute is of type "Date" or "Person" and apply the appropriate getter arguments.
												                if(attributeVal.getPropertyType().equals(IENOXProperty.TYPE.DATE)) {
												                    propVal = attributeVal.getPropertyValue(IENOXProperty.FORMAT.ISO_8601);
												                } else if(attributeVal.getPropertyType().equals(IENOXProperty.TYPE.PERSON)) {
												                    propVal = attributeVal.getPropertyValue(IENOXProperty.FORMAT.FULL_NAME);
												                } else {
												                    propVal = attributeVal.getPropertyValue();
												                    }
												                // Only the CAD master attribute with an empty value
												                // is replaced by the default. For example, a CAD
												                // master of "" is shown as DEFAULT_CADMASTER_VALUE,
												                // while any other empty attribute stays "".
												                String cadMasterDisplayValue = attributeVal.getPropertyName().equals(ENOXDeclarations.sCADMaster)
												                		                       && propVal.isEmpty() ? DEFAULT_CADMASTER_VALUE : propVal;
												                attributeBuilder.add(factory.createObjectBuilder()
												                    .add("name", attribute.getKey())
												                    .add("value", cadMasterDisplayValue));
												            }	catch(Exception e){
												                propVal = "";
												            }
												        }
												        json = factory.createObjectBuilder()
												        		.add("attributes",  attributeBuilder)
												        		.build();

												    }

													String jsonStr = json.toString();  // Directly get the JSON string

													// Parse the JSON string into a JSONObject
													JSONObject attributesObj = new JSONObject(jsonStr);
													attributesObj.put("attributes", attributesObj.getJSONArray("attributes"));
													jsonArray.put(attributesObj);
													String jsonAttr = jsonArray.toString();
													// A single-selection result reports one relationship
													// id and name at the top level, and only when they
													// are non-empty. Otherwise one entry per created
													// instance is listed with its parent id.
													if(creationResult.monoSelectionProtocol())
													{
														String paramId = creationResult.getRelationshipID();
														String instanceName = creationResult.getRelationshipName();
														if (paramId != null && !paramId.isEmpty()) {
															jsonRet.put("to[VPMInstance].physicalid" , paramId);
														}
														if (instanceName != null && !instanceName.isEmpty()) {
															jsonRet.put("instanceName", instanceName);
														}
													} else {
														JSONArray instanceList = new JSONArray();

														for (int i = 0 ; i < creationResult.size(); i++) {
															JSONObject instance = new JSONObject();
															String parentId = creationResult.getParentID(i);
															String paramId = creationResult.getRelationshipID(i);
															String instanceName = creationResult.getRelationshipName(i);
															instance.put("parentid", parentId);
															instance.put("to[VPMInstance].physicalid" , paramId);
															instance.put("instanceName", instanceName);
															instanceList.put(instance);
														}
														jsonRet.put("instances", instanceList);

													}
													jsonRet.put("physicalid", id);
													jsonRet.put("contextPath", request.getContextPath());
													jsonRet.put("rawAttr", jsonAttr);

													enoxContext.endTransaction();
													enoxContext.close();

												} else
													closeableContext.getContext().abort();

											}
										} else {
											// A failed creation in this branch is returned as is.
											// This flag lets the finally block shut down a context
											// whose transaction is still active.
											waitingDocChecked = true;
										}

										ret = jsonRet.toString();

									}

									catch(Exception ef) {
										ef.printStackTrace();
									}

								} else {
									// Selectables of the explore_2D tags
									DBMapping mapper = DBMapping.getInstance();
									Iterator tagIterator = mapper.dispatchTags(mapper.getTags(mapper.getProperties("explore_2D")),
											"bo").iterator();
									while (tagIterator.hasNext()) {
										for (String attributeName : mapper.getAttributesFromTag(null,
												(String) tagIterator.next())) {
											busSelects.add(attributeName);
										}
									}
									// A null result leaves the response null; the finally block
									// shuts the context down.
									if (creationResult != null) {
										JSONObject jsonRet = new JSONObject();
										jsonRet.put("result", "FAILURE");
										if (creationResult.Succeeded())
											jsonRet.put("result", "SUCCESS");
										jsonRet.put("message", creationResult.getMessage());
										jsonRet.put("id", creationResult.getID());
										if (jsonRet.get("result").equals("SUCCESS") && jsonRet.contains("id")) {
											String newObjectId = jsonRet.getString("id");
											// Each select query value is URL-decoded and added
											// once. For example, "attribute%5BV_Name%5D" becomes
											// "attribute[V_Name]".
											StringList selectList = new StringList(select.toArray(new String[select.size()]));
											try {
												for (int i = 0; i < selectList.size(); i++) {
													String encodedSelect = selectList.get(i);
													String decodedSelect = "";
													try {
														decodedSelect = URLDecoder.decode(encodedSelect, "UTF-8");
													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													}
													if (!busSelects.contains(decodedSelect)) {
														busSelects.add(decodedSelect);
													}
												}
												List<String> objectIds = new ArrayList<String>();
												objectIds.add(newObjectId);
												String[] oids = objectIds.toArray(new String[objectIds.size()]);
												DBConverter converter = new DBConverter(closeableContext.getContext());
												Iterator boIterator = BusinessObject.getSelectBusinessObjectData(closeableContext.getContext(),
														oids, busSelects).iterator();
												String subComponentId = "";
												String cestamp = "";
												String objPhysicalId = "";
												// These two fixed attributes are appended to every
												// returned object: isLastMinorRevision TRUE and
												// isDuplicated FALSE.
												JSONObject lastMinorRevision = new JSONObject(Json.createObjectBuilder()
														.add("name", "isLastMinorRevision").add("type", "string")
														.add("value", "TRUE").build().toString());
												JSONObject duplicated = new JSONObject(Json.createObjectBuilder()
														.add("name", "isDuplicated").add("type", "string")
														.add("value", "FALSE").build().toString());
												// Only the new object is selected, so this loop
												// reads at most one row. The three fields keep that
												// row's values.
												while (boIterator.hasNext()) {
													BusinessObjectWithSelect boWithSelect = (BusinessObjectWithSelect) boIterator.next();
													objPhysicalId = boWithSelect.getSelectData("physicalid");
													subComponentId = boWithSelect.getSelectData("to[CAD SubComponent].physicalid");
													cestamp = boWithSelect.getSelectData("cestamp");
													JSONObject objectJson = new JSONObject(converter.convert(null, "explore_2D",
															DBConverter.ObjectType.BO, boWithSelect).build().toString());
													JSONArray attributes = objectJson.getJSONArray("attributes");
													attributes.put(lastMinorRevision);
													attributes.put(duplicated);
													objectJson.put("attributes", attributes);
													jsonArray.put(objectJson);
												}
												String jsonAttr = jsonArray.toString();
												jsonRet.put("to[CAD SubComponent].physicalid", subComponentId);
												jsonRet.put("cestamp", cestamp);
												jsonRet.put("physicalid", objPhysicalId);
												jsonRet.put("contextPath", request.getContextPath());
												// The physical id from the select replaces the
												// earlier one and is the id attached to the folder
												// below.
												physicalId = objPhysicalId;
												jsonRet.put("rawAttr", jsonAttr);
											} catch (MatrixException e) {
												// Rethrown so the catch for MatrixException builds
												// the ERROR response and aborts.
												throw e;
											}
										}
										// Unlike the CAD branch, this branch attaches every
										// qualifying object, with no exception for "V6"
										// components.
										if (physicalId != null && folderId != null && implicitCreationFlag != 0
												&& (activeFolder != null && activeFolder.equalsIgnoreCase("true")
														|| getEnforceFolderSetting(closeableContext.getContext()))) {
											try {
												WorkspaceVault vault = new WorkspaceVault(folderId);
												vault.addItems(closeableContext.getContext(), new String[] { physicalId }, false);
												JSONArray physicalIDToRefresh = new JSONArray();
												JSONObject jfolder = new JSONObject();
												jfolder.put("physicalid", folderId);
												physicalIDToRefresh.put(jfolder);
												jsonRet.put("PhysicalIDToRefresh", physicalIDToRefresh);
											} catch (Exception e) {
												e.printStackTrace();
												jsonRet.put("result", "ERROR");

												String message = "enoNew.server.warning.attachement";
												try {
													message = MessageUtil.getMessage(closeableContext.getContext(),
															null, "enoNew.server.warning.attachement", null, null,
															closeableContext.getContext().getLocale(), "enoNewStringResources");
												} catch (Exception e1) {
													e1.printStackTrace();
												}
												jsonRet.put("message", message);
											}
										}
										// ret is set before the transaction ends. An ERROR result
										// aborts; SUCCESS and FAILURE both commit.
										ret = jsonRet.toString();
										if (jsonRet.getString("result").equalsIgnoreCase("ERROR")) {
											closeableContext.getContext().abort();
										} else {
											closeableContext.getContext().commit();
										}
									}
								}

							} else
								ret = "No licence";
						} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
							e.printStackTrace();
						}

					} catch (MatrixException e) {
						e.printStackTrace();
						try {
							// The creation is rolled back and reported as an error.
							JSONObject jsonError = new JSONObject();
							jsonError.put("result", "ERROR");
							jsonError.put("message", e.getMessage());
							ret = jsonError.toString();
							closeableContext.getContext().abort();
						} catch (MatrixException ae) {
							ae.printStackTrace();
						}

					}
				}

			} catch(JsonWebApplicationException e1) {
				e1.printStackTrace();
				// The "error" member of the exception's JSON entity becomes the response text.
				Object json = e1.getResponse().getEntity();
				String errorText;
				try {
					errorText = ((JSONObject) new JSONObject(json.toString()).get("error")).toString();
					ret = errorText;
				} catch (MatrixException e) {
					e.printStackTrace();
				}
			} catch(Exception e2) {
				e2.printStackTrace();
			}

			finally {
				// Shut the context down if the creation failed or did not run and a transaction is
				// still active
				if (waitingDocChecked || ret == null || ret.equals("No licence")) {
					if (closeableContext.getContext().isTransactionActive()) {
						closeableContext.getContext().shutdown();
					}
				}

			}

		} catch(Exception e) {
			// Catches failures in building the closeable context, so the method returns null
			// instead of throwing.
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Calls the static getEnforceFolderSetting of the lifecycle services class by reflection, so
	 * there is no compile-time dependency on it. Any failure, such as a missing class or a
	 * non-boolean result, is printed and gives false.
	 */
	public static boolean getEnforceFolderSetting(matrix.db.Context context) {
		boolean  value = false;
		try {
			 value = (boolean) Class.forName("com.lanvebex.lifecycle.services.LifecycleServices").getMethod("getEnforceFolderSetting",matrix.db.Context.class).invoke(null, context);
			 System.out.println("#######getEnforceFolderSetting:" + value );
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	

	/**
	 * Returns {"cadOrigintype":..., "V_usage":...} for one object. An empty objectId gives two
	 * empty strings. Authentication failure becomes a 401.
	 */
	@GET
	@Path("/getCADOriginType")
	@Produces({ "application/json", "application/ds-json" })
	public String getCADOriginType(@Context HttpServletRequest request, @Context HttpServletResponse response,
			@DefaultValue("") @QueryParam("objectId") String objectId) throws Exception {

		matrix.db.Context context = null;
		try {
			context = authenticate(request);
		} catch (Exception e) {
			throw new WebApplicationException(Response.status(401).entity("Unauthorised Access").build());
		}

		String cadOriginType = "";
		String usage = "";
		if (objectId != null && !objectId.isEmpty()) {
			String[] oid = null;
			oid = new String[1];
			oid[0] = objectId;

			DomainObject typeObj = DomainObject.newInstance(context);
			typeObj.setId(oid[0]);
			StringList busSel = new StringList();
			busSel.addElement("type");
			busSel.addElement("attribute[XCADExtension.V_CADOrigin]");
			busSel.addElement("attribute[PLMEntity.V_usage]");

			// The drawing origin attribute is selected only for drawings, since only the drawing
			// branch reads it.
			if (typeObj.isKindOf(context, "Drawing")) {
				busSel.addElement("attribute[XCADRepExtension.V_CADFileOrigin]");
			}

			StringList relSel = new StringList();

			// Each revision overwrites both values, so the last revision returned decides the
			// answer.
			for (Iterator ii = typeObj.getRevisionsInfo(context, busSel, relSel).iterator(); ii.hasNext();) {
				Map info = (Map) ii.next();

				usage = info.get("attribute[PLMEntity.V_usage]").toString();

				// A reference or drawing whose origin attribute matches the V5 origin value,
				// ignoring case, reports "V5". Any other value reports "V6". An object of neither
				// kind keeps an empty origin but still reports its usage.
				if (typeObj.isKindOf(context, "VPMReference")) {
					if (info.get("attribute[XCADExtension.V_CADOrigin]").toString().equalsIgnoreCase("CATIAV5"))
						cadOriginType = "V5";
					else
						cadOriginType = "V6";
				} else if (typeObj.isKindOf(context, "Drawing")) {
					if (info.get("attribute[XCADRepExtension.V_CADFileOrigin]").toString()
							.equalsIgnoreCase("CATIAV5"))
						cadOriginType = "V5";
					else
						cadOriginType = "V6";
				}

			}
		}

		JSONObject result = new JSONObject();
		result.put("cadOrigintype", cadOriginType);
		result.put("V_usage", usage);

		return result.toString();
	}
	
	/**
	 * Expects {"data":[{"objectId":...},...]} and returns the distinct origin codes and usages
	 * over all objects and revisions. The sets hold no duplicates, and their order in the arrays
	 * is not fixed. A body without "data" gives two empty arrays.
	 */
	@POST
	@Path("/getCADOriginsTypes")
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public String getCADOriginsTypes(@Context HttpServletRequest request, @Context HttpServletResponse response,
			String content) throws Exception {

		matrix.db.Context context = null;
		try {
			context = authenticate(request);
		} catch (Exception e) {
			throw new WebApplicationException(Response.status(401).entity("Unauthorised Access").build());
		}
		JSONObject jdata = new JSONObject(content);

		HashSet<String> cadOriginsTypes = new HashSet<String>();
		HashSet<String> V_usages = new HashSet<String>();

		if (jdata != null && jdata.contains("data")) {
			JSONArray data = (JSONArray) jdata.get("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject cadOriginTypeInfo = data.getJSONObject(i);
				if (cadOriginTypeInfo != null && cadOriginTypeInfo.contains("objectId")) {
					String objectId = cadOriginTypeInfo.getString("objectId");

					if (objectId != null) {

						String[] oid = null;
						oid = new String[1];
						oid[0] = objectId;

						DomainObject typeObj = DomainObject.newInstance(context);
						typeObj.setId(oid[0]);
						StringList busSel = new StringList();
						busSel.addElement("type");
						busSel.addElement("attribute[XCADExtension.V_CADOrigin]");
						busSel.addElement("attribute[PLMEntity.V_usage]");

						if (typeObj.isKindOf(context, "Drawing")) {
							busSel.addElement("attribute[XCADRepExtension.V_CADFileOrigin]");
						}

						StringList relSel = new StringList();

						for (Iterator ii = typeObj.getRevisionsInfo(context, busSel, relSel).iterator(); ii.hasNext();) {
							Map info = (Map) ii.next();

							String cadOriginType = "";
							String usage = info.get("attribute[PLMEntity.V_usage]").toString();

							// References map six origin values, ignoring case, and anything else
							// becomes "V6". Drawings below map only three values before falling
							// back to "V6".
							if (typeObj.isKindOf(context, "VPMReference")) {
								if (info.get("attribute[XCADExtension.V_CADOrigin]").toString()
										.equalsIgnoreCase("CATIAV5"))
									cadOriginType = "V5";
								else if (info.get("attribute[XCADExtension.V_CADOrigin]").toString()
										.equalsIgnoreCase("SOLIDWORKS"))
									cadOriginType = "SOLIDWORKS";
								else if (info.get("attribute[XCADExtension.V_CADOrigin]").toString()
										.equalsIgnoreCase("INVENTOR"))
									cadOriginType = "INVENTOR";
								else if (info.get("attribute[XCADExtension.V_CADOrigin]").toString()
										.equalsIgnoreCase("AUTOCAD"))
									cadOriginType = "AUTOCAD";
								else if (info.get("attribute[XCADExtension.V_CADOrigin]").toString()
										.equalsIgnoreCase("CREO"))
									cadOriginType = "CREO";
								else if (info.get("attribute[XCADExtension.V_CADOrigin]").toString()
										.equalsIgnoreCase("NX"))
									cadOriginType = "NX";
								else
									cadOriginType = "V6";
							} else if (typeObj.isKindOf(context, "Drawing")) {

								if (info.get("attribute[XCADRepExtension.V_CADFileOrigin]").toString()
										.equalsIgnoreCase("CATIAV5"))
									cadOriginType = "V5";
								else if (info.get("attribute[XCADRepExtension.V_CADFileOrigin]").toString()
                                        .equalsIgnoreCase("CREO"))
                                    cadOriginType = "CREO";
                                else if (info.get("attribute[XCADRepExtension.V_CADFileOrigin]").toString()
                                                .equalsIgnoreCase("NX"))
                                    cadOriginType = "NX";

                                else
									cadOriginType = "V6";
							}

							// An object of neither kind leaves an empty code, which is not added.
							// Empty usages are not added either.
							if (cadOriginType != null && !cadOriginType.equals(""))
								cadOriginsTypes.add(cadOriginType);
							if (usage != null && !usage.equals(""))
								V_usages.add(usage);

						}
					}
				}

			}

		}

		JSONArray cadOriginsTypesArray = new JSONArray();
		JSONArray usagesArray = new JSONArray();
		for (String type : cadOriginsTypes)
			cadOriginsTypesArray.put(type);

		for (String usage : V_usages)
			usagesArray.put(usage);

		JSONObject resultObj = new JSONObject();
		JSONObject originsResult = new JSONObject();
		originsResult.put("cadOrigintypes", cadOriginsTypesArray);
		originsResult.put("V_usages", usagesArray);
		resultObj.put("result", originsResult);

		return resultObj.toString();
	}

	/**
	 * Expects {"data":[{"expression":name},...]} and returns {"result":{name:value,...}}. A
	 * missing expression maps to "", and a repeated name appears once.
	 */
	@POST
	@Path("/checkM1Expressions")
	@Consumes({ "application/json", "application/ds-json" })
	@Produces({ "application/json", "application/ds-json" })
	public String checkM1Expressions(@Context HttpServletRequest request, @Context HttpServletResponse response,
			String content) throws Exception {

		matrix.db.Context context = null;
		try {
			context = authenticate(request);
		} catch (Exception e) {
			throw new WebApplicationException(Response.status(401).entity("Unauthorised Access").build());
		}
		JSONObject jdata = new JSONObject(content);

		Hashtable expressionValues = new Hashtable();

		if (jdata != null && jdata.contains("data")) {
			JSONArray data = (JSONArray) jdata.get("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject m1Info = data.getJSONObject(i);
				if (m1Info != null && m1Info.contains("expression")) {
					String expression = m1Info.getString("expression");

					if (expression != null) {
						String value = getExpressionValue(context, expression);
						expressionValues.put(expression, value);
					}
				}

			}

		}

		JSONObject resultObj = new JSONObject();
		for (Iterator ii = expressionValues.entrySet().iterator(); ii.hasNext();) {
			Map.Entry pair = (Map.Entry) ii.next();
			resultObj.put((String) pair.getKey(), pair.getValue());

		}
		JSONObject originsResult = new JSONObject();
		originsResult.put("result", resultObj);

		return originsResult.toString();
	}

	/**
	 * Uses $1 parameter substitution in both MQL calls. The list call checks that the expression
	 * exists before its value is printed. Any exception is swallowed, so the result is never null
	 * and is "" on failure.
	 */
	public static String getExpressionValue(matrix.db.Context context, String sCommand) {
		String value = "";
		try {

			String listString = MqlUtil.mqlCommand(context, "list expr $1", sCommand);

			if (listString == null || listString.length() == 0)
				return value; // if empty, the expression doesn't exist

			String printString = MqlUtil.mqlCommand(context, "print expr $1 select value dump", sCommand);
			if (printString != null && printString.length() > 0) {
				value = printString;
			}

		} catch (Exception e) {

		}

		return value;
	}

	/**
	 * True only once getTemplatesNames has filled availableCADS and the origin is one of its
	 * entries.
	 */
	private boolean CheckAvailability(matrix.db.Context context, String cadOrigin) {
		boolean value = false;
		if((availableCADS != null) && (availableCADS.contains(cadOrigin)))
			value = true;
		return value;
	}

	/**
	 * Lists template file names for the requested type ("assembly", "component" or "drawing"). A
	 * name is listed when its extension belongs to an available CAD. The response also carries the
	 * selectable types, a display flag and per-prefix file name status.
	 */
	@GET
	@Path("/getTemplatesNames")
	@Produces({ "application/json", "application/ds-json" })
	public String getTemplatesNames(@Context HttpServletRequest request, @Context HttpServletResponse response,
			@DefaultValue("") @QueryParam("templateType") String templateType) throws Exception {

		matrix.db.Context context = null;
		try {
			context = authenticate(request);
		} catch (Exception e) {
			throw new WebApplicationException(Response.status(401).entity("Unauthorised Access").build());
		}

		HttpSession session = request.getSession(false);
		// A null document, when the file is missing or cannot be parsed, selects the built-in
		// defaults below.
		Document cadsDoc = getCADSdoc(session);

		String cads[] = null;
		String cadPrefixes[] = null;
		String cadAssemblyExtensions[] = null;
		String cadComponentExtensions[] = null;
		String cadDrawingExtensions[] = null;
		String cadExtensions[][] = null;
		if (cadsDoc != null) {

			int cadsCount = getCADS(cadsDoc);

			cads = new String[cadsCount];
			// one row per template type and CAD : (type, extension, cad origin)
			cadExtensions = new String[cadsCount * 3][3];
			int cpt=0;
			
			cadPrefixes = new String[cadsCount];
			cadAssemblyExtensions = new String[cadsCount];
			cadComponentExtensions = new String[cadsCount];
			cadDrawingExtensions = new String[cadsCount];
			// Icons and implementation names are not needed here, so null is passed for them.
			getCADInfos(cadsDoc, cads, null, null, cadPrefixes, cadAssemblyExtensions, cadComponentExtensions,
					cadDrawingExtensions);

			if (cadPrefixes.length == cadsCount && cadAssemblyExtensions.length == cadsCount
					&& cadComponentExtensions.length == cadsCount && cadDrawingExtensions.length == cadsCount) {
				// Assembly part : count extensions != null
				for (int i = 0; i < cadsCount; i++) {
					if (cadAssemblyExtensions[i] != null) {
						cadExtensions[cpt][0] = "assembly";
						// The assembly extension gets a leading dot here. Component and drawing
						// extensions are used exactly as written in the file.
						cadExtensions[cpt][1] = "." + cadAssemblyExtensions[i];
						cadExtensions[cpt][2] = cads[i];
						cpt++;
					}
				}

				// Component part
				for (int i = 0; i < cadsCount; i++) {
					if (cadComponentExtensions[i] != null) {
						cadExtensions[cpt][0] = "component";
						cadExtensions[cpt][1] = cadComponentExtensions[i];
						cadExtensions[cpt][2] = cads[i];
						cpt++;
					}
				}

				// Drawing part
				for (int i = 0; i < cadsCount; i++) {
					if (cadDrawingExtensions[i] != null) {
						cadExtensions[cpt][0] = "drawing";
						cadExtensions[cpt][1] = cadDrawingExtensions[i];
						cadExtensions[cpt][2] = cads[i];
						cpt++;
					}
				}
			}

		} else {

			// Default values if NewDescFile.xml can't be read
			String[] tempCad = { "CATIAV5", "SOLIDWORKS","CREO", "NX" };
			cads = tempCad;

			// one row per template type and CAD : (type, extension, cad origin)
			String[][] tempExt = { { "assembly", ".CATProduct" ,"CATIAV5"}, { "assembly", ".SLDASM", "SOLIDWORKS"},
					{ "assembly", ".ASM", "CREO"}, { "component", ".CATPart", "CATIAV5"},
					{ "component", ".SLDPRT", "SOLIDWORKS"}, { "component", ".PRT", "CREO"},
					{ "drawing", ".CATDrawing", "CATIAV5"}, { "drawing", ".SLDDRW", "SOLIDWORKS" }, {"drawing", ".DRW", "CREO"} };
			cadExtensions = tempExt;
		}

		// The expression holds a comma-separated list of CAD names. For example, "A,B" gives
		// ["A","B"]. There is no trimming, so "A, B" gives " B". When the expression is empty or
		// missing, every known CAD is available.
		String AvailableCADS = getExpressionValue(context, "ENOAvailableCADSforNew");
		String[] vAvailableCADS = null;
		if (AvailableCADS.isEmpty()) {
			vAvailableCADS = cads;
		} else {
			vAvailableCADS = AvailableCADS.split(",");
		}
		if(availableCADS == null) {
			availableCADS =  new StringList(vAvailableCADS);
		}

		JSONArray templateResults = new JSONArray();
		int fcounter = 0;
		// templateType defaults to "", which matches no row, so the template list is empty.
		if (templateType != null) {

			StringList templateExt = new StringList();
			StringList cadOrigins = new StringList();			
			for (int i = 0; i < cadExtensions.length; i++) {
				if (templateType.equals(cadExtensions[i][0])) {
					templateExt.add(cadExtensions[i][1]);
					cadOrigins.add(cadExtensions[i][2]);
				}

			}

			Set<String> paths = null;

			ServletContext ctx = session.getServletContext();
			String base = "/WEB-INF/resources/ups/";
			
			if(templatespath != null && templatespath.length() > 0) {
				base = templatespath + "/";
				paths =new HashSet<String>();
				// Only bare file names are kept here, while getResourcePaths below returns full
				// resource paths. The name extraction handles both.
				File[] listOfFiles = new File(base).listFiles();
				for (File file : listOfFiles) 
					paths.add(file.getName());
					
			} else {
				paths = ctx.getResourcePaths(base);
			}

			// generate names
			int idx = 0;
			// For each file, the first extension that matches and whose CAD is available adds one
			// name, and searching stops. For example, "/WEB-INF/resources/ups/Bracket.ABC" with
			// ".abc" listed gives "Bracket". For a bare "Bracket.ABC", lastIndexOf("/") is -1, so
			// the name also starts at 0.
			for (String path: paths) {
			
				// Both sides are upper-cased, so the extension match ignores case.
				String upperPath = path.toUpperCase();
				int len = templateExt.size();
				
				if(len == cadOrigins.size()) {
					
					boolean searching = true;
					for (idx=0; idx < len && searching ; idx++) {
						String ext = templateExt.get(idx);
						ext = ext.toUpperCase();
						String CadOrigin = cadOrigins.get(idx);
						if (upperPath.endsWith(ext) && CheckAvailability(context, CadOrigin)) {
							int dotPos = path.lastIndexOf(".");
							int startPos = path.lastIndexOf("/");
							String name = path.substring(startPos + 1, dotPos);
							JSONObject jsonFi = new JSONObject();
							jsonFi.put("fileName", name);
							templateResults.put(jsonFi);
							fcounter++;
							searching = false;
						}
					}
				}

			}
		}

		// Put all results in the jsonobject
		JSONObject jresults = new JSONObject();
		// With a non-empty ENODisplaySpecializedTypes expression, assembly requests return
		// VPMReference and its qualifying specializations. Otherwise only the base class mapped
		// from the template type is returned.
		if(getExpressionValue(context, "ENODisplaySpecializedTypes").length() > 0 && templateType != null && templateType.equals("assembly")) { // Only for assembly
			jresults.put("types", getDerivedTypes(context, "VPMReference"));
		} else if (templateType != null) {
			// An unrecognised template type leaves fileName empty before the dictionary lookup.
			String fileName = "";
			if (templateType.equals("assembly")) {
				fileName = "VPMReference";
            } else if (templateType.equals("component")) {
            	fileName = "VPMReference";
            } else if (templateType.equals("drawing")) {
            	fileName = "Drawing";
            }
			
			HashSet<String> htypes = new HashSet<String>();
			String derivedtype = "";
			IPLMDictionaryPublicItf dictionary = new IPLMDictionaryPublicFactory().getDictionary();
			IPLMDictionaryPublicClassItf iPLMDictionaryPublicClassItf = null;
			iPLMDictionaryPublicClassItf = dictionary.getClass(context, fileName);

			if (iPLMDictionaryPublicClassItf != null) {
				// update of htypes
				derivedtype = "";
				derivedtype = iPLMDictionaryPublicClassItf.getName();
				htypes.add(derivedtype);
			}
			jresults.put("types", getJSONTypes(context, fileName, htypes));
		}

		jresults.put("results", templateResults);
		jresults.put("CheckfilenameDisplay", CheckfilenameDisplay(context));
		// The defaults branch leaves cadPrefixes null, so filenameStatus is then an empty object.
		jresults.put("filenameStatus", getfilenameStatus(context, cads, cadPrefixes));

		return jresults.toString();
	}

	/**
	 * Returns rows of CAD name, prefix and icon that can be inserted under the given parent
	 * origins. A fixed final row is added with an empty prefix.
	 */
	@GET
	@Path("/getInsertableCADS")
	@Produces({ "application/json", "application/ds-json" })
	public String getInsertableCADS(@Context HttpServletRequest request, @Context HttpServletResponse response,
			@DefaultValue("") @QueryParam("parentCADOrigins") List<String> parentCADOrigins) throws Exception {

		try {
			authenticate(request);
		} catch (Exception e) {
			throw new WebApplicationException(Response.status(401).entity("Unauthorised Access").build());
		}

		String cads[] = null;
		String cadIcons[] = null;
		String cadPrefixes[] = null;
		String cadsTypes[][] = null;

		Document cadsDoc = getCADSdoc(request.getSession(false));
		if (cadsDoc != null) {

			int cadCount = getCADS(cadsDoc);

			cads = new String[cadCount];
			// One extra row holds the fixed entry appended after the CADs from the file.
			cadsTypes = new String[cadCount + 1][3];

			cadPrefixes = new String[cadCount];
			cadIcons = new String[cadCount];
			getCADInfos(cadsDoc, cads, cadIcons, null, cadPrefixes, null, null, null);
			int cadTypeCount = 0;
			if (cadPrefixes.length == cadCount && cadPrefixes.length == cadCount) {
				for (int i = 0; i < cadCount; i++) {
					cadsTypes[cadTypeCount][0] = cads[i];
					cadsTypes[cadTypeCount][1] = cadPrefixes[i];
					cadsTypes[cadTypeCount][2] = cadIcons[i];
					cadTypeCount++;
				}
			}

			cadsTypes[cadTypeCount][0] = "3DExperience";
			cadsTypes[cadTypeCount][1] = "";
			cadsTypes[cadTypeCount][2] = "3DEXPERIENCE";		
			

		} else {

			// Default values if NewDescFile.xml can't be read
			String[][] tempCad = { { "CATIAV5", "UPSV5", "CATIAV5" }, { "SOLIDWORKS", "UPSSW", "SOLIDWORKS" }, { "CREO", "UPSCR", "CREO" }, { "NX", "UPSNX", "NX" },{ "3DExperience", "", "3DEXPERIENCE" } };
			cadsTypes = tempCad;
		}

		int size_array = cadsTypes.length;
		String[][] finaltypes = new String[size_array][3];
		int idx = 0;
		JSONArray jcads = new JSONArray();
		try {

			if(parentCADOrigins != null) {
				// A single parent origin containing "undefined" or "V6" returns every row
				// unfiltered.
				if (parentCADOrigins.size() == 1) {
					String parentCADOrigin = parentCADOrigins.get(0);
					if (parentCADOrigin.contains("undefined") || parentCADOrigin.contains("V6")) {
						finaltypes = cadsTypes;
						idx = finaltypes.length;
					}
				}
			
				if(idx == 0) {
					// Rows are copied element by element so that blanking names below leaves
					// cadsTypes unchanged.
					String[][] tmptypes = new String[size_array][3];
										
					for (int k = 0; k < tmptypes.length; k++) {
						for (int h = 0; h < 3; h++) {
							tmptypes[k][h] = cadsTypes[k][h];
						}
					}
					
					
					// Each parent origin's connector blanks the rows it cannot insert, so only
					// CADs insertable under every parent remain. For example, parents A and B
					// whose connectors allow {X,Y} and {Y} leave only Y. The fixed final row is
					// filtered the same way.
					for (int i = 0; i < parentCADOrigins.size(); i++) {
						String cadImpl = getImpl(parentCADOrigins.get(i));
						if (cadImpl != null && cadImpl.length() > 0) {
							// A connector class that cannot be loaded throws. The catch below logs
							// it and the response has an empty list.
							java.lang.Object connector = Class.forName(cadImpl).newInstance();
							if (connector != null) {
								// CAD is a contain in vector returned by getInsertableCADS
								StringList vectorInsertable = ((ENOnewcontentConnectorItf) connector)
										.getInsertableCADS();
								if (vectorInsertable != null) {
										
									for (int j = 0; j < tmptypes.length; j++) {
										if (!vectorInsertable.contains(tmptypes[j][0])) {
											tmptypes[j][0] = "";
										}
									}
								}
	
							}
	
						}
	
					}
	
					// Non-blank rows are packed to the front, and idx counts them for the output
					// loop.
					for (int i = 0; i < tmptypes.length; i++) {
						if (tmptypes[i][0].length() > 0) {
							finaltypes[idx] = tmptypes[i];
							idx++;
						}
					}
	
				}
			} else {
				finaltypes = cadsTypes;
				idx = finaltypes.length;
			}
			
			String cad = null;
			String prefix = null;
			String cadIcon = null;
			JSONObject jcad = null;
			for (int jj = 0; jj < idx; jj++) {
				cad = finaltypes[jj][0];
				prefix = finaltypes[jj][1];
				cadIcon = finaltypes[jj][2];

				jcad = new JSONObject();
				jcad.put("CAD", cad);
				jcad.put("prefix", prefix);
				jcad.put("icon", cadIcon);
				jcads.put(jcad);

			}

		} catch (Exception e) {
			Logger.getLogger(ENOnewcontentservice.class.getName()).log(Level.WARNING, MSG_EXCEPTION, e.toString());
		}

		JSONObject jresults = new JSONObject();
		jresults.put("results", jcads);

		return jresults.toString();
	}

	/**
	 * Maps an origin to a connector class by substring tests in order, and the first match wins.
	 * Any origin containing "V5", such as "UPSV5x", takes the first branch. Returns null when
	 * nothing matches.
	 */
	private String getImpl(String cadOrigin) {
		String cadImpl = null;
		if (cadOrigin.contains("CATIAV5") || cadOrigin.contains("V5")) {
			cadImpl = "com.lanvebex.newcontent.catiav5.createV5Content";
		} else if (cadOrigin.contains("SOLIDWORKS")) {
			cadImpl = "com.lanvebex.newcontent.solidworks.createSLWContent";
		} else if (cadOrigin.contains("CREO")) {
			cadImpl = "com.lanvebex.newcontent.creo.createCREOContent";
		}
		else if (cadOrigin.contains("NX")) {
				cadImpl = "com.lanvebex.newcontent.nx.createNXContent";
		} else if (cadOrigin.contains("INVENTOR")) {
                cadImpl = "com.lanvebex.newcontent.inventor.createINVContent";
		} else if (cadOrigin.contains("AUTOCAD")) {
                cadImpl = "com.lanvebex.newcontent.autocad.createACADContent";
		} else if (cadOrigin.contains("SOLIDEDGE")) {
			cadImpl = "com.lanvebex.newcontent.solidedge.createSLEContent";
		} else if (cadOrigin.contains("ZUKENDSCR")) {
			cadImpl = "com.lanvebex.newcontent.zukendscr.CreateZukenDsCrContent";
		}
		return cadImpl;
	}

	/**
	 * Parse and I/O failures are printed and give null, which callers treat as "use the built-in
	 * defaults".
	 */
	private Document createDomDocument(File file) throws Exception {
		Document xmlDoc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringElementContentWhitespace(true);
			// no external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder parser = dbf.newDocumentBuilder();
			dbf.setValidating(false);
			xmlDoc = parser.parse(file);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return xmlDoc;
	}

	private File getFile(HttpSession session, String fileName) {
		File file = null;
		// getRealPath returns null when the container cannot map the resource to a file. The file
		// is then looked for in the ADL_ODT_IN directory.
		String cadsDsc = session.getServletContext().getRealPath("/WEB-INF/resources/ups/" + fileName);
		String path = null;

		if (cadsDsc == null) {
			path = System.getenv("ADL_ODT_IN") + System.getProperty("file.separator") + fileName;
		} else {
			path = cadsDsc;
		}
		System.out.println("Template File Path1: " + path);

		if (path != null)
			file = new File(path);

		return file;
	}

	/**
	 * Fills parallel arrays by the position of each CAD element. Any array may be null to skip
	 * that field, and positions past an array's length are skipped. Only the first matching child
	 * tag of each CAD is read, and a missing tag stores null.
	 */
	private void getCADInfos(Document doc, String[] desc, String[] desc2, String[] desc3, String[] desc4, String[] desc5, String[] desc6, String[] desc7) {
		if (doc != null) {
			Element elem = doc.getDocumentElement();
			if (elem != null) {
				NodeList nodes = elem.getElementsByTagName("CAD");
				int nodeCount = nodes.getLength();
				for (int j = 0; j < nodeCount; j++) {
					Node child = nodes.item(j);
					// Node type 1 is ELEMENT_NODE, so only elements are read.
					if (child.getNodeType() == 1) {
						Element elem2 = (Element) child;

						// CAD NAME
						if (desc != null && j < desc.length)
							desc[j] = elem2.getAttribute("NAME");

						System.out.println(elem2.getAttribute("NAME"));

						// CAD prefix
						Element name3 = (Element) (elem2.getElementsByTagName("PREFIX").item(0));
						if (desc4 != null && j < desc4.length) {
							if (name3 != null) {
								desc4[j] = name3.getAttribute("NAME");
							} else {
								desc4[j] = null;
							}
						}

						// CAD ICON
						Element name2 = (Element) (elem2.getElementsByTagName("ICON").item(0));
						if (desc2 != null && j < desc2.length) {
							if (name2 != null) {
								desc2[j] = name2.getAttribute("NAME");
							} else {
								desc2[j] = null;
							}
						}
						// Assembly Extension
						Element name5 = (Element) (elem2.getElementsByTagName("ASSEMBLYEXTENSION").item(0));
						if (desc5 != null && j < desc5.length) {
							if (name5 != null) {
								desc5[j] = name5.getAttribute("NAME");
							} else {
								desc5[j] = null;
							}
						}

						// component Extension
						Element name6 = (Element) (elem2.getElementsByTagName("COMPONENTEXTENSION").item(0));
						if (desc6 != null && j < desc6.length) {
							if (name6 != null) {
								desc6[j] = name6.getAttribute("NAME");
							} else {
								desc6[j] = null;
							}
						}

						// Drawing Extension
						Element name7 = (Element)(elem2.getElementsByTagName("DRAWINGEXTENSION").item(0));
						if (desc7 != null && j < desc7.length) {
							if (name7 != null) {
								desc7[j] = name7.getAttribute("NAME");
							} else {
								desc7[j] = null;
							}
						}
						// CAD IMPL
						Element name4 = (Element) (elem2.getElementsByTagName("IMPLNAME").item(0));
						if (desc3 != null && j < desc3.length) {
							if (name4 != null) {
								desc3[j] = name7.getAttribute("NAME");
							} else {
								desc3[j] = null;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Counts CAD elements the same way getCADInfos walks them, so arrays sized by this count line
	 * up with its indexes.
	 */
	private int getCADS(Document doc) {
		int cadCount = 0;
		if (doc != null) {
			Element elem = doc.getDocumentElement();
			if (elem != null) {
				NodeList nodes = elem.getElementsByTagName("CAD");
				cadCount = nodes.getLength();
			}
		}
		return cadCount;
	}

	/**
	 * Returns null on any failure, including a null session reaching getFile.
	 */
	private Document getCADSdoc(HttpSession session) throws Exception {
		Document cadsDoc = null;

		try {

			File templateFile = getFile(session, "NewDescFile.xml");
			cadsDoc = createDomDocument(templateFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cadsDoc;
	}

	/**
	 * Checks if the file name is displayed in the dialog.
	 *
	 * @param context
	 * @return Always return TRUE.
	 */
	private boolean CheckfilenameDisplay(matrix.db.Context context) {
		return true;
	}

	/**
	 * Returns {typeName:{"nlsname":...},...} for the type and its qualifying specialization
	 * subtypes. A type not found as a dictionary class gives an empty object.
	 */
	@GET
	@Path("/getsubtypes")
	@Produces({ "application/json", "application/ds-json" })
	public String getsubtypes(@Context HttpServletRequest request, @Context HttpServletResponse response,
			@DefaultValue("") @QueryParam("type") String typeToCheck)
			throws Exception {
		System.out.println("ENOnewcontentservice.getsubtypes START");
		matrix.db.Context context = null;
		try {
			context = authenticate(request);
		} catch (Exception e) {
			throw new WebApplicationException(Response.status(401).entity("Unauthorised Access").build());
		}

		String derivedtype;
		HashSet<String> htypes = new HashSet<String>();
 
		// ###### STEP 1 : calculate all derivated types (only code class types)
		if (typeToCheck != null) { // no default value
			htypes = getDerivedTypesInternal(context, typeToCheck);
		}

		// ###### STEP 2 : format the types with their NLS names to return in JSON
		JsonObject jfiles = Json.createObjectBuilder().build();
		
		// enrich copies the whole object on each call, so each added type rebuilds the result.
		for (Iterator a = htypes.iterator(); a.hasNext();) {
			derivedtype = (String) a.next();
			
			IPLMDictionaryPublicItf dictionary = new IPLMDictionaryPublicFactory().getDictionary();
			if (dictionary.getClass(context, derivedtype) == null
					&& dictionary.getInterface(context, derivedtype) == null) {
				dictionary.getRelationClass(context, derivedtype);
			}
			String nls = dictionary.getClass(context, derivedtype).getNLSValue(context);
			// build a Json object holding the NLS name
			JsonObject nlsJson = enrich(Json.createObjectBuilder().build(), "nlsname", nls);
			// add it to the Json object of all types
			jfiles = enrich(jfiles, derivedtype, nlsJson);
		}

		

		return jfiles.toString();
	}
	
	/**
	 * Like getsubtypes, but the entry whose name equals typeToCheck, ignoring case, also gets
	 * "DSType" set to typeToCheck. For example, "VPMReference" gives
	 * {"nlsname":...,"DSType":"VPMReference"}.
	 */
	private JsonObject getJSONTypes(matrix.db.Context context, String typeToCheck,HashSet<String> htypes) throws MatrixException {
		String derivedtype;
		JsonObject jfiles = Json.createObjectBuilder().build();
		for (Iterator a = htypes.iterator(); a.hasNext();) {
			derivedtype = (String) a.next();
			
			IPLMDictionaryPublicItf dictionary = new IPLMDictionaryPublicFactory().getDictionary();
			if (dictionary.getClass(context, derivedtype) == null
					&& dictionary.getInterface(context, derivedtype) == null) {
				dictionary.getRelationClass(context, derivedtype);
			}
			String nls = dictionary.getClass(context, derivedtype).getNLSValue(context);
			// build a Json object holding the NLS name
			JsonObject nlsJson = enrich(Json.createObjectBuilder().build(), "nlsname", nls);

			//define Dstype
			if(derivedtype.equalsIgnoreCase(typeToCheck))
				nlsJson = enrich(nlsJson,"DSType",typeToCheck);
			// add it to the Json object of all types
			jfiles = enrich(jfiles, derivedtype, nlsJson);
		}
		return jfiles;
	}
	
	private JsonObject getDerivedTypes(matrix.db.Context context, String type) throws MatrixException {
		HashSet<String> htypes = new HashSet<String>();
		if (type != null) { // no default value
			htypes = getDerivedTypesInternal(context, type);
		}
		return getJSONTypes(context, type, htypes);		
	}

	/**
	 * Keeps the class itself and each child that is a non-abstract specialization whose nearest
	 * non-specialization ancestor has the requested class's name. For example, in S2 → S1 → Base
	 * with S1 and S2 specializations, S2 walks past S1 to Base and is kept when the request was
	 * Base. An unknown class gives an empty set.
	 */
	private HashSet<String> getDerivedTypesInternal(matrix.db.Context context, String typeToCheck) throws MatrixException {
		HashSet<String> htypes = new HashSet<String>(); // the type itself and its specialization subtypes

		if (typeToCheck != null) { // no default value
			String derivedtype;
			IPLMDictionaryPublicItf iPLMDictionaryPublicFactory = new IPLMDictionaryPublicFactory().getDictionary();
			IPLMDictionaryPublicClassItf iPLMDictionaryPublicClassItf = null;
			IPLMDictionaryPublicEntityItf iPLMDictionaryPublicEntityItf = null;

			// get the *subclasses* (only code class type derived)
			iPLMDictionaryPublicClassItf = iPLMDictionaryPublicFactory.getClass(context, typeToCheck);

			if (iPLMDictionaryPublicClassItf == null) {
				System.out.println("+++++++++++++ Unknown class or interface: " + typeToCheck);
				return htypes;
			}

			List iPLMDictionaryPublicEntityItfList = iPLMDictionaryPublicClassItf.getChildren(context);

			String sServerParentType = iPLMDictionaryPublicClassItf.getName();
			
			htypes.add(sServerParentType);

			for (Iterator itr = iPLMDictionaryPublicEntityItfList.iterator(); itr.hasNext();) {
				iPLMDictionaryPublicEntityItf = (IPLMDictionaryPublicEntityItf) itr.next();
				derivedtype = iPLMDictionaryPublicEntityItf.getName();

				// remove the abstract Types from the list
				if (iPLMDictionaryPublicEntityItf.isAbstract(context)) {
					continue;
				}

				if (!iPLMDictionaryPublicEntityItf.isSpecialization(context)) {
					continue;
				}

				// keep the type if its first non specialization parent is the requested type
				boolean retParent = true;

				// Climbs parents while they are specializations. The loop stops at the first
				// non-specialization parent after comparing its name, or at the root.
				while (retParent) {
					iPLMDictionaryPublicEntityItf = iPLMDictionaryPublicEntityItf.getParent(context);
					if (iPLMDictionaryPublicEntityItf == null) {
						retParent = false;
						continue;
					}

					retParent = iPLMDictionaryPublicEntityItf.isSpecialization(context);

					if (retParent) {
						continue;
					}

					if (iPLMDictionaryPublicEntityItf.getName().contentEquals(sServerParentType)) {
						htypes.add(derivedtype);
					}

				}
			}
		}
		return htypes;
	}

	/**
	 * Returns a new object with the old entries plus key. A null value is stored as "". A null or
	 * empty key returns an empty object, without the old entries. An existing key gets the new
	 * value, since the JSON-P builder replaces repeated names.
	 */
	public static JsonObject enrich(JsonObject jsonobject, String key, String value) {

		JsonObjectBuilder builder = Json.createObjectBuilder();

		if (key == null || key.isEmpty()) {
			return builder.build();
		}
		if (value == null) {
			value = "";
		}

		jsonobject.entrySet().forEach(entry -> {

			builder.add(entry.getKey(), entry.getValue());
		});

		// ajout du nouvel élément
		builder.add(key, value);

		// retourne le nouveau JsonObject
		JsonObject newJsonObject = builder.build();
		return newJsonObject;
	}

	/**
	 * Same as the String overload, but a null value is stored as an empty object.
	 */
	public static JsonObject enrich(JsonObject jsonobject, String key, JsonObject value) {

		JsonObjectBuilder builder = Json.createObjectBuilder();

		if (key == null || key.isEmpty()) {
			return builder.build();
		}

		if (value == null) {
			value = Json.createObjectBuilder().build();
		}

		jsonobject.entrySet().forEach(entry -> {
			builder.add(entry.getKey(), entry.getValue());
		});

		// ajout du nouvel élément
		builder.add(key, value);

		// retourne le nouveau JsonObject
		JsonObject newJsonObject = builder.build();
		return newJsonObject;
	}

	/**
	 * Builds {prefix:{"filenameStatus":"TRUE"|"FALSE"}} for each CAD with a connector class. The
	 * flag comes from that connector's getfilenameDisplay. The arrays must have equal length. A
	 * failure is logged and stops the loop, keeping the entries built so far.
	 */
	private JsonObject getfilenameStatus(matrix.db.Context context, String[] cads, String[] cadPrefixes)
			throws MatrixException {
		JsonObject obj = Json.createObjectBuilder().build();
		String cadImpl;

		if (cads != null && cadPrefixes != null && cadPrefixes.length == cads.length) {
			try {
				if (cads != null) {
					int nodeCount = cads.length;
					for (int j = 0; j < nodeCount; j++) {
						String cad = cads[j];
						String prefix = cadPrefixes[j];

						cadImpl = getImpl(cad);

						if (cadImpl != null && cadImpl.length() > 0) {
							java.lang.Object connector = Class.forName(cadImpl).newInstance();

							if (connector != null) {
								// filenameDisplay
								JsonObject emptyObject = Json.createObjectBuilder().build();
								boolean filenameDisplay = ((ENOnewcontentConnectorItf) connector).getfilenameDisplay();
								String filenameStatus = "FALSE";
								if (filenameDisplay)
									filenameStatus = "TRUE";
								obj = enrich(obj, prefix, enrich(emptyObject, "filenameStatus", filenameStatus));
							}

						}

					}
				}
			} catch (Exception e) {
				Logger.getLogger(ENOnewcontentservice.class.getName()).log(Level.WARNING, MSG_EXCEPTION,
						e.toString());
			}

		}
		return obj;
	}

	/**
	 * Requests the given component and instance attributes, with null sets sent as empty lists,
	 * plus the VPMReference attribute list. The intended-list option is set. The caller must have
	 * opened enoxContext and started its transaction.
	 */
	private Map<IENOXObjectId, Map<String, Object>> getcomponentAndInstanceProperties(IENOXContext enoxContext, String app,
			List<List<IENOXObjectId>> alist, Set<String> componentAttributes, Set<String> instanceAttributes,List<String> vpmReferenceattrlist)
			throws Exception {
		Map<IENOXObjectId, Map<String, Object>> response;
		IENOXXCADNavigationServices obj = ENOXNavigationServicesProvider.getENOXXCADNavigationServices("v1",ENOXDeclarations.sENOPSUModelName);
		Map<String, List<String>> propertiestoget = new HashMap<String, List<String>>();
		Map<String, List<String>> vpmtoget = new HashMap<String, List<String>>();
		List<String> componentAttrList = new ArrayList<>();
		List<String> instanceAttrList = new ArrayList<>();
		if (componentAttributes != null) {
			componentAttrList.addAll(componentAttributes);
		}
		if (instanceAttributes != null) {
			instanceAttrList.addAll(instanceAttributes);
		}

		propertiestoget.put("InternalComponentAttributes", componentAttrList);
		propertiestoget.put("InternalInstanceAttributes", instanceAttrList);
		vpmtoget.put("VPMReference", vpmReferenceattrlist);

		Map<String, Object> options = new HashMap<String, Object>();
		options.put(ENOXDeclarations.sAttributesRequestWithIntentedListParameter, Boolean.TRUE);
		response = obj.getENOXProperties(enoxContext, alist, propertiestoget, vpmtoget, options);
		return response;
	}

}
