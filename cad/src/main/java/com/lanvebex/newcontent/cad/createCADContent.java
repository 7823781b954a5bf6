package com.lanvebex.newcontent.cad;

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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Connector that creates CAD content from template files: a 3D part, a product or a drawing. It
 * uploads the authoring file and, for parts and drawings, a visualization file, then checks them
 * in against the new or given object. The create methods read cadOrigin, and only getParams
 * assigns it, so getParams must run on this instance before any create method.
 */
public class createCADContent extends ENOcreateContentConnectorAdapter
{
	/** the name of the file */
	private String myFileName = null;

	/** The cad Origin **/
	private String cadOrigin = null;
	
	/**
	 * Builds a new list on every call, so a caller may change the result without affecting later
	 * calls. It holds twenty single-character entries; the backslash is written as the escaped
	 * "\\".
	 */
	public StringList getInvalidCharInTitle(){
		StringList strListInvalideChar= new StringList();
		
		strListInvalideChar.add("@");
		strListInvalideChar.add("*");
		strListInvalideChar.add("?");
		strListInvalideChar.add("#");
		strListInvalideChar.add("%");
		strListInvalideChar.add("$");
		strListInvalideChar.add("[");
		strListInvalideChar.add("]");
		strListInvalideChar.add("{");
		strListInvalideChar.add("}");
		strListInvalideChar.add("(");
		strListInvalideChar.add(")");
		strListInvalideChar.add("<");
		strListInvalideChar.add(">");
		strListInvalideChar.add("|");
		strListInvalideChar.add("/");
		strListInvalideChar.add(",");
		strListInvalideChar.add(";");
		strListInvalideChar.add(":");
		strListInvalideChar.add("\\");
		
		return strListInvalideChar;
	}
	
	/**
	 * 
	 * @return
	 * 
	 * Hashtable which contains the information required by CADParts for dimension retrieval
	 * Sample parameter being PARAM_CADORIGIN, PARAM_XCADID
	 */
	
	public Hashtable<String,Object>  getParams(String aType)
	{
		// Copies the connector's CAD origin into cadOrigin, the field every create method reads.
		// aType must not be null. "component" and "assembly" get the origin plus PARAM_XCADID "0",
		// "drawing" gets only the origin, and any other value yields an empty table. Hashtable
		// rejects null values, so a null _CADOrigin makes the three known types throw
		// NullPointerException.
		cadOrigin = this._CADOrigin;
		
		Hashtable<String,Object> lparams = new Hashtable<String, Object>();

		if(aType.equals("component")){
			lparams.put("PARAM_CADORIGIN", cadOrigin);
			lparams.put("PARAM_XCADID", "0");
		}else if(aType.equals("drawing")){
			lparams.put("PARAM_CADORIGIN", cadOrigin);
		}else if(aType.equals("assembly")){
			lparams.put("PARAM_CADORIGIN", cadOrigin);
			lparams.put("PARAM_XCADID", "0"); 
		}
		
		return lparams;
	}

	
	/**
	 * 
	 * @param context  :  ENOVIA context
	 * @return			: INavBusObject
	 * 
	 * Creates 3DPart object with the given Title and checks in the template authoring and visualization files
	 * 
	 * @throws Exception
	 */
	
	public INavBusObject createComponent (Context context) throws Exception
	{
		// Creates a new 3D part from the template selected through the descriptor. Index 0 of
		// every array is the authoring file and index 1 the visualization file; the same position
		// in files, filesFileId and filesUid describes one upload. The visualization file is the
		// template base name with ".cgr", e.g. "tpl.ext" gives "tpl.cgr". A null or empty title
		// throws NewWebException("emptyTitle") before anything is uploaded or created.
		INavBusObject lnavObj = null;
		//check that title is not null or blank. if Yes then fail
		if (this._Title == null || this._Title.length() == 0){
			throw new NewWebException("emptyTitle");
		}

		try{
			String cadid = "0";
			// Parsed to 0 below, which selects COMPONENTEXTENSION in the descriptor.
			String type = "0";
			setCADOrigin(cadOrigin);
			setCADID(cadid);
			
			/**
			 * produce the file name of the template file
			 */
			myFileName = getFileName(this.cadOrigin, Integer.parseInt(type), this._TemplateName);
			
			/*
			 * Manage the Files for CAD 	
			 */
			String cadFileName = getFileNameWithoutExtension(myFileName);
			
			this._HttpSession.getServletContext();

	//			1. Get the files & Files parameters
			File[] cadFiles = new File[2];
			
			//get the template CAD File
			cadFiles[0] = getFile(myFileName);
			
			//get the template visu File
			cadFiles[1] = getFile(cadFileName+".cgr");
			
			// One upload parameter set per file; the count must match the two entries placed in
			// files below.
			StringList filesParams = getParametersFiletoUpload("3DShape",cadFiles.length);
			//Get the Names
			int iCar = cadFiles[0].getName().indexOf(".");
			// Cut at the first dot, so "a.b.ext" gives "a".
			String fileName = cadFiles[0].getName().substring(0, iCar);
			iCar = cadFiles[0].getName().indexOf(".");	
			// The part's authoring checkin always declares extension "icd", whatever the template
			// file's own extension is.
			String fileExtension = "icd";
	        String filePath = cadFiles[0].getAbsolutePath();        
	        
	        String TemplateFileName  =  UUID.randomUUID().toString();
				
	        //If a title exists than replace it , if not keep the existing
	        if (this._Title.length() > 0)
	        	TemplateFileName = getFileNameFromTitle(this._Title);
	        // _Title was checked non-empty above, so the trimmed, '&'-free title always replaces
	        // the random name. The same string serves as both file name and title in the checkin.
	        String TemplateTitle = TemplateFileName ;
			
	        String strFileId = UUID.randomUUID().toString();
	        
	        // A result containing "TemplateNotFound" is treated as a missing template and stops
	        // the method before any upload.
	        String md5 = getMD5FromFile(filePath); 
	        
			if(md5.contains("TemplateNotFound"))
			{
				throw new NewWebException("TemplateNotFound");
			}
	        	       
	        File[] files=new File[2];
			String[] filesFileId=new String[cadFiles.length];
			String[] filesUid=new String[cadFiles.length];
			files[0] = new File(filePath);
			// TemplateFileName and strFileId reappear in the authoring checkin info, which ties
			// that checkin to this uploaded file.
			filesFileId[0]=TemplateFileName;  
			filesUid[0]= strFileId;
	        
			//2. Get the Names of the visu
			iCar = cadFiles[1].getName().indexOf(".");
			fileName = cadFiles[1].getName().substring(0, iCar);
			iCar = cadFiles[1].getName().indexOf(".");	
			// The extension is taken after the first dot, e.g. "a.b.cgr" gives "b.cgr"; the part
			// before that dot becomes the visualization checkin name.
			String visuFileExtension = cadFiles[1].getName().substring(iCar + 1);	
	        filePath = cadFiles[1].getAbsolutePath();  
	        String visuFileId = UUID.randomUUID().toString();
	        String strUploadFileID = UUID.randomUUID().toString();
	        String visuMd5 = getMD5FromFile(filePath);  
	        
			if(visuMd5.contains("TemplateNotFound"))
			{
				throw new NewWebException("TemplateNotFound");
			}

			files[1] = new File(filePath);
			// visuFileId and strUploadFileID reappear in the visualization checkin info; changing
			// one place without the other breaks the pairing.
			filesFileId[1]=visuFileId;  
			filesUid[1]= strUploadFileID;
			
			//Upload the Files to the Tenant Object Space 
			String socketId =  uploadFile(filesParams,files,filesFileId,filesUid);
			
			// Files are uploaded before the part is created. The socketId returned by the upload
			// is passed to the checkin together with the same ids.
			System.out.println(">>>>>>>3. Create entities ");	 			
			IPLMDictionaryPublicClassItf iVPMRefClass  = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context, "VPMReference");
			Hashtable attributeValues = new Hashtable<>();

			addTitle(iVPMRefClass,attributeValues);
			INavBusObject navObj = create3DPart(attributeValues);
			System.out.println(">>>>>>>4. Modeler Checkin ");

			// retrieving physical ID of new 3Dpart.
			IOxIdentifiable checkinTarget = (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, navObj, this.cadOrigin);       						
			// The checkin targets the XCAD representation that getRepresentationWithXCADFile
			// returns for the new part and cadOrigin, not the part reference itself.
			String newObjectpId = checkinTarget.getOxid().getPhysicalid();
			IStreamCheckinInformations vpmRepAuthCheckinInfo;
			IStreamCheckinInformations vpmRepVisuCheckinInfo;
			IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			vpmRepAuthCheckinInfo = streamCheckinInfosBuilder.buildXCAD3DAuthoringStreamCheckinInfo(
					newObjectpId, TemplateFileName, strFileId, TemplateTitle, fileExtension, md5, false);
			vpmRepVisuCheckinInfo = streamCheckinInfosBuilder.buildXCAD3DVisuStreamCheckinInfo(newObjectpId,
					visuFileId, strUploadFileID, fileName, visuFileExtension, visuMd5);
			List<IStreamCheckinInformations> fileAttachmentList = new ArrayList<IStreamCheckinInformations>();
			// Authoring info comes first and visualization info second, matching the upload order.
			fileAttachmentList.add(vpmRepAuthCheckinInfo);
			fileAttachmentList.add(vpmRepVisuCheckinInfo);			
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, fileAttachmentList,socketId );						
			lnavObj= navObj;
		}
		catch(Exception e)
		{
			// Logs and rethrows the same exception, so callers see the original failure type.
			e.printStackTrace();
			throw e;
		}
			
		return lnavObj;
	}
	
	/**
	 * Same flow as createComponent for a product, but with one authoring file and no visualization
	 * file. Type "1" selects ASSEMBLYEXTENSION, and the upload parameter set is
	 * "XCADAssemblyRepReference".
	 */
	public INavBusObject createAssembly (Context context) throws Exception {
		INavBusObject lnavObj = null;
		//check that title is not null or blank. if Yes then fail
		if (this._Title == null || this._Title.length() == 0){
			throw new NewWebException("emptyTitle");
		}

		try{
			String cadid = "0";
			String type = "1";
			setCADOrigin(cadOrigin);
			setCADID(cadid);
			/**
			 * produce the file name of the template file
			 */
			myFileName = getFileName(this.cadOrigin, Integer.parseInt(type), this._TemplateName);
			/*
			 * Manage the Files for CAD 	
			 */
			String CADFileExt = getExtensionFromFileName(myFileName);
			
			this._HttpSession.getServletContext();
			String fileParamName= "XCADAssemblyRepReference";

	//			1. Get the files & Files parameters
			File[] cadFiles = new File[1];
			
			//get the template CAD File
			cadFiles[0] = getFile(myFileName);
			
			StringList filesParams = getParametersFiletoUpload(fileParamName,cadFiles.length);
			//Get the Names
			int iCar = cadFiles[0].getName().indexOf(".");
			String fileName = cadFiles[0].getName().substring(0, iCar);
			// The extension comes from the descriptor-built name with any _PRT/_DRW/_ASM suffix
			// removed, unlike the fixed "icd" used for parts.
			String fileExtension = CADFileExt;
	        String filePath = cadFiles[0].getAbsolutePath();        
	        
	        String TemplateFileName  =  UUID.randomUUID().toString();
				
	        //If a title exists than replace it , if not keep the existing
	        if (this._Title.length() > 0)
	        	TemplateFileName = getFileNameFromTitle(this._Title);
	        String TemplateTitle = TemplateFileName ;
			
	        String strFileId = UUID.randomUUID().toString();
	        String md5 = getMD5FromFile(filePath); 
			if(md5.contains("TemplateNotFound"))
			{
				throw new NewWebException("TemplateNotFound");
			}
	        	       
	        File[] files=new File[1];
			String[] filesFileId=new String[cadFiles.length];
			String[] filesUid=new String[cadFiles.length];
			files[0] = new File(filePath);
			filesFileId[0]=TemplateFileName;  
			filesUid[0]= strFileId;
			
			//Upload the Files to the Tenant Object Space 
			String socketId =  uploadFile(filesParams,files,filesFileId,filesUid);
			
			System.out.println(">>>>>>>3. Create entities ");	 			
			IPLMDictionaryPublicClassItf iVPMRefClass  = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context, "VPMReference");
			Hashtable attributeValues = new Hashtable<>();

			addTitle(iVPMRefClass,attributeValues);
			INavBusObject navObj = createProduct(attributeValues);
			System.out.println(">>>>>>>4. Modeler Checkin ");
			
			// retrieving physical ID of new Product.
			IOxIdentifiable checkinTarget = (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, navObj, this.cadOrigin  );       						
			// As for parts, the checkin targets the XCAD representation of the new product.
			String newObjectpId = checkinTarget.getOxid().getPhysicalid();
			IStreamCheckinInformations vpmRepAuthCheckinInfo;
			
			IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			vpmRepAuthCheckinInfo = streamCheckinInfosBuilder.buildXCADAuthoringStreamCheckinInfo(
					newObjectpId, TemplateFileName, strFileId, TemplateTitle, fileExtension, md5, false);
			List<IStreamCheckinInformations> fileAttachmentList = new ArrayList<IStreamCheckinInformations>();
			fileAttachmentList.add(vpmRepAuthCheckinInfo);
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, fileAttachmentList,socketId );				
			lnavObj= navObj;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
			
		return lnavObj;
	}

	/**
	 * Drawing variant: docType 2 selects DRAWINGEXTENSION, the visualization file is the template
	 * base name with ".svg", and both files are checked in through the 2D builders.
	 */
	public INavBusObject createDrawing (Context context) throws Exception {
		INavBusObject lnavObj = null;
		//check that title is not null or blank. if Yes then fail
		if (this._Title == null || this._Title.length() == 0){
			throw new NewWebException("emptyTitle");
		}

		try{
			setCADOrigin(cadOrigin);
			myFileName = getFileName(this.cadOrigin, 2, this._TemplateName);
			String cadFileName = getFileNameWithoutExtension(myFileName);
			String CADFileExt = getExtensionFromFileName(myFileName);
			String fileParamName= "Drawing";

	//			1. Get the files & Files parameters
			File[] cadFiles = new File[2];
			
			//get the template CAD File
			cadFiles[0] = getFile(myFileName);
			
			//get the template visu File
			cadFiles[1] = getFile(cadFileName+".svg");
			
			StringList filesParams = getParametersFiletoUpload(fileParamName,cadFiles.length);
			//Get the Names
			int iCar = cadFiles[0].getName().indexOf(".");
			String fileName = cadFiles[0].getName().substring(0, iCar);
			String fileExtension = CADFileExt;
	        String filePath = cadFiles[0].getAbsolutePath();        
	        
	        String TemplateFileName  =  UUID.randomUUID().toString();
				
	        //If a title exists than replace it , if not keep the existing
	        if (this._Title.length() > 0)
	        	TemplateFileName = getFileNameFromTitle(this._Title);
	        String TemplateTitle = TemplateFileName ;
			
	        String strFileId = UUID.randomUUID().toString();
	        
	        String md5 = getMD5FromFile(filePath); 
	        
			if(md5.contains("TemplateNotFound"))
			{
				throw new NewWebException("TemplateNotFound");
			}
	        	       
	        File[] files=new File[2];
			String[] filesFileId=new String[cadFiles.length];
			String[] filesUid=new String[cadFiles.length];
			files[0] = new File(filePath);
			filesFileId[0]=TemplateFileName;  
			filesUid[0]= strFileId;
	        
			//2. Get the Names of the visu
			iCar = cadFiles[1].getName().indexOf(".");
			fileName = cadFiles[1].getName().substring(0, iCar);
			iCar = cadFiles[1].getName().indexOf(".");	
			String visuFileExtension = cadFiles[1].getName().substring(iCar + 1);	
	        filePath = cadFiles[1].getAbsolutePath(); 
	        String visuFileId = UUID.randomUUID().toString();
	        String strUploadFileID = UUID.randomUUID().toString();
	        String visuMd5 = getMD5FromFile(filePath);
	        
			if(visuMd5.contains("TemplateNotFound"))
			{
				throw new NewWebException("TemplateNotFound");
			}

			files[1] = new File(filePath);
			filesFileId[1]=visuFileId;  
			filesUid[1]= strUploadFileID;
			
			//Upload the Files to the Tenant Object Space 
			String socketId =  uploadFile(filesParams,files,filesFileId,filesUid);
			
			System.out.println(">>>>>>>3. Create entities ");	 			
			// Title attributes come from the "Drawing" dictionary class rather than
			// "VPMReference".
			IPLMDictionaryPublicClassItf iVPMRefClass  = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context, "Drawing");
			Hashtable attributeValues = new Hashtable<>();

			addTitle(iVPMRefClass,attributeValues);
			INavBusObject navObj = createDrawing(attributeValues);
			System.out.println(">>>>>>>4. Modeler Checkin ");

			// retrieving physical ID of new Drawing.
			IOxIdentifiable checkinTarget = (IOxIdentifiable) navObj;       						
			// A drawing is checked in on the object itself; there is no XCAD representation lookup
			// as for parts and products.
			String newObjectpId = checkinTarget.getOxid().getPhysicalid();
			IStreamCheckinInformations vpmDrawVisuCheckinInfo;
			IStreamCheckinInformations vpmDrawAuthCheckinInfo;
			IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			vpmDrawAuthCheckinInfo = streamCheckinInfosBuilder.build2DAuthoringStreamCheckinInfo(
					newObjectpId, TemplateFileName, strFileId, TemplateTitle, fileExtension, md5, false);
			vpmDrawVisuCheckinInfo = streamCheckinInfosBuilder.build2DVisuStreamCheckinInfo(newObjectpId,
					visuFileId, strUploadFileID, fileName, visuFileExtension, visuMd5);
			List<IStreamCheckinInformations> fileAttachmentList = new ArrayList<IStreamCheckinInformations>();
			fileAttachmentList.add(vpmDrawAuthCheckinInfo);
			fileAttachmentList.add(vpmDrawVisuCheckinInfo);			
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, fileAttachmentList,socketId );	

			lnavObj= navObj;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
			
		return lnavObj;
	}
	
    /**
     * 
     * @param context
     * @param navObj
     * @return
     * @throws Exception
     * 
     * 
     * same as createComponent(context) except that the given 3Dpart is used instead of creating one.
     * If a template object is set, its files are checked out and uploaded instead of the template files.
     * 
     */
	public INavBusObject createComponent (Context context, INavBusObject navObj) throws Exception 
	{
		// Reuses the given 3D part instead of creating one and returns it unchanged. If
		// templateInfo holds a non-empty physicalid, the authoring and visualization files are
		// checked out from that object into a new temporary directory. Otherwise the descriptor
		// template files are used, as in createComponent(Context).
		
		//check that title is not null or blank. if Yes then fail
		if (this._Title == null || this._Title.length() == 0){
			throw new NewWebException("emptyTitle");
		}

		try{
			String cadid = "0";
			String type = "0";
			setCADOrigin(cadOrigin);
			setCADID(cadid);
			
			// physical id of the template object
			String templateObjPhId = this.templateInfo.getString("physicalid", null);
			System.out.println("templateObjPhId: " + templateObjPhId);		
			
			
			//	1. Get the files & Files parameters
			File AuthoringFile = null;
			File visuFile = null;
			//		2.Initialize temp _ dir Attributes as well
			File tempDirectory = null;
			
			// Null and empty physicalid both fall back to the descriptor template.
			if(templateObjPhId != null && !"".equals(templateObjPhId)){
				// The template object must exist and pass checkAccess for the given context.
				// Otherwise a plain Exception("TemplateNotFound") is thrown before any temporary
				// directory is made.
				BusinessObject templateObject	= new BusinessObject(templateObjPhId); 
				
				//Fail if the template object is missing or not accessible
				if(!(templateObject == null || !templateObject.exists(context) || !templateObject.checkAccess(context, (short)0))){
					//get the template CAD Files
					tempDirectory = createTempDirectory();

					String tempDirectoryName = tempDirectory.getAbsolutePath();
					System.out.println("tempDirectoryName: " + tempDirectoryName);	
					//visuFile 
					String visualizationFilePath = checkoutVisualizationFile("component", templateObjPhId, tempDirectoryName);
					visuFile = new File(visualizationFilePath);
					System.out.println("visualizationFilePath: " + visualizationFilePath);


					//Authoring File 
					String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
					AuthoringFile = new File(authoringFilePath);
					System.out.println("authoringFilePath: " + authoringFilePath);
				}else{
					throw new Exception("TemplateNotFound");
				}				
			}
			else {
				/**
				 * produce the file name of the template file
				 */
				myFileName = getFileName(this.cadOrigin, Integer.parseInt(type), this._TemplateName);
				String cadFileName = getFileNameWithoutExtension(myFileName);
				//get the template CAD File 
				AuthoringFile = getFile(myFileName);

				//get the template visu File
				visuFile = getFile(cadFileName+".cgr");	
			}				

			System.out.println("********************** PKE1 end ***********************");


			File[] cadFiles = new File[2];
			cadFiles[0] = AuthoringFile; 
			cadFiles[1] = visuFile;

			StringList filesParams = getParametersFiletoUpload("3DShape",cadFiles.length);
			//Get the Names
			String fileName = cadFiles[0].getName();
			fileName = getFileNameWithoutExtension(fileName);
			String fileExtension = getExtensionFromFileName(cadFiles[0].getName());
	        String filePath = cadFiles[0].getAbsolutePath();        
	        
	        String TemplateFileName = UUID.randomUUID().toString();
		    //If a title exists than replace it , if not keep the existing
	        if (this._Title.length() > 0)
	        	TemplateFileName = getFileNameFromTitle(this._Title);
	        String TemplateTitle = TemplateFileName;
			
	        String strFileId = UUID.randomUUID().toString();
	       
	        String md5 = getMD5FromFile(filePath); 
	        
			if(md5.contains("TemplateNotFound"))
			{
				throw new NewWebException("TemplateNotFound");
			}
	        	       
	        File[] files=new File[2];
			String[] filesFileId=new String[cadFiles.length];
			String[] filesUid=new String[cadFiles.length];
			files[0] = new File(filePath);
			filesFileId[0]=TemplateFileName;  
			filesUid[0]= strFileId;
	        
			//2. Get the Names of the visu
			fileName = cadFiles[1].getName();
			fileName = getFileNameWithoutExtension(fileName);
			String visuFileExtension = getExtensionFromFileName(cadFiles[1].getName());	
	        filePath = cadFiles[1].getAbsolutePath();  

	        String visuFileId = UUID.randomUUID().toString();
	        String strUploadFileID = UUID.randomUUID().toString();
	        String visuMd5 = getMD5FromFile(filePath);  
	        
			if(visuMd5.contains("TemplateNotFound"))
			{
				throw new NewWebException("TemplateNotFound");
			}

			files[1] = new File(filePath);
			filesFileId[1]=visuFileId;  
			filesUid[1]= strUploadFileID;
			
			//Upload the Files to the Tenant Object Space 
			String socketId =  uploadFile(filesParams,files,filesFileId,filesUid);
			
			System.out.println(">>>>>>>3. Create entities ");	 			
			IPLMDictionaryPublicClassItf iVPMRefClass  = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context, "VPMReference");
			Hashtable attributeValues = new Hashtable<>();
			addTitle(iVPMRefClass,attributeValues);
			System.out.println(">>>>>>>4. Modeler Checkin ");
			// retrieving physical ID of the 3Dpart.
			IOxIdentifiable checkinTarget = (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, navObj, this.cadOrigin);       						
			// Physical id of the part's XCAD representation, found from navObj and cadOrigin.
			String newObjectpId = checkinTarget.getOxid().getPhysicalid();
			IStreamCheckinInformations vpmRepAuthCheckinInfo;
			IStreamCheckinInformations vpmRepVisuCheckinInfo;
			IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			vpmRepAuthCheckinInfo = streamCheckinInfosBuilder.buildXCAD3DAuthoringStreamCheckinInfo(
					newObjectpId, TemplateFileName, strFileId, TemplateTitle, fileExtension, md5, false);
			vpmRepVisuCheckinInfo = streamCheckinInfosBuilder.buildXCAD3DVisuStreamCheckinInfo(newObjectpId, 
					visuFileId, strUploadFileID, fileName, visuFileExtension, visuMd5);
			List<IStreamCheckinInformations> fileAttachmentList = new ArrayList<IStreamCheckinInformations>();
			fileAttachmentList.add(vpmRepAuthCheckinInfo);
			fileAttachmentList.add(vpmRepVisuCheckinInfo);			
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, fileAttachmentList,socketId );			

			// Clean-Up
			if(templateObjPhId != null && !"".equals(templateObjPhId)){
				// The checked-out files are deleted before the directory because File.delete
				// removes a directory only when it is empty. Cleanup runs only for the
				// template-object branch; descriptor template files stay in place.
				AuthoringFile.delete();	
				visuFile.delete();
				tempDirectory.delete();
			} 
		}
		catch(Exception e)
		{			
			e.printStackTrace();
			throw e;
		}
			
		return navObj;
	}
	
    /**
     * 
     * @param context
     * @param navObj
     * @return
     * @throws Exception
     * 
     * 
     * same as createAssembly(context) except that the given Product is used instead of creating one.
     * If a template object is set, its authoring file is checked out and uploaded instead of the template file.
     * 
     */
	public INavBusObject createAssembly (Context context, INavBusObject navObj) throws Exception 
	{
		// Product variant of the reuse overload: only the authoring file is checked out or taken
		// from the descriptor template, and navObj is returned unchanged.
		
		//check that title is not null or blank. if Yes then fail
		if (this._Title == null || this._Title.length() == 0){
			throw new NewWebException("emptyTitle");
		}

		try{
			String cadid = "0";
			String type = "1";
			setCADOrigin(cadOrigin);
			setCADID(cadid);
			
			
			
			System.out.println("********************** PKE1 start ***********************");
			
			
			// physical id of the template object
			String templateObjPhId = this.templateInfo.getString("physicalid", null);
			System.out.println("templateObjPhId: " + templateObjPhId);		
			
			
			//	1. Get the files & Files parameters
			File AuthoringFile = null;
			//		2.Initialize temp _ dir Attributes as well
			File tempDirectory = null;
			
			if(templateObjPhId != null && !"".equals(templateObjPhId)){
				BusinessObject templateObject	= new BusinessObject(templateObjPhId); 
				
				//Fail if the template object is missing or not accessible
				if(!(templateObject == null || !templateObject.exists(context) || !templateObject.checkAccess(context, (short)0))){
					//get the template CAD Files
					tempDirectory = createTempDirectory();

					String tempDirectoryName = tempDirectory.getAbsolutePath();
					System.out.println("tempDirectoryName: " + tempDirectoryName);	


					//Authoring File 
					String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
					AuthoringFile = new File(authoringFilePath);
					System.out.println("authoringFilePath: " + authoringFilePath);
				}else{
					throw new Exception("TemplateNotFound");
				}				
			}
			else {
				/**
				 * produce the file name of the template file
				 */
				myFileName = getFileName(this.cadOrigin, Integer.parseInt(type), this._TemplateName);
				//get the template CAD File 
				AuthoringFile = getFile(myFileName);
			}				

			System.out.println("********************** PKE1 end ***********************");


			File[] cadFiles = new File[1];
			cadFiles[0] = AuthoringFile; 

			StringList filesParams = getParametersFiletoUpload("XCADAssemblyRepReference",cadFiles.length);
			//Get the Names
			String fileName = cadFiles[0].getName();
			fileName = getFileNameWithoutExtension(fileName);
			String fileExtension = getExtensionFromFileName(cadFiles[0].getName());	
	        String filePath = cadFiles[0].getAbsolutePath();        
	        
	        String TemplateFileName = UUID.randomUUID().toString();
		    //If a title exists than replace it , if not keep the existing
	        if (this._Title.length() > 0)
	        	TemplateFileName = getFileNameFromTitle(this._Title);
	        String TemplateTitle = TemplateFileName;
			
	        String strFileId = UUID.randomUUID().toString();
	       
	        String md5 = getMD5FromFile(filePath); 
	        
			if(md5.contains("TemplateNotFound"))
			{
				throw new NewWebException("TemplateNotFound");
			}
	        	       
	        File[] files=new File[1];
			String[] filesFileId=new String[cadFiles.length];
			String[] filesUid=new String[cadFiles.length];
			files[0] = new File(filePath);
			filesFileId[0]=TemplateFileName;  
			filesUid[0]= strFileId;
	        
			//Upload the Files to the Tenant Object Space 
			String socketId =  uploadFile(filesParams,files,filesFileId,filesUid);
			
			System.out.println(">>>>>>>3. Create entities ");	 			
			IPLMDictionaryPublicClassItf iVPMRefClass  = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context, "VPMReference");
			Hashtable attributeValues = new Hashtable<>();
			addTitle(iVPMRefClass,attributeValues);
			System.out.println(">>>>>>>4. Modeler Checkin ");
			
			// retrieving physical ID of the Product.
			IOxIdentifiable checkinTarget = (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, navObj, this.cadOrigin  );       						
			String newObjectpId = checkinTarget.getOxid().getPhysicalid();
			IStreamCheckinInformations vpmRepAuthCheckinInfo;
			IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			vpmRepAuthCheckinInfo = streamCheckinInfosBuilder.buildXCADAuthoringStreamCheckinInfo(
					newObjectpId, TemplateFileName, strFileId, TemplateTitle, fileExtension, md5, false);
			List<IStreamCheckinInformations> fileAttachmentList = new ArrayList<IStreamCheckinInformations>();
			fileAttachmentList.add(vpmRepAuthCheckinInfo);			
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, fileAttachmentList,socketId );			

			// Clean-Up
			if(templateObjPhId != null && !"".equals(templateObjPhId)){
				AuthoringFile.delete();
				tempDirectory.delete();
			} 
		}
		catch(Exception e)
		{			
			e.printStackTrace();
			throw e;
		}
		
		return navObj;
	}
	
    /**
     * 
     * @param context
     * @param navObj
     * @return
     * @throws Exception
     * 
     * 
     * same as createDrawing(context) except that the given Drawing is used instead of creating one.
     * If a template object is set, its files are checked out and uploaded instead of the template files.
     * 
     */
	public INavBusObject createDrawing (Context context, INavBusObject navObj) throws Exception 
	{
		// Drawing variant of the reuse overload. The visualization file is checked out with kind
		// "drawing", or taken as the template base name with ".svg". The physical id is read from
		// navObj itself.
		
		//check that title is not null or blank. if Yes then fail
		if (this._Title == null || this._Title.length() == 0){
			throw new NewWebException("emptyTitle");
		}

		try{
			
			setCADOrigin(cadOrigin);
			
			
			
			System.out.println("********************** PKE1 start ***********************");
			
			
			// physical id of the template object
			String templateObjPhId = this.templateInfo.getString("physicalid", null);
			System.out.println("templateObjPhId: " + templateObjPhId);		
			
			
			//	1. Get the files & Files parameters
			File AuthoringFile = null;
			File visuFile = null;
			//		2.Initialize temp _ dir Attributes as well
			File tempDirectory = null;
			
			if(templateObjPhId != null && !"".equals(templateObjPhId)){
				BusinessObject templateObject	= new BusinessObject(templateObjPhId); 
				
				//Fail if the template object is missing or not accessible
				if(!(templateObject == null || !templateObject.exists(context) || !templateObject.checkAccess(context, (short)0))){
					//get the template CAD Files
					tempDirectory = createTempDirectory();

					String tempDirectoryName = tempDirectory.getAbsolutePath();
					System.out.println("tempDirectoryName: " + tempDirectoryName);	
					//visuFile 
					String visualizationFilePath = checkoutVisualizationFile("drawing", templateObjPhId, tempDirectoryName);
					visuFile = new File(visualizationFilePath);
					System.out.println("visualizationFilePath: " + visualizationFilePath);


					//Authoring File 
					String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
					AuthoringFile = new File(authoringFilePath);
					System.out.println("authoringFilePath: " + authoringFilePath);
				}else{
					throw new Exception("TemplateNotFound");
				}				
			}
			else {
				/**
				 * produce the file name of the template file
				 */
				myFileName = getFileName(this.cadOrigin, 2, this._TemplateName);
				String cadFileName = getFileNameWithoutExtension(myFileName);
				//get the template CAD File 
				AuthoringFile = getFile(myFileName);

				//get the template visu File
				visuFile = getFile(cadFileName+".svg");	
			}				

			System.out.println("********************** PKE1 end ***********************");


			File[] cadFiles = new File[2];
			cadFiles[0] = AuthoringFile; 
			cadFiles[1] = visuFile;

			StringList filesParams = getParametersFiletoUpload("Drawing",cadFiles.length);
			//Get the Names
			String fileName = cadFiles[0].getName();
			fileName = getFileNameWithoutExtension(fileName);
			String fileExtension = getExtensionFromFileName(cadFiles[0].getName());
	        String filePath = cadFiles[0].getAbsolutePath();        
	        
	        String TemplateFileName = UUID.randomUUID().toString();
		    //If a title exists than replace it , if not keep the existing
	        if (this._Title.length() > 0)
	        	TemplateFileName = getFileNameFromTitle(this._Title);
	        String TemplateTitle = TemplateFileName;
			
	        String strFileId = UUID.randomUUID().toString();
	       
	        String md5 = getMD5FromFile(filePath); 
	        
			if(md5.contains("TemplateNotFound"))
			{
				throw new NewWebException("TemplateNotFound");
			}
	        	       
	        File[] files=new File[2];
			String[] filesFileId=new String[cadFiles.length];
			String[] filesUid=new String[cadFiles.length];
			files[0] = new File(filePath);
			filesFileId[0]=TemplateFileName;  
			filesUid[0]= strFileId;
	        
			//2. Get the Names of the visu
			fileName = cadFiles[1].getName();
			fileName = getFileNameWithoutExtension(fileName);
			String visuFileExtension = getExtensionFromFileName(cadFiles[1].getName());	
	        filePath = cadFiles[1].getAbsolutePath();  

	        String visuFileId = UUID.randomUUID().toString();
	        String strUploadFileID = UUID.randomUUID().toString();
	        String visuMd5 = getMD5FromFile(filePath);  
	        
			if(visuMd5.contains("TemplateNotFound"))
			{
				throw new NewWebException("TemplateNotFound");
			}

			files[1] = new File(filePath);
			filesFileId[1]=visuFileId;  
			filesUid[1]= strUploadFileID;
			
			//Upload the Files to the Tenant Object Space 
			String socketId =  uploadFile(filesParams,files,filesFileId,filesUid);
			
			System.out.println(">>>>>>>3. Create entities ");	 			
			IPLMDictionaryPublicClassItf iVPMRefClass  = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context, "Drawing");
			Hashtable attributeValues = new Hashtable<>();
			addTitle(iVPMRefClass,attributeValues);
			System.out.println(">>>>>>>4. Modeler Checkin ");
			// retrieving physical ID of the Drawing.
			IOxIdentifiable checkinTarget = (IOxIdentifiable) navObj;       						
			String newObjectpId = checkinTarget.getOxid().getPhysicalid();
			IStreamCheckinInformations vpmRepAuthCheckinInfo;
			IStreamCheckinInformations vpmRepVisuCheckinInfo;
			IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
			vpmRepAuthCheckinInfo = streamCheckinInfosBuilder.build2DAuthoringStreamCheckinInfo(
					newObjectpId, TemplateFileName, strFileId, TemplateTitle, fileExtension, md5, false);
			vpmRepVisuCheckinInfo = streamCheckinInfosBuilder.build2DVisuStreamCheckinInfo(newObjectpId, 
					visuFileId, strUploadFileID, fileName, visuFileExtension, visuMd5);
			List<IStreamCheckinInformations> fileAttachmentList = new ArrayList<IStreamCheckinInformations>();
			fileAttachmentList.add(vpmRepAuthCheckinInfo);
			fileAttachmentList.add(vpmRepVisuCheckinInfo);			
			StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, fileAttachmentList,socketId );			

			// Clean-Up
			if(templateObjPhId != null && !"".equals(templateObjPhId)){
				AuthoringFile.delete();	
				visuFile.delete();
				tempDirectory.delete();
			}
		}
		catch(Exception e)
		{			
			e.printStackTrace();
			throw e;
		}
		
		return navObj;
	}
	


	
	/**
	 * Get the template file name from title: trimmed, with every '&' replaced by '_'
	 */

	private String getFileNameFromTitle(String title){
		// Trims, then maps every '&' to '_', e.g. "  A&B&C " gives "A_B_C". String.replace already
		// swaps every occurrence, so the loop body runs at most once.
		String fileName=title.trim();
		
		while(fileName.contains("&")){
			fileName=fileName.replace('&', '_');
		}
		
		return fileName;
	}
	
	/**
	 * Only the connector's own CAD origin is listed.
	 */
	public StringList getInsertableCADS()
	{
		StringList lstCADs= new StringList();
		
		lstCADs.add(this._CADOrigin);
		
		return lstCADs;
	}
	
	
	/**
	 * Get the FileName without Extension from a file name
	 * @param fileName
	 * @return
	 */
	private String getFileNameWithoutExtension(String fileName)
	{
		// Cuts at the last dot: "a.b.c" gives "a.b", "abc" stays "abc", ".x" gives "", and null
		// gives null.
		if(fileName == null)
		{
			return null;
		}

        int index = fileName.lastIndexOf(".");
        
        if(index == -1)
        {
        	return fileName;
        }
        else
        {
        	return fileName.substring(0, index);
        }
	}

	/**
	 * Get the file Extension without Name from a file name
	 * @param fileName
	 * @return
	 */

	private String getExtensionFromFileName(String fileName)
	{
		// Takes the text after the last dot, then removes a trailing _PRT, _DRW or _ASM; null or
		// no dot gives "". Example: "tpl.ext_PRT" gives "ext". The three checks run once each in
		// that order, so "ext_PRT_DRW" loses only "_DRW" and returns "ext_PRT".
		if(fileName == null)
		{
			return "";
		}

        int index = fileName.lastIndexOf(".");
        
        if(index == -1)
        {
        	return "";
        }
        
        String extension = fileName.substring(index + 1);
		// removing _PRT/_DRW/_ASM suffix from the extension
		if(extension.endsWith("_PRT"))
			extension = removeLastNchars(extension,4);

		if(extension.endsWith("_DRW"))
			extension = removeLastNchars(extension,4);
		
		if(extension.endsWith("_ASM"))
			extension = removeLastNchars(extension,4);

		return extension;
	}
	
	/**
	 * n must not exceed str.length(), or substring throws StringIndexOutOfBoundsException.
	 * Example: "abc_PRT" with n = 4 gives "abc".
	 */
	public static String removeLastNchars(String str, int n) 
    { 
			return str.substring(0, str.length() - n); 
    } 
	
	/**
	 * Joins the template name and the descriptor extension with a dot. If no extension is found
	 * the result ends in a bare dot, e.g. "tpl.".
	 */
	private String getFileName(String cadName, int docType, String fileName){
		String fileExt = getExtensionFromDescFile(cadName, docType);
		return  fileName + "." + fileExt;
	}
	
	/**
	 * 
	 * @param aCadName
	 * @param aDocType
	 * @return
	 * This Method returns the file extension of the CAD file, of the corresponding Object Type of CAD File
	 * 
	 * 
	 * 0: Component Extension
	 * 1: Assembly Extension
	 * 2: Drawing Extension
	
	 */
	private String getExtensionFromDescFile( String aCadName, int  aDocType)
	{
		// docType 0, 1 and 2 pick the node name. Any other value leaves it empty, no element
		// matches it, and the result is "". Every failure, including an unreadable descriptor, is
		// logged and also yields "".
		String fileExt = "";
		String extNodeName = "";
		switch(aDocType){
			case 0:
				extNodeName = "COMPONENTEXTENSION";
				break;
				
			case 1:
				extNodeName = "ASSEMBLYEXTENSION";
				break;
				
			case 2:
				extNodeName = "DRAWINGEXTENSION";
				break;
		}
		Element currentCADElement = null;
		
        try
        {
    		String envsoverride = "NewDescFile.xml";
        	// When ADL_ODT_IN is set, the alternate descriptor file name is read instead.
        	if (System.getenv("ADL_ODT_IN")!=null)
        		envsoverride = "NewDescFileODT.xml";
        	Document currentDoc = createDomDocument(getFile(this._HttpSession, envsoverride));	    
	        if (currentDoc != null)
	        {
	        	Element rootElem = currentDoc.getDocumentElement();	    		
	        	if (rootElem != null){

		    		// get the CAD nodes
	        		NodeList  cadNodesList = rootElem.getElementsByTagName("CAD");

					// The first CAD element whose NAME equals aCadName and has the requested
					// extension node wins. A matching element without that node is skipped and the
					// search goes on.
					for (int i = 0; i < cadNodesList.getLength(); i++) {
						Node childNode = cadNodesList.item(i);
						int type = childNode.getNodeType();
		
						if (type == Node.ELEMENT_NODE) {
							Element cadElem = (Element)childNode;
							if(aCadName.equals(cadElem.getAttribute("NAME"))){
								currentCADElement = cadElem;

								NodeList  curExtNodesList = currentCADElement.getElementsByTagName(extNodeName);
								// Only the first extension node under the CAD element is read.
								Element curExtnode = (Element)curExtNodesList.item(0);
								if(curExtnode != null ) {
									fileExt = curExtnode.getAttribute("NAME");
									break;
								}
							}
							
						}
					}
		    	}
	        }
		} catch(Exception e){
			e.printStackTrace();			
		}
		
		return fileExt;
	}
	// end of method
		
		
		/**
		 *  Resolves the descriptor file in the web application resources, falling back to the ADL_ODT_IN directory
		 * @return
		 */	
		 private File getFile(HttpSession session,String envConfigFile){
				
				// getRealPath returns null when the resource has no real file path; only then is
				// the name resolved under the ADL_ODT_IN directory.
				File file = null;
				ServletContext servletContext = session.getServletContext();
			    
				String inputFile = servletContext.getRealPath("/WEB-INF/resources/ups/"+envConfigFile);
				if(inputFile==null)
					inputFile= System.getenv("ADL_ODT_IN")+System.getProperty("file.separator")+envConfigFile;
			    
			    if( inputFile!= null)
			        file = new File(inputFile);
			    
				 return file;
				
			}
			
			/**
			 *  This method is used to create DOM Document from the supplied file
			 * @return
			 */	
			private Document createDomDocument(File namedDoc) throws Exception
			{
				  // On parser configuration, parse or I/O failure this logs the error and returns
				  // null; getExtensionFromDescFile then finds no extension and returns "".
				  DocumentBuilderFactory factory = null;
		          DocumentBuilder builder = null;
		          Document   domDocument = null;

			        try {
						factory = DocumentBuilderFactory.newInstance();
						factory.setNamespaceAware(true);
						factory.setIgnoringElementContentWhitespace(true);
						// do not resolve external entities
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						factory.setExpandEntityReferences(false);
						builder = factory.newDocumentBuilder();
						factory.setValidating(false);
						domDocument = builder.parse(namedDoc);
						
			            
			        }catch (ParserConfigurationException pce) {
		            // Parser creation problem!
		            pce.printStackTrace();
			        }catch  (SAXException se) {
			            // Parsing problem!
			            se.printStackTrace();
			        }catch (IOException ioe) {
			            // I/O-problem!
			            ioe.printStackTrace();
			        }

		     return domDocument;
			}
	
	
}
