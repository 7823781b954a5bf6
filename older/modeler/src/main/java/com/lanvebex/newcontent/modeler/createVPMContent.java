/*
 * Creates VPM content for a type choice: either a 3D Part copied from a configured template, or a
 * VPMReference assembly. It can then add an instance that ties the new content to an existing
 * object. Both entry points set the VPLM application on the context and branch on the choice
 * without regard to case. Assembly paths open a modeler session, get the product authoring modeler
 * by its implementation class name, build the reference through createAssembly and commit. Part
 * paths go through create3DPart, which calls the duplicate service and then clears the copy's
 * derived-from attribute over MQL. Exceptions are caught and printed inside each method, so
 * callers receive null or a partial result instead of an error.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.PLMxTemplateFactory;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.template.IPLMReferenceTemplate;
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;
import com.lanvebex.vplm.productAuthoring.interfaces.IVPLMProductAuthoring;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Holds no fields of its own, so every call works only from its arguments and the helpers
 * inherited from createIRPCContentBase.
 */
public class createVPMContent
  extends createIRPCContentBase
{
  /**
   * For an assembly, returns what processResult builds from the commit. For a component, returns
   * the duplicate service's JSON. Returns null for any other choice, or when creation throws.
   */
  protected JSONObject createNewContent(final Context inContext, final String inTypeChoice)
  {
    JSONObject localJSONObject = null;
    // Select VPM application
    try {
    	// A failure here is only printed, and creation still goes ahead under whatever application
    	// the context already had.
    	inContext.setApplication("VPLM");
    }
    catch (Exception e) {
    	e.printStackTrace();
    }
    
    // Matching ignores case, so "Component" or "COMPONENT" also take this branch.
    if (inTypeChoice.equalsIgnoreCase("component")){
    	// Create a 3D Part by duplicating the configured 3D Part template
    	try {
    		localJSONObject = create3DPart(inContext);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }   
    else{
    	if (inTypeChoice.equalsIgnoreCase("assembly")){
    		// Create a VPMReference and commit the session
    		try {
    			PLMCoreModelerSession leSession = initSession(inContext);
    			// ---------------------------------------------
    			// Get the product authoring modeler from current session
    			// ---------------------------------------------
    			IVPLMProductAuthoring lIVPMProductAuthoring = (IVPLMProductAuthoring) leSession.getModeler("com.lanvebex.vplm.productAuthoring.implementation.VPLMProductAuthoring");
    			// The modeler is looked up by its implementation class name. A null lookup becomes
    			// an exception, so the catch below ends the call with a null result.
    			if (lIVPMProductAuthoring == null)
    			{
    				System.out.println("     VPM Product Modeler is null!!!!");
    				throw new Exception("Impossible to get VPM Product Modeler");
    			}
    			PLMxReferenceEntity thePLMProductReferenceEntity = createAssembly(inContext, leSession, lIVPMProductAuthoring);
    			// Keeps characters 8 through 39 of the PLM identifier, a 32-character slice. An
    			// identifier shorter than 40 characters throws StringIndexOutOfBoundsException,
    			// and a null entity from createAssembly throws NullPointerException; both end in
    			// the catch below.
    			String idProductReferenceCreated = 
    					thePLMProductReferenceEntity.getPLMIdentifier().substring(8, 40);
    			
    			// commitSession(false) runs before processResult is entered because it is an
    			// argument. The second identifier is null because no instance is created on this
    			// path.
    			localJSONObject = processResult(idProductReferenceCreated, null, leSession.commitSession(false));
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}

    	}
    }
    
    return localJSONObject;
  }

 
  /**
   * Creates content as createNewContent does, then adds an instance that links it with the object
   * named by objectId. The objectId value is also stored as the instance's PLM_ExternalID.
   */
  protected JSONObject insertNewContent(final Context inContext
          , final String inTypeChoice, final String objectId)
  {
    JSONObject localJSONObject = null;
    // Select VPM application
    try {
    	inContext.setApplication("VPLM");
    	System.out.println("App:  "+ inContext.getApplication());
    }
    catch (Exception e) {
    	e.printStackTrace();
    }
    
    if (inTypeChoice.equalsIgnoreCase("component")){
    	// Create a 3D Part by duplicating the configured 3D Part template
    	try {
    		
    		JSONObject pJson = create3DPart(inContext);
    		System.out.println("Object Created. next insert");
    		System.out.println(pJson);
    		// Insert created part under Input Object
    		String newPartID = ((JSONObject) ((JSONArray) ((JSONArray) pJson.get("results")).get(0)).get(0)).getString("physicalid");
    		System.out.println("PartID****"+newPartID);
    		PLMCoreModelerSession leSession = initSession(inContext);
    		PLMxReferenceEntity parentEntity = null;
    		
    		// The new part's physical id is wrapped in a DomainObject and converted to a PLM
    		// identifier. That identifier's type name picks the table for the query that loads the
    		// part as an entity.
    		IPLMxCoreAccess pAccess = leSession.getVPLMAccess();
    		ArrayList varInPut = new ArrayList();
    		varInPut.add(new DomainObject(newPartID));
    		String[] idInput = pAccess.convertObjectinPLMID(varInPut.toArray());
    		String typeInput = PLMIDAnalyser.getTypeName(idInput[0]);
    		
    		String commad = "SELECT T0.* FROM "+typeInput+" T0 WHERE T0.PLMID IN ["+idInput[0]+"];";
    		
    		System.out.println("Cmd: "+commad);
    		PLMxJResultSet jResult = pAccess.searchRefOrRep(commad, false, 0, -1);
    		// Only the first row is read. With no row, parentEntity stays null and is passed on
    		// unchanged.
    		if (jResult.next()) {
    			parentEntity = (PLMxReferenceEntity) (Object) jResult.extractEntityFromRow();
    		}
    	
    		
    		// -------------------------------------------------------------------------
    		// Create instance for top product
    		// -------------------------------------------------------------------------
    		PLMxReferenceEntity instanceRef = null;
    		
    		// -------------------------------------
    		// -    Search top product reference    -
    		// -------------------------------------
    		
    		pAccess = leSession.getVPLMAccess();
    		// Repeats the lookup above for the objectId object. Its entity becomes the first
    		// argument of the instance creation.
    		ArrayList topInstanceVarInPut = new ArrayList();
    		topInstanceVarInPut.add(new DomainObject(objectId));
    		String[] topInstanceIdInput = pAccess.convertObjectinPLMID(topInstanceVarInPut.toArray());
    		String topInstancetypeInput = PLMIDAnalyser.getTypeName(topInstanceIdInput[0]);

    		String topInstancecommad = "SELECT T0.* FROM "+topInstancetypeInput+" T0 WHERE T0.PLMID IN ["+topInstanceIdInput[0]+"];";

    		System.out.println("Cmd: "+topInstancecommad);
    		PLMxJResultSet topInstanceJResult = pAccess.searchRefOrRep(topInstancecommad, false, 0, -1);
    		if (topInstanceJResult.next()) {
    			instanceRef = (PLMxReferenceEntity) (Object) topInstanceJResult.extractEntityFromRow();
    		}


    		IVPLMProductAuthoring lIVPMProductAuthoring = (IVPLMProductAuthoring) leSession.getModeler("com.lanvebex.vplm.productAuthoring.implementation.VPLMProductAuthoring");
    		if (lIVPMProductAuthoring == null)
    		{
    			System.out.println("     VPM Product Modeler is null!!!!");
    			throw new Exception("Impossible to get VPM Product Modeler");
    		}
    		
    		// -------------------------------------------------------
    		// -    Set the external ID of the new instance          -
    		// -------------------------------------------------------
    		Hashtable<String, String > extensionAttributes = new Hashtable<String, String>();
    		extensionAttributes.put("PLM_ExternalID", objectId);
    		// The instance is created with the objectId entity first and the new part second,
    		// under a fresh template context. Its identifier is cut to the same 32-character slice
    		// used for references.
    		String idInstanceCreated = lIVPMProductAuthoring.createVPLMProductInstance(
    				instanceRef,
    				parentEntity,
    				PLMxTemplateFactory.newContext((PLMCoreAbstractModeler)lIVPMProductAuthoring),
    				extensionAttributes).getPLMIdentifier().substring(8, 40);

    		// -------------------------------------
    		// -         Commit session            -
    		// -------------------------------------

    		localJSONObject = processResult(parentEntity.getPLMIdentifier().substring(8, 40), idInstanceCreated, leSession.commitSession(false));

    		
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }   
    else{
    	if (inTypeChoice.equalsIgnoreCase("assembly")){
			
    		try {
    			PLMCoreModelerSession leSession = initSession(inContext);
    			// ---------------------------------------------
    			// Get the product authoring modeler from current session
    			// ---------------------------------------------
    			IVPLMProductAuthoring lIVPMProductAuthoring = (IVPLMProductAuthoring) leSession.getModeler("com.lanvebex.vplm.productAuthoring.implementation.VPLMProductAuthoring");
    			if (lIVPMProductAuthoring == null)
    			{
    				System.out.println("     VPM Product Modeler is null!!!!");
    				throw new Exception("Impossible to get VPM Product Modeler");
    			}
    			// On this path the assembly is committed right after creation and again after the
    			// instance is added. A failure while adding the instance therefore leaves the
    			// assembly already stored, while the call returns null.
    			PLMxReferenceEntity thePLMProductReferenceEntity = createAssembly(inContext, leSession, lIVPMProductAuthoring);

    			// -------------------------------------
    			// -         Commit session            -
    			// -------------------------------------

    			leSession.commitSession(false);
    			
				// -------------------------------------------------------------------------
				// Create instance for top product
				// -------------------------------------------------------------------------
				PLMxReferenceEntity instanceRef = null;
				
				// -------------------------------------
				// -    Search top product reference    -
				// -------------------------------------
				
				IPLMxCoreAccess pAccess = leSession.getVPLMAccess();
				// Finds the objectId object by the same convert, type-name and query steps as in
				// the component branch.
				ArrayList topInstanceVarInPut = new ArrayList();
				topInstanceVarInPut.add(new DomainObject(objectId));
				String[] topInstanceIdInput = pAccess.convertObjectinPLMID(topInstanceVarInPut.toArray());
				String topInstancetypeInput = PLMIDAnalyser.getTypeName(topInstanceIdInput[0]);

				String topInstancecommad = "SELECT T0.* FROM "+topInstancetypeInput+" T0 WHERE T0.PLMID IN ["+topInstanceIdInput[0]+"];";

				System.out.println("Cmd: "+topInstancecommad);
				PLMxJResultSet topInstanceJResult = pAccess.searchRefOrRep(topInstancecommad, false, 0, -1);
				if (topInstanceJResult.next()) {
					instanceRef = (PLMxReferenceEntity) (Object) topInstanceJResult.extractEntityFromRow();
				}
				
				// -------------------------------------------------------
				// -    Set the external ID of the new instance          -
				// -------------------------------------------------------
				Hashtable<String, String > extensionAttributes = new Hashtable<String, String>();
				extensionAttributes.put("PLM_ExternalID", objectId);
	    		// The new assembly reference goes in the second slot, the one the component branch
	    		// fills with the copied part.
	    		String idInstanceCreated = lIVPMProductAuthoring.createVPLMProductInstance(
	    				instanceRef,
	    				thePLMProductReferenceEntity,
	    				PLMxTemplateFactory.newContext((PLMCoreAbstractModeler)lIVPMProductAuthoring),
	    				extensionAttributes).getPLMIdentifier().substring(8, 40);
	    		
				// -------------------------------------
				// -         Commit session            -
				// -------------------------------------

				localJSONObject = processResult(thePLMProductReferenceEntity.getPLMIdentifier().substring(8, 40), idInstanceCreated, leSession.commitSession(false));
    			
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}

    	}
    }
    
    return localJSONObject;
  }
  
//====== Create 3D part=====================

private JSONObject create3DPart(final Context inContext) {
	
	// Returns the duplicate service's JSON even if the later MQL step fails, because the result is
	// assigned before that step runs.
	JSONObject localJSONObject = null;
    try{
    	
        JSONArray physicalids = new JSONArray();
        JSONObject firstValue = new JSONObject();
        // The copy's source is the physical id read through getExpressionValue for the
        // ENOUPSV63DPartTemplateID key.
        firstValue.put("physicalid", getExpressionValue(inContext, "ENOUPSV63DPartTemplateID"));
        firstValue.put("V_usage", "3DPart");
        physicalids.put(firstValue);
        

        JSONArray optionsfields = new JSONArray();
        
        // A single text option keyed prefix with an empty value. The same object is also handed to
        // callDuplicateService as its own argument.
        JSONObject optionnalValue1 = new JSONObject();
        optionnalValue1.put("nlsKey", "Prefix:");
        optionnalValue1.put("type", "text");
        optionnalValue1.put("value", "");
        optionnalValue1.put("key", "prefix");
        optionsfields.put(optionnalValue1); 

        // The request takes the shape {data:[{physicalid, V_usage}], options:[{nlsKey, type,
        // value, key}], folderid:""}.
        JSONObject DuplicateJsonObj = new JSONObject();       
        DuplicateJsonObj.put("data", physicalids);
        DuplicateJsonObj.put("options", optionsfields);
        DuplicateJsonObj.put("folderid", "");
        localJSONObject = callDuplicateService(inContext, DuplicateJsonObj, optionnalValue1);
        
        String senderPhysicalId = ((JSONObject) ((JSONArray) ((JSONArray) localJSONObject.get("results"))
                .get(0)).get(0)).getString("physicalid");
        
    	// Remove "derived from"
        String mycmd = "mod bus "+senderPhysicalId+" PLMReference.V_DerivedFrom ''";
		
		// The command sets PLMReference.V_DerivedFrom on the copy to an empty string, so the copy
		// no longer records the template as its origin.
		System.out.println("mql:"+mycmd);
		// The MQL modification runs under the pushed context; the matching popContext is in the
		// finally block below.
		ContextUtil.pushContext(inContext);
		MQLCommand mql = new MQLCommand();
		try {
		mql.open(inContext);
		boolean bResult = mql.executeCommand(inContext, mycmd);
		
		// On a false result the MQL session is closed first, then a MatrixException carrying the
		// trimmed error text is thrown. The outer catch only prints it.
		if (false == bResult )
		{
			mql.close(inContext);
			throw new MatrixException( mql.getError().trim() );
		}		
		mql.close(inContext);
		} finally {
		ContextUtil.popContext(inContext);
		}

        
    }
    catch (Exception e) {
        e.printStackTrace();
    }    
    
	return localJSONObject;
	
}

private PLMxReferenceEntity createAssembly(Context inContext, PLMCoreModelerSession leSession,
		IVPLMProductAuthoring lIVPMProductAuthoring) {
	
	// Returns the new VPMReference entity, or null when no template is built or any step throws.
	// Callers then fail on getPLMIdentifier and return null themselves.
	PLMxReferenceEntity vIPLMProductReferenceEntity=null;
	
	try{
			
	IPLMTemplateContext vIPLMTemplateContext = PLMxTemplateFactory.newContext((PLMCoreAbstractModeler)lIVPMProductAuthoring);
	
	IPLMDictionaryPublicFactory dictFactory = new IPLMDictionaryPublicFactory();
	// The reference type is fetched by name from the public dictionary.
	IPLMDictionaryPublicClassItf typeVPMReference = dictFactory.getDictionary().getClass(inContext, "VPMReference");
	  
	Hashtable<String,String> inPLMExternalIDWebInfos=null;
	// The template context applies rules and runs as the Implicit operation. No external-ID web
	// information is supplied, so a null table is passed.
	vIPLMTemplateContext.setAppliesRules(true);
	vIPLMTemplateContext.setOperationId("Implicit");
	IPLMReferenceTemplate pTemplate = lIVPMProductAuthoring.createVPLMProductReferenceTemplate(typeVPMReference, vIPLMTemplateContext, inPLMExternalIDWebInfos);
	  
	  // A null template leaves the result null without raising an exception.
	  if (pTemplate != null)
	  {
		  vIPLMProductReferenceEntity = lIVPMProductAuthoring.createPLMProductReferenceEntity(pTemplate);
	  }
		
		
	}
	catch (Exception e) {
		e.printStackTrace();
	}
		
	return vIPLMProductReferenceEntity;

}
  
}
