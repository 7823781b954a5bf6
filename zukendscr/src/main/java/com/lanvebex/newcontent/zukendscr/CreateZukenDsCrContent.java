/*
 * Creates a 3D part component for one CAD origin and attaches a two-file 3D shape to it, made of
 * an authoring file and a visualization file. Each createComponent variant first checks the title
 * and stores the CAD origin and ID on the inherited adapter state. It then resolves the two source
 * files and uploads them in one call. Next it checks in an authoring stream and a visualization
 * stream against the part's representation for that origin, and finally adds the CBDBoard
 * interface through MQL. The no-argument variant creates the part itself from predefined template
 * files, while the parent variant works on a given part and may check out files from a selected
 * template object.
 */
package com.lanvebex.newcontent.zukendscr;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.StringList;

public class CreateZukenDsCrContent extends ENOcreateContentConnectorAdapter {

	/**
	 * Origin tag used by setCADOrigin, by the component parameters from getParams and by the
	 * representation lookup, so all three refer to the same origin.
	 */
	private String cadOrigin="ZUKENDSCR";
	

	/**
	 * Constructor
	 */
	
	
	public CreateZukenDsCrContent()
	  
	{
		
		
	    
	}
	
	/**
	 * Builds a new list on each call holding only "@", the one character reported as invalid in
	 * titles.
	 */
	public StringList getInvalidCharInTitle()
	{
		StringList blockedChars=new StringList();
		blockedChars.add("@");
		return blockedChars;
	}
	
	
	/**
	 * Only a "component" request gets values: the origin and an XCAD id of "0", matching the
	 * physicalCadId set in createComponent; any other string, e.g. "content", yields an empty
	 * table, and a null argument throws NullPointerException because equals is called on it.
	 */
	public Hashtable<String,Object> getParams (String componentOrContent)
	{
		Hashtable<String,Object> param=new Hashtable();
		if (componentOrContent.equals("component"))
		{
			param.put("PARAM_CADORIGIN", this.cadOrigin);
			param.put("PARAM_XCADID","0");
		}
		return param;
	}
	
	

	//Override
	public INavBusObject createComponent(Context context) throws Exception
	{

		INavBusObject dsCrComponentBo = null;
			
		// Rejects a null or empty title before anything is created or uploaded; a title made only
		// of spaces passes this check.
		if(!(_Title != null && _Title.length() != 0 )){
			throw new NewWebException("emptyTitle");
		}
		
		try{
			
			String physicalCadId="0";
			
			// Origin and ID are stored on the inherited state before create3DPart, the upload and
			// the checkin, which all run later in this method.
			setCADOrigin(cadOrigin);
			setCADID(physicalCadId);


			System.out.println(">>>>>>>3. Create entities ");

			// Dictionary class for VPMReference, which addTitle uses to put the title into the
			// attribute table for the new part.
			IPLMDictionaryPublicClassItf vpmReferenceType = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context, "VPMReference");

			Hashtable<String,Object> attributes=new Hashtable<>();
			addTitle(vpmReferenceType,attributes);


			// The part is created before either template file is checked, so a TemplateNotFound
			// thrown further down happens after the part exists.
			INavBusObject dsCrPartBo = create3DPart(attributes);
			
			//copy file ++++++++++++++++++++++++++++++++

			File authoringFile= getFile(_TemplateName+".step");
			// Both files come from the predefined template name, with the fixed extensions .step
			// for authoring and .cgr for visualization.
			File visualizationFile = getFile(_TemplateName+".cgr");
			
			//upload 
			
			int fileCount=2; //1 authoring + 1 visu
			
			// Upload parameters are requested for fileCount files, so the three arrays built below
			// must have that same length.
			StringList uploadParameters=getParametersFiletoUpload("3DShape", fileCount);	
			


			//authoring data

			String authFileName = authoringFile.getName();
			// Splits at the first dot, so "board.v2.step" gives the name "board" and the extension
			// "v2.step"; a name with no dot makes indexOf return -1 and substring throws.
			String authFileNamewithoutExt = authFileName.substring(0,authFileName.indexOf("."));
			String authFileExt = authFileName.substring(authFileName.indexOf(".")+1);
			String localAuthoringFileName = authoringFile.getAbsolutePath();
			String authDocumentFileName=UUID.randomUUID().toString();

			// The random UUID default is replaced by the cleaned title whenever the title is
			// non-empty, which the earlier check guarantees here.
			if(_Title.length() > 0){
				authDocumentFileName = getFileNameFromTitle(_Title);
			}
				
		

			String authFileRef=UUID.randomUUID().toString();
			// getMD5FromFile reports a missing template through its returned text rather than an
			// exception, so the checksum is checked for that marker before use.
			String authMD5=getMD5FromFile(localAuthoringFileName);
			if(authMD5.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}else{

				// Parallel arrays: index 0 is always the authoring file and index 1 the
				// visualization file, sized by fileCount to match the upload parameters from
				// getParametersFiletoUpload.
				File[] localFiles= new File[fileCount];	
				String[] fileTargetNames=new String[fileCount];
				String[] fileRefs=new String[fileCount];
				localFiles[0] = new File(localAuthoringFileName);
				fileTargetNames[0] = authDocumentFileName;
				fileRefs[0] = authFileRef;

				//vizu data

				String vizuFileName = visualizationFile.getName();
				String vizuFileNamewithoutExt = vizuFileName.substring(0,vizuFileName.indexOf("."));
				String vizuFileExt = vizuFileName.substring(vizuFileName.indexOf(".")+1);
				String localVizuFileName = visualizationFile.getAbsolutePath();
				// The visualization target name stays a random UUID; only the authoring file takes
				// its name from the title.
				String vizuDocumentFileName=UUID.randomUUID().toString();

				String vizuFileRef=UUID.randomUUID().toString();
				String vizuMD5=getMD5FromFile(localVizuFileName);
				if(vizuMD5.contains("TemplateNotFound")){
					throw new NewWebException("TemplateNotFound");
				}else{
					
					localFiles[1]=new File(localVizuFileName);
					fileTargetNames[1]=vizuDocumentFileName;
					fileRefs[1]=vizuFileRef;
					
					// Both files go up in a single call, and the returned value is handed to the
					// checkin below.
					String ticket=uploadFile(uploadParameters,localFiles,fileTargetNames,fileRefs);

					System.out.println(">>>>>>>4. Modeler Checkin ");
					//attach , checkin
					IOxIdentifiable repObject=(IOxIdentifiable)ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, dsCrPartBo, cadOrigin);
					String oxId = repObject.getOxid().getPhysicalid();
					IStreamCheckinInfosBuilder streamCheckinBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();

					//authoring docs streamCheckinInfos

					IStreamCheckinInformations aStreamAuthoringCheckinInfos = streamCheckinBuilder.buildXCAD3DAuthoringStreamCheckinInfo(oxId, authDocumentFileName, authFileRef, authDocumentFileName, authFileExt, authMD5, false);
                                        IStreamCheckinInformations aStreamVisuCheckinInfos = streamCheckinBuilder.buildXCAD3DVisuStreamCheckinInfo(oxId, vizuDocumentFileName, vizuFileRef, vizuFileNamewithoutExt, vizuFileExt, vizuMD5);

					List<IStreamCheckinInformations> processStreams = new ArrayList<IStreamCheckinInformations>();
					processStreams.add(aStreamAuthoringCheckinInfos);
					processStreams.add(aStreamVisuCheckinInfos);
					// Both streams are checked in by one call, in list order with authoring first.
					StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context,processStreams, ticket);
					

					
				}
 

			}


			dsCrComponentBo=dsCrPartBo;
			
			String boardInterface="CBDBoard";
			MQLCommand mql = new MQLCommand();
			// The MQL placeholders $1 and $2 are bound from the array, to the part's physical id
			// and the interface name, instead of being joined into the command text.
			String command ="mod bus $1 add interface $2;";
			String id = ((IOxIdentifiable)dsCrPartBo).getOxid().getPhysicalid();
			mql.executeCommand(context, command,new String[]{id,boardInterface});

	



		}catch(Exception ex){
			// Prints the trace and rethrows the same exception, so callers still see the original
			// failure.
			ex.printStackTrace();
			throw ex;
		}

		return dsCrComponentBo;

	}

	//Override
	
	public INavBusObject createComponent(Context context,INavBusObject DsCrParentBusObject/*parent Part*/) throws Exception{

		// No part is created in this variant; the given parent part receives the representation
		// files and the interface, and is returned.
		INavBusObject localProdObject = null;
		
		if(!(_Title != null && _Title.length() != 0 )){
			throw new NewWebException("emptyTitle");
		}
		
		try{
			
			String physicalCadId="0";
			
			setCADOrigin(cadOrigin);
			setCADID(physicalCadId); 



		//copy file ++++++++++++++++++++++++++++++++
		System.out.println("********************** PKE1 start ***********************");
		// A non-empty physicalid in the inherited templateInfo means a template object was chosen,
		// and its files are checked out instead of the predefined ones.
		String templateObjPhId = this.templateInfo.getString("physicalid",null);
		System.out.println("templateObjPhId: "+templateObjPhId);
	
		
		File tempDirectory=null;
		File authoringFile = null;
		File visualizationFile=null;


		if(templateObjPhId !=null && !"".equals(templateObjPhId))
		{
			
			BusinessObject templateBusObj = new BusinessObject(templateObjPhId);
			if(templateBusObj!= null){
				// Throws TemplateNotFound unless the object exists and checkAccess returns true
				// for the context.
				if(! (templateBusObj.exists(context) && templateBusObj.checkAccess(context, (short) 0))){
					throw (new Exception("TemplateNotFound")); 
				}
			}

			// Checked-out files are placed in a new temp directory, the visualization file first
			// in "component" mode and then the authoring file.
			tempDirectory = createTempDirectory();
			String tempDirectoryName = tempDirectory.getAbsolutePath();
			System.out.println("tempDirectoryName: "+tempDirectoryName);


			String visualizationFilePath = checkoutVisualizationFile("component",templateObjPhId,tempDirectoryName);
			visualizationFile = new File(visualizationFilePath);
			System.out.println("visualizationFilePath: "+visualizationFilePath);

			String authoringFilePath = checkoutAuthoringFile(templateObjPhId,tempDirectoryName);
			authoringFile = new File(authoringFilePath);
			System.out.println("authoringFilePath: "+authoringFilePath);


		}
		else
		{ 
			//template not selected, use predefined
			authoringFile= getFile(_TemplateName+".step");
			// Same predefined .step and .cgr files as the no-argument variant.
			visualizationFile = getFile(_TemplateName+".cgr");
		}		
		
		System.out.println("********************** PKE1 end ***********************");

		System.out.println(">>>>>>>3. Create entities ");

		IPLMDictionaryPublicClassItf vpmReferenceType = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context, "VPMReference");

		Hashtable<String,Object> attributes=new Hashtable<>();
		addTitle(vpmReferenceType,attributes);


		//upload 
		
		int fileCount=2; //1 authoring + 1 visu
		
		StringList uploadParameters=getParametersFiletoUpload("3DShape", fileCount);		

		//authoring data

		String authFileName = authoringFile.getName();
		String authFileNamewithoutExt = authFileName.substring(0,authFileName.indexOf("."));
		String authFileExt = authFileName.substring(authFileName.indexOf(".")+1);
		String localAuthoringFileName = authoringFile.getAbsolutePath();
		String authDocumentFileName=UUID.randomUUID().toString();

		if(_Title.length() > 0){
			authDocumentFileName = getFileNameFromTitle(_Title);
		}


		String authFileRef=UUID.randomUUID().toString();
		String authMD5=getMD5FromFile(localAuthoringFileName);
		if(authMD5.contains("TemplateNotFound")){
			throw new NewWebException("TemplateNotFound");
		}else{
			
			File[] localFiles= new File[fileCount];	
			String[] fileTargetNames=new String[fileCount];
			String[] fileRefs=new String[fileCount];
			localFiles[0] = new File(localAuthoringFileName);
			fileTargetNames[0] = authDocumentFileName;
			fileRefs[0] = authFileRef;
			

			//vizu data

			String vizuFileName = visualizationFile.getName();
			String vizuFileNamewithoutExt = vizuFileName.substring(0,vizuFileName.indexOf("."));
			String vizuFileExt = vizuFileName.substring(vizuFileName.indexOf(".")+1);
			String localVizuFileName = visualizationFile.getAbsolutePath();
			String vizuDocumentFileName=UUID.randomUUID().toString();

			String vizuFileRef=UUID.randomUUID().toString();
			String vizuMD5=getMD5FromFile(localVizuFileName);
			if(vizuMD5.contains("TemplateNotFound")){
				throw new NewWebException("TemplateNotFound");
			}else{
				
				localFiles[1]=new File(localVizuFileName);
				fileTargetNames[1]=vizuDocumentFileName;
				fileRefs[1]=vizuFileRef;
	
				
				String ticket=uploadFile(uploadParameters,localFiles,fileTargetNames,fileRefs);

				System.out.println(">>>>>>>4. Modeler Checkin ");
				//attach, checkin
				IOxIdentifiable repObject=(IOxIdentifiable)ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, DsCrParentBusObject, cadOrigin);
				String oxId = repObject.getOxid().getPhysicalid();
				IStreamCheckinInfosBuilder streamCheckinBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();

				//authoring docs streamCheckinInfos

				IStreamCheckinInformations aStreamAuthoringCheckinInfos = streamCheckinBuilder.buildXCAD3DAuthoringStreamCheckinInfo(oxId, authDocumentFileName, authFileRef, authDocumentFileName, authFileExt, authMD5, false);
                                IStreamCheckinInformations aStreamVisuCheckinInfos = streamCheckinBuilder.buildXCAD3DVisuStreamCheckinInfo(oxId, vizuDocumentFileName, vizuFileRef, vizuFileNamewithoutExt, vizuFileExt, vizuMD5);

				List<IStreamCheckinInformations> processStreams = new ArrayList<IStreamCheckinInformations>();
				processStreams.add(aStreamAuthoringCheckinInfos);
				processStreams.add(aStreamVisuCheckinInfos);
				StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context,processStreams, ticket);
					
				     
				// Removes the temp files and directory only when they were checked out, leaving
				// predefined template files in place; the files are deleted first because
				// File.delete fails on a directory that is not empty.
				if(templateObjPhId !=null && !"".equals(templateObjPhId))
				{ // delete temporary downloaded file & Dir
					authoringFile.delete();
					visualizationFile.delete();
					tempDirectory.delete();
				}

				
				String boardInterface="CBDBoard";
				MQLCommand mql = new MQLCommand();
				String command ="mod bus $1 add interface $2;";
				// The interface is added to the parent part, identified by its physical id.
				String id = ((IOxIdentifiable)DsCrParentBusObject).getOxid().getPhysicalid();
				mql.executeCommand(context, command,new String[]{id,boardInterface});
				
				localProdObject =DsCrParentBusObject;




			}

		}
		

		




		}catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		
		return localProdObject;
	}


	
	/**
	 * Trims the title and replaces every '&' with '_', so " A&B&C " becomes "A_B_C"; all other
	 * characters, including '@', are kept.
	 */
	private String getFileNameFromTitle(String inputTitle)
	{
		String outputTitle = inputTitle.trim();
		while(outputTitle.contains("&"))
			outputTitle = outputTitle.replace('&', '_');
		return outputTitle;
	}

	

}
