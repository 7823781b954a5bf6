/*
 * Creates or inserts content and turns the JSON answer from the creation hooks into an
 * ENOcreateContentResult. When owner ids are present, createContent first checks each owner's
 * usage and embedded-component attributes and may refuse the insert. Otherwise it delegates to
 * insertNewContent, or to createNewContent when there are no owners. Both hooks return null here,
 * so nothing is produced unless a subclass overrides them. The static and protected helpers build
 * unique names, MD5 checksums, success payloads and expression values, make reflective service
 * calls, and list representation children.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.newcontent.itf.ENOcreateContentAdapter;
import com.lanvebex.newcontent.itf.ENOcreateContentResult;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.ExpansionWithSelect;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class createIRPCContentBase extends ENOcreateContentAdapter {

	@SuppressWarnings("unchecked")
	@Override
	public ENOcreateContentResult createContent() {
		ENOcreateContentResult result = new ENOcreateContentResult();
		JSONObject resultObj = null;
		if (_OwnersIDs != null && _OwnersIDs.size() > 0) {
			try {
				boolean isAllow = true;
				// The loop stops at the first refused owner, so resultObj carries that owner's
				// failure and later owners are not read.
				for (int i = 0; ((isAllow) && (i < _OwnersIDs.size())); i++) {
					int count = 1;
					MapList objectList = new MapList();
					String[] oidsArray = new String[1];
					oidsArray[0] = _OwnersIDs.get(i);

					StringList objectSelects = new StringList();
					objectSelects.addElement(DomainObject.getAttributeSelect("PLMEntity.V_usage"));
					objectSelects.addElement(DomainObject.getAttributeSelect("XCADEmbeddedCmp.V_IsEmbeddedComponent"));

					// Only one id is queried per pass. The map loop below keeps the last value
					// seen for each attribute, and usage stays "" when the attribute is absent.
					objectList = DomainObject.getInfo(_Context, oidsArray, objectSelects);
					String usage = "";
					boolean isEmbeddedComponent = false;
					for (Iterator<?> iterator = objectList.iterator(); iterator.hasNext();) {
				         Map<?, ?> objectMap = (Map<?, ?>) iterator.next();
						if (objectMap.containsKey(
								DomainObject.getAttributeSelect("PLMEntity.V_usage"))) {
							usage = (String) objectMap
									.get(DomainObject.getAttributeSelect("PLMEntity.V_usage"));
						}
						if (objectMap.containsKey(DomainObject
								.getAttributeSelect("XCADEmbeddedCmp.V_IsEmbeddedComponent"))) {
							isEmbeddedComponent = objectMap
									.get(DomainObject.getAttributeSelect(
											"XCADEmbeddedCmp.V_IsEmbeddedComponent"))
									.toString().equalsIgnoreCase("TRUE");
						}
					}

					// For example, usage "3DPart" with type "Part" is refused, while type
					// "DRAWING" passes because the comparison ignores case. The embedded-component
					// check runs only when this first rule does not refuse.
					if (usage.equalsIgnoreCase("3DPart") && _Type.equalsIgnoreCase("drawing") == false) {
						resultObj = new JSONObject();
						resultObj.put("errorMessage", "Can not insert");
						resultObj.put("status", "FAILURE");
						isAllow = false;
					} else if (isEmbeddedComponent) {
						resultObj = new JSONObject();
						resultObj.put("errorMessage", "Can not insert under Embedded Component");
						resultObj.put("status", "FAILURE");
						isAllow = false;
					}
				}
				if (isAllow) {
					resultObj = insertNewContent(_Context, _Type, _OwnersIDs);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The failure is answered with its message.
				resultObj = new JSONObject();
				try {
					resultObj.put("errorMessage", e.getMessage());
				} catch (MatrixException me) {
					me.printStackTrace();
				}
			}
		} else {
			resultObj = createNewContent(_Context, _Type);
		}
		if (resultObj != null) {
			try {
				// "success" is compared case-sensitively, so "SUCCESS" counts as a failure. The
				// "errorMessage" key is still copied below.
				if (resultObj.contains("status") && resultObj.get("status").equals("success")) {
					result.hasSucceeded();
					JSONArray oResultList = resultObj.getJSONArray("results");
					String pid = "";
					String relationshipId = "";
					String relationshipName = "";
					String parentId = "";
					for (int i = 0; i < oResultList.length(); i++) {
						pid = "";
						relationshipId = "";
						relationshipName = "";
						parentId = "";
						try {
							// An entry is either an array of objects or a flat object.
							// getJSONArray throws on a flat object, and the catch then reads the
							// flat fields. In the array form the relationship fields stay empty,
							// so the id always goes through setID.
							JSONArray oResultListArr = oResultList.getJSONArray(i);

							JSONObject oResult = oResultListArr.getJSONObject(0);

							pid = oResult.getString("physicalid");
							// The first object's physicalid is used unless the array has more than
							// one element and the first is marked isRoot "false". In that case the
							// second object's id replaces it.
							if (oResultListArr.length() > 1 && oResult.contains("isRoot")
									&& oResult.getString("isRoot").equals("false")) {
								pid = oResultListArr.getJSONObject(1).getString("physicalid");
							}
						} catch (Exception e) {
							JSONObject oResult = oResultList.getJSONObject(i);
							try {
								pid = oResult.getString("physicalid");
								relationshipId = oResult.getString("relationshipid");
								relationshipName = oResult.getString("relationshipname");
								parentId = oResult.getString("parentid");
							} catch (Exception e1) {
								// do nothing
							}
						}
						// Without the mono-selection protocol, entries with a relationship id are
						// added with their relationship data, and the others only set the id. With
						// it, every entry calls setID in turn, along with the relationship setters
						// when those values are non-empty.
						if (!_MonoSelectionProtocol) {
							if (relationshipId != null && !relationshipId.isEmpty()) {
								result.addResult(pid, relationshipId, relationshipName, parentId);
							} else {
								result.setID(pid);
							}
						} else {
							result.setID(pid);
							if (relationshipId != null && !relationshipId.isEmpty()) {
								result.setRelationshipID(relationshipId);
							}
							if (relationshipName != null && !relationshipName.isEmpty()) {
								result.setRelationshipName(relationshipName);
							}
						}
					}
				}
				if (resultObj.contains("errorMessage")) {
					result.setMessage(resultObj.getString("errorMessage"));
				}
			} catch (MatrixException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	protected JSONObject createNewContent(Context ctx, String type) {
		return null;
	}

	protected JSONObject insertNewContent(Context ctx, String type, StringList parentids) {
		return null;
	}
	
	/**
	 * The result is the label, then the current millis, '_', the SHORT-style date-time text in the
	 * default locale, and a final '_'. The two currentTimeMillis calls are separate, so the
	 * appended number and the formatted time can differ slightly.
	 */
	protected static String getUniqueName(String label) {
		StringBuffer uniqueName = new StringBuffer(label);
		long currenttimemillis = System.currentTimeMillis();
		Date currentDate = new Date(currenttimemillis);
		int dateStyle = 3;
		int timeStyle = 3;
		String dateTimeString = DateFormat.getDateTimeInstance(dateStyle, timeStyle).format(currentDate);
		uniqueName.append(System.currentTimeMillis()).append('_').append(dateTimeString);
		return uniqueName.toString() + '_';
	}
	
	/**
	 * Builds the flat payload that createContent reads: status "success" and a one-element results
	 * array. The relationshipid is included only when it is non-empty.
	 */
	protected JSONObject processResult (String noid, String relationshipid) throws Exception {
		JSONObject response=new JSONObject();
	    JSONObject oObj = new JSONObject();
	    oObj.put("physicalid", noid);
	    if (relationshipid != null && relationshipid.isEmpty() == false) oObj.put("relationshipid", relationshipid);
	    JSONArray oArr = new JSONArray();
	    oArr.put(oObj);
	    response.put("status", "success");
	    response.put("results", oArr);
	    return response;
	}
	protected static String getMD5FromFile(String file) throws Exception {
		String sMD5 = "";
	    try {
	    	byte[] b = createChecksum(file);
			// Each byte is masked to 0..255 and offset by 0x100 so its hex form has three digits,
			// and the first digit is dropped. Byte -1 gives 511, "1ff", then "ff", and byte 5
			// gives 261, "105", then "05". A 16-byte MD5 digest therefore becomes 32 lowercase hex
			// characters.
			for (int i=0; i < b.length; i++) sMD5 += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
	    } catch (FileNotFoundException fe) {
	    	// A missing file returns this marker text instead of throwing. Other failures still
	    	// propagate to the caller.
	    	sMD5 = "TemplateNotFound";
	    }
	    return sMD5;
	}
	/**
	 * Reads the file in 1024-byte chunks until read returns -1, and digests only positive counts.
	 * The finally block closes the stream even when reading fails.
	 */
	public static byte[] createChecksum(String filename) throws Exception {
		InputStream fis =  new FileInputStream(filename);
		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;
		try {
		do {
			numRead = fis.read(buffer);
			if (numRead > 0) complete.update(buffer, 0, numRead);
		} while (numRead != -1);		
		} finally {
		fis.close();
		}
		return complete.digest();
	}
	
	protected JSONObject callDuplicateService(Context ctx,JSONObject inputParamsObj,JSONObject parentObj) throws Exception{
		 // The class is loaded by name at run time. Its executeDuplicate(Context, String) method
		 // is invoked on a new instance with the input JSON as text, and the result is cast to
		 // JSONObject.
		 Class<?> c = Class.forName("com.lanvebex.rest.service.lifecycle.DuplicateResource");
		 Object resourceObj = c.newInstance();
		 Method method = c.getMethod("executeDuplicate", Context.class , String.class);
		 JSONObject oResponse = (JSONObject)method.invoke(resourceObj, ctx,inputParamsObj.toString());
		 return oResponse;		 
	}
	protected static String getExpressionValue(Context context, String exprName) {
		String exprValue = "";
		try {
			// The "list expr" check comes first, so "print expr" is only issued for an expression
			// that exists. A missing expression or any exception yields "".
			String exists = MqlUtil.mqlCommand(context, "list expr $1", new String[] { exprName });
			if (exists != null && exists.length() != 0) {
				String out = MqlUtil.mqlCommand(context, "print expr $1 select value dump", new String[] { exprName });
				if (out != null && out.length() > 0) {
					exprValue = out;
				}
			} 
		} catch (Exception exception) {
			// do nothing
		}
		return exprValue;
	}
	
	public static boolean getEnforceFolderSetting(Context context) {
	    boolean folderSetting = false;
	    try {
	      // A static method is invoked reflectively. Any failure, including a missing class or
	      // method, is printed and leaves the default false.
	      Class<?> clazzDuplicateResource = Class.forName("com.lanvebex.lifecycle.services.LifecycleServices");
	      Method method = clazzDuplicateResource.getMethod("getEnforceFolderSetting", 
	          new Class[] { Context.class });
	      folderSetting = ((Boolean)method.invoke(null, new Object[] { context })).booleanValue();
	      System.out.println("#######getEnforceFolderSetting:" + folderSetting);
	    } catch (Exception exception) {
	      exception.printStackTrace();
	    } 
	    return folderSetting;
	}
	public static JSONArray getRepChildrenImpl(Context ctx, String repTypePattern, DomainObject boRep) { 
		JSONArray childs = new JSONArray(); 		
		try { 			
			StringList objectSelectList = new StringList(); 			
			StringList relList = new StringList(); 
			relList.add("physicalid"); 
			// Expands one level from boRep using repTypePattern and the PLMCoreRepReference type.
			// Each relationship's physicalid is selected so it can be returned as relPid.
			ExpansionWithSelect topDownResults = boRep.expandSelect(ctx, repTypePattern, "PLMCoreRepReference", 
					objectSelectList, relList, false, true, (short) 1); 
			String repid = boRep.getObjectId(ctx); 
			for (Iterator<?> iterator = topDownResults.getRelationships().iterator(); iterator.hasNext();) {
				RelationshipWithSelect relWithSelect = (RelationshipWithSelect) iterator.next();
				String childId = relWithSelect.getTo().getObjectId(ctx); 
				DomainObject boChild = new DomainObject(childId); 
				String childPid =boChild.getInfo(ctx,"physicalid"); 
				// Skips a child whose physicalid equals boRep's object id, and skips relationships
				// typed "Vaulted Objects".
				if (childPid.equalsIgnoreCase(repid)) continue; 
				if(relWithSelect.getTypeName().equalsIgnoreCase("Vaulted Objects")) {
					continue;
				}
				String onceInsatntiable = boChild.getAttributeValue(ctx, "PLMCoreRepReference.V_isOnceInstantiable"); 
				String usage = boChild.getAttributeValue(ctx, "PLMCoreRepReference.PLMEntity.V_usage"); 
				// Only children whose V_isOnceInstantiable value is exactly "TRUE" are returned;
				// case matters here. Each is returned as pid, type, relPid and relType.
				if (onceInsatntiable.equals("TRUE")) { 
					JSONObject relObj = new JSONObject(); 
					relObj.put("pid", childPid); 
					relObj.put("type", boChild.getTypeName()); 
					relObj.put("relPid", relWithSelect.getSelectData("physicalid")); 
					relObj.put("relType", relWithSelect.getRelationshipType().getName()); 
					childs.put(relObj);	
				} 
			} 
		} catch (Exception e) { 
			// On failure the exception is printed, and the children collected before it are still
			// returned.
			e.printStackTrace();
		} 
		return childs; 
	}
}
