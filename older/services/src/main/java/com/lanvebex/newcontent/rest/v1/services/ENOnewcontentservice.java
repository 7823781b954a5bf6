/*
 * Exposes two REST operations under "/op". createContent authenticates the request, reads a JSON
 * body naming a "type" and an optional "cadOriginType", and picks a creation class by name, which
 * the ForceClassNameNewContent environment variable can replace. It builds that class by
 * reflection as an ENOnewcontentCreateItf and runs it after a licensing check. The outcome becomes
 * a JSON string with the new id and its attributes, and the database context is then committed or
 * aborted based on that JSON's "result". getCADOriginType reports "V5" or "V6" for an object's
 * VPMReference revisions.
 */
package com.lanvebex.newcontent.rest.v1.services;

import com.lanvebex.enong.foundation.DBConverter;
import com.lanvebex.enong.foundation.DBMapping;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationServicesProvider;
import com.lanvebex.newcontent.itf.ENOcreateContentResult;
import com.lanvebex.newcontent.itf.ENOnewcontentCreateItf;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.common.WorkspaceVault;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MessageUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonReader;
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

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The class keeps no per-request fields, only static constants; each endpoint authenticates and
 * wraps its own context in an ENOCloseableContext.
 */
@Path("/op")
@Encoded
public class ENOnewcontentservice extends RestService {
	private static final String MSG_EXCEPTION = null;

	/** Constant MSG_401. */
	private static final String MSG_401 = null;

	/**
	 * A new SimpleDateFormat is built on each call, so calls from several threads share no
	 * formatter, and the line goes to standard output rather than to the java.util.logging logger
	 * used elsewhere.
	 */
	private void logMsg(String iMsg) {
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		Date dNow = new Date();
		String loc = df.format(dNow) + " - ENOnewcontentservice - " + iMsg;
		System.out.println(loc);
	}

	/**
	 * Creates a new content object (assembly, component or folder) through the
	 * matching creation service and returns the result as JSON.
	 * 
	 * @param request: request
	 * @param mode: mode
	 * @param aggregating_context: aggregating_context
	 * @param folderID: folderID
	 * @param selectExpressions: additional selectables
	 * 
	 * @return the result as a JSON string
	 */

	@POST
	@Path("/createContent")
	@Produces({ "application/ds-json", "application/json" })
	@Consumes({ "application/ds-json", "application/json" })
	public String createContent(@Context HttpServletRequest request,
			@QueryParam("mode") @DefaultValue("implicit") String mode,
			@QueryParam("aggregating_context") String aggregating_context, @QueryParam("folderID") String folderID,
			@QueryParam("select") List<String> selectExpressions)
	{
		logMsg("Begin creation");
		// getSession(false) returns null instead of creating a session when none exists, and that
		// possibly null session is passed as is to the creation class.
		HttpSession httpSession = request.getSession(false);
		String ret = null;
		// Set to 1 only for an assembly or component sent without cadOriginType; it is one of the
		// conditions for attaching the new object to a folder.
		int isxcad = 0;
		try {

			// The try-with-resources closes the wrapped context after the commit or abort below; a
			// MatrixException or IOException from authenticate reaches the outer catch and becomes
			// a 401.
			try (ENOCloseableContext closeableContext = new ENOCloseableContext(authenticate(request))) {
				String strSecurityContext = null;
				String physicalID = null;
				// Any failure while reading headers, setting the locale or starting the
				// transaction is only logged, and the method carries on with the context as it is.
				try {
					strSecurityContext = request.getHeader("SecurityContext");

					// locale
					Locale myLocale = Locale.forLanguageTag("en-US");
					String acceptLanguage = request.getHeader("Accept-Language");

					// Only the first Accept-Language entry is used, without its quality, e.g.
					// "fr-FR,fr;q=0.9" gives "fr-FR".
					if (acceptLanguage != null && !"".equals(acceptLanguage)) {
						String[] languages = acceptLanguage.split(",");
						myLocale = Locale.forLanguageTag(languages[0].split(";")[0].trim());
					}
					closeableContext.getContext().setLocale(myLocale);

					// Opens the transaction that the later commit or abort calls on the same
					// context close.
					closeableContext.getContext().start(true);
				} catch (Exception ex) {
					Logger.getLogger(ENOnewcontentservice.class.getName()).log(Level.WARNING, MSG_EXCEPTION,
							ex.toString());
				}

				if (closeableContext.getContext() == null) {
					Logger.getLogger(ENOnewcontentservice.class.getName()).warning(MSG_401);
					return ret;
				}
				// read the type from the request body
				String strType = "";
				String cadType = "";
				// If the body is not a JSON object, or "type" is missing or not a string, the
				// exception is printed and strType stays "", so no class is chosen and null is
				// returned.
				try {
					InputStream inputStream = request.getInputStream();
					JsonReader jsonReader = Json.createReader(inputStream);
					JsonObject object = (JsonObject) jsonReader.readObject();
					strType = object.getString("type");
					if (object.containsKey("cadOriginType")) {
						cadType = object.getString("cadOriginType");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				String classService = null;
				String parentRelName = null;

				// Mapping, for example: "component" without cadOriginType gives the XCAD class;
				// with "V6" the VPM class; with "V5" the UPS class; any other cadOriginType leaves
				// classService null; "folder" gives the folder class.
				if (strType.equals("assembly") || strType.equals("component")) {
					if ((cadType == null) || (cadType.equals(""))) {
						isxcad = 1;
						classService = "com.lanvebex.server.newcontent.implementation.createXCADContent";
					} else {

						if (cadType.equals("V6")) {
							classService = "com.lanvebex.newcontent.modeler.createVPMContent";
						} else if (cadType.equals("V5")) {

							classService = "com.lanvebex.newcontent.modeler.createUPSContent";
						}

					}
				} else if (strType.equals("folder")) {
					// call folder service
					classService = "com.lanvebex.FolderRestServices.util.FolderNGServices_newfolder";
				}
				// The override applies to every request, so a non-empty value replaces the chosen
				// class and also runs for a type that would otherwise pick none.
				String overridedRestService = System.getenv("ForceClassNameNewContent");
				if (overridedRestService != null && overridedRestService.length() > 0) {
					classService = overridedRestService;
				}
				// Collects the selectables read for the new object in the branch without
				// cadOriginType; user select expressions are added to it later.
				StringList boSelects = new StringList();
				String rawAttr = null;

				JsonBuilderFactory factory = Json.createBuilderFactory(null);
				// Holds one attributes object per read object; its string form is returned as
				// "rawAttr".
				JSONArray jsRawAttrAll = new JSONArray();

				if (classService != null) {
					try {
						try {
							// The class needs a public no-argument constructor; a missing class or
							// failed instantiation is printed by the inner catch and leaves ret
							// null.
							Class myclass = Class.forName(classService);
							Object instanceClass = myclass.newInstance();
							ENOnewcontentCreateItf boContentItf = (ENOnewcontentCreateItf) instanceClass;

							// All inputs are set before checkLicensing and createContent; owner
							// and current folder are set only when their query parameters were
							// given.
							boContentItf.setContext(closeableContext.getContext());
							boContentItf.setType(strType);
							boContentItf.setSecurityContext(strSecurityContext);
							boContentItf.setHttpSession(httpSession);
							if (aggregating_context != null) {
								boContentItf.setOwner(aggregating_context);
							}
							if (folderID != null) {
								boContentItf.setCurrentFolder(folderID);
							}

							// A failed licensing check returns the plain text "No licence" instead
							// of JSON, and nothing is committed or aborted here.
							if (boContentItf.checkLicensing()) {
								ENOcreateContentResult result = boContentItf.createContent();
								// The branch depends on the body's cadOriginType, not on the class
								// that ran, so an overridden class still follows this split.
								if (cadType != null && !cadType.isEmpty()) {
									try {
										JSONObject jsObject = new JSONObject();
										// "FAILURE" is the default and is replaced only when the
										// result reports success.
										jsObject.put("result", "FAILURE");
										if (result.Succeeded()) {
											jsObject.put("result", "SUCCESS");
										}

										jsObject.put("message", result.getMessage());

										jsObject.put("id", result.getID());

										if (jsObject.get("result").equals("SUCCESS")) {
											if (jsObject.contains("id")) {
												String idValue = jsObject.getString("id");
												System.out.println("Get Properties for ID ***** " + idValue);

												// A second context is built for property reading,
												// initialised from the database context with
												// isXCADContext false, then opened with a
												// transaction that ends and closes once the commit
												// or abort is done.
												IENOXContext context = ENOXServicesProvider
														.getENOXContext(ENOXDeclarations.sENOPSUModelName);
												Map<String, Object> nameValuesContext = new HashMap<String, Object>();
												nameValuesContext.put("isXCADContext", false);
												context.init(closeableContext.getContext(), nameValuesContext);
												// Open the context for get component property
												context.open(true);
												// begin a transaction
												context.startTransaction(false, null);
												System.out.println("init done now open***** ");
												IENOXNavigationServices ncs = ENOXNavigationServicesProvider
														.getENOXNavigationServices("v1",
																ENOXDeclarations.sENOPSUModelName);
												IENOXComponentId componentId = ENOXServicesProvider.createComponentId(
														ENOXDeclarations.sENOPSUModelName, idValue);
												DBMapping mapping = DBMapping.getInstance(closeableContext.getContext());

												String tag = "explore_2D";

												// The property names requested are the tags of the
												// explore_2D mapping, dispatched for "bo".
												List<String> listTags = mapping.dispatchTags(mapping.getTags(mapping.getProperties(tag)), "bo");
												// Get Reference Properties to be returned
												Set<String> props = new HashSet<String>(listTags);

												Map refProperties = ncs.getComponentProperties(context,
														componentId, props);
												System.out.println("RefProperties***** " + refProperties);
												JsonArrayBuilder jabAttributes = factory.createArrayBuilder();

												Map<IENOXObjectId, Map<String, IENOXProperty>> mapProperties = new HashMap<IENOXObjectId, Map<String, IENOXProperty>>();
												// With no properties, the attributes list is empty.
												JsonObject value = factory.createObjectBuilder().add("attributes", factory.createArrayBuilder()).build();
												// With null properties, the map stays empty, the
												// loop below does not run and the default
												// {"attributes":[]} is kept.
												if (null != refProperties) {
													mapProperties.put(componentId, refProperties);
												}

												// The map holds at most this one component, so value
												// ends as its attributes; both "resourceid" and
												// "physicalid" carry its public id and come before
												// the real properties.
												for (Map.Entry<IENOXObjectId, Map<String, IENOXProperty>> entry : mapProperties
														.entrySet()) {
													JsonArrayBuilder jabRealAttributes = factory.createArrayBuilder();
													IENOXObjectId item = entry.getKey();
													String sPhysicalId = item.getPublicId();
													jabRealAttributes
															.add(factory.createObjectBuilder().add("name", "resourceid")
																	.add("value", sPhysicalId));
													jabRealAttributes.add(
															factory.createObjectBuilder().add("name", "physicalid").add("value",
																	sPhysicalId));
													for (Map.Entry<String, IENOXProperty> entryReal : entry.getValue()
															.entrySet()) {
														IENOXProperty prop = entryReal.getValue();
														String sValue = null;
														try {
															// Dates are written in ISO 8601, persons by full
															// name, and every other type with its default value.
															if (prop.getPropertyType()
																	.equals(IENOXProperty.TYPE.DATE)) {
																sValue = prop.getPropertyValue(IENOXProperty.FORMAT.ISO_8601);
															} else if (prop.getPropertyType()
																	.equals(IENOXProperty.TYPE.PERSON)) {
																sValue = prop.getPropertyValue(IENOXProperty.FORMAT.FULL_NAME);
															} else {
																sValue = prop.getPropertyValue();
															}
															jabRealAttributes
																	.add(factory.createObjectBuilder().add("name", entryReal.getKey())
																			.add("value", sValue));
														} catch (Exception ex) {
															sValue = "";
														}

													}

													value = factory.createObjectBuilder().add("attributes", jabRealAttributes)
															.build();
												}
												// The javax.json value is re-parsed into a
												// JSONObject and wrapped in an array, giving for
												// example
												// [{"attributes":[{"name":"resourceid","value":"..."},...]}].
												rawAttr = value.toString();

												JSONObject response = new JSONObject(rawAttr);

												JSONArray attributes2 = response.getJSONArray("attributes");
												response.put("attributes", attributes2);

												jsRawAttrAll.put(response);

												rawAttr = jsRawAttrAll.toString();

												// The relationship id is added under
												// "to[VPMInstance].physicalid" only when it is
												// non-empty.
												String relationshipId = result.getRelationshipID();
												if (relationshipId != null && !relationshipId.isEmpty()) {

													jsObject.put("to[VPMInstance].physicalid", relationshipId);
												}
												jsObject.put("physicalid", idValue);
												jsObject.put("contextPath", request.getContextPath());

												physicalID = idValue;
												jsObject.put("rawAttr", rawAttr);

												if ((physicalID != null) && (folderID != null) && (isxcad != 0) && (getEnforceFolderSetting(closeableContext.getContext()))) {

													try {

														WorkspaceVault workspaceVault = new WorkspaceVault(folderID);
														workspaceVault.addItems(closeableContext.getContext(), new String[] { physicalID }, false);

														JSONArray tabRefresh = new JSONArray();
														JSONObject objRefresh = new JSONObject();
														objRefresh.put("physicalid", folderID);
														tabRefresh.put(objRefresh);
														jsObject.put("PhysicalIDToRefresh", tabRefresh);

													}

													catch (Exception e) {

														e.printStackTrace();
														jsObject.put("result", "ERROR");
														String msgKey = "enoNew.server.warning.attachement";
														String msgFinal = null;
														try {
															msgFinal = MessageUtil.getMessage(closeableContext.getContext(), null, msgKey, null, null,
																	closeableContext.getContext().getLocale(), "enoNewStringResources");
														} catch (Exception ex) {
															ex.printStackTrace();
															msgFinal = msgKey;
														}
														jsObject.put("message", msgFinal);
													}

												}

												ret = jsObject.toString();

												// Only "ERROR" aborts; both "SUCCESS" and "FAILURE"
												// are committed.
												if (jsObject.getString("result").equalsIgnoreCase("ERROR")) {
													closeableContext.getContext().abort();
												} else {
													closeableContext.getContext().commit();
												}

												context.endTransaction();
												context.close();
											}
										} else {
											ret = jsObject.toString();
										}

									} catch (Exception e) {
										e.printStackTrace();
										// The creation is not reported, so it is rolled back.
										if (closeableContext.getContext().isTransactionActive()) {
											closeableContext.getContext().abort();
										}
									}

								} else {
									// XCAD
									// Define Select Type & Filter
									DBMapping mapping = DBMapping.getInstance();
									String tag = "explore_2D";

									// Every attribute selectable of every "bo" tag of explore_2D
									// is added, so the row read below has what the converter needs
									// for that tag.
									List<String> listTags = mapping.dispatchTags(mapping.getTags(mapping.getProperties(tag)), "bo");
									for (String stag : listTags) {

										List<String> listStr = mapping.getAttributesFromTag(null, stag);
										for (String str : listStr) {
											boSelects.add(str);
										}
									}

									// A null result leaves ret null and neither commits nor aborts
									// in this block.
									if (result != null) {

										JSONObject jsObject = new JSONObject();
										jsObject.put("result", "FAILURE");
										if (result.Succeeded()) {
											jsObject.put("result", "SUCCESS");
										}

										jsObject.put("message", result.getMessage());

										jsObject.put("id", result.getID());

										if (jsObject.get("result").equals("SUCCESS") && jsObject.contains("id")) {
											String idValue = jsObject.getString("id");

											String strRet = null;
											try {
												// Because the class is @Encoded, query values arrive
												// still encoded and are decoded here, e.g.
												// "attribute%5BName%5D" becomes "attribute[Name]"; a
												// value already present is not added twice, and with
												// no select parameters the list is empty.
												for (int cpt = 0; cpt < selectExpressions.size(); cpt++) {
													String selectExpr = selectExpressions.get(cpt);

													String selectExpre = "";
													try {
														selectExpre = URLDecoder.decode(selectExpr, "UTF-8");
													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													}
													if (!boSelects.contains(selectExpre)) {
														boSelects.add(selectExpre);
													}
												}

												String[] oids = new String[1];
												List<String> listId = new ArrayList<String>();
												listId.add(idValue);
												oids = listId.toArray(new String[listId.size()]);
												DBConverter dbConverter = new DBConverter(closeableContext.getContext());
												// One row is requested for the single new id; if
												// several rows came back, the ids and cestamp of the
												// last one would be reported, while each row adds
												// its own attributes entry.
												Iterator itCreatedNew = BusinessObject
														.getSelectBusinessObjectData(closeableContext.getContext(), oids, boSelects).iterator();
												String subComponentId = "";
												String cestamp = "";
												// Reset to "" so only values read from a returned
												// row are reported.
												physicalID = "";
												while (itCreatedNew.hasNext()) {
													BusinessObjectWithSelect data2 = (BusinessObjectWithSelect) itCreatedNew
															.next();

													physicalID = data2.getSelectData("physicalid");
													subComponentId = data2.getSelectData("to[CAD SubComponent].physicalid");
													cestamp = data2.getSelectData("cestamp");

													// The converter builds the row's attributes for the
													// explore_2D tag; two constant string attributes,
													// isLastMinorRevision "TRUE" and isDuplicated
													// "FALSE", are then appended to them.
													JsonObject value = dbConverter
															.convert(null, tag, DBConverter.ObjectType.BO, data2)
															.build();
													strRet = value.toString();
													JSONObject response = new JSONObject(strRet);

													JSONArray attributes2 = response.getJSONArray("attributes");

													JsonObject newValue = Json.createObjectBuilder()
															.add("name", "isLastMinorRevision")
															.add("type", "string")
															.add("value", "TRUE")
															.build();
													JSONObject response2 = new JSONObject(newValue.toString());

													attributes2.put(response2);

													JsonObject newValue2 = Json.createObjectBuilder()
															.add("name", "isDuplicated")
															.add("type", "string")
															.add("value", "FALSE")
															.build();
													JSONObject response3 = new JSONObject(newValue2.toString());

													attributes2.put(response3);

													response.put("attributes", attributes2);
													jsRawAttrAll.put(response);

												}

												rawAttr = jsRawAttrAll.toString();

												// Sub-component id, cestamp, physical id, context
												// path and rawAttr are added only on success.
												jsObject.put("to[CAD SubComponent].physicalid", subComponentId);
												jsObject.put("cestamp", cestamp);
												jsObject.put("physicalid", physicalID);
												jsObject.put("contextPath", request.getContextPath());

												jsObject.put("rawAttr", rawAttr);
											} catch (matrix.util.MatrixException e) {
												throw e;
											}

										}

										// Attachment needs a physical id (it stays null when
										// creation failed), a folder id, the XCAD path and the
										// enforce-folder setting read by reflection below.
										if ((physicalID != null) && (folderID != null) && (isxcad != 0) && (getEnforceFolderSetting(closeableContext.getContext()))) {

											try {

												WorkspaceVault workspaceVault = new WorkspaceVault(folderID);
												workspaceVault.addItems(closeableContext.getContext(), new String[] { physicalID }, false);

												JSONArray tabRefresh = new JSONArray();
												JSONObject objRefresh = new JSONObject();
												objRefresh.put("physicalid", folderID);
												tabRefresh.put(objRefresh);
												jsObject.put("PhysicalIDToRefresh", tabRefresh);

											}

											catch (Exception e) {

												e.printStackTrace();
												jsObject.put("result", "ERROR");
												String msgKey = "enoNew.server.warning.attachement";
												String msgFinal = null;
												try {
													msgFinal = MessageUtil.getMessage(closeableContext.getContext(), null, msgKey, null, null,
															closeableContext.getContext().getLocale(), "enoNewStringResources");
												} catch (Exception ex) {
													ex.printStackTrace();
													msgFinal = msgKey;
												}
												jsObject.put("message", msgFinal);
											}

										}

										ret = jsObject.toString();

										if (jsObject.getString("result").equalsIgnoreCase("ERROR")) {
											closeableContext.getContext().abort();
										} else {
											closeableContext.getContext().commit();
										}

									}

								}
							} else {
								// A plain string, not JSON, and no transaction call is made for
								// it.
								ret = "No licence";
							}
						} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e2) {
							e2.printStackTrace();
						}
					} catch (MatrixException e) {
						e.printStackTrace();
						try {
							// The creation is rolled back and reported as an error.
							JSONObject jsError = new JSONObject();
							jsError.put("result", "ERROR");
							jsError.put("message", e.getMessage());
							ret = jsError.toString();
							closeableContext.getContext().abort();
						} catch (MatrixException e1) {
							e1.printStackTrace();
						}
					}
				}

			}
		} catch (MatrixException | IOException e) {
			e.printStackTrace();
			throw new WebApplicationException(Response.status(401).entity("Unauthorised Access").build());
		}
		// ret is null when the context was null, no class was chosen or built, or the XCAD
		// creation returned null.
		return ret;
	}

	/**
	 * Calls the static LifecycleServices.getEnforceFolderSetting(Context) by reflection; a missing
	 * class or method, a failed call or a null result is printed and gives false.
	 */
	public static boolean getEnforceFolderSetting(matrix.db.Context context) {
		boolean enforce = false;
		try {
			Class workspaceVault = Class.forName("com.lanvebex.lifecycle.services.LifecycleServices");
			Method method = workspaceVault.getMethod("getEnforceFolderSetting", matrix.db.Context.class);
			enforce = (Boolean) method.invoke(null, context);
			System.out.println("#######getEnforceFolderSetting:" + enforce);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enforce;
	}

	/**
	 * Authenticates, then reads "type" and the V_CADOrigin attribute for each revision of the
	 * object. Every VPMReference revision sets "V5" when that attribute equals the tested value,
	 * ignoring case, and "V6" otherwise, so the last such revision wins. Without an object id or a
	 * VPMReference revision the value is "". The result is returned as {"cadOrigintype":"V5"}, key
	 * spelled as written. Any authentication exception becomes a 401.
	 */
	@GET
	@Path("/getCADOriginType")
	@Produces({ "application/json", "application/ds-json" })
	public String getCADOriginType(@Context HttpServletRequest iRequest, @Context HttpServletResponse iResponse,
			@DefaultValue("") @QueryParam("objectId") String iObjectId) throws Exception {
		matrix.db.Context context = null;
		try {
			context = this.authenticate(iRequest);
		} catch (Exception e) {
			throw new WebApplicationException(Response.status(401).entity("Unauthorised Access").build());
		}
		// The wrapped context is the same object as context, which the queries below use directly
		// and which is closed when this block ends.
		try (ENOCloseableContext closeableContext = new ENOCloseableContext(context)) {
		String cadOriginType = "";

		// @DefaultValue turns a missing objectId into "", so this block is skipped without one.
		if (iObjectId != null && !iObjectId.isEmpty()) {
			StringList objectSelectables = null;
			String[] oidArray = null;

			oidArray = new String[1];
			oidArray[0] = iObjectId;

			DomainObject physicalProductObject = DomainObject.newInstance(context);
			physicalProductObject.setId(oidArray[0]);

			objectSelectables = new StringList();
			objectSelectables.addElement("type");
			objectSelectables.addElement("attribute[XCADExtension.V_CADOrigin]");
			// No relationship selectables are passed, so each map holds only type and the
			// V_CADOrigin attribute.
			Iterator itrSelectData = physicalProductObject.getRevisionsInfo(context, objectSelectables, new StringList())
					.iterator();

			Map<?, ?> curData = null;
			while (itrSelectData.hasNext()) {
				curData = (Map) itrSelectData.next();
				String type = curData.get("type").toString();
				if (type.toString().equalsIgnoreCase("VPMReference")) {

					if (curData.get("attribute[XCADExtension.V_CADOrigin]").toString().equalsIgnoreCase("CATIAV5")) {
						cadOriginType = "V5";
					} else {
						cadOriginType = "V6";
					}
				}
			}

		}
		JSONObject jsObject = new JSONObject();
		jsObject.put("cadOrigintype", cadOriginType);
		return jsObject.toString();
		}
	}
}
