/*
 * Creates new part, assembly and drawing content for the cadOrigin value. Each create call either
 * makes a business object or receives one, then attaches its template files to it. Every create
 * call first rejects an empty _Title and sets the CAD origin; parts and assemblies also set the
 * CAD id "0". The object may then be renamed from its stored name, and the template files are
 * resolved and hashed. The files are uploaded together under one ticket, and check-in infos are
 * handed to the stream check-in service with that ticket id. The overloads that take an object get
 * their files either from local templates named by _TemplateName or, when templateInfo carries a
 * physicalid, by checkout into a temporary directory that is removed after check-in.
 */
package com.lanvebex.newcontent.solidedge;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.newcontent.modeler.ENOcreateContentConnectorAdapter;
import com.lanvebex.newcontent.modeler.NewWebException;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckinProvider;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.io.File;
import java.util.Hashtable;
import java.util.UUID;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.StringList;

/**
 * Each content kind has two forms. One creates the business object through the adapter; the other
 * receives an existing object, attaches the files to it and returns that same object.
 */
public class createSLEContent extends ENOcreateContentConnectorAdapter
{
	/**
	 * The one source for the CAD origin. It goes to setCADOrigin, to PARAM_CADORIGIN in getParams
	 * and to the representation lookup before check-in, so changing it here changes all three
	 * together.
	 */
	private String cadOrigin = "SOLIDEDGE";
	
    /**
     * Builds a new list on every call, holding just "@". This is separate from the '&' replacement
     * done by getFileNameFromTitle, which leaves "@" as it is.
     */
    @Override
    public StringList getInvalidCharInTitle(){
        StringList invChar = new StringList();

        // the code will then not support the "@" in the Title
        invChar.add("@");
        return invChar;

    }
    
	// addParams contains the optional parameters for the given content type
	public Hashtable<String, Object> getParams(String type){
		
		// Any other type, including one that differs only in case, yields an empty table, and
		// a null type throws on equals. PARAM_XCADID "0" matches the CAD id set by
		// createComponent and createAssembly. Drawings get no XCAD id, just as createDrawing sets
		// none.
		Hashtable<String, Object> addParams = new Hashtable<String, Object>();
    	
    	if(type.equals("component")){
    		addParams.put("PARAM_CADORIGIN", cadOrigin);
    		addParams.put("PARAM_XCADID","0");
    	}
    	else if (type.equals("drawing")){
    		addParams.put("PARAM_CADORIGIN", cadOrigin);
    	}
		else if(type.equals("assembly")){
			addParams.put("PARAM_CADORIGIN", cadOrigin);
    		addParams.put("PARAM_XCADID","0");
		}
    	
    	// A new table is built on every call, so a caller may add entries to it without affecting
    	// what other calls return.
    	return addParams;
	}
	
	
	/*
	 * Function to upload a 3D Component in 3D Space
	 */
	@Override
	public INavBusObject createComponent(final Context ctx) throws Exception
	{
		// Set to the new reference only after check-in completes; any exception in between is
		// rethrown, so a normal return carries whatever create3DPart returned.
		INavBusObject path = null;
		// Checked before anything is created, so a missing or empty title leaves no object behind.
		// A title made only of spaces passes this check and becomes an empty file name after
		// trimming, unless a rename applies.
		if(_Title == null || _Title.length() == 0) throw new NewWebException("emptyTitle");
		
		try
		{
			
			String CADId = "0";
			setCADOrigin(cadOrigin);
			setCADID(CADId);

            // ---------------------------------------------------------------------------------------------- //
            //  3. Create Entities						                                          //
            // ---------------------------------------------------------------------------------------------- //

			System.out.println(">>>>>>>3. Create entities ");
			
			// Looks up the dictionary class by the name "VPMReference". addTitle takes this class
			// and the empty table attr, and the filled table is what create3DPart receives.
			IPLMDictionaryPublicClassItf vpmRefClass =  (new IPLMDictionaryPublicFactory()).getDictionary().getClass(ctx,"VPMReference");
			Hashtable attr = new Hashtable();
			
			addTitle(vpmRefClass,  attr);			
			
			// The part must exist before the rename step, because updateName reads the stored name
			// of this very object.
			INavBusObject VPMRef = create3DPart(attr);			
			
			String updatedName = "";
			// The rename runs only when the object is non-null and the option reads WITHNAME.
			// Otherwise updatedName stays empty and the title-derived file name is kept.
			if(VPMRef != null && isOptionRename(ctx))
				updatedName = updateName(ctx,VPMRef);			
		
			// Files 
			// ---------------------------------------------------------------------------------------------- //
			//	4. Get Authoring files & Visualization files						  //
			// ---------------------------------------------------------------------------------------------- //

			//////////
			// File for AuthoringRep
			////////
			File parFile = getFile(_TemplateName+".par");
			// Both template files come from the same _TemplateName: for example, "Part" gives
			// Part.par for authoring and Part.cgr for visualization.
			File cgrFile = getFile(_TemplateName+".cgr");

			// Must equal the number of entries filled in below, because the upload parameters and the
			// three parallel arrays are all sized from it.
			int nbFiles = 2;
            // "3DShape" is the upload type for parts, used with two file slots.
            StringList uploadParameters = getParametersFiletoUpload("3DShape", nbFiles);

			String authoringTitle="";
			String authoringName =    parFile.getName();
			// Splits at the first dot. Part.par gives "Part" and "par", while a.b.par gives "a"
			// and "b.par", so a dotted template name changes the extension sent to check-in.
			String authoringWithoutExt =  authoringName.substring(0,authoringName.indexOf('.'));
			String authoringExtension =  authoringName.substring(authoringName.indexOf('.') +1);
			String authoringFilePath = parFile.getAbsolutePath();
			
			//Generate a unique file name
			authoringName = UUID.randomUUID().toString();
			// Given the empty-title check at the top, this branch replaces the random UUID
			// whenever _Title is still non-empty. For example, "  A&B " becomes "A_B".
			if(_Title.length() > 0) {
				authoringName = getFileNameFromTitle(_Title);
			}	
			// A name from the rename step outranks the title. The result also becomes
			// authoringTitle, so the file name and title sent to check-in stay equal.
			if(!updatedName.isEmpty())
				authoringName = updatedName;
			authoringTitle = authoringName;

			// A fresh random id for the uploaded authoring entry. The same value goes into
			// physicalIds[0] and into the authoring check-in info, and that shared value links the
			// check-in to the uploaded file.
			String authoringPhyId = UUID.randomUUID().toString();

			String md5File2upload = getMD5FromFile(authoringFilePath);
			// Both hashes are taken and checked before uploadFile, so a missing template stops the
			// method before any upload or ticket. The part created above already exists by then.
			if(md5File2upload.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");

			//////////
			// File for VisualizationRep - supports a single visualization representation 
			////////
			String visuName =    cgrFile.getName();
			// The title and extension for the visualization check-in come from the template file
			// name (Part.cgr gives "Part" and "cgr"), while the stored name below is random.
			String visuWithoutExt =  visuName.substring(0,visuName.indexOf('.'));
			String visuExtension =  visuName.substring(visuName.indexOf('.') +1);

			String visuFilePath = cgrFile.getAbsolutePath();

			//Generate a unique name and file name
			visuName = UUID.randomUUID().toString();

			// Each randomUUID call yields a separate value, so the visualization entry never
			// shares a name or physical id with the authoring entry.
			String visuPhysicalId = UUID.randomUUID().toString();
		
			String md5VisuFile2upload = getMD5FromFile(visuFilePath);
			if(md5VisuFile2upload.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");	
			
			
			////////////////////
			// Files uploaded in one ticket:
			// visualization: cgrFile, authoring : parFile
			/////////////////

			File[] files2upload = new File[nbFiles];
			String[] names = new String[nbFiles];
            String[] physicalIds = new String[nbFiles];

			// Slot 0 holds the authoring file and slot 1 the visualization file. The same index is
			// used in names and physicalIds for each.
			files2upload[0] = new File (authoringFilePath);
			names[0] = authoringName;
            physicalIds[0] = authoringPhyId;

			files2upload[1] = new File (visuFilePath);
			names[1] = visuName;
            physicalIds[1] = visuPhysicalId;

			// The returned ticket id is passed to checkin below, so the upload must finish before
			// check-in. Both check-in infos refer to files carried by this one ticket.
			String idTicket = uploadFile(uploadParameters, files2upload, names, physicalIds);
			
			// Modeler Checkin
			
			System.out.println(">>>>>>>4. Modeler Checkin ");
			
			// ---------------------------------------------------------------------------------------------- //
			//	Cross Products Interface - Get the physicalId of the 3DAuthoringRep of the 3DPartRep	          //
			// ---------------------------------------------------------------------------------------------- //
			String physicalid = ((IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices()
			        .getRepresentationWithXCADFile(ctx, VPMRef, cadOrigin)).getOxid()
			        .getPhysicalid();
			
			// physicalid above belongs to the representation found on VPMRef for cadOrigin, not to
			// the reference itself, and both check-in infos attach to it.
			IStreamCheckinInfosBuilder cib = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
		    // authoringName and authoringPhyId here are the exact values placed in names[0] and
		    // physicalIds[0] for the upload.
		    IStreamCheckinInformations authoringRep = cib.buildXCAD3DAuthoringStreamCheckinInfo(physicalid, authoringName, authoringPhyId, authoringTitle, authoringExtension, md5File2upload, false);
		    // The visualization info takes visuWithoutExt, taken from the template file name,
		    // where the authoring info takes authoringTitle.
		    IStreamCheckinInformations visualizationRep = cib.buildXCAD3DVisuStreamCheckinInfo(physicalid, visuName, visuPhysicalId, visuWithoutExt, visuExtension, md5VisuFile2upload);
			
		    java.util.ArrayList ckInParams = new java.util.ArrayList();
		    // The list holds authoring first, then visualization, the same order as the upload
		    // slots.
		    ckInParams.add(authoringRep);
		    ckInParams.add(visualizationRep);
			
			// ---------------------------------------------------------------------------------------------- //
			//	Cross Products Interface - check-in 2 files lying in the same ticket			  //
			// ---------------------------------------------------------------------------------------------- //
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(ctx, ckInParams, idTicket);
			
			// Return 
			path = VPMRef;
		} catch (Exception e) { 
			// Printed here and rethrown unchanged, so callers still receive the original
			// exception, a NewWebException included.
			e.printStackTrace();
			throw e;
		}
		return path;	
	}
	
	/*
	 * Function to upload a 3D Assembly in 3Dspace
	 */
	@Override
	public INavBusObject createAssembly(final Context ctx) throws Exception
	{

		INavBusObject path = null;
		// Same guard as for parts. An assembly differs by creating a product, uploading one .asm
		// file and checking in only an authoring representation.
		if(_Title == null || _Title.length() == 0) throw new NewWebException("emptyTitle");

		try
		{
            String CADId = "0";
            setCADOrigin(cadOrigin);
            setCADID(CADId);

			// ---------------------------------------------------------------------------------------------- //
		        //  3. Create Entities						                                          //
		        // ---------------------------------------------------------------------------------------------- //
		        // Creation of the VPMReference				
				
				System.out.println(">>>>>>>3. Create entities ");
				
				IPLMDictionaryPublicClassItf vpmRefClass =  (new IPLMDictionaryPublicFactory()).getDictionary().getClass(ctx,"VPMReference");
				Hashtable attr = new Hashtable();
				
				addTitle(vpmRefClass,  attr);			
				
				// createProduct, not create3DPart, makes the assembly reference; the rename that
				// follows needs it to exist.
				INavBusObject VPMRef = createProduct(attr);	
				
				String updatedName = "";
				if(VPMRef != null && isOptionRename(ctx))
					updatedName = updateName(ctx,VPMRef);			
			
				// Files 
				// ---------------------------------------------------------------------------------------------- //
				//	4. Get Authoring file							  //
				// ---------------------------------------------------------------------------------------------- //

				File asmFile = getFile(_TemplateName+".asm");

				// A single file, so the upload parameters and the three arrays below each have one
				// slot, index 0.
				int nbFiles = 1;
		        StringList uploadParameters = getParametersFiletoUpload("XCADAssemblyRepReference", nbFiles);
				
				File files2upload_sing[] = new File[nbFiles];
				String names_sing[] = new String[nbFiles];
				String physicalIds_sing[] = new String[nbFiles];
				
				String authoringTitle="";
				String authoringName =    asmFile.getName();
				String authoringWithoutExt =  authoringName.substring(0,authoringName.indexOf('.'));
				// For example, Gear.asm gives the extension "asm", which the authoring check-in
				// info receives.
				String authoringExtension =  authoringName.substring(authoringName.indexOf('.') +1);
				String authoringFilePath = asmFile.getAbsolutePath();

				//Generate a unique file name
				authoringName = UUID.randomUUID().toString();
				// As for parts, the title-derived name wins over the UUID, and a rename result
				// wins over both.
				if(_Title.length() > 0) {
					authoringName = getFileNameFromTitle(_Title);
				}	
				if(!updatedName.isEmpty())
					authoringName = updatedName;
				authoringTitle = authoringName;

				String authoringPhyId = UUID.randomUUID().toString();

				String md5File2upload = getMD5FromFile(authoringFilePath);
				if(md5File2upload.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");

				// Index 0 holds the file together with its title-derived name and its physical id
				// for uploadFile.
				files2upload_sing[0] = new File (authoringFilePath);
				names_sing[0] = authoringName;
				physicalIds_sing[0] = authoringPhyId;
				
				//uploads all files in one ticket
				String idTicket = uploadFile(uploadParameters, files2upload_sing, names_sing, physicalIds_sing);
	
				// Modeler Checkin
				
				System.out.println(">>>>>>>4. Modeler Checkin ");
				
				// ---------------------------------------------------------------------------------------------- //
				//	Cross Products Interface - Get the physicalId of the authoring rep of the assembly	          //
				// ---------------------------------------------------------------------------------------------- //
				String physicalid = ((IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices()
						.getRepresentationWithXCADFile(ctx, VPMRef, cadOrigin)).getOxid()
						.getPhysicalid(); 

				// Only an authoring info is built, through buildXCADAuthoringStreamCheckinInfo
				// instead of the 3D variant used for parts. physicalid is the representation found
				// on the assembly for cadOrigin.
				IStreamCheckinInfosBuilder cib = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
				IStreamCheckinInformations authoringRep = cib.buildXCADAuthoringStreamCheckinInfo(physicalid, authoringName, authoringPhyId, authoringTitle, authoringExtension, md5File2upload, false);

				java.util.ArrayList ckInParams = new java.util.ArrayList();
			    ckInParams.add(authoringRep);                        

				// ---------------------------------------------------------------------------------------------- //
				//	Cross Products Interface - check-in the file lying in the ticket			  //
				// ---------------------------------------------------------------------------------------------- //
				StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(ctx, ckInParams, idTicket);

				// Return

			path = VPMRef;
		} catch (Exception e) { 
			e.printStackTrace();
			throw e;
		}
		return path;	
	}
	
	/*
	 * Function to upload a 2D Part in 3Dspace
	 */
	@Override
	public INavBusObject createDrawing(final Context ctx) throws Exception
	{

		INavBusObject path = null;
		if(_Title == null || _Title.length() == 0) throw new NewWebException("emptyTitle");

		try
		{
            setCADOrigin(cadOrigin);

			// ---------------------------------------------------------------------------------------------- //
            //  3. Create Entities						                                          //
            // ---------------------------------------------------------------------------------------------- //
            // Creation of the Drawing				
				
				System.out.println(">>>>>>>3. Create entities ");
				
		        // The dictionary class here is "Drawing" rather than "VPMReference".
		        IPLMDictionaryPublicClassItf drawingClass =  (new IPLMDictionaryPublicFactory()).getDictionary().getClass(ctx,"Drawing");
				Hashtable attr = new Hashtable();
				
				addTitle(drawingClass,  attr);			
				
				// Resolves to the adapter's createDrawing that takes a Hashtable, not to this
				// method, because the argument is not a Context.
				INavBusObject createdDrawing = createDrawing(attr);
				
				String updatedName = "";
				if(createdDrawing != null && isOptionRename(ctx))
					updatedName = updateName(ctx,createdDrawing);			

				/////////////////
				// Files
				////////////////
				File dftFile = getFile(_TemplateName+".dft");
				// Drawing templates pair _TemplateName.dft for authoring with _TemplateName.svg
				// for visualization.
				File svgFile = getFile(_TemplateName+".svg");

				//////////
				// File for AuthoringRep
				////////
				
				int nbFiles = 2;
				// Two files under the "Drawing" upload type, in the same
				// authoring-then-visualization slot order as parts.
				StringList uploadParameters = getParametersFiletoUpload("Drawing", nbFiles);
			
				File files2upload_sing[] = new File[nbFiles];
				String names_sing[] = new String[nbFiles];
				String physicalIds[] = new String[nbFiles];
	 
				String authoringName =    dftFile.getName();
				String authoringWithoutExt =  authoringName.substring(0,authoringName.indexOf('.'));
				String authoringExtension =  authoringName.substring(authoringName.indexOf('.') +1);
				String authoringFilePath = dftFile.getAbsolutePath();
				String authoringTitle="";
				
				//Generate a unique file name
				authoringName = UUID.randomUUID().toString();				
				// Same precedence as for parts: a UUID first, replaced by the trimmed title with
				// '&' turned into '_', then by any rename result.
				if(_Title.length() > 0) {
					authoringName = getFileNameFromTitle(_Title);
				}				
				if(!updatedName.isEmpty())
					authoringName = updatedName;
				authoringTitle = authoringName;

				String authoringPhyId = UUID.randomUUID().toString();

				String md5File2upload = getMD5FromFile(authoringFilePath);
				if(md5File2upload.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");

				//////////
				// File for VisualizationRep - supports a single visualization representation 
				////////
				String visuName =    svgFile.getName();
				String visuWithoutExt =  visuName.substring(0,visuName.indexOf('.'));
				String visuExtension =  visuName.substring(visuName.indexOf('.') +1);

				String visuFilePath = svgFile.getAbsolutePath();

				//Generate a unique name and file name
				visuName = UUID.randomUUID().toString();

				String visuPhysicalId = UUID.randomUUID().toString();
				
				String md5VisuFile2upload = getMD5FromFile(visuFilePath);
				// Like the authoring hash, this check runs before uploadFile, so a missing .svg
				// stops the method before any upload.
				if(md5VisuFile2upload.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");
				
				////////////////////
				// Files uploaded in one ticket:
				// visualization: svgFile, authoring : dftFile
				/////////////////

				files2upload_sing[0] = new File (authoringFilePath);
				names_sing[0] = authoringName;
				physicalIds[0] = authoringPhyId;

				files2upload_sing[1] = new File (visuFilePath);
				names_sing[1] = visuName;
				physicalIds[1] = visuPhysicalId;

				// The ticket id returned here is the one given to checkin below, tying both 2D
				// files to one upload.
				String idTicket = uploadFile(uploadParameters, files2upload_sing, names_sing, physicalIds);
								
				// Modeler Checkin
				
				System.out.println(">>>>>>>4. Modeler Checkin ");
				
				// No representation lookup happens for drawings: the check-in infos attach to the
				// drawing object's own physical id.
				String physicalid = ((IOxIdentifiable)createdDrawing).getOxid().getPhysicalid();
				

				// ---------------------------------------------------------------------------------------------- //
				//	Cross Products Interface - check-in info of the 2DAuthoringRep of the 2DRep		  //
				// ---------------------------------------------------------------------------------------------- //
				IStreamCheckinInfosBuilder cib = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
				// 2D builders take the place of the XCAD ones. The authoring info still receives
				// authoringName and authoringPhyId exactly as uploaded in slot 0.
				IStreamCheckinInformations authoringRep = cib.build2DAuthoringStreamCheckinInfo(physicalid, authoringName, authoringPhyId, authoringTitle, authoringExtension, md5File2upload, false);

				// ---------------------------------------------------------------------------------------------- //
				//	Cross Products Interface - check-in info of the 2DVisualRep of the 2DRep		  //
				// ---------------------------------------------------------------------------------------------- //
				IStreamCheckinInformations visuRep = cib.build2DVisuStreamCheckinInfo(physicalid, visuName, visuPhysicalId, visuWithoutExt, visuExtension, md5VisuFile2upload);
				
				java.util.ArrayList ckInParams = new java.util.ArrayList();
				ckInParams.add(authoringRep);
				ckInParams.add(visuRep);   
				                        

				// ---------------------------------------------------------------------------------------------- //
				//	Cross Products Interface - check-in 2 files lying in the same ticket			  //
				// ---------------------------------------------------------------------------------------------- //
				StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(ctx, ckInParams, idTicket);

				// Return

			path = createdDrawing;
		} catch (Exception e) { 
			e.printStackTrace();
			throw e;
		}
		return path;
	}
	
	// Replaces every '&' of the trimmed title by '_'
	private String getFileNameFromTitle(String str) {
		// Trimming first keeps leading and trailing spaces out of the file name: "  A&B & C "
		// becomes "A_B _ C".
		String convStr = str.trim();
		char findChar = '&';
		char replaceChar = '_';
		
		
		// String.replace changes every occurrence in one pass, so the loop body runs once for a
		// title containing '&' and not at all otherwise.
		while (convStr.contains("&"))
			convStr = convStr.replace(findChar, replaceChar);
		 

		return convStr;
	}
	
	/**
	 * Reads the option named by sOptionName from the VPLMJXCADECNavOptions bundle for the context
	 * locale. It returns true only when the trimmed value equals WITHNAME, ignoring case: "
	 * withName " gives true, while NONE, an empty value or the key echoed back gives false. Any
	 * exception, including a null value reaching trim, is printed and yields false.
	 */
	private boolean isOptionRename(Context ctx) throws Exception {
		boolean renameActive = false;
		try {		
			
			String sOptionName = "SOLIDEDGE.PLMNew.Initname";
			String sOptionValue = EnoviaResourceBundle.getProperty(ctx, "VPLMJXCADECNavOptions",ctx.getLocale(),  sOptionName).trim();
			
			// Only the WITHNAME test decides the result, because a value equal to WITHNAME also
			// passes the other three tests.
			if(!sOptionValue.equalsIgnoreCase(sOptionName) && !sOptionValue.isEmpty() && !sOptionValue.equalsIgnoreCase("NONE")	&& sOptionValue.equalsIgnoreCase("WITHNAME")) {
				renameActive = true;
			}				
		}catch(Exception exp) {
			exp.printStackTrace();
		}		
		
		return renameActive;
	}
	
	/**
	 * Reads the object's stored name through MQL, copies it into PLMEntity.V_Name and returns it.
	 * It returns an empty string when busObj is null, when the query gives null or blank, or when
	 * any step throws, because exceptions are only printed here.
	 */
	private String updateName(Context ctx,INavBusObject busObj) throws Exception {
		String finalTitle = "";
		try {
			if(busObj != null) {

				String physicalid = ((IOxIdentifiable)busObj).getOxid().getPhysicalid();
				MQLCommand mql = new MQLCommand();
				// $1 and $2 are filled in order from the array, with the physical id and the
				// selectable "name"; the result is trimmed below before use.
				String cmdObj = "print bus $1 select $2 dump;";
				mql.executeCommand(ctx, cmdObj, new String[] { physicalid,"name"});
				if(mql.getResult() != null)
					finalTitle = mql.getResult().trim();
				
				// The attribute write is skipped for an empty name, so this method never sets
				// V_Name to blank.
				if(!finalTitle.isEmpty())
					mql.executeCommand(ctx, "mod bus $1 $2 $3;", new String[] { physicalid,"PLMEntity.V_Name",finalTitle});
			}
		}catch(Exception exp) {
			exp.printStackTrace();
		}
		return finalTitle;
	}
	
	
	/**
	 * Attaches part files to an existing vpmRef instead of creating one, and returns vpmRef
	 * itself. Files come from local templates when templateInfo has no physicalid; otherwise they
	 * are checked out from that template object into a new temporary directory.
	 */
	public INavBusObject createComponent(final Context ctx, final INavBusObject vpmRef) throws Exception {
		if(_Title == null || _Title.length() == 0) throw new NewWebException("emptyTitle");
		
		try {
			
			String CADId = "0";
			setCADOrigin(cadOrigin);
			setCADID(CADId);

			System.out.println("********************** PKE1 start ***********************");
			// A null or empty physicalid selects the local-template branch below. Any other value
			// must name an object that exists and passes checkAccess.
			String templateObjPhId = templateInfo.getString("physicalid", null);
			System.out.println("templateObjPhId: " + templateObjPhId);
			File authoringFile = null;
			File visualizationFile=null;
			String authoringFilePath = null;
			String visualizationFilePath = null;
			File tempDirectory = null;
			if (templateObjPhId == null || "".equals(templateObjPhId)) {
				authoringFile = getFile(_TemplateName+".par");
				visualizationFile = getFile(_TemplateName+".cgr");
			} else {
				
				BusinessObject templateObj = new BusinessObject(templateObjPhId);
				
				// If the object is missing or checkAccess fails, a plain Exception with message
				// TemplateNotFound is thrown, not a NewWebException, and no files are fetched.
				if(templateObj != null && templateObj.exists(ctx) && templateObj.checkAccess(ctx, (short)0)) {
					// The directory is created only in this branch, so tempDirectory stays null
					// for local templates. The cleanup after check-in runs under the same
					// condition.
					tempDirectory = createTempDirectory();
					String tempDirectoryName = tempDirectory.getAbsolutePath();
					System.out.println("tempDirectoryName: " + tempDirectoryName);
					
					// The visualization file is checked out first, with the content kind
					// "component", and then the authoring file into the same directory.
					visualizationFilePath = checkoutVisualizationFile("component", templateObjPhId, tempDirectoryName);
					visualizationFile = new File(visualizationFilePath);
					System.out.println("visualizationFilePath: " + visualizationFilePath);
					
					authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
					authoringFile = new File(authoringFilePath);
					System.out.println("authoringFilePath: " + authoringFilePath);					
				}else {
					throw new Exception("TemplateNotFound");
				}
			}
			System.out.println("********************** PKE1 end ***********************");
			
			// ---------------------------------------------------------------------------------------------- //
	        //  3. Create Entities						                                          //
	        // ---------------------------------------------------------------------------------------------- //
			
			System.out.println(">>>>>>>3. Create entities ");
			
			IPLMDictionaryPublicClassItf vpmRefClass =  (new IPLMDictionaryPublicFactory()).getDictionary().getClass(ctx,"VPMReference");
			Hashtable attr = new Hashtable();
			
			addTitle(vpmRefClass,  attr);
			
			String updatedName = "";
			// The rename applies to the passed-in vpmRef; a null vpmRef skips it.
			if(vpmRef != null && isOptionRename(ctx))
				updatedName = updateName(ctx, vpmRef);
			
			// Files 
			// ---------------------------------------------------------------------------------------------- //
			//	4. Get Authoring files & Visualization files						  //
			// ---------------------------------------------------------------------------------------------- //

			//////////
			// File for AuthoringRep
			////////

			int nbFiles = 2;
			StringList uploadParameters = getParametersFiletoUpload("3DShape", nbFiles);

			String authoringTitle="";
			String authoringName =    authoringFile.getName();
			// The file name needs a dot here: indexOf returns -1 for a name without one, and
			// substring(0, -1) would then throw.
			String authoringWithoutExt =  authoringName.substring(0,authoringName.indexOf('.'));
			String authoringExtension =  authoringName.substring(authoringName.indexOf('.') +1);
			// Reassigned from the File in both branches, so the path is absolute whether the file
			// came from getFile or from checkout.
			authoringFilePath = authoringFile.getAbsolutePath();
			
			//Generate a unique file name
			authoringName = UUID.randomUUID().toString();
			if(_Title.length() > 0) {
				authoringName = getFileNameFromTitle(_Title);
			}				
			if(!updatedName.isEmpty())
				authoringName = updatedName;
			authoringTitle = authoringName;

			String authoringPhyId = UUID.randomUUID().toString();

			String md5File2upload = getMD5FromFile(authoringFilePath);
			if(md5File2upload.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");

			//////////
			// File for VisualizationRep - supports a single visualization representation 
			////////
			String visuName =    visualizationFile.getName();
			String visuWithoutExt =  visuName.substring(0,visuName.indexOf('.'));
			String visuExtension =  visuName.substring(visuName.indexOf('.') +1);

			visualizationFilePath = visualizationFile.getAbsolutePath();

			//Generate a unique name and file name
			visuName = UUID.randomUUID().toString();

			// As in the no-object form, the visualization entry gets its own random name and
			// physical id, apart from the template file name.
			String visuPhysicalId = UUID.randomUUID().toString();
		
			String md5VisuFile2upload = getMD5FromFile(visualizationFilePath);
			if(md5VisuFile2upload.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");	
			
			
			////////////////////
			// Files uploaded in one ticket:
			// visualization: cgrFile, authoring : parFile
			/////////////////

			File[] files2upload = new File[nbFiles];
			String[] names = new String[nbFiles];
            String[] physicalIds = new String[nbFiles];

			files2upload[0] = new File (authoringFilePath);
			names[0] = authoringName;
            physicalIds[0] = authoringPhyId;

			files2upload[1] = new File (visualizationFilePath);
			names[1] = visuName;
            physicalIds[1] = visuPhysicalId;

			// The ticket from this upload is the one passed to checkin below.
			String idTicket = uploadFile(uploadParameters, files2upload, names, physicalIds);
			
			// Modeler Checkin
			
			System.out.println(">>>>>>>4. Modeler Checkin ");
			
			// ---------------------------------------------------------------------------------------------- //
			//	Cross Products Interface - Get the physicalId of the 3DAuthoringRep of the 3DPartRep	          //
			// ---------------------------------------------------------------------------------------------- //
			String physicalid = ((IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices()
			        .getRepresentationWithXCADFile(ctx, vpmRef, cadOrigin)).getOxid()
			        .getPhysicalid();
			
			// physicalid belongs to the representation found on vpmRef for cadOrigin, the same
			// lookup the no-object form performs on the part it created.
			IStreamCheckinInfosBuilder cib = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
		    IStreamCheckinInformations authoringRep = cib.buildXCAD3DAuthoringStreamCheckinInfo(physicalid, authoringName, authoringPhyId, authoringTitle, authoringExtension, md5File2upload, false);
		    IStreamCheckinInformations visualizationRep = cib.buildXCAD3DVisuStreamCheckinInfo(physicalid, visuName, visuPhysicalId, visuWithoutExt, visuExtension, md5VisuFile2upload);
			
		    java.util.ArrayList ckInParams = new java.util.ArrayList();
		    ckInParams.add(authoringRep);
		    ckInParams.add(visualizationRep);
			
			// ---------------------------------------------------------------------------------------------- //
			//	Cross Products Interface - check-in 2 files lying in the same ticket			  //
			// ---------------------------------------------------------------------------------------------- //
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(ctx, ckInParams, idTicket);
			
			// Delete the files from local folder 
			
			if (templateObjPhId != null && !"".equals(templateObjPhId)) {
				// The files are deleted before their directory, because File.delete cannot remove
				// a non-empty directory.
				authoringFile.delete();
				visualizationFile.delete();
				tempDirectory.delete();
			}
			
			
		} catch (Exception e) { 
			e.printStackTrace();
			throw e;
		}
		// The caller's object is returned as passed.
		return vpmRef;	
	}

	/**
	 * Same template selection as the part overload, but with a single .asm authoring file and no
	 * visualization checkout; returns vpmRef itself.
	 */
	public INavBusObject createAssembly(final Context ctx, final INavBusObject vpmRef) throws Exception {
		if(_Title == null || _Title.length() == 0) throw new NewWebException("emptyTitle");
		
		try {
			String CADId = "0";
			setCADOrigin(cadOrigin);
			setCADID(CADId);
			System.out.println("********************** PKE1 start ***********************");
			String templateObjPhId = templateInfo.getString("physicalid", null);
			System.out.println("templateObjPhId: " + templateObjPhId);
			File authoringFile = null;
			String authoringFilePath = null;
			File  tempDirectory = null;
			if (templateObjPhId == null || "".equals(templateObjPhId)) {
				authoringFile = getFile(_TemplateName+".asm");
			} else {
				
				BusinessObject templateObj = new BusinessObject(templateObjPhId);
				
				// Same existence and access test as for parts; a failure throws a plain Exception
				// with message TemplateNotFound.
				if(templateObj != null && templateObj.exists(ctx) && templateObj.checkAccess(ctx, (short)0)) {
					tempDirectory = createTempDirectory();
					String tempDirectoryName = tempDirectory.getAbsolutePath();
					System.out.println("tempDirectoryName: " + tempDirectoryName);
					// Only the authoring file is checked out, since an assembly carries no
					// visualization file here.
					authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
					authoringFile = new File(authoringFilePath);
					System.out.println("authoringFilePath: " + authoringFilePath);	
				}else {
					throw new Exception("TemplateNotFound");
				}
			}
			System.out.println("********************** PKE1 end ***********************");
			
			
			// Creation of the VPMReference				
			
			System.out.println(">>>>>>>3. Create entities ");
			
			IPLMDictionaryPublicClassItf vpmRefClass =  (new IPLMDictionaryPublicFactory()).getDictionary().getClass(ctx,"VPMReference");
			Hashtable attr = new Hashtable();
			
			addTitle(vpmRefClass, attr);
						
			String updatedName = "";
			if(vpmRef != null && isOptionRename(ctx))
				updatedName = updateName(ctx, vpmRef);
		
			// One slot, so index 0 in each of the three arrays below describes the single .asm
			// file.
			int nbFiles = 1;
	        StringList uploadParameters = getParametersFiletoUpload("XCADAssemblyRepReference", nbFiles);
			File files2upload[] = new File[nbFiles];
			String names[] = new String[nbFiles];
			String physicalIds[] = new String[nbFiles];
			
			String authoringTitle="";			
			String authoringName =    authoringFile.getName();
			String authoringWithoutExt =  authoringName.substring(0,authoringName.indexOf('.'));
			String authoringExtension =  authoringName.substring(authoringName.indexOf('.') +1);
			authoringFilePath = authoringFile.getAbsolutePath();

			//Generate a unique file name
			authoringName = UUID.randomUUID().toString();
			if(_Title.length() > 0) {
				authoringName = getFileNameFromTitle(_Title);
			}				
			if(!updatedName.isEmpty())
				authoringName = updatedName;
			authoringTitle = authoringName;		

			String authoringPhyId = UUID.randomUUID().toString();		
			
			String md5File2upload = getMD5FromFile(authoringFilePath);
			if(md5File2upload.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");
			
			files2upload[0] = new File (authoringFilePath);
			names[0] = authoringName;
			physicalIds[0] = authoringPhyId;				
			// The upload runs only after the hash check passes, and its ticket id is the one
			// passed to checkin.
			String idTicket = uploadFile(uploadParameters, files2upload, names, physicalIds);

			System.out.println(">>>>>>>4. Modeler Checkin ");
			
			// ---------------------------------------------------------------------------------------------- //
			//	Cross Products Interface - Get the physicalId of the authoring rep of the assembly	          //
			// ---------------------------------------------------------------------------------------------- //
			String physicalid = ((IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices()
			        .getRepresentationWithXCADFile(ctx, vpmRef, cadOrigin)).getOxid()
			        .getPhysicalid();
			
			IStreamCheckinInfosBuilder cib = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			// Built against the representation found on vpmRef, with the name and physical id
			// placed in slot 0 above.
			IStreamCheckinInformations authoringRep = cib.buildXCADAuthoringStreamCheckinInfo(physicalid, authoringName, authoringPhyId, authoringTitle, authoringExtension, md5File2upload, false);
		    
			java.util.ArrayList ckInParams = new java.util.ArrayList();
		    ckInParams.add(authoringRep);
			// ---------------------------------------------------------------------------------------------- //
			//	Cross Products Interface - check-in the file lying in the ticket			  //
			// ---------------------------------------------------------------------------------------------- //
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(ctx, ckInParams, idTicket);
			
			// Delete the files from local folder 
			if (templateObjPhId != null && !"".equals(templateObjPhId)) {
				// The file is removed before tempDirectory, because the directory must be empty
				// for File.delete to remove it.
				authoringFile.delete();
				tempDirectory.delete();
			}
			
		} catch (Exception e) { 
			e.printStackTrace();
			throw e;
		}
		return vpmRef;	
	}

	/**
	 * Same flow as the component variant with .dft and .svg files. createdDrawing itself supplies the
	 * physical id for check-in.
	 */
	public INavBusObject createDrawing(final Context ctx, final INavBusObject createdDrawing) throws Exception {
		if(_Title == null || _Title.length() == 0) throw new NewWebException("emptyTitle");
		
		try {
			setCADOrigin(cadOrigin);
			System.out.println("********************** PKE1 start ***********************");
			String templateObjPhId = templateInfo.getString("physicalid", null);
			System.out.println("templateObjPhId: " + templateObjPhId);
			File authoringFile = null;
			File visualizationFile = null;
			String authoringFilePath = null;
			String visualizationFilePath = null;
			File tempDirectory = null;
			// Local templates are _TemplateName.dft and _TemplateName.svg, the same pair the
			// no-object drawing form uses.
			if (templateObjPhId == null || "".equals(templateObjPhId)) {
				authoringFile = getFile(_TemplateName+".dft");
				visualizationFile = getFile(_TemplateName+".svg");
			} else {
				
				BusinessObject templateObj = new BusinessObject(templateObjPhId);
				
				if(templateObj != null && templateObj.exists(ctx) && templateObj.checkAccess(ctx, (short)0)) {
					tempDirectory = createTempDirectory();
					String tempDirectoryName = tempDirectory.getAbsolutePath();
					System.out.println("tempDirectoryName: " + tempDirectoryName);
					
					// The content kind "drawing" is passed to checkoutVisualizationFile here,
					// where the part overload passes "component".
					visualizationFilePath = checkoutVisualizationFile("drawing", templateObjPhId, tempDirectoryName);
					visualizationFile = new File(visualizationFilePath);
					System.out.println("visualizationFilePath: " + visualizationFilePath);
					
					authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
					authoringFile = new File(authoringFilePath);
					System.out.println("authoringFilePath: " + authoringFilePath);
				} else {
					throw new Exception("TemplateNotFound");
				}
			}
			System.out.println("********************** PKE1 end ***********************");
			
			
			// Creation of the Drawing				
			
			System.out.println(">>>>>>>3. Create entities ");

			
		    IPLMDictionaryPublicClassItf drawingClass =  (new IPLMDictionaryPublicFactory()).getDictionary().getClass(ctx,"Drawing");
			Hashtable attr = new Hashtable();
			
			addTitle(drawingClass,  attr);

			String updatedName = "";
			// The rename applies to the passed-in drawing; a null drawing skips it.
			if(createdDrawing != null && isOptionRename(ctx))
				updatedName = updateName(ctx, createdDrawing);

			// Files 
			// ---------------------------------------------------------------------------------------------- //
			//	4. Get Authoring files & Visualization files						          //
			// ---------------------------------------------------------------------------------------------- //

			//////////
			// File for AuthoringRep
			////////
			
			int nbFiles = 2;
			// Two slots under the "Drawing" upload type: index 0 for the .dft authoring file,
			// index 1 for the visualization file.
			StringList uploadParameters = getParametersFiletoUpload("Drawing", nbFiles);
		
			File files2upload[] = new File[nbFiles];
			String names[] = new String[nbFiles];
	        String physicalIds[] = new String[nbFiles];
			
			String authoringTitle="";
			String authoringName =    authoringFile.getName();
			String authoringWithoutExt =  authoringName.substring(0,authoringName.indexOf('.'));
			String authoringExtension =  authoringName.substring(authoringName.indexOf('.') +1);
			authoringFilePath = authoringFile.getAbsolutePath();
			
			//Generate a unique file name
			authoringName = UUID.randomUUID().toString();
			if(_Title.length() > 0) {
				authoringName = getFileNameFromTitle(_Title);
			}				
			if(!updatedName.isEmpty())
				authoringName = updatedName;
			authoringTitle = authoringName;

			String authoringPhyId = UUID.randomUUID().toString();

			String md5File2upload = getMD5FromFile(authoringFilePath);
			if(md5File2upload.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");

			//////////
			// File for VisualizationRep - supports a single visualization representation 
			////////
			String visuName =    visualizationFile.getName();
			String visuWithoutExt =  visuName.substring(0,visuName.indexOf('.'));
			String visuExtension =  visuName.substring(visuName.indexOf('.') +1);

			visualizationFilePath = visualizationFile.getAbsolutePath();

			//Generate a unique name and file name
			visuName = UUID.randomUUID().toString();

			String visuPhysicalId = UUID.randomUUID().toString();
			
			String md5VisuFile2upload = getMD5FromFile(visualizationFilePath);
			if(md5VisuFile2upload.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");
			
			////////////////////
			// Files uploaded in one ticket:
			// visualization: svgFile, authoring : dftFile
			/////////////////

			files2upload[0] = new File (authoringFilePath);
			names[0] = authoringName;
			physicalIds[0] = authoringPhyId;

			files2upload[1] = new File (visualizationFilePath);
			names[1] = visuName;
			physicalIds[1] = visuPhysicalId;

			// The ticket id returned here ties both uploaded files to the single checkin call
			// below.
			String idTicket = uploadFile(uploadParameters, files2upload, names, physicalIds);
							
			
			// Modeler Checkin
			
			System.out.println(">>>>>>>4. Modeler Checkin ");
			
			// createdDrawing must not be null here, since its own id is read directly.
			String physicalid = ((IOxIdentifiable)createdDrawing).getOxid().getPhysicalid();
			

			// ---------------------------------------------------------------------------------------------- //
			//	Cross Products Interface - check-in info of the 2DAuthoringRep of the 2DRep		  //
			// ---------------------------------------------------------------------------------------------- //
			IStreamCheckinInfosBuilder cib = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			// The same 2D builders as the no-object drawing form, keyed on the drawing's own
			// physical id.
			IStreamCheckinInformations authoringRep = cib.build2DAuthoringStreamCheckinInfo(physicalid, authoringName, authoringPhyId, authoringTitle, authoringExtension, md5File2upload, false);

			// ---------------------------------------------------------------------------------------------- //
			//	Cross Products Interface - check-in info of the 2DVisualRep of the 2DRep		  //
			// ---------------------------------------------------------------------------------------------- //
			IStreamCheckinInformations visuRep = cib.build2DVisuStreamCheckinInfo(physicalid, visuName, visuPhysicalId, visuWithoutExt, visuExtension, md5VisuFile2upload);
			
			java.util.ArrayList ckInParams = new java.util.ArrayList();
			ckInParams.add(authoringRep);
			ckInParams.add(visuRep);   
			                        

			// ---------------------------------------------------------------------------------------------- //
			//	Cross Products Interface - check-in 2 files lying in the same ticket			  //
			// ---------------------------------------------------------------------------------------------- //
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(ctx, ckInParams, idTicket);
			
			// Delete the files from local folder 
			if (templateObjPhId != null && !"".equals(templateObjPhId)) {
				// Files go first and the directory last, because a directory that still holds
				// files cannot be deleted.
				authoringFile.delete();
				visualizationFile.delete();
				tempDirectory.delete();
			}
			
		} catch (Exception e) { 
			e.printStackTrace();
			throw e;
		}
		// The drawing passed in is returned as it was given.
		return createdDrawing;
	}
	
}
