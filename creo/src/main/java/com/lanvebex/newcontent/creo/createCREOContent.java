/*
 * Creates CREO parts, assemblies and drawings in the PLM database from template files, and checks
 * those files in as streams, building on the connector adapter it extends. Every create method
 * follows the same order: reject an empty title, locate the template files, checksum them, upload
 * them in one call that returns a ticket, get the target object, then pass check-in entries built
 * from the same names, ids and checksums, with that ticket, to the common check-in service. The
 * create methods that take only a Context make a new object first. The ones that also take an
 * object check the files in to that object, and can take their templates from a template business
 * object that is downloaded to a temporary directory and deleted after check-in. The cadOrigin
 * field drives the CAD origin, the request parameters and the lookup of the XCAD representation.
 */
package com.lanvebex.newcontent.creo;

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
import matrix.util.StringList;

/**
 * CREO flavour of the content connector adapter: it supplies the CREO-specific parameters, title
 * rules and file types, while the upload, checksum, template lookup and object creation helpers it
 * calls are not defined here and are reached through the superclass.
 */
public class createCREOContent extends ENOcreateContentConnectorAdapter  {
    /**
     * CAD origin value reused in three places: setCADOrigin in each create method, PARAM_CADORIGIN
     * in getParams, and the getRepresentationWithXCADFile lookup in the component and assembly
     * methods, so changing it changes all three together.
     */
    private String cadOrigin = "CREO";

    /**
     * Returns the 20 characters that are not allowed in a title, each as a one-character string,
     * in a new list on every call, so a caller may change its copy without affecting the next
     * caller. The escaped backslash at the end stands for one character.
     */
    public StringList getInvalidCharInTitle(){
        StringList listInvalidChar=new StringList();
        listInvalidChar.add("@");
        listInvalidChar.add("*");
        listInvalidChar.add("?");
        listInvalidChar.add("#");
        listInvalidChar.add("%");
        listInvalidChar.add("$");
        listInvalidChar.add("[");
        listInvalidChar.add("]");
        listInvalidChar.add("{");
        listInvalidChar.add("}");
        listInvalidChar.add("(");
        listInvalidChar.add(")");
        listInvalidChar.add("<");
        listInvalidChar.add(">");
        listInvalidChar.add("|");
        listInvalidChar.add("/");
        listInvalidChar.add(",");
        listInvalidChar.add(";");
        listInvalidChar.add(":");
        listInvalidChar.add("\\");
        return listInvalidChar;
    }

    /**
     * Builds the request parameters for a content subtype by exact, case-sensitive comparison:
     * component and assembly both get PARAM_CADORIGIN set to CREO and PARAM_XCADID set to 0,
     * drawing gets only PARAM_CADORIGIN, and any other text yields an empty table. The subtype
     * must not be null, since equals is called on it.
     */
    public Hashtable<String,Object> getParams(String subtype){
        Hashtable<String,Object> toReturn = new Hashtable<String,Object> ();
        if(subtype.equals("component")){
            toReturn.put("PARAM_CADORIGIN",cadOrigin);
            toReturn.put("PARAM_XCADID","0");
        }
        else if(subtype.equals("drawing")){
            // Drawings carry no XCAD id, which matches the drawing create methods, the only ones
            // that never call setCADID.
            toReturn.put("PARAM_CADORIGIN",cadOrigin);
        }
        else if(subtype.equals("assembly")){
            toReturn.put("PARAM_CADORIGIN",cadOrigin);
            toReturn.put("PARAM_XCADID","0");
        }
        // A new table is returned on each call; for example getParams("Component") returns it
        // empty because the match is case-sensitive.
        return toReturn;
    }



    /**
     * Creates a new CREO part: uploads the .prt authoring file and the .cgr visualization file of
     * the template named by _TemplateName, creates a 3D part titled from _Title, and checks both
     * files in to the part's XCAD representation. Returns the created object; any failure inside
     * the try is printed and rethrown unchanged.
     */
    public INavBusObject createComponent(Context context) throws Exception {
        INavBusObject toReturn = null;
 
        // The title check sits outside the try, so a null or empty title throws emptyTitle before
        // any file is read or uploaded, and without the stack trace printed by the catch below.
        if ( (_Title == null) || (_Title.length() == 0) )
        {
            //pre checking
        	  throw new NewWebException("emptyTitle");
        }
        //end prechecking
        
        try 
        {    	
            // The XCAD id is always 0 for new parts, the same value getParams puts in PARAM_XCADID
            // for the component subtype.
            String cadId = "0";

            // CAD origin and id are set on the adapter before any upload or creation, so the
            // helpers called later in this method see them.
            setCADOrigin(cadOrigin);
            setCADID(cadId);

            _HttpSession.getServletContext();

            //get form templates
            File prtFile = getFile(_TemplateName+".prt");
            // Both files come from one template name with different extensions; for a template
            // named base, the authoring file is base.prt and the visualization file is base.cgr.
            File cgrFile = getFile(_TemplateName+".cgr");
            
            // Two files go up together: index 0 holds the authoring file and index 1 the
            // visualization file. This count sizes both the upload parameters and the three
            // parallel arrays below.
            int nbFilesToUpload = 2;

            // get ParametersFiletoUpload
            StringList paraFiletoUpload = getParametersFiletoUpload("3DShape", nbFilesToUpload);
            
            String newPrtName = prtFile.getName();
            // The name must contain a dot: the base is everything before the first dot and the
            // extension everything after it, so base.prt gives base and prt, while a.b.prt would
            // give a and b.prt.
            String prtFileName  = newPrtName.substring(0,newPrtName.indexOf("."));
            String prtFileExt  = newPrtName.substring(newPrtName.indexOf(".")+1);
            // Only the authoring extension gets the .1 suffix, so prt becomes prt.1 in the
            // check-in entry; the visualization extension is passed as read.
            prtFileExt = prtFileExt + ".1";    

            String newPrtPath = prtFile.getAbsolutePath();
            String prtRandomName = UUID.randomUUID().toString();
            // The title was checked non-empty above, so this branch runs and the uploaded
            // authoring file is named after the title, for example My Part becomes my_part; the
            // UUID is only the starting value.
            if(_Title.length() >0){
            	prtRandomName = getFileNameFromTitle(_Title);
            }
            // The authoring stream's label is the same title-based name.
            String prtLabel     = prtRandomName;
            // A fresh UUID identifies this file both in the upload arrays and in its check-in
            // entry.
            String prtFileId = UUID.randomUUID().toString();

            // The checksum is taken from the template on disk before the upload, and the same
            // string is later passed to the check-in entry built for this file.
            String newPrtChecksumFile = getMD5FromFile(newPrtPath);
            
            // A checksum string containing TemplateNotFound marks a template the helper could not
            // read; the method stops here, before anything is uploaded or created.
            if (newPrtChecksumFile.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");

            // The three arrays are parallel: position i of each holds the file, the stored name
            // and the id of the same upload.
            File[] toUploadFiles = new File[nbFilesToUpload];
            String[] toUploadFileNames = new String[nbFilesToUpload];
            String[] toUploadFileIds = new String[nbFilesToUpload];

            toUploadFiles[0] = new File(newPrtPath);
            toUploadFileNames[0] = prtRandomName; 
            toUploadFileIds[0] = prtFileId;

            String newCgrName = cgrFile.getName();
            // The visualization file's base name, not a title-based one, becomes its check-in
            // label, while its stored name below is a fresh UUID; for base.cgr the label is base
            // and the extension cgr.
            String cgrFileName  = newCgrName.substring(0,newCgrName.indexOf("."));
            String cgrFileExt  = newCgrName.substring(newCgrName.indexOf(".")+1);

            String newCgrPath = cgrFile.getAbsolutePath();
            String cgrRandomName = UUID.randomUUID().toString();
            String cgrFileId = UUID.randomUUID().toString();

            // Checked as well, so a missing .cgr also stops the method before the upload, even
            // when the .prt was found.
            String newCgrChecksumFile = getMD5FromFile(newCgrPath);
            if (newCgrChecksumFile.contains("TemplateNotFound")) 
            	throw new NewWebException("TemplateNotFound");

            toUploadFiles[1] = new File(newCgrPath);
            toUploadFileNames[1] = cgrRandomName; 
            toUploadFileIds[1] = cgrFileId;

            // upload to File Server
            
            String ticket = uploadFile(paraFiletoUpload, toUploadFiles, toUploadFileNames, toUploadFileIds);

            // Progress markers go to standard output; step 3 follows the upload, so the files are
            // already sent when the object is created.
            System.out.println(">>>>>>>3. Create entities ");

            //retrieve class
            IPLMDictionaryPublicFactory ifactory = new IPLMDictionaryPublicFactory();
            // Looks up the VPMReference class; addTitle receives it together with the attribute
            // table, and that table is what create3DPart receives.
            IPLMDictionaryPublicClassItf classItf = ifactory.getDictionary().getClass(context,"VPMReference");

            //set attributes-values
            Hashtable<String, Object> attributesValues = new Hashtable<String, Object>();
            addTitle(classItf,attributesValues);

            //create object
            toReturn = create3DPart(attributesValues);

            System.out.println(">>>>>>>4. Modeler Checkin ");

            //retrieve XCAD representation
            IOxIdentifiable vpmRepReference = (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, toReturn, cadOrigin);
            // The files are checked in to the XCAD representation found under the new part for the
            // CREO origin, not to the part itself; the representation's physical id keys both
            // check-in entries.
            String physicalId = vpmRepReference.getOxid().getPhysicalid();
            
            //build check-in info

            IStreamCheckinInformations xcadPartAuthInfo, xcadPartVisInfo;

            IStreamCheckinInfosBuilder prtCheckinInfoBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
            // Authoring entry: the title-based name, its file id, the title-based label, the
            // extension with .1 and the checksum, the same values used for the upload.
            xcadPartAuthInfo = prtCheckinInfoBuilder.buildXCAD3DAuthoringStreamCheckinInfo(physicalId, prtRandomName, prtFileId, prtLabel, prtFileExt, newPrtChecksumFile, false);
            // Visualization entry for the same representation, using the UUID name and id given to
            // the .cgr upload.
            xcadPartVisInfo = prtCheckinInfoBuilder.buildXCAD3DVisuStreamCheckinInfo(physicalId, cgrRandomName, cgrFileId, cgrFileName, cgrFileExt, newCgrChecksumFile);

            // Both entries go to the service in one list, authoring first and visualization
            // second.
            List<IStreamCheckinInformations> modelCheckingInfos = new ArrayList<IStreamCheckinInformations>(); 
            modelCheckingInfos.add(xcadPartAuthInfo);
            modelCheckingInfos.add(xcadPartVisInfo);

            // The ticket returned by the earlier uploadFile call is passed here, so the upload
            // must have run first.
            StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, modelCheckingInfos, ticket);
        }
        catch (Exception se) 
        {
            // Prints and rethrows the same exception, including the TemplateNotFound
            // NewWebException thrown inside the try, so callers see the original type.
            se.printStackTrace();
            throw se;
        }
        
        // Reached only when the check-in completed; the returned object is the part made by
        // create3DPart.
        return toReturn;

    }

    /**
     * Creates a new CREO assembly from the template's single .asm file: uploads it, creates a
     * product titled from _Title, and checks the file in as the authoring stream of that product's
     * XCAD representation. No visualization file is uploaded for assemblies.
     */
    public INavBusObject createAssembly(Context context) throws Exception {

        INavBusObject toReturn = null;

        if ( (_Title == null) || (_Title.length() == 0) )
        {
            //pre checking
        	  throw new NewWebException("emptyTitle");
        }
        //end prechecking
        
        try 
        {    	
            String cadId = "0";

            setCADOrigin(cadOrigin);
            setCADID(cadId);

            _HttpSession.getServletContext();

            //get form templates
            File asmFile = getFile(_TemplateName+".asm");
            // One file only, so index 0 of each array below holds the .asm, and the upload uses
            // the XCADAssemblyRepReference parameters.
            int nbFilesToUpload = 1;

            // get ParametersFiletoUpload
            StringList paraFiletoUpload = getParametersFiletoUpload("XCADAssemblyRepReference", nbFilesToUpload);
           
            File[] toUploadFiles = new File[nbFilesToUpload];
            String[] toUploadFileNames = new String[nbFilesToUpload];
            String[] toUploadFileIds = new String[nbFilesToUpload];
            
            String newAsmName = asmFile.getName();
            String asmFileName  = newAsmName.substring(0,newAsmName.indexOf("."));
            String asmFileExt  = newAsmName.substring(newAsmName.indexOf(".")+1);
            // As for parts, asm becomes asm.1 in the check-in entry.
            asmFileExt = asmFileExt + ".1";    	

            String newAsmPath = asmFile.getAbsolutePath();
            String asmRandomName = UUID.randomUUID().toString();
            if(_Title.length() >0){
                asmRandomName=getFileNameFromTitle(_Title);
            }
            // Label and stored name are the same title-based name, for example Main Frame becomes
            // main_frame.
            String asmLabel = asmRandomName;
            String asmFileId = UUID.randomUUID().toString();

            // A missing template stops the method before the upload, with the same
            // TemplateNotFound error as for parts.
            String newAsmChecksumFile = getMD5FromFile(newAsmPath);
            if (newAsmChecksumFile.contains("TemplateNotFound")) 
            	throw new NewWebException("TemplateNotFound");

            toUploadFiles[0] = new File(newAsmPath);
            toUploadFileNames[0] = asmRandomName; 
            toUploadFileIds[0] = asmFileId;

            // upload to File Server
            
            String ticket = uploadFile(paraFiletoUpload, toUploadFiles, toUploadFileNames, toUploadFileIds);

            System.out.println(">>>>>>>3. Create entities ");

            //retrieve class
            IPLMDictionaryPublicFactory ifactory = new IPLMDictionaryPublicFactory();
            // Same VPMReference class as for parts, but the object is made with createProduct
            // instead of create3DPart.
            IPLMDictionaryPublicClassItf classItf = ifactory.getDictionary().getClass(context,"VPMReference");

            //set attributes-values
            Hashtable<String, Object> attributesValues = new Hashtable<String, Object>();
            addTitle(classItf,attributesValues);

            //create object
            toReturn = createProduct(attributesValues);

            System.out.println(">>>>>>>4. Modeler Checkin ");

            //retrieve XCAD representation
            IOxIdentifiable vpmRepReference = (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, toReturn, cadOrigin);
            // The physical id of the product's CREO XCAD representation keys the single check-in
            // entry.
            String physicalId = vpmRepReference.getOxid().getPhysicalid();
            
            //build check-in info

            IStreamCheckinInformations xcadAsmAuthInfo;

            IStreamCheckinInfosBuilder asmCheckinInfoBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
            // Assemblies use the general XCAD authoring builder, not the 3D one used for parts.
            xcadAsmAuthInfo = asmCheckinInfoBuilder.buildXCADAuthoringStreamCheckinInfo(physicalId, asmRandomName, asmFileId, asmLabel, asmFileExt, newAsmChecksumFile, false);

            List<IStreamCheckinInformations> modelCheckingInfos = new ArrayList<IStreamCheckinInformations>(); 
            modelCheckingInfos.add(xcadAsmAuthInfo);
            
            // The one entry is checked in under the upload ticket.
            StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, modelCheckingInfos, ticket);
        }
        catch (Exception se) 
        {
            se.printStackTrace();
            throw se;
        }
        
        // Returns the product made by createProduct.
        return toReturn;

    }
    
    
    /**
     * Creates a new CREO drawing: uploads the template's .drw authoring file and .svg
     * visualization file, creates a Drawing object titled from _Title, and checks both files in
     * directly on that object. Unlike parts and assemblies, no XCAD representation is involved and
     * no CAD id is set.
     */
    public INavBusObject createDrawing(Context context) throws Exception {

        INavBusObject toReturn = null;

        if ( (_Title == null) || (_Title.length() == 0) )
        {
            //pre checking
            throw new NewWebException("emptyTitle");
        }
        //end prechecking
        
        try 
        {    	
            // Only the CAD origin is set here, in line with getParams, which gives drawings no
            // XCAD id.
            setCADOrigin(cadOrigin);

            //get form templates
            File drwFile = getFile(_TemplateName+".drw");
            // For a template named base, the files are base.drw and base.svg.
            File svgFile = getFile(_TemplateName+".svg");

            // Index 0 is the .drw and index 1 the .svg, uploaded with the Drawing parameters.
            int nbFilesToUpload = 2;

            // get ParametersFiletoUpload
            StringList paraFiletoUpload = getParametersFiletoUpload("Drawing", nbFilesToUpload);
            
            File[] toUploadFiles = new File[nbFilesToUpload];
            String[] toUploadFileNames = new String[nbFilesToUpload];
            String[] toUploadFileIds = new String[nbFilesToUpload];
            
            String newDrwName = drwFile.getName();
            String drwFileName  = newDrwName.substring(0,newDrwName.indexOf("."));
            String drwFileExt  = newDrwName.substring(newDrwName.indexOf(".")+1);
            // drw becomes drw.1 for the authoring entry; the .svg extension stays as read.
            drwFileExt = drwFileExt + ".1";    

            String newDrwPath = drwFile.getAbsolutePath();
            String drwRandomName = UUID.randomUUID().toString();
            if(_Title.length() >0){
            	drwRandomName = getFileNameFromTitle(_Title);
            }
            String drwLabel = drwRandomName;
            String drwFileId = UUID.randomUUID().toString();

            String newDrwChecksumFile = getMD5FromFile(newDrwPath);
            
            if (newDrwChecksumFile.contains("TemplateNotFound")) 
            	throw new NewWebException("TemplateNotFound");

            toUploadFiles[0] = new File(newDrwPath);
            toUploadFileNames[0] = drwRandomName; 
            toUploadFileIds[0] = drwFileId;

            String newSvgName = svgFile.getName();
            String svgFileName  = newSvgName.substring(0,newSvgName.indexOf("."));
            // The svg base name becomes its label and its stored name is a fresh UUID; for
            // base.svg that gives base and svg.
            String svgFileExt  = newSvgName.substring(newSvgName.indexOf(".")+1);

            String newSvgPath = svgFile.getAbsolutePath();
            String svgRandomName = UUID.randomUUID().toString();
            String svgFileId = UUID.randomUUID().toString();

            String newSvgChecksumFile = getMD5FromFile(newSvgPath);
            if (newSvgChecksumFile.contains("TemplateNotFound"))
            	throw new NewWebException("TemplateNotFound");

            toUploadFiles[1] = new File(newSvgPath);
            toUploadFileNames[1] = svgRandomName; 
            toUploadFileIds[1] = svgFileId;
            
            // upload to File Server
            
            String ticket = uploadFile(paraFiletoUpload, toUploadFiles, toUploadFileNames, toUploadFileIds);

            System.out.println(">>>>>>>3. Create entities ");

            //retrieve class
            IPLMDictionaryPublicFactory ifactory = new IPLMDictionaryPublicFactory();
            // The dictionary class here is Drawing rather than VPMReference.
            IPLMDictionaryPublicClassItf classItf = ifactory.getDictionary().getClass(context,"Drawing");

            //set attributes-values
            Hashtable<String, Object> attributesValues = new Hashtable<String, Object>();
            // The filled table is then passed to the createDrawing that takes a Hashtable, which
            // by Java overload resolution is not this Context method, so the call does not
            // recurse.
            addTitle(classItf,attributesValues);

            //create object
            toReturn = createDrawing(attributesValues);

            System.out.println(">>>>>>>4. Modeler Checkin ");

            //template files are checked in on the Drawing object itself
            String physicalId = ((IOxIdentifiable) toReturn).getOxid().getPhysicalid(); 

            //build check-in info

            IStreamCheckinInformations draftingAuthInfo, draftingVisInfo;

            // The physical id taken above belongs to the new Drawing object itself, so both
            // entries target it directly.
            IStreamCheckinInfosBuilder draftCheckinInfoBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
            // 2D authoring and visualization builders are used for drawings instead of the XCAD
            // ones.
            draftingAuthInfo = draftCheckinInfoBuilder.build2DAuthoringStreamCheckinInfo(physicalId, drwRandomName, drwFileId, drwLabel, drwFileExt, newDrwChecksumFile, false);
            draftingVisInfo = draftCheckinInfoBuilder.build2DVisuStreamCheckinInfo(physicalId, svgRandomName, svgFileId, svgFileName, svgFileExt, newSvgChecksumFile);

            List<IStreamCheckinInformations> modelCheckingInfos = new ArrayList<IStreamCheckinInformations>(); 
            modelCheckingInfos.add(draftingAuthInfo);
            modelCheckingInfos.add(draftingVisInfo);

            // Both 2D entries are checked in under the upload ticket in one call.
            StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, modelCheckingInfos, ticket);
        }
        catch (Exception se) 
        {
            se.printStackTrace();
            throw se;
        }
        
        // Returns the Drawing object made above.
        return toReturn;

    }

    /**
     * Checks the component template files in to the given object.
     * 
     * @param context
     * @param busObject : the existing object that receives the files
     * @return the given object
     * @throws Exception
     */
    public INavBusObject createComponent(Context context, INavBusObject busObject) throws Exception {
        // The returned object is the one passed in; this method creates nothing and only checks
        // files in to that object's CREO XCAD representation.
        INavBusObject toReturn = busObject;
        if ( (_Title == null) || (_Title.length() == 0) )
        {
            //pre checking
        	  throw new NewWebException("emptyTitle");
        }
        //end prechecking
        
        try 
        {    	
            String cadId = "0";

            setCADOrigin(cadOrigin);
            setCADID(cadId);

            // A physical id in templateInfo selects a template business object as the file source;
            // when it is null or empty, the files come from _TemplateName, as in the method that
            // takes only a Context.
            String templateObjPhId = templateInfo.getString("physicalid",null);
           
            System.out.println("templateObjPhId: "+templateObjPhId);

            // These stay null until one of the two branches below assigns them; tempDirectory is
            // set only in the template-object branch.
            File prtFile = null;
            File cgrFile = null;
            File tempDirectory = null;
            
            if(templateObjPhId!=null && !"".equals(templateObjPhId)){ 
                
                //Retrieve template object
                BusinessObject templateObj = new BusinessObject(templateObjPhId);
                
                // A template object that does not exist or fails the access check stops the method
                // with a plain Exception carrying TemplateNotFound, not the NewWebException used
                // for missing template files.
                if(templateObj ==null ||!templateObj.exists(context) || !templateObj.checkAccess(context, (short) 0)){
                    throw new Exception("TemplateNotFound");
                }
                
                //create temp directory
                tempDirectory = createTempDirectory();
                // Both downloads go into this one directory, which is removed after a successful
                // check-in.
                String tempDirectoryName = tempDirectory.getAbsolutePath();
                System.out.println("tempDirectoryName: "+tempDirectoryName);
                                     
                //call checkout to download visualization file to temp directory
                String visualizationFilePath = checkoutVisualizationFile("component",templateObjPhId, tempDirectoryName);
                // The visualization file is fetched first with subtype component, then the
                // authoring file; the returned paths are used as they are, so their names decide
                // the base names and extensions derived below.
                cgrFile = new File(visualizationFilePath);
                System.out.println("visualizationFilePath: "+visualizationFilePath);
                
                //call checkout to download authoring file to temp directory
                String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
                // The authoring file lands in the same directory; both File objects are deleted
                // after check-in.
                prtFile = new File(authoringFilePath);
                System.out.println("authoringFilePath: "+authoringFilePath);
                
            }else {
                _HttpSession.getServletContext();

                //get form templates
                prtFile = getFile(_TemplateName+".prt");
                // Without a template object, the files come from the named template, as in
                // createComponent(Context).
                cgrFile = getFile(_TemplateName+".cgr");
            }
            
            // From here on the steps match createComponent(Context): two files, parallel arrays,
            // checksums and one upload.
            int nbFilesToUpload = 2;

            // get ParametersFiletoUpload
            StringList paraFiletoUpload = getParametersFiletoUpload("3DShape", nbFilesToUpload);
            
            String newPrtName = prtFile.getName();
            String prtFileName  = newPrtName.substring(0,newPrtName.indexOf("."));
            String prtFileExt  = newPrtName.substring(newPrtName.indexOf(".")+1);
            // prt becomes prt.1 only for the authoring check-in entry.
            prtFileExt = prtFileExt + ".1";     

            String newPrtPath = prtFile.getAbsolutePath();
            String prtRandomName = UUID.randomUUID().toString();
            if(_Title.length() >0){
            	// Named after the title, for example Bracket A becomes bracket_a.
            	prtRandomName= getFileNameFromTitle(_Title);
            }
            String prtLabel     = prtRandomName;
            String prtFileId = UUID.randomUUID().toString();

            String newPrtChecksumFile = getMD5FromFile(newPrtPath);
            
            // A checksum marked TemplateNotFound stops the method before the upload.
            if (newPrtChecksumFile.contains("TemplateNotFound")) 
            	throw new NewWebException("TemplateNotFound");

            File[] toUploadFiles = new File[nbFilesToUpload];
            String[] toUploadFileNames = new String[nbFilesToUpload];
            String[] toUploadFileIds = new String[nbFilesToUpload];

            toUploadFiles[0] = new File(newPrtPath);
            toUploadFileNames[0] = prtRandomName; 
            toUploadFileIds[0] = prtFileId;

            String newCgrName = cgrFile.getName();
            String cgrFileName  = newCgrName.substring(0,newCgrName.indexOf("."));
            String cgrFileExt  = newCgrName.substring(newCgrName.indexOf(".")+1);

            String newCgrPath = cgrFile.getAbsolutePath();
            String cgrRandomName = UUID.randomUUID().toString();
            String cgrFileId = UUID.randomUUID().toString();

            // The .cgr is checked the same way, whichever branch supplied it.
            String newCgrChecksumFile = getMD5FromFile(newCgrPath);
            
            if (newCgrChecksumFile.contains("TemplateNotFound")) throw new NewWebException("TemplateNotFound");

            toUploadFiles[1] = new File(newCgrPath);
            toUploadFileNames[1] = cgrRandomName; 
            toUploadFileIds[1] = cgrFileId;

            // upload to File Server
            
            String ticket = uploadFile(paraFiletoUpload, toUploadFiles, toUploadFileNames, toUploadFileIds);

            System.out.println(">>>>>>>3. Create entities ");

            //retrieve class
            IPLMDictionaryPublicFactory ifactory = new IPLMDictionaryPublicFactory();
            IPLMDictionaryPublicClassItf classItf = ifactory.getDictionary().getClass(context,"VPMReference");

            //set attributes-values
            Hashtable<String, Object> attributesValues = new Hashtable<String, Object>();
            addTitle(classItf,attributesValues);

            System.out.println(">>>>>>>4. Modeler Checkin ");

            //retrieve XCAD representation
            IOxIdentifiable vpmRepReference = (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, toReturn, cadOrigin);
            // The representation is looked up under the object passed in, for the CREO origin; its
            // physical id keys both entries.
            String physicalId = vpmRepReference.getOxid().getPhysicalid();
            
            //build check-in info

            IStreamCheckinInformations xcadPartAuthInfo, xcadPartVisInfo;

            IStreamCheckinInfosBuilder prtCheckinInfoBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
            xcadPartAuthInfo = prtCheckinInfoBuilder.buildXCAD3DAuthoringStreamCheckinInfo(physicalId, prtRandomName, prtFileId, prtLabel, prtFileExt, newPrtChecksumFile, false);
            xcadPartVisInfo = prtCheckinInfoBuilder.buildXCAD3DVisuStreamCheckinInfo(physicalId, cgrRandomName, cgrFileId, cgrFileName, cgrFileExt, newCgrChecksumFile);

            List<IStreamCheckinInformations> modelCheckingInfos = new ArrayList<IStreamCheckinInformations>(); 
            modelCheckingInfos.add(xcadPartAuthInfo);
            modelCheckingInfos.add(xcadPartVisInfo);

            // Checks both entries in under the ticket from the upload.
            StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, modelCheckingInfos, ticket);

            // Cleanup runs only on the template-object branch and only after check-in has
            // returned, so the downloaded files exist for the whole upload.
            if(templateObjPhId!=null && !"".equals(templateObjPhId)){
                //delete file and directory
                prtFile.delete();
                cgrFile.delete();
                // The directory is deleted last because File.delete removes a directory only when
                // it is empty.
                tempDirectory.delete();
            }
        }
        catch (Exception se) 
        {
            se.printStackTrace();
            throw se;
        }
        
        // Returns the object passed in.
        return toReturn;
    }    
    /**
     * Checks the assembly template file in to the given object.
     * 
     * @param context
     * @param busObject : the existing object that receives the file
     * @return the given object
     * @throws Exception
     */
    public INavBusObject createAssembly(Context context, INavBusObject busObject) throws Exception {

        // Returns the object passed in after checking one .asm file in to its CREO XCAD
        // representation. The file comes from the template object named in templateInfo when it
        // has a physical id, otherwise from _TemplateName.
        INavBusObject toReturn = busObject;

        if ( (_Title == null) || (_Title.length() == 0) )
        {
            //pre checking
        	  throw new NewWebException("emptyTitle");
        }
        //end prechecking
        
        try 
        {    	
            String cadId = "0";

            setCADOrigin(cadOrigin);
            setCADID(cadId);

            // An empty or missing physical id takes the _TemplateName path below.
            String templateObjPhId = templateInfo.getString("physicalid",null);
           
            System.out.println("templateObjPhId: "+templateObjPhId);
            
            File asmFile = null;
            
            File tempDirectory = null;
            
            if(templateObjPhId!=null && !"".equals(templateObjPhId)){ 
                
                //Retrieve template object
                BusinessObject templateObj = new BusinessObject(templateObjPhId);
                
                // A missing or inaccessible template object stops the method with TemplateNotFound
                // as a plain Exception.
                if(templateObj ==null ||!templateObj.exists(context) || !templateObj.checkAccess(context, (short) 0)){
                    throw new Exception("TemplateNotFound");
                }
                
                //create temp directory
                tempDirectory = createTempDirectory();
                String tempDirectoryName = tempDirectory.getAbsolutePath();
                System.out.println("tempDirectoryName: "+tempDirectoryName);
                                    
                //call checkout to download authoring file to temp directory
                String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
                // Only the authoring file is downloaded, since assemblies carry no visualization
                // file.
                asmFile = new File(authoringFilePath);
                System.out.println("authoringFilePath: "+authoringFilePath);
                
            }else {
              //get form templates
              asmFile = getFile(_TemplateName+".asm");
            }
            
            // One file, at index 0, uploaded with the XCADAssemblyRepReference parameters.
            int nbFilesToUpload = 1;

            // get ParametersFiletoUpload
            StringList paraFiletoUpload = getParametersFiletoUpload("XCADAssemblyRepReference", nbFilesToUpload);
           
            File[] toUploadFiles = new File[nbFilesToUpload];
            String[] toUploadFileNames = new String[nbFilesToUpload];
            String[] toUploadFileIds = new String[nbFilesToUpload];
            
            String newAsmName = asmFile.getName();
            String asmFileName  = newAsmName.substring(0,newAsmName.indexOf("."));
            String asmFileExt  = newAsmName.substring(newAsmName.indexOf(".")+1);
            // asm becomes asm.1 for the check-in entry.
            asmFileExt = asmFileExt + ".1";        

            String newAsmPath = asmFile.getAbsolutePath();
            String asmRandomName = UUID.randomUUID().toString();            
            if(_Title.length() >0){
                asmRandomName=getFileNameFromTitle(_Title);
            }
            String asmLabel = asmRandomName;
            String asmFileId = UUID.randomUUID().toString();

            // The checksum is read from whichever file was chosen above, downloaded or local.
            String newAsmChecksumFile = getMD5FromFile(newAsmPath);
           
            if (newAsmChecksumFile.contains("TemplateNotFound")) 
            	throw new NewWebException("TemplateNotFound");

            toUploadFiles[0] = new File(newAsmPath);
            toUploadFileNames[0] = asmRandomName; 
            toUploadFileIds[0] = asmFileId;

            // upload to File Server
            String ticket = uploadFile(paraFiletoUpload, toUploadFiles, toUploadFileNames, toUploadFileIds);

            System.out.println(">>>>>>>3. Create entities ");

            //retrieve class
            IPLMDictionaryPublicFactory ifactory = new IPLMDictionaryPublicFactory();
            IPLMDictionaryPublicClassItf classItf = ifactory.getDictionary().getClass(context,"VPMReference");

            //set attributes-values
            Hashtable<String, Object> attributesValues = new Hashtable<String, Object>();
            addTitle(classItf,attributesValues);

            System.out.println(">>>>>>>4. Modeler Checkin ");

            //retrieve XCAD representation
            IOxIdentifiable vpmRepReference = (IOxIdentifiable) ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, toReturn, cadOrigin);
            // The physical id of the given object's CREO XCAD representation keys the single
            // authoring entry.
            String physicalId = vpmRepReference.getOxid().getPhysicalid();
            
            //build check-in info

            IStreamCheckinInformations xcadAsmAuthInfo;

            IStreamCheckinInfosBuilder asmCheckinInfoBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
            xcadAsmAuthInfo = asmCheckinInfoBuilder.buildXCADAuthoringStreamCheckinInfo(physicalId, asmRandomName, asmFileId, asmLabel, asmFileExt, newAsmChecksumFile, false);

            List<IStreamCheckinInformations> modelCheckingInfos = new ArrayList<IStreamCheckinInformations>(); 
            modelCheckingInfos.add(xcadAsmAuthInfo);
            
            // Checked in under the ticket from the upload.
            StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, modelCheckingInfos, ticket);

            if(templateObjPhId!=null && !"".equals(templateObjPhId)){
                //delete file and directory
                asmFile.delete();           
                // The downloaded file is removed before its directory, since File.delete removes
                // only an empty directory.
                tempDirectory.delete();
            }
        }
        catch (Exception se) 
        {
            se.printStackTrace();
            throw se;
        }
        
        return toReturn;

    }
    
    
    /**
     * Checks the drawing template files in to the given object.
     * 
     * @param context
     * @param busObject : the existing object that receives the files
     * @return the given object
     * @throws Exception
     */
    public INavBusObject createDrawing(Context context, INavBusObject busObject) throws Exception {

        // Returns the object passed in after checking a .drw authoring file and an .svg
        // visualization file in directly on it. The files come from a template object when
        // templateInfo has a physical id, otherwise from _TemplateName.
        INavBusObject toReturn = busObject;

        if ( (_Title == null) || (_Title.length() == 0) )
        {
            //pre checking
        	  throw new NewWebException("emptyTitle");
            }
        //end prechecking
        
        try 
        {    	
            // As in createDrawing(Context), no CAD id is set for drawings.
            setCADOrigin(cadOrigin);
            
            // The template object's physical id decides where the two files come from.
            String templateObjPhId = templateInfo.getString("physicalid",null);
           
            System.out.println("templateObjPhId: "+templateObjPhId);
            
            File drwFile = null;
            
            File svgFile = null;
            
            File tempDirectory = null;
            
            if(templateObjPhId!=null && !"".equals(templateObjPhId)){ 
                
                //Retrieve template object
                BusinessObject templateObj = new BusinessObject(templateObjPhId);
                
                // A missing or inaccessible template object ends the method with TemplateNotFound
                // before any download.
                if(templateObj ==null ||!templateObj.exists(context) || !templateObj.checkAccess(context, (short) 0)){
                    throw new Exception("TemplateNotFound");
                }
                
                //create temp directory
                tempDirectory = createTempDirectory();
                String tempDirectoryName = tempDirectory.getAbsolutePath();
                System.out.println("tempDirectoryName: "+tempDirectoryName);
                                     
                //call checkout to download visualization file to temp directory
                String visualizationFilePath = checkoutVisualizationFile("drawing",templateObjPhId, tempDirectoryName);
                // Downloaded with subtype drawing; the .svg slot is filled before the authoring
                // file is fetched.
                svgFile = new File(visualizationFilePath);
                System.out.println("visualizationFilePath: "+visualizationFilePath);
                
                //call checkout to download authoring file to temp directory
                String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
                // The downloaded authoring file takes the .drw slot at index 0.
                drwFile = new File(authoringFilePath);
                System.out.println("authoringFilePath: "+authoringFilePath);
                
            }else {
            //get form templates
            drwFile = getFile(_TemplateName+".drw");
            // Local templates are base.drw and base.svg for a template named base.
            svgFile = getFile(_TemplateName+".svg");
            }
            // Index 0 holds the drawing file, index 1 the visualization file.
            int nbFilesToUpload = 2;

            // get ParametersFiletoUpload
            StringList paraFiletoUpload = getParametersFiletoUpload("Drawing", nbFilesToUpload);
            
            File[] toUploadFiles = new File[nbFilesToUpload];
            String[] toUploadFileNames = new String[nbFilesToUpload];
            String[] toUploadFileIds = new String[nbFilesToUpload];
            
            String newDrwName = drwFile.getName();
            String drwFileName  = newDrwName.substring(0,newDrwName.indexOf("."));
            String drwFileExt  = newDrwName.substring(newDrwName.indexOf(".")+1);
            // drw becomes drw.1 for the authoring entry.
            drwFileExt = drwFileExt + ".1";        

            String newDrwPath = drwFile.getAbsolutePath();
            String drwRandomName = UUID.randomUUID().toString();
            if(_Title.length() >0){
            	drwRandomName = getFileNameFromTitle(_Title);
            }
            String drwLabel = drwRandomName;
            String drwFileId = UUID.randomUUID().toString();

            // A missing drawing file aborts before the .svg is checked or anything is uploaded.
            String newDrwChecksumFile = getMD5FromFile(newDrwPath);
           if (newDrwChecksumFile.contains("TemplateNotFound")) 
        	   throw new NewWebException("TemplateNotFound");

            toUploadFiles[0] = new File(newDrwPath);
            toUploadFileNames[0] = drwRandomName; 
            toUploadFileIds[0] = drwFileId;

            String newSvgName = svgFile.getName();
            String svgFileName  = newSvgName.substring(0,newSvgName.indexOf("."));
            String svgFileExt  = newSvgName.substring(newSvgName.indexOf(".")+1);

            String newSvgPath = svgFile.getAbsolutePath();
            String svgRandomName = UUID.randomUUID().toString();
            String svgFileId = UUID.randomUUID().toString();

            // The .svg checksum is taken whichever branch supplied the file.
            String newSvgChecksumFile = getMD5FromFile(newSvgPath);
            if (newSvgChecksumFile.contains("TemplateNotFound"))
            	throw new NewWebException("TemplateNotFound");

            toUploadFiles[1] = new File(newSvgPath);
            toUploadFileNames[1] = svgRandomName; 
            toUploadFileIds[1] = svgFileId;
            
            // upload to File Server
            String ticket = uploadFile(paraFiletoUpload, toUploadFiles, toUploadFileNames, toUploadFileIds);

            System.out.println(">>>>>>>3. Create entities ");

            //retrieve class
            IPLMDictionaryPublicFactory ifactory = new IPLMDictionaryPublicFactory();
            IPLMDictionaryPublicClassItf classItf = ifactory.getDictionary().getClass(context,"Drawing");

            //set attributes-values
            Hashtable<String, Object> attributesValues = new Hashtable<String, Object>();
            addTitle(classItf,attributesValues);

            System.out.println(">>>>>>>4. Modeler Checkin ");

            //template files are checked in on the Drawing object itself
            String physicalId = ((IOxIdentifiable) toReturn).getOxid().getPhysicalid();            
            
            //build check-in info

            IStreamCheckinInformations draftingAuthInfo, draftingVisInfo;

            // Entries are keyed to the physical id of the object passed in, which is cast to
            // IOxIdentifiable above, so an object that does not implement it causes a
            // ClassCastException.
            IStreamCheckinInfosBuilder draftCheckinInfoBuilder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
            draftingAuthInfo = draftCheckinInfoBuilder.build2DAuthoringStreamCheckinInfo(physicalId, drwRandomName, drwFileId, drwLabel, drwFileExt, newDrwChecksumFile, false);
            draftingVisInfo = draftCheckinInfoBuilder.build2DVisuStreamCheckinInfo(physicalId, svgRandomName, svgFileId, svgFileName, svgFileExt, newSvgChecksumFile);

            List<IStreamCheckinInformations> modelCheckingInfos = new ArrayList<IStreamCheckinInformations>(); 
            modelCheckingInfos.add(draftingAuthInfo);
            modelCheckingInfos.add(draftingVisInfo);

            StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, modelCheckingInfos, ticket);
            
            if(templateObjPhId!=null && !"".equals(templateObjPhId)){
                //delete file and directory
                drwFile.delete();
                svgFile.delete();
                // The directory goes last, once both downloaded files are deleted, because
                // File.delete removes only an empty directory.
                tempDirectory.delete();
            }
        }
        catch (Exception se) 
        {
            se.printStackTrace();
            throw se;
        }
        
        // Returns the object passed in.
        return toReturn;
    }

	//builds a file name from the title: "&" and whitespace become "_", lower case
	private String getFileNameFromTitle(String title) {
		// Trims the ends first, so leading and trailing spaces never become underscores.
		String fileName=title.trim();
		// String.replace swaps every & in one pass, so the loop body runs at most once.
		while (fileName.contains("&")) {
			//change "&" to "_"
			fileName = fileName.replace('&', '_');
		}
		// Each whitespace character becomes its own underscore; for example " Gear & Shaft " trims
		// to Gear & Shaft, then becomes Gear _ Shaft, then Gear___Shaft.
		fileName=fileName.replaceAll("\\s", "_");
		// Lower-casing last turns Gear___Shaft into gear___shaft, the name used for the uploaded
		// authoring file and its label.
		return fileName.toLowerCase();
	}
        
    /**
     * Lists the CAD systems this connector inserts: a new list holding only CREO, the same value
     * as cadOrigin.
     */
    public StringList getInsertableCADS(){
        StringList toReturn = new StringList();
        toReturn.add("CREO");
        return toReturn;
    }
    
}
