/*
 * Creates or inserts a content object and turns the outcome into an ENOcreateContentResult.
 * createContent reads the owner's PLMEntity.V_usage attribute when an owner ID is set; it refuses
 * owners whose usage is "3DPart" and otherwise calls insertNewContent. With no owner it calls
 * createNewContent. Both hooks return null here and are meant to be overridden. Whatever JSON a
 * hook returns is parsed for status, IDs and error message, and processResult builds exactly the
 * success shape that parsing expects. The remaining static helpers are standalone utilities for
 * unique names, file MD5 sums and MQL expression lookups.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.newcontent.itf.ENOcreateContentAdapter;
import com.lanvebex.newcontent.itf.ENOcreateContentResult;
import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class createIRPCContentBase extends ENOcreateContentAdapter {
	public ENOcreateContentResult createContent() {

		ENOcreateContentResult result = new ENOcreateContentResult();

		JSONObject ret = null;
		JSONArray results = null;
		String physicalid = "";
		String relationshipid = "";

		// A non-null owner ID selects the insert-under-parent path; a null one selects plain
		// creation.
		if (null != _OwnerID) {
			try {
				DomainObject dmo = new DomainObject(_OwnerID);
				MapList idsEntites = new MapList();
				String[] mlOids = new String[1];
				mlOids[0] = _OwnerID;
				StringList selectable = new StringList();
				selectable.addElement(DomainObject.getAttributeSelect("PLMEntity.V_usage"));
				// With one ID the list holds one map; v_usage stays "" when the attribute is
				// absent, so the case-insensitive comparison below still runs.
				MapList infolist = DomainObject.getInfo(_Context, mlOids, selectable);
				Map info;
				String v_usage = "";
				for (Iterator i = infolist.iterator(); i.hasNext(); ) {
					info = (Map) i.next();
					if (info.containsKey(DomainObject.getAttributeSelect("PLMEntity.V_usage")))
						v_usage = (String) info.get(DomainObject.getAttributeSelect("PLMEntity.V_usage"));
				}
				// This refusal JSON has status "FAILURE", so it skips the success branch below and
				// only its error message reaches the result.
				if (v_usage.equalsIgnoreCase("3DPart")) {
					ret = new JSONObject();
					ret.put("errorMessage", "Can not insert");
					ret.put("status", "FAILURE");
				} else {
					ret = insertNewContent(_Context, _Type, _OwnerID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ret = createNewContent(_Context, _Type);
		}

		physicalid = "";
		if (null != ret) {
			try {
				// The comparison is case-sensitive and matches the "success" written by
				// processResult.
				if (ret.get("status").equals("success")) {
					result.hasSucceeded();
					results = ret.getJSONArray("results");
					for (int i = 0; i < results.length(); i++) {
						//de la V5
						try {
							// Tries the nested form results[i][0].physicalid first; when entry i
							// is not an array, it falls back to the flat object form
							// {"physicalid", "relationshipid"} that processResult produces.
							physicalid = results.getJSONArray(i).getJSONObject(0).getString("physicalid");
						} catch (Exception e) {
							//je ne sais pa comment les distinguer, ils ont des classes differentes
							JSONObject object2 = results.getJSONObject(i);
							try {
								physicalid = object2.getString("physicalid");
								relationshipid = object2.getString("relationshipid");

							} catch (Exception e2) {
							}
						}
						// setID is called once per results entry, with that entry's physical ID.
						result.setID(physicalid);
						if (null != relationshipid && !relationshipid.isEmpty())
							result.setRelationshipID(relationshipid);

					}
				} // status = success

				// The error message is copied whatever the status, so failure JSON still carries
				// its text.
				if (ret.contains("errorMessage")) {
					result.setMessage(ret.getString("errorMessage"));
				}

			} catch (MatrixException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Returns null unless overridden; a null return leaves the result empty.
	 */
	protected JSONObject createNewContent(Context context, String docType) {
		JSONObject ret = null;

		return ret;
	}

	protected JSONObject insertNewContent(Context context, String docType, String parentPhysicalId) {
		JSONObject ret = null;

		return ret;
	}

	/**
	 * Builds prefix + millis + "_" + short date-time + "_"; for prefix "P" the result is "P", then
	 * the current milliseconds, then "_", the locale-formatted date and time, and a trailing "_".
	 */
	protected static String getUniqueName(String prefix) {
		System.out.println("     @>>getUniqueName");
		String rand_name = prefix;
		long time_index = System.currentTimeMillis();
		Date date = new Date(time_index);
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		String formattedDate = dateFormat.format(date);
		rand_name += System.currentTimeMillis() + "_" + formattedDate + "_";
		System.out.println("     @NAME:" + rand_name);
		return rand_name;
	}

	/**
	 * Gets the modeler session bound to the context and opens it before the caller looks up
	 * modelers or commits.
	 */
	protected PLMCoreModelerSession initSession(Context context) throws Exception{
	    PLMCoreModelerSession pmodSession = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);
	    pmodSession.openSession();
		return pmodSession;
	}

	/**
	 * Throws when the report's global status contains FAILED; a null report counts as success. On
	 * success it returns {"status":"success","results":[{"physicalid":…,"relationshipid":…}]}, and
	 * relationshipid is only included when non-empty.
	 */
	protected JSONObject processResult(String physicalId, String relId, CommitReport commitReport) throws Exception {
	    
	    JSONObject ret = new JSONObject();
	    
	    System.out.println("---------REPORT---------");
	    if(commitReport != null){
	      System.out.println(commitReport.getGlobalStatus() );
	    }else{
	    	System.out.println("Report is null");
	    }
	    System.out.println("---------REPORT---------");
	    if (commitReport!= null && commitReport.getGlobalStatus().contains(CommitReport.FAILED))
	    {
	    	throw new Exception("Failed to commit");
	    }
	    else{
	    	JSONObject jsonObject = new JSONObject();
	    	jsonObject.put("physicalid",physicalId);
	    	if( (null != relId) && !relId.isEmpty())
	    		jsonObject.put("relationshipid", relId);
	    	
	    	JSONArray resultArray = new JSONArray();
	    	resultArray.put(jsonObject);
	    	
	    	
	    	ret.put("status","success");
	    	ret.put("results",resultArray);
	    }
		return ret;
	}
	
	protected static String getMD5FromFile(String fpath) throws Exception {
		byte[] b = createChecksum(fpath);
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 always gives three hex digits, and dropping the first keeps two with
			// the leading zero; byte 0x0a gives 266, then "10a", then "0a", and byte -1 gives 511,
			// then "1ff", then "ff".
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}
	
	/**
	 * Feeds the file to MD5 in 1024-byte chunks until read returns -1, skipping zero-length reads;
	 * the stream is closed in the finally block even when reading fails.
	 */
	public static byte[] createChecksum(String filename) throws Exception {
		InputStream fis = new FileInputStream(filename);
		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;
		try {
		do {
			numRead = fis.read(buffer);
			if (numRead > 0) {
				complete.update(buffer, 0, numRead);
			}
		} while (numRead != -1);
		} finally {
		fis.close();
		}
		return complete.digest();
	}
	
    protected JSONObject callDuplicateService(Context context, JSONObject inJsonObj, JSONObject serviceParam) throws Exception {
    	// the duplicate service is loaded and invoked by reflection
    	Class<?> duplicateServiceClass = Class.forName("com.lanvebex.rest.service.lifecycle.DuplicateResource");
    	Object duplicateService = duplicateServiceClass.newInstance();
    	java.lang.reflect.Method myMethod = duplicateServiceClass.getMethod("executeDuplicate", new Class[] {Context.class, String.class});
    	// The input JSON is passed as text together with the context, and the service's JSONObject
    	// is returned as is.
    	JSONObject ret = (JSONObject) myMethod.invoke(duplicateService, new Object[] {context, inJsonObj.toString()});

		return ret;
    }
    
    
    
	protected static String getExpressionValue(Context context, String displayName)  {
		String expressionValue = "";
		try {
			// "list expr" prints nothing for an unknown expression, so an empty answer returns ""
			// without running the print command.
			String checkValue = MqlUtil.mqlCommand(context, "list expr " + displayName);
			if((null == checkValue) || (checkValue.length() == 0))
				return expressionValue;
			checkValue = MqlUtil.mqlCommand(context, "print expr " + displayName + " select value dump");
			if((null != checkValue) && (checkValue.length() > 0))
				expressionValue = checkValue;
			return expressionValue;
		} catch (Exception exe) {
			return expressionValue;
		}
	}
}
