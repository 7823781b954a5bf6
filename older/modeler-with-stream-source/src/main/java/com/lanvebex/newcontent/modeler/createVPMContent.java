/*
 * Creates PLM content of kind "component" or "assembly", either on its own or placed under an
 * existing parent object. A component is made by sending a template part's ID to the inherited
 * duplicate service, and an assembly is made as a new product reference through the product
 * authoring modeler. Insertion then finds the child and parent reference entities by turning
 * object IDs into PLM IDs and querying them, links the two with a product instance, and commits
 * the session. The inherited processResult receives trimmed identifiers together with the commit
 * result. Each failure is printed and leaves the returned JSON null.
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
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;
import com.lanvebex.vplm.productAuthoring.interfaces.IVPLMProductAuthoring;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

import matrix.db.Context;

/**
 * Fills in the two content hooks of the base class, whose helpers (initSession, processResult,
 * getExpressionValue, callDuplicateService, getUniqueName) it relies on.
 */
public class createVPMContent extends createIRPCContentBase {

	/**
	 * Creates a new 3D part or assembly
	 * @param context the eMatrix <code>Context</code> object
	 * @param businessTyp the content type ("component" or "assembly")
	 */	
	@Override
	protected JSONObject createNewContent(Context context, String businessTyp) {

		// Stays null when businessTyp matches neither kind or when any step throws, so callers
		// must handle a null result.
		JSONObject jsonObject = null;

		try {
			// Runs before any session is opened; if it fails, the error is only printed and
			// creation still goes ahead.
			context.setApplication("VPLM");
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Matching ignores case, so "Component" or "ASSEMBLY" both work; any other value creates
		// nothing and returns null.
		if(businessTyp.equalsIgnoreCase("component")){

			try {
				jsonObject = create3DPart(context);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(businessTyp.equalsIgnoreCase("assembly")){
			try {

				// This session provides both the modeler and the commit whose result goes into
				// processResult.
				PLMCoreModelerSession mySession  = initSession(context);

				//Retrieve the VPM Product Modeler 
				IVPLMProductAuthoring ProductModeler = (IVPLMProductAuthoring) mySession.getModeler("com.lanvebex.vplm.productAuthoring.implementation.VPLMProductAuthoring");

				// Throwing sends control to the catch below, so no reference is created and null
				// is returned.
				if(null == ProductModeler) {
					System.out.println("     VPM Product Modeler is null!!!!");
					throw new Exception("Impossible to get VPM Product Modeler");
				} 

				PLMxReferenceEntity VPMCreatedEntity = null;
				VPMCreatedEntity = createAssembly(context,mySession, ProductModeler);

				// substring(8, 40) keeps the 32 characters at indexes 8 through 39; a shorter
				// identifier throws and is caught below. The second argument is null because no
				// instance link exists here.
				jsonObject = processResult(VPMCreatedEntity.getPLMIdentifier().substring(8, 40),null, mySession.commitSession(false));	

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return jsonObject;
	}

	/**
	 * parentType chooses which kind of content is created under the object parentId, and the new
	 * item is then linked beneath that parent.
	 */
	@Override
	protected JSONObject insertNewContent(Context context, String parentType,
			String parentId) {

		JSONObject jsonObject = null;

		try {
			context.setApplication("VPLM");
			System.out.println("App:  "+context.getApplication());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(parentType.equalsIgnoreCase("component")){

			try {
				JSONObject newInst = create3DPart(context);

				try {

					System.out.println("Object Created. next insert");
					System.out.println(newInst);
					// Expects the duplicate response to have the shape results[0][0].physicalid;
					// any other shape throws, and the exception is caught by the inner handler.
					JSONArray array = (JSONArray) newInst.get("results");

					String newObjID = ((JSONObject) ((JSONArray) array.get(0)).get(0)).getString("physicalid");

					System.out.println("PartID****" +  newObjID);

					PLMCoreModelerSession mySession  = initSession(context);

					// GET CHILD ENTITY
					PLMxReferenceEntity currRefEntityInst = null;
					IPLMxCoreAccess vplmAccessChild = mySession.getVPLMAccess();

					DomainObject curObj=new DomainObject(newObjID);
					ArrayList<DomainObject> childBusObjArr=new ArrayList<DomainObject>();
					childBusObjArr.add(curObj);

					// The new object is wrapped in a one-element list because the conversion takes
					// an array; only the first PLM ID is used.
					String[] childobjPlmIDArr = vplmAccessChild.convertObjectinPLMID(childBusObjArr.toArray());
					// The type name taken from the PLM ID becomes the table name in the query
					// below.
					String strChildObjTypName = PLMIDAnalyser.getTypeName(childobjPlmIDArr[0]);


					String strChildObjPLMIds = "[" + childobjPlmIDArr[0] + "]";

					// Builds text such as "SELECT T0.* FROM <type> T0 WHERE T0.PLMID IN
					// [<plmid>];" for exactly one PLM ID.
					String childEntityCmd = "SELECT T0.* FROM " + strChildObjTypName + " T0 WHERE T0.PLMID IN " + strChildObjPLMIds + ";";
					System.out.println("Cmd: " + childEntityCmd);
					PLMxJResultSet childEntityResultSet = vplmAccessChild.searchRefOrRep(childEntityCmd, false, 0, -1);

					// Only the first row is read; if no row matches, the child entity stays null.
					if (childEntityResultSet.next()) {
						currRefEntityInst = (PLMxReferenceEntity) (Object) childEntityResultSet.extractEntityFromRow();
					}
					// END GET CHILD ENTITY

					// GET PARENT ENTITY

					PLMxReferenceEntity parentRefEntityInst = null;
					// The same conversion and query are repeated for parentId to get the parent
					// reference entity.
					IPLMxCoreAccess vplmAccessParent = mySession.getVPLMAccess();

					DomainObject parentBusObj=new DomainObject(parentId);
					ArrayList<DomainObject> parentBusObjArr=new ArrayList<DomainObject>();
					parentBusObjArr.add(parentBusObj);

					String[] parentobjPlmIDArr = vplmAccessParent.convertObjectinPLMID(parentBusObjArr.toArray());
					String strParentObjTypName = PLMIDAnalyser.getTypeName(parentobjPlmIDArr[0]);


					String strParentObjPLMIds = "[" + parentobjPlmIDArr[0] + "]";

					String parentEntityCmd = "SELECT T0.* FROM " + strParentObjTypName + " T0 WHERE T0.PLMID IN " + strParentObjPLMIds + ";";
					System.out.println("Cmd: " + parentEntityCmd);
					PLMxJResultSet parentEntityResultSet = vplmAccessParent.searchRefOrRep(parentEntityCmd, false, 0, -1);

					if (parentEntityResultSet.next()) {
						parentRefEntityInst = (PLMxReferenceEntity) (Object) parentEntityResultSet.extractEntityFromRow();
					}
					// END GET PARENT ENTITY

					//Retrieve the VPM Product Modeler 
					IVPLMProductAuthoring ProductModeler = (IVPLMProductAuthoring) mySession.getModeler("com.lanvebex.vplm.productAuthoring.implementation.VPLMProductAuthoring");

					if(null == ProductModeler) {
						System.out.println("     VPM Product Modeler is null!!!!");
						throw new Exception("Impossible to get VPM Product Modeler");
					} 
					// The template context is built from the product modeler, which needs a cast
					// to PLMCoreAbstractModeler.
					IPLMTemplateContext tmplCtx = PLMxTemplateFactory.newContext((PLMCoreAbstractModeler) ProductModeler);


					//Attributes
					Hashtable Attributes=new Hashtable();
					// The new instance's external ID is set to the parent object ID.
					Attributes.put("PLM_ExternalID", parentId);

					//----------------------------------------------- CREATE USAGE LINK BETWEEN PRODUCT INSTANCE AND PRODUCT REFERENCE -----------------------------------------------


					//Create product instance				

					String strChildEntity =  ProductModeler.createVPLMProductInstance(parentRefEntityInst, currRefEntityInst,tmplCtx,Attributes).getPLMIdentifier();

					// Both identifiers are trimmed the same way, to the 32 characters at indexes 8
					// through 39.
					strChildEntity = strChildEntity.substring(8,40);

					String strCurrentEntity =  currRefEntityInst.getPLMIdentifier();

					strCurrentEntity = strCurrentEntity.substring(8,40);

					// processResult receives the reference identifier first and the instance
					// identifier second.
					jsonObject = processResult(strCurrentEntity,strChildEntity, mySession.commitSession(false));

				} catch (Exception e) {

					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}else if(parentType.equalsIgnoreCase("assembly")){
			try {

				// Builds a new assembly reference inside a fresh session instead of duplicating a
				// template.
				PLMCoreModelerSession mySession  = initSession(context);

				//Retrieve the VPM Product Modeler 
				IVPLMProductAuthoring ProductModeler = (IVPLMProductAuthoring) mySession.getModeler("com.lanvebex.vplm.productAuthoring.implementation.VPLMProductAuthoring");

				if(null == ProductModeler) {
					System.out.println("     VPM Product Modeler is null!!!!");
					throw new Exception("Impossible to get VPM Product Modeler");
				} 

				PLMxReferenceEntity currRefEntityInst = createAssembly(context,mySession, ProductModeler);

				// Commits the new reference before the parent lookup; the instance created later
				// is covered by the second commit at the end of this branch.
				mySession.commitSession(false); 


				// GET PARENT ENTITY

				PLMxReferenceEntity parentRefEntityInst = null;
				IPLMxCoreAccess vplmAccessParent = mySession.getVPLMAccess();

				DomainObject parentBusObj=new DomainObject(parentId);
				ArrayList<DomainObject> parentBusObjArr=new ArrayList<DomainObject>();
				parentBusObjArr.add(parentBusObj);

				String[] parentobjPlmIDArr = vplmAccessParent.convertObjectinPLMID(parentBusObjArr.toArray());
				String strParentObjTypName = PLMIDAnalyser.getTypeName(parentobjPlmIDArr[0]);


				String strParentObjPLMIds = "[" + parentobjPlmIDArr[0] + "]";

				// Uses the same query form as the component branch to find the parent reference
				// entity.
				String parentEntityCmd = "SELECT T0.* FROM " + strParentObjTypName + " T0 WHERE T0.PLMID IN " + strParentObjPLMIds + ";";
				System.out.println("Cmd: " + parentEntityCmd);
				PLMxJResultSet parentEntityResultSet = vplmAccessParent.searchRefOrRep(parentEntityCmd, false, 0, -1);

				if (parentEntityResultSet.next()) {
					parentRefEntityInst = (PLMxReferenceEntity) (Object) parentEntityResultSet.extractEntityFromRow();
				}
				// END GET PARENT ENTITY

				//Attributes
				Hashtable Attributes=new Hashtable();
				Attributes.put("PLM_ExternalID", parentId);

				IPLMTemplateContext tmplCtx = PLMxTemplateFactory.newContext((PLMCoreAbstractModeler) ProductModeler);


				//Create product instance				

				String strChildEntity =  ProductModeler.createVPLMProductInstance(parentRefEntityInst, currRefEntityInst,tmplCtx,Attributes).getPLMIdentifier();

				strChildEntity = strChildEntity.substring(8,40);

				String strCurrentEntity =  currRefEntityInst.getPLMIdentifier();

				strCurrentEntity = strCurrentEntity.substring(8,40);

				// The result of this second commit is the one passed to processResult.
				jsonObject = processResult(strCurrentEntity,strChildEntity, mySession.commitSession(false));				

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * Sends the duplicate service a request shaped as
	 * {"data":[{"physicalid":templateId}],"options":[prefixField],"folderid":""}, with the
	 * template ID read from the named expression.
	 */
	private JSONObject create3DPart(Context context) {
		JSONObject jsonObject = null;
		try {
			JSONArray itemsArr = new JSONArray();
			JSONObject item = new JSONObject();

			String templateId =  getExpressionValue(context, "ENOUPSV63DPartTemplateID");
			item.put("physicalid", templateId);			

			itemsArr.put(item);
			
			JSONArray optionsArr = new JSONArray();
			JSONObject prefixField = new JSONObject();
			prefixField.put("nlsKey", "Prefix:");
			prefixField.put("type", "text");
			// Leaves the prefix value empty, so the copy gets no user prefix.
			prefixField.put("value", "");
			prefixField.put("key", "prefix");
			
			optionsArr.put(prefixField);

			JSONObject data = new JSONObject();
			data.put("data", itemsArr);
			data.put("options", optionsArr);
			data.put("folderid", "");

			jsonObject = callDuplicateService(context,  data, prefixField);	

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if reading the expression, building the request or the service call throws.
		return jsonObject;
	}
    
	/**
	 * Looks up the "VPMReference" class in the dictionary and creates a product reference of that
	 * type, with an external ID from getUniqueName("Product").
	 */
	private PLMxReferenceEntity createAssembly(Context context,PLMCoreModelerSession mySession,
			IVPLMProductAuthoring ProductModeler) {
		{

			PLMxReferenceEntity VPMReferenceInst = null;

			Hashtable Attributes;	

			try {
				IPLMTemplateContext tmplCtx = PLMxTemplateFactory.newContext((PLMCoreAbstractModeler) ProductModeler);


				IPLMDictionaryPublicClassItf VPMReferenceClass = new IPLMDictionaryPublicFactory().getDictionary().getClass(context, "VPMReference");

				//Attributes
				Attributes=new Hashtable();
				String id = getUniqueName("Product");
				Attributes.put("PLM_ExternalID", id);

				//Create VPMReference
				VPMReferenceInst = ProductModeler.createVPLMProductReferenceFromType(VPMReferenceClass, tmplCtx, Attributes);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the dictionary lookup or the creation throws, since the exception is only
			// printed.
			return VPMReferenceInst;
		}
	}
}
