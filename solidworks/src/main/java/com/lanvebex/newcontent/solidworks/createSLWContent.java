/*
 * Creates new PLM content from template files. A part gets a product with a 3D authoring file and
 * a visualization file, an assembly gets a product with one authoring file, and a drawing gets a
 * drawing object with an authoring file and a visualization file. Every create method follows one
 * path: choose the template files, take their MD5 digests, upload them to get a ticket, create or
 * reuse the PLM object, and for parts and assemblies attach a family model representation. It then
 * optionally renames from the server-generated name and checks the uploaded streams in against the
 * objects with that ticket. The overloads that take an existing object can read their files from a
 * template object checked out into a temporary directory, and they delete those files at the end.
 * State comes from the inherited fields _Title, _TemplateName and templateInfo, and the CAD origin
 * and ID are set on the adapter before any upload or object creation.
 */
package com.lanvebex.newcontent.solidworks;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.newcontent.modeler.ENOcreateContentConnectorAdapter;
import com.lanvebex.newcontent.modeler.NewWebException;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckin;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckinProvider;
import com.lanvebex.vplm.xcad.family.authoring.interfaces.IVPLMXCADFamilyModelRepAuthoring;
import com.lanvebex.vplm.xcad.family.authoring.utility.XCADFamilyAuthoringProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Main class to create native solidworks files
 * See the "TODO" to adapt this connector
 */
public class createSLWContent extends ENOcreateContentConnectorAdapter {

	/**
	 * CAD origin value given to setCADOrigin, written into the parameter tables, and passed to
	 * family creation and to the 3D representation lookup; every create path uses this one value.
	 */
	private String cadOrigin = "SOLIDWORKS"; // SolidWorks display name

	/**
	 * Overriden method, here list here the invalid characters for reference title
	 */
	public StringList getInvalidCharInTitle()
	{
		//TODO adapt here.
		StringList sInvalidCharacters = new StringList();
		// Only '@' is listed, the same character checkTitleValidity rejects, so both checks agree;
		// a new forbidden character has to be added in both places.
		sInvalidCharacters.add("@");

		return sInvalidCharacters;
	}
	
	/**
	 * Retrieves the list of parameters according to the input type
	 * @param sType the type of document to be created
	 */
	public Hashtable<String, Object> getParams(String sType)
	{		
		// Raw table filled per document type. An unknown type returns it empty, and a null sType
		// throws NullPointerException at the first equals call.
		Hashtable inList =new Hashtable();
		//TODO adapt here. (if you need using individual attributes)
		if(sType.equals("component")){
			//add here your params to process
			inList.put("PARAM_CADORIGIN", cadOrigin);
			// Component and assembly get the CAD ID "0", the same value their create methods pass
			// to setCADID.
			inList.put("PARAM_XCADID", "0");
        }
		else if(sType.equals("drawing")){
			//add here your params to process
			inList.put("PARAM_CADORIGIN", cadOrigin);
		}
		else if(sType.equals("assembly")){
			//add here your params to process
			inList.put("PARAM_CADORIGIN", cadOrigin);
             // The drawing branch above sets no CAD ID, just as createDrawing calls setCADOrigin
             // but not setCADID.
             inList.put("PARAM_XCADID", "0");
        }
        return inList;
	}

	
	/**
	 * Overriden method to create a component
	 * Normally, you should not have modify it, create your component template using your UMF or OOTB one
	 * 
	 * @param ctx
	 *          The ENOVIA <code>Context</code> object.
	 * 
	 * @exception Exception
	 *              If the operation fails.
	 */
	public INavBusObject createComponent(Context ctx) throws Exception {
		// Creates a new part from the local template files. Both files are uploaded under one
		// ticket before any PLM object exists. Then the product, its orientation interface and its
		// family are created, and finally the streams are checked in with two calls, one per
		// upload ticket. Returns the product, not the family.
		INavBusObject objVPMRef = null;
		INavBusObject objFamily = null;
		
		// A null or empty title is rejected before any file is read or uploaded, so nothing
		// reaches the server for a nameless request.
		if (_Title == null || _Title.length() == 0)
		{
			throw new NewWebException("emptyTitle");
		}

		try {
			
			System.out.println(">>>>>>>3. QXZ-QXZ-QXZ createComponent(iCtx)");  
			
	
			// This ID is passed to setCADID and later written as the item internal ID of the
			// family's single "Default" item.
			String xcadId= "0";
		    // Origin and ID are set on the adapter before any upload or object creation in this
		    // method.
		    setCADOrigin(cadOrigin);
		    setCADID(xcadId);
			

			// Template files are found by template name plus fixed extensions; for example, a
			// template named Base gives Base.sldprt for authoring and Base.cgr for visualization.
			File authoTmpFile = getFile(_TemplateName+".sldprt");
			File visuTmpXCADFile = getFile(_TemplateName+".cgr");

			// The count 2 matches the two-entry arrays built below for the authoring and
			// visualization pair, and the family upload asks for 1 to match its single file.
			StringList xcadAuthoringFilesToUpload = getParametersFiletoUpload("3DShape",2);
			StringList xcadModelFilesToUpload = getParametersFiletoUpload("XCADModelRepReference",1);

			//get authoringFile extension(s)
			String authoringFile = authoTmpFile.getName();
			// Splits at the first dot: Base.sldprt gives title Base and type sldprt,
			// Base.v2.sldprt would give type v2.sldprt, and a name with no dot throws
			// StringIndexOutOfBoundsException.
			String authoringfileTitle = authoringFile.substring(0 , authoringFile.indexOf('.'));
			String authoringfileType = authoringFile.substring(authoringFile.indexOf('.') + 1);
			String  authoringfilePath = authoTmpFile.getAbsolutePath();
			// The random UUID is only a fallback: the title check at the top guarantees a
			// non-empty title, so the name is derived from the title here.
			String guid = UUID.randomUUID().toString();
			if(_Title.length() > 0){
				// Example: title " Nut&Bolt " becomes "Nut_Bolt", which is then the authoring file
				// name, the family name and the family internal ID.
				guid = getFileNameFromTitle(_Title);
			}
			String authoritoolFileName = guid;
			// Each file gets its own random external ID, and the same value is handed to
			// uploadFile and to the matching check-in info below, so both must read it from this
			// variable.
			String authofileGuid = UUID.randomUUID().toString();
			// The digest is later checked in as the digest of both the authoring file and the
			// family file; a result containing TemplateNotFound aborts before any upload.
			String authoritoolFileDigest = getMD5FromFile(authoringfilePath);

			if(authoritoolFileDigest.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}

			// Index 0 is the authoring file and index 1 the visualization file; uploadFile takes
			// the three arrays in parallel, so each name and ID must sit at its file's index.
			File[] fileArray = new File[2];
			String[] fileNames = new String[2];
			String[] fileExternalID = new String[2];
			fileArray[0] = new File(authoringfilePath) ;
			fileNames[0] = authoritoolFileName ;
			fileExternalID[0] = authofileGuid;

			//get visutoolFile extension(s)
			String visutoolFile = visuTmpXCADFile.getName();
			String visutoolfileTitle = visutoolFile.substring(0 , visutoolFile.indexOf('.'));
			String visutoolfileType = visutoolFile.substring(visutoolFile.indexOf('.') + 1);
			String  visutoolfilePath = visuTmpXCADFile.getAbsolutePath();
			// The visualization file is uploaded under a random name, unlike the authoring file,
			// which is named from the title.
			String visutoolFileName = UUID.randomUUID().toString();
			String visufileGuid = UUID.randomUUID().toString();
			String visutoolFileDigest = getMD5FromFile(visutoolfilePath);

			if(visutoolFileDigest.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}

			fileArray[1] = new File(visutoolfilePath) ;
			fileNames[1] = visutoolFileName ;
			fileExternalID[1] = visufileGuid ;

			// The family representation reuses the authoring template file and its title-derived
			// name, but it has its own external ID, upload and check-in.
			String familyModelRepFileGuid = UUID.randomUUID().toString();
			File[] familyModelRepFileArray = new File[1];
			String[] familyModelRepFileNames = new String[1];
			String[] familyModelRepFileExternalID = new String[1];
			familyModelRepFileArray[0] = new File(authoringfilePath) ;
			familyModelRepFileNames[0] = authoritoolFileName ;
			familyModelRepFileExternalID[0] = familyModelRepFileGuid;

			// The first upload returns the ticket for the authoring and visualization check-in; it
			// runs before object creation, so a failed upload leaves no PLM objects behind.
			String authoritoolTicket = uploadFile(xcadAuthoringFilesToUpload,fileArray,fileNames, fileExternalID);

			System.out.println(">>>>>>>3. Create entities ");  
			
			///////// Product
			IPLMDictionaryPublicClassItf prd = new IPLMDictionaryPublicFactory().getDictionary().getClass(ctx, "VPMReference");
			// addTitle fills the title attributes from the VPMReference dictionary class, and
			// create3DPart makes the part product from them.
			Hashtable titleAttributes = new Hashtable();
			addTitle(prd, titleAttributes);
			objVPMRef = create3DPart(titleAttributes);

			String vpmRefPhysicalid = "";
			// Orientation and family steps run only when a product was returned; its physical ID
			// is the key for the MQL commands and family calls below.
			if(objVPMRef != null){
				vpmRefPhysicalid = ((IOxIdentifiable)objVPMRef).getOxid().getPhysicalid();

				//Add Orientation
				String sCommand = "mod bus " + vpmRefPhysicalid+ " add interface XCADOrientationExt;";
				// The interface is added by an MQL command built from the physical ID; on failure
				// the command is closed and its trimmed error is thrown as a MatrixException,
				// which the outer catch rethrows.
				MQLCommand command =new MQLCommand();
				boolean resultAddInterface = command.executeCommand(ctx,sCommand);
				if(!resultAddInterface){
					command.close(ctx);
					throw new MatrixException(command.getError().trim());
				}

				//Create Family
				IVPLMXCADFamilyModelRepAuthoring xcadFamilyMgr = XCADFamilyAuthoringProvider.getXCADFamilyRepresentationAuthoring("v1");
				// The new product is the family's only parent; the family's V_Name attribute holds
				// the raw title, while its name argument holds the trimmed, '&'-replaced file
				// name.
				Set parentIDs = new HashSet();
				parentIDs.add(vpmRefPhysicalid);
				Map attributeMap = new HashMap();
				attributeMap.put("V_Name", _Title);

				// The family of kind componentFamily is created with the CAD origin, and the
				// title-derived name is passed both as its name and as its internal ID.
				objFamily = xcadFamilyMgr.createFamilyModelRep(ctx, null, cadOrigin, guid, "componentFamily", 0, 1, parentIDs, attributeMap, guid);
				// Item attributes are keyed by the product's physical ID: model name is the raw
				// title, item name is Default, and internal ID is the CAD ID "0".
				Map mapFamilyItemsAttr = new HashMap();
				Map attrMap = new HashMap();
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ModelName", _Title);
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemName", "Default");
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemInternalID", xcadId);
				mapFamilyItemsAttr.put(vpmRefPhysicalid, attrMap);
				xcadFamilyMgr.setFamilyItemsAttributes(ctx, mapFamilyItemsAttr);
			}

			// After creation, the 3D representation is looked up through the product and CAD
			// origin, and the family's physical ID is read; these two IDs are the targets of the
			// two check-ins.
			System.out.println(">>>>>>>4. Modeler Checkin ");
			
			//get representation 3D
			String representation3DID = ((IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(ctx, objVPMRef, cadOrigin)).getOxid().getPhysicalid();

			//get familyExpression
			String familyExpressionId = ((IOxIdentifiable)objFamily).getOxid().getPhysicalid();

			// Autonaming: use the name generated for the family
			String familyModelRepFileNames_name = guid;
			// Autonaming, when enabled, replaces the title-derived name with the family object's
			// server name in the family's V_Name and CAD file name, the product's model name and
			// the family file upload. It must run before the family upload, or the old name would
			// be sent.
			if (isOptionAutoname(ctx) == true) {
			   String sRelName = "";
			   MQLCommand mqlCmd = new MQLCommand();
			   // Reads the family's name through a parameterized dump; a failed command or a null
			   // result leaves the name empty, and the renaming is skipped.
			   boolean exeStatus = mqlCmd.executeCommand(ctx, "print bus $1 select $2 dump;", new String[]{familyExpressionId,"name"});
			   if(exeStatus&&mqlCmd.getResult()!=null){
				   sRelName = mqlCmd.getResult().trim();
			   }
			   System.out.println(">>>>>>>4. Modeler Checkin familyName="+sRelName);
			   
			   // Example: if the server named the family X-001, the three attributes become X-001
			   // and the family file is uploaded and checked in as X-001, while the authoring file
			   // keeps the title-derived name.
			   if (!sRelName.isEmpty()) {
			      // update Name
			      mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{familyExpressionId, "PLMEntity.V_Name", sRelName});
			      // update CAD File Name
			      mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{familyExpressionId, "XCADModelRepReference.V_CADFileName", sRelName});
			      // update Model Name
                  mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{vpmRefPhysicalid, "XCADItemExtension.V_ModelName", sRelName});
			      // Update modeler connector parameter used in the next checkin
	    		  familyModelRepFileNames[0] = sRelName;
			      // The local copy feeds the family check-in info, keeping it equal to the name
			      // uploaded through familyModelRepFileNames[0].
			      familyModelRepFileNames_name = sRelName;
			   }
			}

			// The second upload carries only the family file; it runs after autonaming so the
			// final name is sent, and its ticket serves only the family check-in.
			String familyModelRepFileTicket = uploadFile(xcadModelFilesToUpload,familyModelRepFileArray,familyModelRepFileNames,familyModelRepFileExternalID);

			//create visualRepObj param
			IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			// The authoring info links the 3D representation to the uploaded authoring file by
			// name, external ID, title-derived name, type and digest; the visualization info uses
			// the template file's own title and type.
			IStreamCheckinInformations authoringXCADRep3DObj = builder.buildXCAD3DAuthoringStreamCheckinInfo(representation3DID, authoritoolFileName, authofileGuid, guid, authoringfileType, authoritoolFileDigest, false);
			IStreamCheckinInformations visutoolXCADRep3DObj = builder.buildXCAD3DVisuStreamCheckinInfo(representation3DID, visutoolFileName, visufileGuid, visutoolfileTitle, visutoolfileType, visutoolFileDigest);
			//create familyModelRepObj param
			IStreamCheckinInformations familyModelRepObj = builder.buildNonCATIADocumentAuthoringStreamCheckinInfo(familyExpressionId, familyModelRepFileNames_name, familyModelRepFileGuid, familyModelRepFileNames_name, authoringfileType, authoritoolFileDigest);
			
			// One check-in list per upload, because each list must be checked in with the ticket
			// of the upload that carried its files.
			ArrayList checkinInfos = new ArrayList();
			checkinInfos.add(authoringXCADRep3DObj);
			checkinInfos.add(visutoolXCADRep3DObj);

			ArrayList familyCheckinInfos = new ArrayList();
			familyCheckinInfos.add(familyModelRepObj);

			// Authoring and visualization are checked in first, then the family; if the first call
			// throws, the second does not run.
			IStreamCommonCheckin streamCommonCheckin = StreamCommonCheckinProvider.getStreamCommonCheckin();
			//authoring & Visualisation
			streamCommonCheckin.checkin(ctx, checkinInfos, authoritoolTicket);
			//familyModelRep
			streamCommonCheckin.checkin(ctx, familyCheckinInfos, familyModelRepFileTicket);

		} catch (Exception ex) {
			// The exception is logged and rethrown unchanged, so callers see the original
			// NewWebException, MatrixException or other type.
			ex.printStackTrace();
		    throw ex; 			
		}

		// Returns the product made by create3DPart; the family and representations are reached
		// through it.
		return objVPMRef;

	}



	/**
	 * Overriden method to create an assembly
	 * Normally, you should not have modify it, create your component template using your UMF or OOTB one
	 * 
	 * @param ctx
	 *          The ENOVIA <code>Context</code> object.
	 * 
	 * @exception Exception
	 *              If the operation fails.
	 */
	public INavBusObject createAssembly(Context ctx) throws Exception {

		// Creates a new assembly the same way as createComponent, but with a single authoring file
		// and no visualization file. The product comes from createProduct, and the family kind is
		// assemblyFamily.
		INavBusObject objVPMRef = null;

		INavBusObject objFamily = null;

		if (_Title == null || _Title.length() == 0)
		{
			throw new NewWebException("emptyTitle");
		}

		try {

			String xcadId= "0";
		    setCADOrigin(cadOrigin);
		    setCADID(xcadId);

			// Only the authoring template is needed; a template named Base gives Base.sldasm.
			File authoTmpFile = getFile(_TemplateName+".sldasm");

			// Both upload parameter sets ask for one file, matching the single-entry arrays below.
			StringList xcadAuthoringFilesToUpload = getParametersFiletoUpload("XCADAssemblyRepReference",1);
			StringList xcadModelFilesToUpload = getParametersFiletoUpload("XCADModelRepReference",1);

			File[] fileArray = new File[1];
			String[] fileNames = new String[1];
			String[] fileExternalID = new String[1];

			File[] familyModelRepFileArray = new File[1];
			String[] familyModelRepFileNames = new String[1];
			String[] familyModelRepFileExternalID = new String[1];

			String authoringFile = authoTmpFile.getName();
			String authoringfileTitle = authoringFile.substring(0 , authoringFile.indexOf('.'));
			String authoringfileType = authoringFile.substring(authoringFile.indexOf('.') + 1);
			String  authoringfilePath = authoTmpFile.getAbsolutePath();
			// As for parts, the title check guarantees the name comes from getFileNameFromTitle
			// rather than from the random UUID.
			String guid = UUID.randomUUID().toString();
			if(_Title.length() > 0){
				guid = getFileNameFromTitle(_Title);
			}
			System.out.println(">>>>>>>3. QXZ-QXZ-QXZ authofilename=" +  guid);	
			String authoritoolFileName = guid;
			String authofileGuid = UUID.randomUUID().toString();
			String authoritoolFileDigest = getMD5FromFile(authoringfilePath);

			if(authoritoolFileDigest.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}

			fileArray[0] = new File(authoringfilePath) ;
			fileNames[0] = authoritoolFileName ;
			fileExternalID[0] = authofileGuid;

			String familyModelRepFileGuid = UUID.randomUUID().toString();
			familyModelRepFileArray[0] = new File(authoringfilePath) ;
			familyModelRepFileNames[0] = authoritoolFileName ;
			familyModelRepFileExternalID[0] = familyModelRepFileGuid;

			// The authoring upload runs before the product exists, so its ticket is ready for the
			// first check-in.
			String authoritoolTicket = uploadFile(xcadAuthoringFilesToUpload,fileArray,fileNames, fileExternalID);

			System.out.println(">>>>>>>3. Create entities ");  

			///////// Product
			IPLMDictionaryPublicClassItf prd = new IPLMDictionaryPublicFactory().getDictionary().getClass(ctx, "VPMReference");
			Hashtable titleAttributes = new Hashtable();
			addTitle(prd, titleAttributes);
			// createProduct, rather than create3DPart, makes the assembly product.
			objVPMRef = createProduct(titleAttributes);

			String vpmRefPhysicalid = "";
			if(objVPMRef != null){
				vpmRefPhysicalid = ((IOxIdentifiable)objVPMRef).getOxid().getPhysicalid();

				//Add Orientation
				String sCommand = "mod bus " + vpmRefPhysicalid+ " add interface XCADOrientationExt;";
				MQLCommand command =new MQLCommand();
				boolean resultAddInterface = command.executeCommand(ctx,sCommand);
				if(!resultAddInterface){
					command.close(ctx);
					throw new MatrixException(command.getError().trim());
				}

				//Create Family
				IVPLMXCADFamilyModelRepAuthoring xcadFamilyMgr = XCADFamilyAuthoringProvider.getXCADFamilyRepresentationAuthoring("v1");
				Set parentIDs = new HashSet();
				parentIDs.add(vpmRefPhysicalid);
				Map attributeMap = new HashMap();
				attributeMap.put("V_Name", _Title);

				// Family kind is assemblyFamily; the title-derived name is again used as both name
				// and internal ID.
				objFamily = xcadFamilyMgr.createFamilyModelRep(ctx, null, cadOrigin, guid, "assemblyFamily", 0, 1, parentIDs, attributeMap, guid);

				Map mapFamilyItemsAttr = new HashMap();
				Map attrMap = new HashMap();
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ModelName", _Title);
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemName", "Default");
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemInternalID", xcadId);
				mapFamilyItemsAttr.put(vpmRefPhysicalid, attrMap);
				xcadFamilyMgr.setFamilyItemsAttributes(ctx, mapFamilyItemsAttr);
			}

			System.out.println(">>>>>>>4. Modeler Checkin ");

			//get representation 3D
			String representation3DID = ((IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(ctx, objVPMRef, cadOrigin)).getOxid().getPhysicalid();

			//get familyExpression
			String familyExpressionId = ((IOxIdentifiable)objFamily).getOxid().getPhysicalid();

			// Autonaming: use the name generated for the family
			if (isOptionAutoname(ctx) == true) {
			   // Same autonaming as for parts, but no separate name variable is kept: the family
			   // check-in info reads the name straight from familyModelRepFileNames[0].
			   String sRelName = "";
			   MQLCommand mqlCmd = new MQLCommand();
			   boolean exeStatus = mqlCmd.executeCommand(ctx, "print bus $1 select $2 dump;", new String[]{familyExpressionId,"name"});
			   if(exeStatus&&mqlCmd.getResult()!=null){
				   sRelName = mqlCmd.getResult().trim();
			   }
			   System.out.println(">>>>>>>4. Modeler Checkin familyName="+sRelName);
			   
			   if (!sRelName.isEmpty()) {
			      // update Name
			      mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{familyExpressionId, "PLMEntity.V_Name", sRelName});
			      // update CAD File Name
			      mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{familyExpressionId, "XCADModelRepReference.V_CADFileName", sRelName});
			      // update Model Name
                  mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{vpmRefPhysicalid, "XCADItemExtension.V_ModelName", sRelName});
			      // Update modeler connector parameter used in the next checkin
			      familyModelRepFileNames[0] = sRelName;
			   }
			}

			// The family upload follows autonaming so the renamed file name is sent.
			String familyModelRepFileTicket = uploadFile(xcadModelFilesToUpload,familyModelRepFileArray, familyModelRepFileNames, familyModelRepFileExternalID);
			
			//create visualRepObj param
			IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			// Assemblies use buildXCADAuthoringStreamCheckinInfo instead of the 3D variant used
			// for parts, and they have no visualization entry.
			IStreamCheckinInformations authoringXCADRep3DObj = builder.buildXCADAuthoringStreamCheckinInfo(representation3DID, authoritoolFileName, authofileGuid, guid, authoringfileType, authoritoolFileDigest, false);

			//create familyModelRepObj param
			IStreamCheckinInformations familyModelRepObj = builder.buildNonCATIADocumentAuthoringStreamCheckinInfo(familyExpressionId, familyModelRepFileNames[0], familyModelRepFileGuid, familyModelRepFileNames[0], authoringfileType, authoritoolFileDigest);

			// Each list holds one entry: the authoring stream goes with the first ticket and the
			// family stream with the second.
			ArrayList checkinInfos = new ArrayList();
			checkinInfos.add(authoringXCADRep3DObj);
			ArrayList familyCheckinInfos = new ArrayList();
			familyCheckinInfos.add(familyModelRepObj);

			IStreamCommonCheckin streamCommonCheckin = StreamCommonCheckinProvider.getStreamCommonCheckin();
			//authoring & Visualisation
			streamCommonCheckin.checkin(ctx, checkinInfos, authoritoolTicket);
			//familyModelRep
			streamCommonCheckin.checkin(ctx, familyCheckinInfos, familyModelRepFileTicket);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex; 
		}

		// Returns the product made by createProduct.
		return objVPMRef;
	}



	/**
	 * Overriden method to create a drawing
	 * Normally, you should not have modify it, create your component template using your UMF or OOTB one
	 * 
	 * @param ctx
	 *          The ENOVIA <code>Context</code> object.
	 * 
	 * @exception Exception
	 *              If the operation fails.
	 */
	public INavBusObject createDrawing(Context ctx) throws Exception {

		// Creates a drawing from the local template. The Drawing dictionary class supplies the
		// title attributes, the createDrawing(Hashtable) overload makes the object, and its
		// authoring and visualization files are checked in against it; no family is made.
		INavBusObject objDrawing = null;

		if (_Title == null || _Title.length() == 0)
		{
			throw new NewWebException("emptyTitle");
		}

		try {

		    // Only the CAD origin is set; drawings set no CAD ID.
		    setCADOrigin(cadOrigin);

			// A template named Base gives Base.slddrw for authoring and Base.udl for
			// visualization.
			File authoTmpFile = getFile(_TemplateName+".slddrw");
			File visuTmpXCADFile = getFile(_TemplateName+".udl");

			// Drawing upload parameters for two files, matching the two-entry arrays below.
			StringList xcadAuthoringFilesToUpload = getParametersFiletoUpload("Drawing",2);

			//get authoringFile extension(s)
			String authoringFile = authoTmpFile.getName();
			String authoringfileTitle = authoringFile.substring(0 , authoringFile.indexOf('.'));
			String authoringfileType = authoringFile.substring(authoringFile.indexOf('.') + 1);
			String  authoringfilePath = authoTmpFile.getAbsolutePath();
			String guid = UUID.randomUUID().toString();
			if(_Title.length() > 0){
				guid = getFileNameFromTitle(_Title);
			}
			String authoritoolFileName = guid;
			String authofileGuid = UUID.randomUUID().toString();
			String authoritoolFileDigest = getMD5FromFile(authoringfilePath);

			if(authoritoolFileDigest.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}

			File[] fileArray = new File[2];
			String[] fileNames = new String[2];
			String[] fileExternalID = new String[2];
			fileArray[0] = new File(authoringfilePath) ;
			fileNames[0] = authoritoolFileName ;
			fileExternalID[0] = authofileGuid;

			//get visutoolFile extension(s)
			String visutoolFile = visuTmpXCADFile.getName();
			String visutoolfileTitle = visutoolFile.substring(0 , visutoolFile.indexOf('.'));
			String visutoolfileType = visutoolFile.substring(visutoolFile.indexOf('.') + 1);
			String  visutoolfilePath = visuTmpXCADFile.getAbsolutePath();
			// As for parts, the visualization file gets a random upload name and its own external
			// ID.
			String visutoolFileName = UUID.randomUUID().toString();
			String visufileGuid = UUID.randomUUID().toString();
			String visutoolFileDigest = getMD5FromFile(visutoolfilePath);

			if(visutoolFileDigest.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}

			fileArray[1] = new File(visutoolfilePath) ;
			fileNames[1] = visutoolFileName ;
			fileExternalID[1] = visufileGuid ;

			System.out.println(">>>>>>>3. Create entities ");  

			///////// Drawing
			IPLMDictionaryPublicClassItf prd = new IPLMDictionaryPublicFactory().getDictionary().getClass(ctx, "Drawing");
			Hashtable titleAttributes = new Hashtable();
			addTitle(prd, titleAttributes);
			// Calls the createDrawing(Hashtable) overload, not this method, to make the drawing
			// object.
			objDrawing = createDrawing(titleAttributes);

			System.out.println(">>>>>>>4. Modeler Checkin ");

			//get drawing3DID
			String drawing3DID = ((IOxIdentifiable)objDrawing).getOxid().getPhysicalid();

			// Autonaming: use the name generated for the drawing
			if (isOptionAutoname(ctx) == true) {
			   // Drawing autonaming runs before the upload. The drawing's server name replaces the
			   // authoring upload name, the check-in file name and the name argument: a drawing
			   // named D-0001 is uploaded and checked in as D-0001 instead of the title-derived
			   // name.
			   String sRelName = "";
			   MQLCommand mqlCmd = new MQLCommand();
			   boolean exeStatus = mqlCmd.executeCommand(ctx, "print bus $1 select $2 dump;", new String[]{drawing3DID,"name"});
			   if(exeStatus&&mqlCmd.getResult()!=null){
				   sRelName = mqlCmd.getResult().trim();
			   }
			   if (!sRelName.isEmpty()) {
				  guid = sRelName;
			      authoritoolFileName = guid;
			      fileNames[0] = guid;
			   }
			}
			
			// One upload carries both drawing files, after autonaming so that the final authoring
			// name is sent.
			String authoritoolTicket = uploadFile(xcadAuthoringFilesToUpload,fileArray,fileNames, fileExternalID);

			//create visualRepObj param
			IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			// Drawings use the 2D builder variants, and both infos point at the drawing object's
			// physical ID.
			IStreamCheckinInformations authoringDrawingObj = builder.build2DAuthoringStreamCheckinInfo(drawing3DID, authoritoolFileName, authofileGuid, guid, authoringfileType, authoritoolFileDigest, false);
			IStreamCheckinInformations visutoolXCADRep3DObj = builder.build2DVisuStreamCheckinInfo(drawing3DID, visutoolFileName, visufileGuid, visutoolfileTitle, visutoolfileType, visutoolFileDigest);

			ArrayList checkinInfos = new ArrayList();
			checkinInfos.add(authoringDrawingObj);
			checkinInfos.add(visutoolXCADRep3DObj);

			// A single check-in suffices, since drawings have no family file.
			IStreamCommonCheckin streamCommonCheckin = StreamCommonCheckinProvider.getStreamCommonCheckin();
			//authoring & Visualisation
			streamCommonCheckin.checkin(ctx, checkinInfos, authoritoolTicket);

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex; 
		}

		// Returns the drawing object made by the overload above.
		return objDrawing;

	}
	
	
	

	/**
	 * Overriden method to create a component
	 * Normally, you should not have modify it, create your component template using your UMF or OOTB one
	 * 
	 * @param ctx
	 *          The ENOVIA <code>Context</code> object.
	 * 
	 * @exception Exception
	 *              If the operation fails.
	 */
	public INavBusObject createComponent(Context ctx, INavBusObject objVPMRef) throws Exception {
		// Completes a part whose product already exists, because objVPMRef is given rather than
		// created. The files come from a template object checked out into a temporary directory,
		// or from the local template name. Orientation, family, uploads and check-ins then follow
		// as in the one-argument version, and the checked-out files are removed after both
		// check-ins.
		INavBusObject objFamily = null;

		if (_Title == null || _Title.length() == 0)
		{
			throw new NewWebException("emptyTitle");
		}

		try {
			// hasTemplate later decides the family internal ID: "0" with a template object, the
			// title-derived name without one.
			boolean hasTemplate = false;
			
			String xcadId= "0";
		    setCADOrigin(cadOrigin);
		    setCADID(xcadId);

		    System.out.println("********************** WJV1 start ***********************");
		 	// The template object's physical ID comes from templateInfo; null or empty selects the
		 	// local template files.
		 	String templateObjPhId = templateInfo.getString("physicalid",null);
		 	System.out.println("templateObjPhId: "+templateObjPhId);
		 	File authoTmpFile = null;
			File visuTmpXCADFile = null;
			File tempDirectory = null;
			
			if(templateObjPhId != null && !"".equals(templateObjPhId)){

				hasTemplate = true;
				BusinessObject templateObj = new BusinessObject(templateObjPhId);
				// The template object must exist and pass the checkAccess call; otherwise a plain
				// Exception with message TemplateNotFound is thrown before anything is checked
				// out.
				if(templateObj == null || !templateObj.exists(ctx) || !templateObj.checkAccess(ctx, (short)0)){
					throw new Exception("TemplateNotFound");
				}

				// Both files are checked out into one fresh temporary directory, which is deleted
				// after the check-ins.
				tempDirectory = createTempDirectory();
				String tempDirectoryName = tempDirectory.getAbsolutePath();
				System.out.println("tempDirectoryName: " +tempDirectoryName);

				// The visualization checkout is requested with kind component, and the returned
				// path becomes the visualization source.
				String visualizationFilePath = checkoutVisualizationFile("component", templateObjPhId, tempDirectoryName);
				visuTmpXCADFile = new File(visualizationFilePath);
				System.out.println("visualizationFilePath: " +visualizationFilePath);
				
				String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
				authoTmpFile = new File(authoringFilePath);
				System.out.println("authoringFilePath: " +authoringFilePath);

			}else{
				// Without a template object the files are read by template name, as in the
				// one-argument version.
				authoTmpFile = getFile(_TemplateName+".sldprt");
				visuTmpXCADFile = getFile(_TemplateName+".cgr");
			}
			System.out.println("********************** WJV1 end ***********************");
			
			StringList xcadAuthoringFilesToUpload = getParametersFiletoUpload("3DShape",2);
			StringList xcadModelFilesToUpload = getParametersFiletoUpload("XCADModelRepReference",1);

			//get authoringFile extension(s)
			String authoringFile = authoTmpFile.getName();
			String authoringfileTitle = authoringFile.substring(0 , authoringFile.indexOf('.'));
			// The authoring type is fixed to sldprt instead of being read from the file name, so a
			// checked-out file with any extension is still declared with this type; the
			// visualization type still comes from its file name.
			String authoringfileType = "sldprt";
			
			System.out.println(">>>>>>>3. QXZ-QXZ-QXZ createComponent authoprojectionfiletype=" +  authoringfileType);

			String  authoringfilePath = authoTmpFile.getAbsolutePath();
			String guid = UUID.randomUUID().toString();
			if(_Title.length() > 0){
				guid = getFileNameFromTitle(_Title);
			}
			String authoritoolFileName = guid;
			String authofileGuid = UUID.randomUUID().toString();
			String authoritoolFileDigest = getMD5FromFile(authoringfilePath);

			if(authoritoolFileDigest.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}

			File[] fileArray = new File[2];
			String[] fileNames = new String[2];
			String[] fileExternalID = new String[2];
			fileArray[0] = new File(authoringfilePath) ;
			fileNames[0] = authoritoolFileName ;
			fileExternalID[0] = authofileGuid;

			//get visutoolFile extension(s)
			String visutoolFile = visuTmpXCADFile.getName();
			String visutoolfileTitle = visutoolFile.substring(0 , visutoolFile.indexOf('.'));
			String visutoolfileType = visutoolFile.substring(visutoolFile.indexOf('.') + 1);
			String  visutoolfilePath = visuTmpXCADFile.getAbsolutePath();
			String visutoolFileName = UUID.randomUUID().toString();
			String visufileGuid = UUID.randomUUID().toString();
			String visutoolFileDigest = getMD5FromFile(visutoolfilePath);

			if(visutoolFileDigest.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}

			fileArray[1] = new File(visutoolfilePath) ;
			fileNames[1] = visutoolFileName ;
			fileExternalID[1] = visufileGuid ;

			String familyModelRepFileGuid = UUID.randomUUID().toString();
			File[] familyModelRepFileArray = new File[1];
			String[] familyModelRepFileNames = new String[1];
			String[] familyModelRepFileExternalID = new String[1];
			familyModelRepFileArray[0] = new File(authoringfilePath) ;
			familyModelRepFileNames[0] = authoritoolFileName ;
			familyModelRepFileExternalID[0] = familyModelRepFileGuid;

			String authoritoolTicket = uploadFile(xcadAuthoringFilesToUpload,fileArray,fileNames, fileExternalID);

			System.out.println(">>>>>>>3. Create entities ");  

			///////// Product
			IPLMDictionaryPublicClassItf prd = new IPLMDictionaryPublicFactory().getDictionary().getClass(ctx, "VPMReference");
			Hashtable titleAttributes = new Hashtable();
			addTitle(prd, titleAttributes);

			String vpmRefPhysicalid = "";
			// The orientation interface is added to the given product, and unlike the one-argument
			// version, V_WorldOrientation is then set to "1" through the same command object.
			if(objVPMRef != null){
				vpmRefPhysicalid = ((IOxIdentifiable)objVPMRef).getOxid().getPhysicalid();

				//Add Orientation
				String sCommand = "mod bus " + vpmRefPhysicalid+ " add interface XCADOrientationExt;";
				MQLCommand command =new MQLCommand();
				boolean resultAddInterface = command.executeCommand(ctx,sCommand);
				if(!resultAddInterface){
					command.close(ctx);
					throw new MatrixException(command.getError().trim());
				}
				command.executeCommand(ctx, "mod bus $1 $2 $3;",
						new String[]{vpmRefPhysicalid,"XCADOrientationExt.V_WorldOrientation" , "1"});
				//Create Family
				IVPLMXCADFamilyModelRepAuthoring xcadFamilyMgr = XCADFamilyAuthoringProvider.getXCADFamilyRepresentationAuthoring("v1");
				Set parentIDs = new HashSet();
				parentIDs.add(vpmRefPhysicalid);
				Map attributeMap = new HashMap();
				attributeMap.put("V_Name", _Title);
				
				// Example: with a template object internalId stays "0"; with the local template
				// and title "Nut&Bolt" it is "Nut_Bolt".
				String internalId = "0";
				if(!hasTemplate)
					internalId = guid;
				
				objFamily = xcadFamilyMgr.createFamilyModelRep(ctx, null, cadOrigin, guid, "componentFamily", 0, 1, parentIDs, attributeMap, internalId);
				Map mapFamilyItemsAttr = new HashMap();
				Map attrMap = new HashMap();
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ModelName", _Title);
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemName", "Default");
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemInternalID", xcadId);
				mapFamilyItemsAttr.put(vpmRefPhysicalid, attrMap);
				xcadFamilyMgr.setFamilyItemsAttributes(ctx, mapFamilyItemsAttr);
			}

			System.out.println(">>>>>>>4. Modeler Checkin ");
			
			//get representation 3D
			String representation3DID = ((IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(ctx, objVPMRef, cadOrigin)).getOxid().getPhysicalid();

			//get familyExpression
			String familyExpressionId = ((IOxIdentifiable)objFamily).getOxid().getPhysicalid();
			
			// Autonaming: use the name generated for the family
			if (isOptionAutoname(ctx) == true) {
			   // Same autonaming as in the one-argument version; the renamed family file name must
			   // be set before the family upload below.
			   String sRelName = "";
			   MQLCommand mqlCmd = new MQLCommand();
			   boolean exeStatus = mqlCmd.executeCommand(ctx, "print bus $1 select $2 dump;", new String[]{familyExpressionId,"name"});
			   if(exeStatus&&mqlCmd.getResult()!=null){
				   sRelName = mqlCmd.getResult().trim();
			   }
			   System.out.println(">>>>>>>4. Modeler Checkin familyName="+sRelName);
			   
			   if (!sRelName.isEmpty()) {
			      // update Name
			      mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{familyExpressionId, "PLMEntity.V_Name", sRelName});
			      // update CAD File Name
			      mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{familyExpressionId, "XCADModelRepReference.V_CADFileName", sRelName});
			      // update Model Name
                  mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{vpmRefPhysicalid, "XCADItemExtension.V_ModelName", sRelName});
			      // Update modeler connector parameter used in the next checkin
			      familyModelRepFileNames[0] = sRelName;
			   }
			}

			// The family upload runs after autonaming; the log line after it prints the final
			// family file name.
			String familyModelRepFileTicket = uploadFile(xcadModelFilesToUpload,familyModelRepFileArray,familyModelRepFileNames,familyModelRepFileExternalID);

			System.out.println(">>>>>>>3. QXZ-QXZ-QXZ createComponent authofamilyfilename=" +  familyModelRepFileNames[0]);
			
			//create visualRepObj param
			IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			IStreamCheckinInformations authoringXCADRep3DObj = builder.buildXCAD3DAuthoringStreamCheckinInfo(representation3DID, authoritoolFileName, authofileGuid, guid, authoringfileType, authoritoolFileDigest, false);
			IStreamCheckinInformations visutoolXCADRep3DObj = builder.buildXCAD3DVisuStreamCheckinInfo(representation3DID, visutoolFileName, visufileGuid, visutoolfileTitle, visutoolfileType, visutoolFileDigest);
			//create familyModelRepObj param
			IStreamCheckinInformations familyModelRepObj = builder.buildNonCATIADocumentAuthoringStreamCheckinInfo(familyExpressionId, familyModelRepFileNames[0], familyModelRepFileGuid, familyModelRepFileNames[0], authoringfileType, authoritoolFileDigest);

			ArrayList checkinInfos = new ArrayList();
			checkinInfos.add(authoringXCADRep3DObj);
			checkinInfos.add(visutoolXCADRep3DObj);

			ArrayList familyCheckinInfos = new ArrayList();
			familyCheckinInfos.add(familyModelRepObj);

			IStreamCommonCheckin streamCommonCheckin = StreamCommonCheckinProvider.getStreamCommonCheckin();
			//authoring & Visualisation
			streamCommonCheckin.checkin(ctx, checkinInfos, authoritoolTicket);
			//familyModelRep
			streamCommonCheckin.checkin(ctx, familyCheckinInfos, familyModelRepFileTicket);
			
			// Temporary files exist only in the template branch and are removed here, but only
			// when both check-ins succeed. Files go first because File.delete removes a directory
			// only when it is empty.
			if(templateObjPhId != null && !"".equals(templateObjPhId)){
				authoTmpFile.delete();
				visuTmpXCADFile.delete();
				tempDirectory.delete();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		    throw ex; 			
		}

		// Returns the product that was passed in.
		return objVPMRef;
	}



	/**
	 * Overriden method to create an assembly
	 * Normally, you should not have modify it, create your component template using your UMF or OOTB one
	 * 
	 * @param ctx
	 *          The ENOVIA <code>Context</code> object.
	 * 
	 * @exception Exception
	 *              If the operation fails.
	 */
	public INavBusObject createAssembly(Context ctx, INavBusObject objVPMRef) throws Exception {
		// Completes an assembly whose product already exists, taking the authoring file from a
		// checked-out template object or from the local template name. There is no visualization
		// file, so cleanup removes only the authoring file and the temporary directory.
		INavBusObject objFamily = null;

		if (_Title == null || _Title.length() == 0)
		{
			throw new NewWebException("emptyTitle");
		}

		try {
			boolean hasTemplate = false;
			
			String xcadId= "0";
		    setCADOrigin(cadOrigin);
		    setCADID(xcadId);

		    System.out.println("********************** WJV1 start ***********************");
		 	// Null or empty physical ID selects the local Base.sldasm-style template; otherwise
		 	// the template object is checked and its file checked out.
		 	String templateObjPhId = templateInfo.getString("physicalid",null);
		 	System.out.println("templateObjPhId: "+templateObjPhId);
		 	File authoTmpFile = null;
			File tempDirectory = null;

			if(templateObjPhId != null && !"".equals(templateObjPhId)){

				hasTemplate = true;
				BusinessObject templateObj = new BusinessObject(templateObjPhId);
				if(templateObj == null || !templateObj.exists(ctx) || !templateObj.checkAccess(ctx, (short)0)){
					throw new Exception("TemplateNotFound");
				}

				tempDirectory = createTempDirectory();
				String tempDirectoryName = tempDirectory.getAbsolutePath();
				System.out.println("tempDirectoryName: " +tempDirectoryName);
				
				// Assemblies check out only the authoring file from the template object.
				String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
				authoTmpFile = new File(authoringFilePath);
				System.out.println("authoringFilePath: " +authoringFilePath);

			}else{
				authoTmpFile = getFile(_TemplateName+".sldasm");
			}
			System.out.println("********************** WJV1 end ***********************");
							
			StringList xcadAuthoringFilesToUpload = getParametersFiletoUpload("XCADAssemblyRepReference",1);
			StringList xcadModelFilesToUpload = getParametersFiletoUpload("XCADModelRepReference",1);

			File[] fileArray = new File[1];
			String[] fileNames = new String[1];
			String[] fileExternalID = new String[1];

			File[] familyModelRepFileArray = new File[1];
			String[] familyModelRepFileNames = new String[1];
			String[] familyModelRepFileExternalID = new String[1];

			String authoringFile = authoTmpFile.getName();
			String authoringfileTitle = authoringFile.substring(0 , authoringFile.indexOf('.'));
			// Type fixed to sldasm, whatever the checked-out file's name.
			String authoringfileType = "sldasm";
			String  authoringfilePath = authoTmpFile.getAbsolutePath();
			String guid = UUID.randomUUID().toString();
			if(_Title.length() > 0){
				guid = getFileNameFromTitle(_Title);
			}
			System.out.println(">>>>>>>3. QXZ-QXZ-QXZ authofilename=" +  guid);	
			String authoritoolFileName = guid;
			String authofileGuid = UUID.randomUUID().toString();
			String authoritoolFileDigest = getMD5FromFile(authoringfilePath);

			if(authoritoolFileDigest.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}

			fileArray[0] = new File(authoringfilePath) ;
			fileNames[0] = authoritoolFileName ;
			fileExternalID[0] = authofileGuid;

			String familyModelRepFileGuid = UUID.randomUUID().toString();
			familyModelRepFileArray[0] = new File(authoringfilePath) ;
			familyModelRepFileNames[0] = authoritoolFileName ;
			familyModelRepFileExternalID[0] = familyModelRepFileGuid;

			String authoritoolTicket = uploadFile(xcadAuthoringFilesToUpload,fileArray,fileNames, fileExternalID);

			System.out.println(">>>>>>>3. Create entities ");  

			///////// Product
			IPLMDictionaryPublicClassItf prd = new IPLMDictionaryPublicFactory().getDictionary().getClass(ctx, "VPMReference");
			Hashtable titleAttributes = new Hashtable();
			addTitle(prd, titleAttributes);

			String vpmRefPhysicalid = "";
			if(objVPMRef != null){
				vpmRefPhysicalid = ((IOxIdentifiable)objVPMRef).getOxid().getPhysicalid();

				//Add Orientation
				String sCommand = "mod bus " + vpmRefPhysicalid+ " add interface XCADOrientationExt;";
				MQLCommand command =new MQLCommand();
				boolean resultAddInterface = command.executeCommand(ctx,sCommand);
				if(!resultAddInterface){
					command.close(ctx);
					throw new MatrixException(command.getError().trim());
				}
				// Sets V_WorldOrientation to "1" after the interface is added, as in the part
				// overload.
				command.executeCommand(ctx, "mod bus $1 $2 $3;",
						new String[]{vpmRefPhysicalid,"XCADOrientationExt.V_WorldOrientation" , "1"});
				//Create Family
				IVPLMXCADFamilyModelRepAuthoring xcadFamilyMgr = XCADFamilyAuthoringProvider.getXCADFamilyRepresentationAuthoring("v1");
				Set parentIDs = new HashSet();
				parentIDs.add(vpmRefPhysicalid);
				Map attributeMap = new HashMap();
				attributeMap.put("V_Name", _Title);

				// Same rule as for parts: "0" with a template object, the title-derived name
				// without one.
				String internalId = "0";
				if(!hasTemplate)
					internalId = guid;
				
				objFamily = xcadFamilyMgr.createFamilyModelRep(ctx, null, cadOrigin, guid, "assemblyFamily", 0, 1, parentIDs, attributeMap, internalId);

				Map mapFamilyItemsAttr = new HashMap();
				Map attrMap = new HashMap();
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ModelName", _Title);
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemName", "Default");
				attrMap.put("Ext(XCADModelAndItemsModeler/XCADItemExtension).V_ItemInternalID", xcadId);
				mapFamilyItemsAttr.put(vpmRefPhysicalid, attrMap);
				xcadFamilyMgr.setFamilyItemsAttributes(ctx, mapFamilyItemsAttr);
			}

			System.out.println(">>>>>>>4. Modeler Checkin ");

			//get representation 3D
			String representation3DID = ((IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(ctx, objVPMRef, cadOrigin)).getOxid().getPhysicalid();

			//get familyExpression
			String familyExpressionId = ((IOxIdentifiable)objFamily).getOxid().getPhysicalid();

			// Autonaming: use the name generated for the family
			if (isOptionAutoname(ctx) == true) {
			   // Same autonaming as the other assembly path; the family check-in reads the final
			   // name from familyModelRepFileNames[0].
			   String sRelName = "";
			   MQLCommand mqlCmd = new MQLCommand();
			   boolean exeStatus = mqlCmd.executeCommand(ctx, "print bus $1 select $2 dump;", new String[]{familyExpressionId,"name"});
			   if(exeStatus&&mqlCmd.getResult()!=null){
				   sRelName = mqlCmd.getResult().trim();
			   }
			   System.out.println(">>>>>>>4. Modeler Checkin familyName="+sRelName);
			   
			   if (!sRelName.isEmpty()) {
			      // update Name
			      mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{familyExpressionId, "PLMEntity.V_Name", sRelName});
			      // update CAD File Name
			      mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{familyExpressionId, "XCADModelRepReference.V_CADFileName", sRelName});
			      // update Model Name
                  mqlCmd.executeCommand(ctx, "mod bus $1 $2 $3;", new String[]{vpmRefPhysicalid, "XCADItemExtension.V_ModelName", sRelName});
			      // Update modeler connector parameter used in the next checkin
			      familyModelRepFileNames[0] = sRelName;
			   }
			}

			String familyModelRepFileTicket = uploadFile(xcadModelFilesToUpload,familyModelRepFileArray, familyModelRepFileNames, familyModelRepFileExternalID);
			
			//create visualRepObj param
			IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			IStreamCheckinInformations authoringXCADRep3DObj = builder.buildXCADAuthoringStreamCheckinInfo(representation3DID, authoritoolFileName, authofileGuid, guid, authoringfileType, authoritoolFileDigest, false);

			//create familyModelRepObj param
			IStreamCheckinInformations familyModelRepObj = builder.buildNonCATIADocumentAuthoringStreamCheckinInfo(familyExpressionId, familyModelRepFileNames[0], familyModelRepFileGuid, familyModelRepFileNames[0], authoringfileType, authoritoolFileDigest);

			ArrayList checkinInfos = new ArrayList();
			checkinInfos.add(authoringXCADRep3DObj);
			ArrayList familyCheckinInfos = new ArrayList();
			familyCheckinInfos.add(familyModelRepObj);

			IStreamCommonCheckin streamCommonCheckin = StreamCommonCheckinProvider.getStreamCommonCheckin();
			//authoring & Visualisation
			streamCommonCheckin.checkin(ctx, checkinInfos, authoritoolTicket);
			//familyModelRep
			streamCommonCheckin.checkin(ctx, familyCheckinInfos, familyModelRepFileTicket);
			
			// Removes the checked-out file, then its directory, only after both check-ins have
			// succeeded.
			if(templateObjPhId != null && !"".equals(templateObjPhId)){
				authoTmpFile.delete();
				tempDirectory.delete();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex; 
		}

		// Returns the product that was passed in.
		return objVPMRef;
	}



	/**
	 * Overriden method to create a drawing
	 * Normally, you should not have modify it, create your component template using your UMF or OOTB one
	 * 
	 * @param ctx
	 *          The ENOVIA <code>Context</code> object.
	 * 
	 * @exception Exception
	 *              If the operation fails.
	 */
	public INavBusObject createDrawing(Context ctx, INavBusObject objDrawing) throws Exception {


		// Adds files to a drawing object that already exists; no object is created. The files come
		// from a checked-out template object or from the local template name, and the drawing's
		// physical ID is the target of the single check-in.
		if (_Title == null || _Title.length() == 0)
		{
			throw new NewWebException("emptyTitle");
		}

		try {
		    setCADOrigin(cadOrigin);

		    System.out.println("********************** WJV1 start ***********************");
		 	String templateObjPhId = templateInfo.getString("physicalid",null);
		 	System.out.println("templateObjPhId: "+templateObjPhId);
		 	File authoTmpFile = null;
			File visuTmpXCADFile = null;
			File tempDirectory = null;
			// A non-empty template ID means the template object must exist and be accessible
			// before both of its files are checked out.
			if(templateObjPhId != null && !"".equals(templateObjPhId)){

				BusinessObject templateObj = new BusinessObject(templateObjPhId);
				if(templateObj == null || !templateObj.exists(ctx) || !templateObj.checkAccess(ctx, (short)0)){
					throw new Exception("TemplateNotFound");
				}

				tempDirectory = createTempDirectory();
				String tempDirectoryName = tempDirectory.getAbsolutePath();
				System.out.println("tempDirectoryName: " +tempDirectoryName);

				// The visualization checkout uses kind drawing here, versus component in the part
				// overload.
				String visualizationFilePath = checkoutVisualizationFile("drawing", templateObjPhId, tempDirectoryName);
				visuTmpXCADFile = new File(visualizationFilePath);
				System.out.println("visualizationFilePath: " +visualizationFilePath);
				
				String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
				authoTmpFile = new File(authoringFilePath);
				System.out.println("authoringFilePath: " +authoringFilePath);

			}else{
				authoTmpFile = getFile(_TemplateName+".slddrw");
				visuTmpXCADFile = getFile(_TemplateName+".udl");
			}
			System.out.println("********************** WJV1 end ***********************");
			
			
			StringList xcadAuthoringFilesToUpload = getParametersFiletoUpload("Drawing",2);

			File[] fileArray = new File[2];
			String[] fileNames = new String[2];
			String[] fileExternalID = new String[2];

			//get authoringFile extension(s)
			String authoringFile = authoTmpFile.getName();
			String authoringfileTitle = authoringFile.substring(0 , authoringFile.indexOf('.'));
			// Type fixed to slddrw, whatever the checked-out file's name.
			String authoringfileType = "slddrw";
			String  authoringfilePath = authoTmpFile.getAbsolutePath();
			String guid = UUID.randomUUID().toString();
			if(_Title.length() > 0){
				guid = getFileNameFromTitle(_Title);
			}
			String authoritoolFileName = guid;
			String authofileGuid = UUID.randomUUID().toString();
			String authoritoolFileDigest = getMD5FromFile(authoringfilePath);

			if(authoritoolFileDigest.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}

			fileArray[0] = new File(authoringfilePath) ;
			fileNames[0] = authoritoolFileName ;
			fileExternalID[0] = authofileGuid;

			//get visutoolFile extension(s)
			String visutoolFile = visuTmpXCADFile.getName();
			String visutoolfileTitle = visutoolFile.substring(0 , visutoolFile.indexOf('.'));
			String visutoolfileType = visutoolFile.substring(visutoolFile.indexOf('.') + 1);
			String  visutoolfilePath = visuTmpXCADFile.getAbsolutePath();
			String visutoolFileName = UUID.randomUUID().toString();
			String visufileGuid = UUID.randomUUID().toString();
			String visutoolFileDigest = getMD5FromFile(visutoolfilePath);

			if(visutoolFileDigest.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}

			fileArray[1] = new File(visutoolfilePath) ;
			fileNames[1] = visutoolFileName ;
			fileExternalID[1] = visufileGuid ;

			System.out.println(">>>>>>>3. Create entities ");  

			///////// Drawing
			IPLMDictionaryPublicClassItf prd = new IPLMDictionaryPublicFactory().getDictionary().getClass(ctx, "Drawing");
			Hashtable titleAttributes = new Hashtable();
			// The title attributes are filled here, but the drawing object itself is the one
			// passed in.
			addTitle(prd, titleAttributes);

			System.out.println(">>>>>>>4. Modeler Checkin ");
			
			//get drawing3DID
			String drawing3DID = ((IOxIdentifiable)objDrawing).getOxid().getPhysicalid();

			// Autonaming: use the name generated for the drawing
			if (isOptionAutoname(ctx) == true) {
			   // As in the one-argument drawing path, the server name replaces the authoring
			   // upload name and check-in names before the upload.
			   String sRelName = "";
			   MQLCommand mqlCmd = new MQLCommand();
			   boolean exeStatus = mqlCmd.executeCommand(ctx, "print bus $1 select $2 dump;", new String[]{drawing3DID,"name"});
			   if(exeStatus&&mqlCmd.getResult()!=null){
				  sRelName = mqlCmd.getResult().trim();
			   }
			   if (!sRelName.isEmpty()) {
			      guid = sRelName;
			      authoritoolFileName = guid;
			      fileNames[0] = guid;
			   }
			}
			
			String authoritoolTicket = uploadFile(xcadAuthoringFilesToUpload,fileArray,fileNames, fileExternalID);

			//create visualRepObj param
			IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			IStreamCheckinInformations authoringDrawingObj = builder.build2DAuthoringStreamCheckinInfo(drawing3DID, authoritoolFileName, authofileGuid, guid, authoringfileType, authoritoolFileDigest,false);
			IStreamCheckinInformations visutoolXCADRep3DObj = builder.build2DVisuStreamCheckinInfo(drawing3DID, visutoolFileName, visufileGuid, visutoolfileTitle, visutoolfileType, visutoolFileDigest);

			ArrayList checkinInfos = new ArrayList();
			checkinInfos.add(authoringDrawingObj);
			checkinInfos.add(visutoolXCADRep3DObj);

			IStreamCommonCheckin streamCommonCheckin = StreamCommonCheckinProvider.getStreamCommonCheckin();
			//authoring & Visualisation
			streamCommonCheckin.checkin(ctx, checkinInfos, authoritoolTicket);
			
			// Cleanup deletes both checked-out files before the directory and runs only when the
			// check-in succeeded.
			if(templateObjPhId != null && !"".equals(templateObjPhId)){
				authoTmpFile.delete();
				visuTmpXCADFile.delete();
				tempDirectory.delete();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex; 
		}

		return objDrawing;

	}


	/**
	 * Tool method to build a file name from a title: trims it and replaces '&' with '_'
	 */
	private String getFileNameFromTitle(String fromStr) {
		// Trims the title, then turns every '&' into '_'; String.replace changes all occurrences
		// at once, so the loop ends after one pass. Example: "  Nut&Bolt&Co " gives "Nut_Bolt_Co";
		// other characters, '@' included, pass through unchanged.
		String returnStr =  fromStr.trim();
		while (returnStr.contains("&")) {
			returnStr = returnStr.replace('&', '_');
		}
		return returnStr;
	}
	
	/**
	 * Reads attribute SLW-AutoNaming from the configuration object given by type, name and
	 * revision, on every call with no caching. Returns true only when the trimmed value equals
	 * TRUE ignoring case, as with "true" or " TRUE ". A failed command, a null result, any other
	 * value or any exception gives false, because exceptions are logged and swallowed.
	 */
	private boolean isOptionAutoname(Context ctx) throws Exception
    {
	  boolean bAutoname = false;
	  try {

		    MQLCommand mqlCmd = new MQLCommand();
		    
		    boolean exeStatus = mqlCmd.executeCommand(ctx, "print bus $1 $2 $3 select $4 dump;", 
		    		new String[] {"SOLIDWORKS-UPSGlobalConfig","SOLIDWORKS","TEAM","attribute[SLW-AutoNaming]"});
            String sResult = "";
			if(exeStatus&&mqlCmd.getResult()!=null){
				   sResult = mqlCmd.getResult().trim();
			}
		    System.out.println("QXZ-QXZ-QXZ- isOptionAutoname sResult="+sResult);
		    if (sResult.equalsIgnoreCase("TRUE")) bAutoname = true;

	  } catch (Exception ex) { ex.printStackTrace(); } 
	  return bAutoname;
    }
    
    /**
     * Rejects a title containing '@' with NewWebException forbiddenChar; a null title passes, and
     * the context and type arguments are not used.
     */
    public void checkTitleValidity(Context ctx, String type, String title) throws Exception {

		//TODO: Implement your custom validation for titles here.
		if (title != null && title.contains("@"))
		{
			throw new NewWebException("forbiddenChar");
		}
    	
    }

}
