/*
 * Turns the JSON returned by a create or insert step into an ENOcreateContentResult, and gives
 * subclasses shared helpers. The create and insert hooks return null here, so subclasses supply
 * the real work, usually ending in `processResult`, whose JSON shape `createContent` parses back.
 * The helpers open a modeler session, build a timestamped unique name, compute an MD5 hex digest
 * of a file, call a duplicate service by reflection, and read an MQL expression value.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.newcontent.itf.ENOcreateContentAdapter;
import com.lanvebex.newcontent.itf.ENOcreateContentResult;
import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Date;

import matrix.db.Context;
import matrix.util.MatrixException;

public class createIRPCContentBase extends ENOcreateContentAdapter {

	@Override
	public ENOcreateContentResult createContent() {

		ENOcreateContentResult createContentResult = new ENOcreateContentResult();

		JSONObject jsonReturn = null;
		String id="";

		try {

			// With an owner ID the new content is inserted under that owner; without one it is
			// created standalone.
			if(_OwnerID!=null)
			{
				String owner="";
				owner=_OwnerID;

				jsonReturn = insertNewContent(_Context, _Type, owner );
			}
			else
			{
				jsonReturn = createNewContent(_Context, _Type);
			}

			if (jsonReturn != null){
				if (jsonReturn.get("status").equals("success")){
					createContentResult.hasSucceeded();

					JSONArray resultsArray = jsonReturn.getJSONArray("results");

					String physicalid="";
					String relationshipid="";

					// `setID` runs once per element, so with several results the last physicalid
					// read wins.
					for (int i=0;i < resultsArray.length();i++){
						try{
							//get physicalid=id
							physicalid = resultsArray.getJSONArray(i).getJSONObject(0).getString("physicalid");
						}catch (Exception e1){
							// Fallback for elements stored as a flat object, the shape
							// `processResult` builds; a missing key leaves the value from an
							// earlier element.
							JSONObject result = resultsArray.getJSONObject(i);
							try{
								physicalid = result.getString("physicalid");
								relationshipid = result.getString("relationshipid");
							}
							catch (Exception e2) {
							}
						}
						
						createContentResult.setID(physicalid);

						if(relationshipid != null && !relationshipid.isEmpty() ){
							createContentResult.setRelationshipID(relationshipid);
						}
					}
				}
				// Copied whenever present, whether or not the status was success.
				if (jsonReturn.contains("errorMessage"))
					createContentResult.setMessage(jsonReturn.getString("errorMessage"));
			}//end jsonReturn!=null
		} catch (MatrixException e1) {
			// The exception is only printed, and the result built so far is still returned.
			e1.printStackTrace();
		}

		return createContentResult;
	}

	/**
	 * Base hook; returning null makes `createContent` return a result with no ID set.
	 */
	protected JSONObject createNewContent(Context context, String type){
		JSONObject result = null;

		return result;
	}

	protected JSONObject insertNewContent(Context context, String type, String pID){

		JSONObject result = null;
		return result;
	}


	/**
	 * Appends the current milliseconds, an underscore, a SHORT date-time in the default locale,
	 * and a trailing underscore to the prefix. The clock is read twice, so the millisecond part
	 * and the formatted time can differ slightly.
	 */
	protected static  String getUniqueName(String refName_p) {
		System.out.println("     @>>getUniqueName");
		String Name=refName_p,desc;
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		desc = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
		Name= Name+System.currentTimeMillis()+ "_" +desc+ "_";
		System.out.println("     @NAME:"+Name);
		return Name;
	}

	protected PLMCoreModelerSession initSession(Context context) throws Exception {

		PLMCoreModelerSession session = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);
		session.openSession();
		return session;
	}

	protected JSONObject processResult(String physicalID, String relationshipID, CommitReport report) throws Exception {

		JSONObject jsonReturn = new JSONObject();
		
		System.out.println("---------REPORT---------");
		
		if(report != null)
			System.out.println(report.getGlobalStatus());
		else
			System.out.println("Report is null");
		
		System.out.println("---------REPORT---------");

		// A null report is treated as success; only a global status containing FAILED aborts with
		// an exception.
		if (report != null && report.getGlobalStatus().contains(CommitReport.FAILED)) {
			throw new Exception("Failed to commit");
		}

		// Builds {"status":"success","results":[{"physicalid":…,"relationshipid":…}]}, omitting
		// relationshipid when it is null or empty.
		JSONObject json = new JSONObject();
		json.put("physicalid", physicalID);
		if(relationshipID != null && !relationshipID.isEmpty())
			json.put("relationshipid", relationshipID);
		JSONArray results = new JSONArray();
		results.put(json);
		JSONObject obj = new JSONObject();
		obj.put("status", "success");
		obj.put("results", results);
		
		return obj;
	}

	protected static String getMD5FromFile(String file_p) throws Exception
	{
		String MD5sum="";
		byte[] b = createChecksum(file_p);

		for (int i=0; i < b.length; i++) {
			// Each byte becomes two lowercase hex digits: adding 0x100 forces three digits, and
			// the first is dropped. For example, 0x0a gives 266, then "10a", then "0a"; byte -1
			// gives 511, then "1ff", then "ff".
			MD5sum += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
		}    

		return MD5sum; 
	}

	public static byte[] createChecksum(String filename) throws Exception {
		// Opened outside the try, so a failure to open throws before there is anything to close.
		InputStream fis =  new FileInputStream(filename);

		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;

		try {
		// Reads in 1024-byte chunks until read returns -1, feeding only positive counts into the
		// digest.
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

	protected JSONObject callDuplicateService(Context context, JSONObject jsonPayload, JSONObject jsonParameters) throws Exception
	{
		// Loaded by name and instantiated through its no-argument constructor, so any reflection
		// failure propagates to the caller.
		Class<?> duplicateClass = Class.forName("com.lanvebex.rest.service.lifecycle.DuplicateResource");
        Object duplicateInstance = duplicateClass.newInstance();
        
		Method executeDuplicate = duplicateClass.getMethod("executeDuplicate", new Class<?>[]{
				Context.class, String.class
			});
		
		// The payload is passed as a JSON string; a return value that is not a JSONObject fails
		// the cast with ClassCastException.
		Object result = executeDuplicate.invoke(duplicateInstance, context, jsonPayload.toString());
		return (JSONObject) result;
	}
	
	/**
	 * Runs `list expr` first and only prints the value when the name is listed; absence, empty
	 * output or any exception yields "".
	 */
	protected static String getExpressionValue (Context context, String expressionName) {
		String result = "";
		String command = "list expr " + expressionName ;
		try {
			String exists = MqlUtil.mqlCommand(context, command);
			if ((exists != null) && (exists.length() != 0)) {
				command = "print expr " + expressionName + " select value dump";
				String valueExpr = MqlUtil.mqlCommand(context, command);
				if ( (valueExpr != null) && (valueExpr.length() > 0) ) {
					result = valueExpr;
				}
			}
		} catch (Exception ex) {
		}
		return result;
	}	
}
