/*
 * Exposes one POST endpoint that creates a new object of the type named in the JSON request body
 * and returns a JSON report about it. The request is authenticated and a transaction is opened,
 * then the body's "type" picks an implementation class that is loaded by reflection, configured,
 * checked for a licence and asked to create the content. On success the new object is read back
 * with attribute selects from the explore_2D mapping plus caller-supplied selectables, converted
 * to JSON and, when required, attached to a folder. The transaction is committed unless the report
 * says "ERROR" or nothing was created, in which case it is aborted.
 */
package com.lanvebex.newcontent.rest.v1.services;

import com.lanvebex.enong.foundation.DBConverter;
import com.lanvebex.enong.foundation.DBMapping;
import com.lanvebex.newcontent.itf.ENOcreateContentResult;
import com.lanvebex.newcontent.itf.ENOnewcontentCreateItf;
import com.lanvebex.newcontent.rest.v1.common.PrdRestConstants;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.common.WorkspaceVault;
import com.matrixone.apps.domain.util.MessageUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.Encoded;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

@Encoded
@Path("/op")
public class ENOnewcontentservice extends RestService {

	/** Message of the exception */
	private final static String MSG_EXCEPTION = null;
	private final static String MSG_401 = null;

	/**
	 * Prefixes the message with a millisecond timestamp and the class name and writes it to
	 * standard output; a new formatter is built on each call, so concurrent requests share none.
	 */
	private void logMsg(String i_msg) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		Date date = new Date();
		System.out.println(dateFormat.format(date) + " - " + ENOnewcontentservice.class.getSimpleName() + " - " + i_msg);
	}

	/**
	 * Returns the JSON report as a string, the plain text "No licence", or null when
	 * authentication fails, no implementation class is chosen, or the chosen class cannot be
	 * loaded.
	 */
	@POST
	@Path("/createContent")
	@Produces({ "application/ds-json", MediaType.APPLICATION_JSON })
	@Consumes({ "application/ds-json", MediaType.APPLICATION_JSON })
	public String createContent(@Context HttpServletRequest i_req, @QueryParam(PrdRestConstants.creation_mode_query_param) @DefaultValue(PrdRestConstants.implicit_creation_mode) String i_creationMode,
			@QueryParam(PrdRestConstants.aggregating_context) String i_aggregatingContext,
			@QueryParam(PrdRestConstants.folderID) String i_folderID,
			@QueryParam("select") List<String> selectable)
	{
		logMsg("Begin creation");
		String l_returnValue = null;
		matrix.db.Context l_cxt = null;
		String l_securityContext = null;
		String l_physicalid = null;
		boolean l_isContext = false;

		try {

			// If authenticate throws, l_cxt stays null and the request ends below with a null
			// return.
			l_cxt = authenticate(i_req);
			l_securityContext = i_req.getHeader("SecurityContext");
			// Opens the transaction that is later committed or aborted depending on the outcome.
			l_cxt.start(true);
		} catch (java.lang.Exception ex) {
			Logger.getLogger(ENOnewcontentservice.class.getName()).log(Level.WARNING, ENOnewcontentservice.MSG_EXCEPTION, ex.toString());
		}

		if (l_cxt == null) {
			Logger.getLogger(ENOnewcontentservice.class.getName()).warning(ENOnewcontentservice.MSG_401);
			return l_returnValue;
		}
		
		String strtype=""; 		
		try {
			JsonReader jsonReader = Json.createReader(i_req.getInputStream());
			JsonObject object = jsonReader.readObject();
			// If the body cannot be read or has no string "type", the exception is printed and
			// strtype stays empty, so no class is chosen unless the environment forces one.
			strtype=object.getString("type");
			
		} catch (IOException | RuntimeException e1) {
			e1.printStackTrace();
		}

		String replacementClass = null;
		ENOcreateContentResult l_RESULT= null;
		// Assembly and component go to the CAD implementation and are the only types eligible for
		// folder attachment; "folder" uses the folder implementation.
		if(strtype.equals("assembly") || strtype.equals("component"))
		{
			replacementClass = "com.lanvebex.server.newcontent.implementation.createXCADContent";
			l_isContext = true;
		}
		else if(strtype.equals("folder"))
		{
			replacementClass = "com.lanvebex.FolderRestServices.util.FolderNGServices_newfolder";
		}
		
		// The environment can force the implementation class
		String customEnoNew = System.getenv("ForceClassNameNewContent");
		// A non-empty override replaces the choice for any type, even an unknown or empty one, but
		// leaves l_isContext as the type set it.
		if (customEnoNew != null && customEnoNew.length() > 0) {
			replacementClass = customEnoNew;
		}
		
		
		StringList sl = new StringList();
		JsonBuilderFactory factory = Json.createBuilderFactory(null);
		JSONArray arrJSON = new JSONArray();
		if (replacementClass != null) {
			try {
				try {
					// The class needs an accessible no-argument constructor and must implement
					// ENOnewcontentCreateItf.
					Class<?> newInstance = Class.forName(replacementClass);
					ENOnewcontentCreateItf l_newCreation = (ENOnewcontentCreateItf) newInstance.newInstance();
					l_newCreation.setContext(l_cxt);
					l_newCreation.setType(strtype);
					l_newCreation.setSecurityContext(l_securityContext);
					if(i_aggregatingContext != null) {
						l_newCreation.setOwner(i_aggregatingContext);
					}
					if(i_folderID != null) {
						l_newCreation.setCurrentFolder(i_folderID);
					}
					if(l_newCreation.checkLicensing()){
						l_RESULT = l_newCreation.createContent();
						DBMapping mapping = DBMapping.getInstance();
						// Gathers the attribute names tagged "bo" in the explore_2D mapping, so
						// the read-back below fetches what the converter needs.
						Map<String, Map<String, DBMapping.Property>> myExpandMap = mapping.getProperties("explore_2D");
						Map<String, String> mapExplore2D = mapping.getTags(myExpandMap);
						List<String> explore2Dtorequest = mapping.dispatchTags(mapExplore2D, "bo");
						Iterator<String> it = explore2Dtorequest.iterator();
						while(it.hasNext())
						{
							List<String> confTags = mapping.getAttributesFromTag(null, it.next());
							for (String tag : confTags) {
								sl.add(tag);
							}
						}
					}
					else
					{
						l_returnValue="No licence";
					}
				} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
					e.printStackTrace();
				}
				// If the class could not be loaded or licensing failed, l_RESULT stays null. The
				// transaction is then aborted below, and the method returns "No licence" or null.
				if (l_RESULT != null) {
					JSONObject l_JSON = new JSONObject();
					// Starts as FAILURE and switches to SUCCESS only when the creation reports
					// success.
					l_JSON.put("result", "FAILURE");
					if (l_RESULT.Succeeded()) {
						l_JSON.put("result", "SUCCESS");
					}
					l_JSON.put("message", l_RESULT.getMessage());
					l_JSON.put("id", l_RESULT.getID());
					String strId ="";
					// Only a successful result is read back; otherwise l_physicalid stays null,
					// which also skips the folder step.
					if(l_JSON.get("result").equals("SUCCESS") && l_JSON.contains("id"))
					{
						strId=l_JSON.getString("id");
						StringList slselectable = new StringList(selectable.toArray(new String[selectable.size()]));
						try {
							String splitedSelectable="";
							// Each selectable is URL-decoded and added once: for example
							// attribute%5BTitle%5D becomes attribute[Title]; a name already in sl
							// is skipped, and one that fails to decode becomes an empty string.
							for(int i=0;i<slselectable.size();i++)
							{
								try {
									splitedSelectable=slselectable.get(i);
									splitedSelectable = URLDecoder.decode(splitedSelectable, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									splitedSelectable = "";
								}
								if(!sl.contains(splitedSelectable))
									sl.add(splitedSelectable);
							}
							List<String> bos = new ArrayList<String>();
							bos.add(strId);
							String[] arrayBo = new String[bos.size()];
					        arrayBo = bos.toArray(arrayBo);
							DBConverter cvrt = new DBConverter(l_cxt);
							// Queries the single new id with all selects; if several rows came
							// back, the last one's physicalid, parent link and stamp would be
							// kept.
							Iterator itBO=BusinessObject.getSelectBusinessObjectData(l_cxt, arrayBo, sl).iterator();
							JsonObject job = null;
							String toCadSubComponent="";
							String cestameFromBO="";
							l_physicalid="";
							while(itBO.hasNext())
							{
								BusinessObjectWithSelect businessObject = (BusinessObjectWithSelect) itBO.next();
								l_physicalid=businessObject.getSelectData("physicalid");
								toCadSubComponent=businessObject.getSelectData("to[CAD SubComponent].physicalid");
								cestameFromBO = businessObject.getSelectData("cestamp");
								job = cvrt.convert(null, "explore_2D", DBConverter.ObjectType.BO, businessObject).build();
								JSONObject explore2Dobject= new JSONObject(job.toString());
								JSONArray arrAttRawTemp=explore2Dobject.getJSONArray("attributes");
								// Every converted object gets two fixed attributes,
								// isLastMinorRevision TRUE and isDuplicated FALSE, appended to its
								// attribute list.
								JsonObject objectJsonCheck = Json.createObjectBuilder().
										add("name", "isLastMinorRevision").
										add("type", "string").
										add("value", "TRUE").build();
								JSONObject tempObj = new JSONObject(objectJsonCheck.toString());
								arrAttRawTemp.put(tempObj);
								
														
								objectJsonCheck = Json.createObjectBuilder().
										add("name", "isDuplicated").
										add("type", "string").
										add("value", "FALSE").build();
								
								tempObj = new JSONObject(objectJsonCheck.toString());
								arrAttRawTemp.put(tempObj);	
								
								explore2Dobject.put("attributes", arrAttRawTemp);
								arrJSON.put(explore2Dobject);
							}
							String strAttributes= arrJSON.toString();
							l_JSON.put("to[CAD SubComponent].physicalid",toCadSubComponent);
							l_JSON.put("cestamp",cestameFromBO);
							l_JSON.put("physicalid",l_physicalid);
							l_JSON.put("contextPath", i_req.getContextPath());
							String strCtxPath=i_req.getServerName() + ":" + i_req.getServerPort() + i_req.getContextPath();
							// rawAttr carries the array as a serialized string, not as nested
							// JSON.
							l_JSON.put("rawAttr", strAttributes);
							l_JSON.put("baseUrl", i_req.getScheme() + "://" + strCtxPath);
						} catch (MatrixException e) {
							// Rethrown to the outer handler, which aborts the transaction and
							// returns an ERROR report.
							throw e;
						}
					}
					// Attach the created content to the target folder when required
					if (l_physicalid != null && i_folderID != null && l_isContext == true && getEnforceFolderSetting(l_cxt)) {
						try {
							WorkspaceVault l_wsvContainer = new WorkspaceVault(i_folderID);
							l_wsvContainer.addItems(l_cxt, new String[] { l_physicalid }, false);
							JSONArray arrJSONTemp = new JSONArray();							
							JSONObject objJSONTemp = new JSONObject();
							objJSONTemp.put("physicalid", i_folderID);
							arrJSONTemp.put(objJSONTemp);
							l_JSON.put("PhysicalIDToRefresh", arrJSONTemp);
						} catch (Exception ex) {
							ex.printStackTrace();
							// A failed attachment turns the report into ERROR with a localized
							// message, falling back to the message key, so the creation is aborted
							// below.
							l_JSON.put("result", "ERROR");
							
							String message = "enoNew.server.warning.attachement";
							try {
								message = MessageUtil.getMessage(l_cxt, null, message, null, null, l_cxt.getLocale(),
										"enoNewStringResources");
							} catch (Exception e) {
								e.printStackTrace();
							}
							l_JSON.put("message",message);
						}
					}
					l_returnValue = l_JSON.toString();
					String strStatus = l_JSON.getString("result");
					// Only ERROR aborts; a FAILURE report from the implementation is still
					// committed.
					if (strStatus.equalsIgnoreCase("ERROR"))
						l_cxt.abort();
					else
						l_cxt.commit();
				}

			} catch (MatrixException e) {
				e.printStackTrace();
				try {
					// The creation is rolled back and reported as an error.
					JSONObject l_error = new JSONObject();
					l_error.put("result", "ERROR");
					l_error.put("message", e.getMessage());
					l_returnValue = l_error.toString();
					l_cxt.abort();
				} catch (MatrixException f) {
					e.printStackTrace();
				}
			}
		}
		// An unknown type, a refused licence or a class that cannot be loaded leaves the
		// transaction open: it is aborted here.
		if (l_RESULT == null && l_cxt.isTransactionActive()) {
			try {
				l_cxt.abort();
			} catch (MatrixException e) {
				e.printStackTrace();
			}
		}
		return l_returnValue;
	}
	/**
	 * A non-empty list output means the EnforceFolderObjectLink expression exists; its dumped
	 * value is then parsed, giving true only for "true" in any case. An empty value keeps true,
	 * and an exception returns the flag as it stood, so a failure in the second command yields
	 * true.
	 */
	public static boolean getEnforceFolderSetting(matrix.db.Context l_cxt) {
		boolean isFolderEnforced = false;
		try {
			String sErrorOUput = MqlUtil.mqlCommand(l_cxt, "list expr " + "EnforceFolderObjectLink");
			if (sErrorOUput != null && sErrorOUput.length() != 0) {
				 isFolderEnforced = true;
			}
			if (!isFolderEnforced) {
				return false;
			}
			String sOutput = MqlUtil.mqlCommand(l_cxt, "print expr " + "EnforceFolderObjectLink " + "select value " + "dump");
			if (sOutput != null && sOutput.length() > 0){
				isFolderEnforced = Boolean.parseBoolean(sOutput);
			}
		} catch (Exception e) {
		}
		return isFolderEnforced;
	}

}
