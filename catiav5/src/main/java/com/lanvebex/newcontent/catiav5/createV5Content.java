/*
 * Creates CATIA V5 parts, products and drawings from template files, checks those files in as
 * content streams, and validates the titles and file names entered for them. Each create method
 * first resolves its template files, either packaged ones found through _TemplateName or ones
 * checked out from a template object named in templateInfo. It then hashes and uploads them to get
 * a ticket, builds stream checkin infos against the target object, and checks them in with that
 * ticket. The overloads without navObj create the part, product or drawing themselves after the
 * upload, while the overloads taking navObj reuse the object they are given. getAutomaticRename
 * refreshes the static AUTOMATIC_RENAME_ACTIVATED flag, which every instance shares, and
 * checkfileNameValidity reads that flag to pick its length limit.
 */
package com.lanvebex.newcontent.catiav5;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.newcontent.modeler.ENOcreateContentConnectorAdapter;
import com.lanvebex.newcontent.modeler.NewWebException;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckinProvider;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.StringList;

/**
 * Relies on inherited state: _TemplateName, _fileName, _Specializedtype, templateInfo and
 * _HttpSession are read here but set elsewhere in the adapter, so they must be filled before any
 * create or check method is called.
 */
public class createV5Content
  extends ENOcreateContentConnectorAdapter
{
  /**
   * CAD origin passed to setCADOrigin, returned by getParams and used to find the XCAD
   * representation under a part or product; the three uses must agree for checkin to reach the
   * right representation.
   */
  private String cadOrigin = "CATIAV5";
  /**
   * Type, name and revision (this line and the next two) of the single global config object that
   * every MQL "print bus" in this class reads attributes from.
   */
  private static final String CATIAV5_GCO_TYPE = "CATIAV5UPS-UPSGlobalConfig";
  private static final String CATIAV5_GCO_NAME = "CATIAV5UPS";
  private static final String CATIAV5_GCO_REV = "TEAM";
  /**
   * Attribute holding a ';'-separated list of values, any of which can switch automatic rename on
   * in getAutomaticRename.
   */
  private static final String GCO_AUTO_RENAME_ATT = "UT5-UniqueFileName";
  /**
   * Attribute holding mapping lines, one per line, scanned by checkTitleValidity for an exact Part
   * Number to V_Name entry.
   */
  private static final String GCO_CADToMx_Mapping = "MCADInteg-CADToMxAttribMapping";
  /**
   * Static, so one value is shared by every instance and request; it stays empty until the first
   * getAutomaticRename call and then holds "TRUE" or "FALSE".
   */
  private static String AUTOMATIC_RENAME_ACTIVATED = "";
  /**
   * Attribute whose "filename|" line is read by getUnsupportedChar.
   */
  private static final String GCO_UNSUPCHAR_CHAR_ATT = "IEF-UnsupportedCharacterMapping";
  /**
   * Limits are inclusive because checkfileNameValidity compares with '>', so a name of exactly 173
   * characters (or 206 without the flag) is accepted.
   */
  private static final int maxSupportedLength_withflag = 173;
  private static final int maxSupportedLength_withoutflag = 206;
  private static final String NLS_CATALOG = "emxENOcreateContentConnectorAdapterResource";
  
  /**
   * Builds a new list on each call with the two title characters "!" and ":". checkTitleValidity
   * builds its own list of the same two, so changing one list does not change the other.
   */
  public StringList getInvalidCharInTitle()
  {
    StringList invalideChar = new StringList();
    
    invalideChar.add("!");
    invalideChar.add(":");
    
    return invalideChar;
  }
  
  /**
   * Each of "component", "drawing" and "assembly" maps to a table with PARAM_CADORIGIN set to the
   * CAD origin. Any other type gives an empty table, and a null type throws NullPointerException
   * from equals.
   */
  public Hashtable<String, Object> getParams(String sType)
  {
    Hashtable<String, Object> hParams = new Hashtable<>();
    if (sType.equals("component")) {
      hParams.put("PARAM_CADORIGIN", this.cadOrigin);
    } else if (sType.equals("drawing")) {
      hParams.put("PARAM_CADORIGIN", this.cadOrigin);
    } else if (sType.equals("assembly")) {
      hParams.put("PARAM_CADORIGIN", this.cadOrigin);
    }
    return hParams;
  }
  
  /**
   * Creates a new 3D part from the packaged CATPart and CGR templates: hash, upload, create the
   * part, compute the file name from it, then check both files into the part's XCAD
   * representation. Exceptions are printed and rethrown.
   */
  public INavBusObject createComponent(Context context)
    throws Exception
  {
    INavBusObject navObj = null;
    
    try
    {
      // The origin is set before anything else so the inherited helpers called below work with
      // CATIAV5.
      setCADOrigin(this.cadOrigin);
      
      // Refreshes the shared rename flag for this request; its result is not used directly in this
      // method.
      getAutomaticRename(context);
      
      // The extension is appended to the template name, so the file name always contains a dot and
      // the basename and extension split below cannot fail for lack of one.
      File _fileTmpl = getFile(_TemplateName + ".CATPart");
      System.out.println("Template File Path2: " + _fileTmpl.getAbsolutePath());
      
      File _fileCgrTmpl = getFile(_TemplateName + ".cgr");
      System.out.println("Template File CGRPath2: " + _fileCgrTmpl.getAbsolutePath());
      
      // Index 0 of the three parallel arrays holds the CATPart (authoring) file and index 1 the
      // CGR (visualization) file; uploadFile gets the arrays and checkin later refers to each
      // entry by its id and key.
      int nbFiles = 2;
      StringList uploadParameters = getParametersFiletoUpload("3DShape", nbFiles);
      
      File[] files = new File[nbFiles];
      String[] fileids = new String[nbFiles];
      String[] filekeys = new String[nbFiles];
      
      String fileName = _fileTmpl.getName();
      
      // Split at the last dot, for example "Part1.CATPart" gives basename "Part1" and extension
      // "CATPart"; only the extension is carried into checkin.
      String fileBasename = fileName.substring(0, fileName.lastIndexOf("."));
      String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
      String fullPath = _fileTmpl.getAbsolutePath();
      // Each file gets its own random id and key. The same pair must reach both uploadFile and the
      // checkin info.
      String fileId = UUID.randomUUID().toString();
      String fileKey = UUID.randomUUID().toString();
      
      // A hash result containing "TemplateNotFound" means the template file is missing; it is
      // raised as NewWebException before anything has been uploaded or created.
      String sFileMD5 = getMD5FromFile(fullPath);
      if (sFileMD5.contains("TemplateNotFound")) {
        throw new NewWebException("TemplateNotFound");
      }
      files[0] = new File(fullPath);
      fileids[0] = fileId;
      filekeys[0] = fileKey;
      
      fileName = _fileCgrTmpl.getName();
      String fileBasenameCGR = fileName.substring(0, fileName.lastIndexOf("."));
      String fileExtensionCGR = fileName.substring(fileName.lastIndexOf(".") + 1);
      
      String fullPathCGR = _fileCgrTmpl.getAbsolutePath();
      String fileIdCGR = UUID.randomUUID().toString();
      String fileKeyCGR = UUID.randomUUID().toString();
      
      String sFileMD5CGR = getMD5FromFile(fullPathCGR);
      if (sFileMD5CGR.contains("TemplateNotFound")) {
        throw new NewWebException("TemplateNotFound");
      }
      files[1] = new File(fullPathCGR);
      fileids[1] = fileIdCGR;
      filekeys[1] = fileKeyCGR;
      
      // Files must be uploaded before checkin, which refers to them by id and key. The returned
      // ticket is passed to checkin.
      String ticket = uploadFile(uploadParameters, files, fileids, filekeys);
      
      // The VPMReference dictionary class supplies both the title attribute filled by addTitle and
      // the PLM_ExternalID attribute read later for the file name.
      IPLMDictionaryPublicClassItf vpmClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context, "VPMReference");
      
      Hashtable<String, Object> mapAttr = new Hashtable<>();
      addTitle(vpmClassItf, mapAttr);
      
      // The part is created only after a successful upload, so a missing template or failed upload
      // leaves no new object behind.
      navObj = create3DPart(mapAttr);
      
      IPLMDictionaryPublicAttributeItf externalIdItf = vpmClassItf.getAttribute(context, "PLM_ExternalID");
      
      String newFileBasename = null;
      String newCgrFileBasename;
      try {
        // The name is computed after creation because it may come from the new object's
        // PLM_ExternalID. If it fails, the error is passed on to the caller.
        newFileBasename = computeNewFileName(context, navObj, externalIdItf);
        
        // The CGR file gets the same basename as the CATPart, so the two streams differ only in
        // extension.
        newCgrFileBasename = newFileBasename;
      } catch (Exception e1) {
        e1.printStackTrace();
        throw e1;
      }
      System.out.println(">>>>>>>4. Modeler Checkin ");
      // Both streams are attached to the representation that carries the XCAD file for this CAD
      // origin under the new part, identified by its physical id.
      String rep3DID = ((IOxIdentifiable)ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, navObj, this.cadOrigin)).getOxid().getPhysicalid();
      
      IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
      
      IStreamCheckinInformations streamCATPartInfo = builder.buildXCAD3DAuthoringStreamCheckinInfo(rep3DID, fileId, fileKey, newFileBasename, fileExtension, sFileMD5, true);
      
      IStreamCheckinInformations streamCGRInfo = builder.buildXCAD3DVisuStreamCheckinInfo(rep3DID, fileIdCGR, fileKeyCGR, newCgrFileBasename, fileExtensionCGR, sFileMD5CGR);
      
      List<IStreamCheckinInformations> streamCheckinInfos = new ArrayList<>();
      streamCheckinInfos.add(streamCATPartInfo);
      streamCheckinInfos.add(streamCGRInfo);
      
      // One checkin call sends both stream infos with the ticket from uploadFile.
      StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, streamCheckinInfos, ticket);
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure in the steps above is printed and rethrown unchanged, so callers see the
      // original exception type.
      throw e;
    }
    return navObj;
  }
  
  /**
   * Creates a new product from a single CATProduct template; unlike a part there is no
   * visualization file, so only one stream is uploaded and checked in.
   */
  public INavBusObject createAssembly(Context context)
    throws Exception
  {
    INavBusObject navObj = null;
    try {
      setCADOrigin(this.cadOrigin);
      
      getAutomaticRename(context);
      
      File _fileTmpl = getFile(_TemplateName + ".CATProduct");
      System.out.println("Template File Path2: " + _fileTmpl.getAbsolutePath());
      
      // One file, so the upload arrays hold only the CATProduct at index 0.
      int nbFiles = 1;
      StringList uploadParameters = getParametersFiletoUpload("XCADAssemblyRepReference", nbFiles);
      
      File[] files = new File[nbFiles];
      String[] fileids = new String[nbFiles];
      String[] filekeys = new String[nbFiles];
      
      String fileName = _fileTmpl.getName();
      
      String fileBasename = fileName.substring(0, fileName.lastIndexOf("."));
      String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
      String fullPath = _fileTmpl.getAbsolutePath();
      String fileId = UUID.randomUUID().toString();
      String fileKey = UUID.randomUUID().toString();
      
      String sFileMD5 = getMD5FromFile(fullPath);
      if (sFileMD5.contains("TemplateNotFound")) {
        throw new NewWebException("TemplateNotFound");
      }
      files[0] = new File(fullPath);
      fileids[0] = fileId;
      filekeys[0] = fileKey;
      
      String ticket = uploadFile(uploadParameters, files, fileids, filekeys);
      
      IPLMDictionaryPublicClassItf vpmClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context, "VPMReference");
      
      Hashtable<String, Object> mapAttr = new Hashtable<>();
      addTitle(vpmClassItf, mapAttr);
      
      // The product is created after the upload, so a failed upload leaves no product behind.
      navObj = createProduct(mapAttr);
      
      IPLMDictionaryPublicAttributeItf externalIdItf = vpmClassItf.getAttribute(context, "PLM_ExternalID");
      
      String newFileBasename = null;
      try {
        newFileBasename = computeNewFileName(context, navObj, externalIdItf);
      } catch (Exception e1) {
        e1.printStackTrace();
        throw e1;
      }
      System.out.println(">>>>>>>4. Modeler Checkin ");
      String rep3DID = ((IOxIdentifiable)ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, navObj, this.cadOrigin)).getOxid().getPhysicalid();
      
      IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
      
      // Uses the XCAD authoring builder rather than the 3D one used for parts, attached to the
      // product's XCAD representation.
      IStreamCheckinInformations streamCATProductInfo = builder.buildXCADAuthoringStreamCheckinInfo(rep3DID, fileId, fileKey, newFileBasename, fileExtension, sFileMD5, true);
      
      List<IStreamCheckinInformations> streamCheckinInfos = new ArrayList<>();
      streamCheckinInfos.add(streamCATProductInfo);
      
      StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, streamCheckinInfos, ticket);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    
    return navObj;
  }
  
  /**
   * Creates a new drawing from the packaged CATDrawing and UDL templates, with the same upload,
   * create, name and checkin order as createComponent.
   */
  public INavBusObject createDrawing(Context context)
    throws Exception
  {
    INavBusObject navObj = null;
    try
    {
      setCADOrigin(this.cadOrigin);
      
      getAutomaticRename(context);
      
      _HttpSession.getServletContext();
      
      // Index 0 holds the CATDrawing authoring file and index 1 the UDL visualization file.
      File _fileTmpl = getFile(_TemplateName + ".CATDrawing");
      System.out.println("Template File Path2: " + _fileTmpl.getAbsolutePath());
      
      File _fileVisuTmpl = getFile(_TemplateName + ".udl");
      System.out.println("Template File CGRPath2: " + _fileVisuTmpl.getAbsolutePath());
      
      int nbFiles = 2;
      StringList uploadParameters = getParametersFiletoUpload("Drawing", nbFiles);
      
      File[] files = new File[nbFiles];
      String[] fileids = new String[nbFiles];
      String[] filekeys = new String[nbFiles];
      
      String fileName = _fileTmpl.getName();
      
      String fileBasename = fileName.substring(0, fileName.lastIndexOf("."));
      String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
      String fullPath = _fileTmpl.getAbsolutePath();
      String fileId = UUID.randomUUID().toString();
      String fileKey = UUID.randomUUID().toString();
      
      String sFileMD5 = getMD5FromFile(fullPath);
      if (sFileMD5.contains("TemplateNotFound")) {
        throw new NewWebException("TemplateNotFound");
      }
      files[0] = new File(fullPath);
      fileids[0] = fileId;
      filekeys[0] = fileKey;
      
      fileName = _fileVisuTmpl.getName();
      String fileBasenameVisu = fileName.substring(0, fileName.lastIndexOf("."));
      String fileExtensionVisu = fileName.substring(fileName.lastIndexOf(".") + 1);
      
      String fullPathVisu = _fileVisuTmpl.getAbsolutePath();
      String fileIdVisu = UUID.randomUUID().toString();
      String fileKeyVisu = UUID.randomUUID().toString();
      
      String sFileMD5Visu = getMD5FromFile(fullPathVisu);
      if (sFileMD5Visu.contains("TemplateNotFound")) {
        throw new NewWebException("TemplateNotFound");
      }
      files[1] = new File(fullPathVisu);
      fileids[1] = fileIdVisu;
      filekeys[1] = fileKeyVisu;
      
      String ticket = uploadFile(uploadParameters, files, fileids, filekeys);
      
      System.out.println(">>>>>>>3. Create entities ");
      // Drawings use the Drawing dictionary class, so the title and PLM_ExternalID come from that
      // class instead of VPMReference.
      IPLMDictionaryPublicClassItf vpmClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context, "Drawing");
      Hashtable<String, Object> mapAttrMaster = new Hashtable<>();
      Hashtable<String, Object> mapAttr = new Hashtable<>();
      addTitle(vpmClassItf, mapAttr);
      
      // Calls the inherited single-argument createDrawing with the attribute table, not this
      // class's context-taking overloads.
      navObj = createDrawing(mapAttr);
      
      IPLMDictionaryPublicAttributeItf externalIdItf = vpmClassItf.getAttribute(context, "PLM_ExternalID");
      
      String newFileBasename = null;
      String newFileBasenameVisu;
      try {
        newFileBasename = computeNewFileName(context, navObj, externalIdItf);
        
        newFileBasenameVisu = newFileBasename;
      } catch (Exception e1) {
        e1.printStackTrace();
        throw e1;
      }
      System.out.println(">>>>>>>4. Modeler Checkin ");
      // Unlike parts and products, the streams attach directly to the drawing object's own
      // physical id rather than to a child representation.
      String rep2DID = ((IOxIdentifiable)navObj).getOxid().getPhysicalid();
      
      IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
      
      IStreamCheckinInformations streamCATDrawingInfo = builder.build2DAuthoringStreamCheckinInfo(rep2DID, fileId, fileKey, newFileBasename, fileExtension, sFileMD5, true);
      
      IStreamCheckinInformations streamCGRInfo = builder.build2DVisuStreamCheckinInfo(rep2DID, fileIdVisu, fileKeyVisu, newFileBasenameVisu, fileExtensionVisu, sFileMD5Visu);
      
      List<IStreamCheckinInformations> streamCheckinInfos = new ArrayList<>();
      streamCheckinInfos.add(streamCATDrawingInfo);
      streamCheckinInfos.add(streamCGRInfo);
      
      StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, streamCheckinInfos, ticket);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    return navObj;
  }
  
  /**
   * Checks template files into an existing part given as navObj instead of creating one. The files
   * come from the template object in templateInfo when it names one, or else from the packaged
   * templates.
   */
  public INavBusObject createComponent(Context context, INavBusObject navObj)
    throws Exception
  {
    try
    {
      setCADOrigin(this.cadOrigin);
      
      getAutomaticRename(context);
      
      System.out.println("********************** PKE1 start ***********************");
      
      // A missing "physicalid" gives null, and null or empty both select the packaged template
      // files below.
      String templateObjPhId = this.templateInfo.getString("physicalid", null);
      System.out.println("templateObjPhId: " + templateObjPhId);
      
      File _fileTmpl = null;
      File _fileCgrTmpl = null;
      
      File tempDirectory = null;
      if ((templateObjPhId != null) && (!"".equals(templateObjPhId)))
      {
        BusinessObject boTemplate = new BusinessObject(templateObjPhId);
        // If the template object does not exist or fails the access check, a plain Exception
        // "TemplateNotFound" is thrown, not the NewWebException used for missing packaged files.
        if ((boTemplate != null) && (boTemplate.exists(context)) && (boTemplate.checkAccess(context, (short)0)))
        {
          // One temporary directory receives both checked-out files; it is removed after checkin.
          tempDirectory = createTempDirectory();
          String tempDirectoryName = tempDirectory.getAbsolutePath();
          System.out.println("tempDirectoryName: " + tempDirectoryName);
          
          // The type string "component" is passed so the matching visualization file is checked
          // out.
          String visualizationFilePath = checkoutVisualizationFile("component", templateObjPhId, tempDirectoryName);
          
          _fileCgrTmpl = new File(visualizationFilePath);
          System.out.println("visualizationFilePath: " + visualizationFilePath);
          
          String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
          _fileTmpl = new File(authoringFilePath);
          System.out.println("authoringFilePath: " + authoringFilePath);
        }
        else {
          throw new Exception("TemplateNotFound");
        }
      }
      else
      {
        // Packaged fallback, the same files createComponent(Context) uses.
        _fileTmpl = getFile(_TemplateName + ".CATPart");
        System.out.println("Template File Path2: " + _fileTmpl.getAbsolutePath());
        
        _fileCgrTmpl = getFile(_TemplateName + ".cgr");
        System.out.println("Template File CGRPath2: " + _fileCgrTmpl.getAbsolutePath());
      }
      
      System.out.println("********************** PKE1 end ***********************");
      
      int nbFiles = 2;
      StringList uploadParameters = getParametersFiletoUpload("3DShape", nbFiles);
      
      File[] files = new File[nbFiles];
      String[] fileids = new String[nbFiles];
      String[] filekeys = new String[nbFiles];
      
      String fileName = _fileTmpl.getName();
      
      String fileBasename = fileName.substring(0, fileName.lastIndexOf("."));
      String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
      String fullPath = _fileTmpl.getAbsolutePath();
      String fileId = UUID.randomUUID().toString();
      String fileKey = UUID.randomUUID().toString();
      
      String sFileMD5 = getMD5FromFile(fullPath);
      if (sFileMD5.contains("TemplateNotFound")) {
        throw new NewWebException("TemplateNotFound");
      }
      files[0] = new File(fullPath);
      fileids[0] = fileId;
      filekeys[0] = fileKey;
      
      fileName = _fileCgrTmpl.getName();
      String fileBasenameCGR = fileName.substring(0, fileName.lastIndexOf("."));
      String fileExtensionCGR = fileName.substring(fileName.lastIndexOf(".") + 1);
      
      String fullPathCGR = _fileCgrTmpl.getAbsolutePath();
      String fileIdCGR = UUID.randomUUID().toString();
      String fileKeyCGR = UUID.randomUUID().toString();
      
      String sFileMD5CGR = getMD5FromFile(fullPathCGR);
      if (sFileMD5CGR.contains("TemplateNotFound")) {
        throw new NewWebException("TemplateNotFound");
      }
      files[1] = new File(fullPathCGR);
      fileids[1] = fileIdCGR;
      filekeys[1] = fileKeyCGR;
      
      // From here the flow matches createComponent(Context), except that no part is created: the
      // given navObj supplies the file name and the XCAD representation.
      String ticket = uploadFile(uploadParameters, files, fileids, filekeys);
      
      IPLMDictionaryPublicClassItf vpmClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context, "VPMReference");
      Hashtable<String, Object> mapAttr = new Hashtable<>();
      
      addTitle(vpmClassItf, mapAttr);
      
      IPLMDictionaryPublicAttributeItf externalIdItf = vpmClassItf.getAttribute(context, "PLM_ExternalID");
      
      String newFileBasename = null;
      String newCgrFileBasename;
      try {
        // navObj must already exist, since its PLM_ExternalID may provide the file name.
        newFileBasename = computeNewFileName(context, navObj, externalIdItf);
        
        newCgrFileBasename = newFileBasename;
      } catch (Exception e1) {
        e1.printStackTrace();
        throw e1;
      }
      System.out.println(">>>>>>>4. Modeler Checkin ");
      String rep3DID = ((IOxIdentifiable)ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, navObj, this.cadOrigin)).getOxid().getPhysicalid();
      
      IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
      
      IStreamCheckinInformations streamCATPartInfo = builder.buildXCAD3DAuthoringStreamCheckinInfo(rep3DID, fileId, fileKey, newFileBasename, fileExtension, sFileMD5, true);
      
      IStreamCheckinInformations streamCGRInfo = builder.buildXCAD3DVisuStreamCheckinInfo(rep3DID, fileIdCGR, fileKeyCGR, newCgrFileBasename, fileExtensionCGR, sFileMD5CGR);
      
      List<IStreamCheckinInformations> streamCheckinInfos = new ArrayList<>();
      streamCheckinInfos.add(streamCATPartInfo);
      streamCheckinInfos.add(streamCGRInfo);
      
      StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, streamCheckinInfos, ticket);
      
      // Remove the files checked out from the template object
      if ((templateObjPhId != null) && (!"".equals(templateObjPhId)))
      {
        // Files are deleted before the directory because File.delete removes a directory only when
        // it is empty. This block is reached only after a successful checkin, so an exception
        // above leaves the checked-out files in place.
        _fileTmpl.delete();
        _fileCgrTmpl.delete();
        tempDirectory.delete();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    
    return navObj;
  }
  
  /**
   * Checks a single CATProduct file into an existing product given as navObj, taken from the
   * template object in templateInfo or from the packaged template.
   */
  public INavBusObject createAssembly(Context context, INavBusObject navObj)
    throws Exception
  {
    try
    {
      setCADOrigin(this.cadOrigin);
      
      getAutomaticRename(context);
      
      System.out.println("********************** PKE1 start ***********************");
      
      String templateObjPhId = this.templateInfo.getString("physicalid", null);
      System.out.println("templateObjPhId: " + templateObjPhId);
      
      File _fileTmpl = null;
      
      File tempDirectory = null;
      // Only the authoring file is checked out here; products have no visualization stream.
      if ((templateObjPhId != null) && (!"".equals(templateObjPhId)))
      {
        BusinessObject boTemplate = new BusinessObject(templateObjPhId);
        if ((boTemplate != null) && (boTemplate.exists(context)) && (boTemplate.checkAccess(context, (short)0)))
        {
          tempDirectory = createTempDirectory();
          String tempDirectoryName = tempDirectory.getAbsolutePath();
          System.out.println("tempDirectoryName: " + tempDirectoryName);
          
          // The checked-out path becomes the single upload file at index 0.
          String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
          _fileTmpl = new File(authoringFilePath);
          System.out.println("authoringFilePath: " + authoringFilePath);
        }
        else {
          throw new Exception("TemplateNotFound");
        }
      }
      else
      {
        _fileTmpl = getFile(_TemplateName + ".CATProduct");
        System.out.println("Template File Path2: " + _fileTmpl.getAbsolutePath());
      }
      
      System.out.println("********************** PKE1 end ***********************");
      
      // From here the flow matches createAssembly(Context), using the given navObj instead of a
      // new product.
      int nbFiles = 1;
      StringList uploadParameters = getParametersFiletoUpload("XCADAssemblyRepReference", nbFiles);
      
      File[] files = new File[nbFiles];
      String[] fileids = new String[nbFiles];
      String[] filekeys = new String[nbFiles];
      
      String fileName = _fileTmpl.getName();
      
      String fileBasename = fileName.substring(0, fileName.lastIndexOf("."));
      String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
      String fullPath = _fileTmpl.getAbsolutePath();
      String fileId = UUID.randomUUID().toString();
      String fileKey = UUID.randomUUID().toString();
      
      String sFileMD5 = getMD5FromFile(fullPath);
      if (sFileMD5.contains("TemplateNotFound")) {
        throw new NewWebException("TemplateNotFound");
      }
      files[0] = new File(fullPath);
      fileids[0] = fileId;
      filekeys[0] = fileKey;
      
      String ticket = uploadFile(uploadParameters, files, fileids, filekeys);
      
      IPLMDictionaryPublicClassItf vpmClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context, "VPMReference");
      Hashtable<String, Object> mapAttr = new Hashtable<>();
      
      addTitle(vpmClassItf, mapAttr);
      
      IPLMDictionaryPublicAttributeItf externalIdItf = vpmClassItf.getAttribute(context, "PLM_ExternalID");
      
      String newFileBasename = null;
      try
      {
        newFileBasename = computeNewFileName(context, navObj, externalIdItf);
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
      System.out.println(">>>>>>>4. Modeler Checkin ");
      String rep3DID = ((IOxIdentifiable)ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationWithXCADFile(context, navObj, this.cadOrigin)).getOxid().getPhysicalid();
      
      IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
      
      IStreamCheckinInformations streamCATProductInfo = builder.buildXCADAuthoringStreamCheckinInfo(rep3DID, fileId, fileKey, newFileBasename, fileExtension, sFileMD5, true);
      
      List<IStreamCheckinInformations> streamCheckinInfos = new ArrayList<>();
      streamCheckinInfos.add(streamCATProductInfo);
      
      StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, streamCheckinInfos, ticket);
      
      // Remove the files checked out from the template object
      if ((templateObjPhId != null) && (!"".equals(templateObjPhId)))
      {
        // Only one file was checked out, so deleting it empties the directory before the directory
        // itself is deleted.
        _fileTmpl.delete();
        tempDirectory.delete();
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    
    return navObj;
  }
  
  /**
   * Checks CATDrawing and UDL files into an existing drawing given as navObj, taken from the
   * template object in templateInfo or from the packaged templates.
   */
  public INavBusObject createDrawing(Context context, INavBusObject navObj)
    throws Exception
  {
    try
    {
      setCADOrigin(this.cadOrigin);
      
      getAutomaticRename(context);
      
      System.out.println("********************** PKE1 start ***********************");
      
      String templateObjPhId = this.templateInfo.getString("physicalid", null);
      System.out.println("templateObjPhId: " + templateObjPhId);
      
      File _fileTmpl = null;
      File _fileVisuTmpl = null;
      
      File tempDirectory = null;
      if ((templateObjPhId != null) && (!"".equals(templateObjPhId)))
      {
        BusinessObject boTemplate = new BusinessObject(templateObjPhId);
        if ((boTemplate != null) && (boTemplate.exists(context)) && (boTemplate.checkAccess(context, (short)0)))
        {
          tempDirectory = createTempDirectory();
          String tempDirectoryName = tempDirectory.getAbsolutePath();
          System.out.println("tempDirectoryName: " + tempDirectoryName);
          
          // The type string "drawing" is passed so the drawing's visualization file is checked
          // out.
          String visualizationFilePath = checkoutVisualizationFile("drawing", templateObjPhId, tempDirectoryName);
          
          _fileVisuTmpl = new File(visualizationFilePath);
          System.out.println("visualizationFilePath: " + visualizationFilePath);
          
          String authoringFilePath = checkoutAuthoringFile(templateObjPhId, tempDirectoryName);
          _fileTmpl = new File(authoringFilePath);
          System.out.println("authoringFilePath: " + authoringFilePath);
        }
        else {
          throw new Exception("TemplateNotFound");
        }
      }
      else
      {
        _HttpSession.getServletContext();
        
        _fileTmpl = getFile(_TemplateName + ".CATDrawing");
        System.out.println("Template File Path2: " + _fileTmpl.getAbsolutePath());
        
        _fileVisuTmpl = getFile(_TemplateName + ".udl");
        System.out.println("Template File CGRPath2: " + _fileVisuTmpl.getAbsolutePath());
      }
      
      System.out.println("********************** PKE1 end ***********************");
      
      int nbFiles = 2;
      StringList uploadParameters = getParametersFiletoUpload("Drawing", nbFiles);
      
      File[] files = new File[nbFiles];
      String[] fileids = new String[nbFiles];
      String[] filekeys = new String[nbFiles];
      
      String fileName = _fileTmpl.getName();
      
      String fileBasename = fileName.substring(0, fileName.lastIndexOf("."));
      String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
      String fullPath = _fileTmpl.getAbsolutePath();
      String fileId = UUID.randomUUID().toString();
      String fileKey = UUID.randomUUID().toString();
      
      String sFileMD5 = getMD5FromFile(fullPath);
      if (sFileMD5.contains("TemplateNotFound")) {
        throw new NewWebException("TemplateNotFound");
      }
      files[0] = new File(fullPath);
      fileids[0] = fileId;
      filekeys[0] = fileKey;
      
      fileName = _fileVisuTmpl.getName();
      String fileBasenameVisu = fileName.substring(0, fileName.lastIndexOf("."));
      String fileExtensionVisu = fileName.substring(fileName.lastIndexOf(".") + 1);
      
      String fullPathVisu = _fileVisuTmpl.getAbsolutePath();
      String fileIdVisu = UUID.randomUUID().toString();
      String fileKeyVisu = UUID.randomUUID().toString();
      
      String sFileMD5Visu = getMD5FromFile(fullPathVisu);
      if (sFileMD5Visu.contains("TemplateNotFound")) {
        throw new NewWebException("TemplateNotFound");
      }
      files[1] = new File(fullPathVisu);
      fileids[1] = fileIdVisu;
      filekeys[1] = fileKeyVisu;
      
      String ticket = uploadFile(uploadParameters, files, fileids, filekeys);
      
      System.out.println(">>>>>>>3. Create entities ");
      // As in createDrawing(Context), the Drawing class supplies the PLM_ExternalID used for the
      // file name.
      IPLMDictionaryPublicClassItf vpmClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context, "Drawing");
      Hashtable<String, Object> mapAttrMaster = new Hashtable<>();
      Hashtable<String, Object> mapAttr = new Hashtable<>();
      addTitle(vpmClassItf, mapAttr);
      
      IPLMDictionaryPublicAttributeItf externalIdItf = vpmClassItf.getAttribute(context, "PLM_ExternalID");
      
      String newFileBasename = null;
      String newFileBasenameVisu;
      try {
        newFileBasename = computeNewFileName(context, navObj, externalIdItf);
        
        newFileBasenameVisu = newFileBasename;
      } catch (Exception e1) {
        e1.printStackTrace();
        throw e1;
      }
      System.out.println(">>>>>>>4. Modeler Checkin ");
      // Streams attach directly to the given drawing's physical id.
      String rep2DID = ((IOxIdentifiable)navObj).getOxid().getPhysicalid();
      
      IStreamCheckinInfosBuilder builder = StreamCommonCheckinProvider.getStreamCheckinInfosBuilder();
      
      IStreamCheckinInformations streamCATDrawingInfo = builder.build2DAuthoringStreamCheckinInfo(rep2DID, fileId, fileKey, newFileBasename, fileExtension, sFileMD5, true);
      
      IStreamCheckinInformations streamUDLInfo = builder.build2DVisuStreamCheckinInfo(rep2DID, fileIdVisu, fileKeyVisu, newFileBasenameVisu, fileExtensionVisu, sFileMD5Visu);
      
      List<IStreamCheckinInformations> streamCheckinInfos = new ArrayList<>();
      streamCheckinInfos.add(streamCATDrawingInfo);
      streamCheckinInfos.add(streamUDLInfo);
      
      StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, streamCheckinInfos, ticket);
      
      // Remove the files checked out from the template object
      if ((templateObjPhId != null) && (!"".equals(templateObjPhId)))
      {
        // Both files go before the directory so the directory is empty when it is deleted.
        _fileTmpl.delete();
        _fileVisuTmpl.delete();
        tempDirectory.delete();
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    
    return navObj;
  }
  
  /**
   * Returns a new single-entry list holding the same CAD origin string this class uses elsewhere.
   */
  public StringList getInsertableCADS()
  {
    StringList listCADS = new StringList();
    listCADS.add("CATIAV5");
    
    return listCADS;
  }
  
  /**
   * Sets the shared AUTOMATIC_RENAME_ACTIVATED flag: when ADL_ODT_IN is set, from whether
   * ODT_ACTVATE_AUTOMATIC_RENAME is set; otherwise from the UT5-UniqueFileName attribute of the
   * global config object. The value is split on ';', and any exact, case-sensitive entry TRUE,
   * REVISE, DUPLICATE, SAVEASNEW or NEWBRANCH turns it on. For example, "NONE;REVISE" gives "TRUE"
   * and "true" gives "FALSE". Exceptions are printed and swallowed, so the flag keeps whatever was
   * last assigned.
   */
  private void getAutomaticRename(Context context)
  {  
    try
    {
      Boolean mqlcommandExecutionStatus = null;
      
      // Environment variables are read on every call, so changes to the process environment are
      // not picked up until the next call.
      Map mEnvs = System.getenv();
      
      String ADL_ODT_IN = (String)mEnvs.get("ADL_ODT_IN");
      String ODT_AUTO_RENAME = (String)mEnvs.get("ODT_ACTVATE_AUTOMATIC_RENAME");
      
      // Only whether each variable is set matters, not its value: with ADL_ODT_IN set, any value
      // of ODT_ACTVATE_AUTOMATIC_RENAME, empty included, gives "TRUE", and the config object is
      // not queried.
      if (ADL_ODT_IN != null) {
        if (ODT_AUTO_RENAME != null) {
          AUTOMATIC_RENAME_ACTIVATED = "TRUE";
        } else {
          AUTOMATIC_RENAME_ACTIVATED = "FALSE";
        }
        return;
      }
      
      // $1 to $4 in the command are filled in order from the array passed to executeCommand: type,
      // name, revision and the selected attribute value.
      MQLCommand mqlcommandPrint = new MQLCommand();
      String program = "print bus $1 $2 $3 select $4 dump;";
      String reset = "";
      
      // The attribute is read into a local flag, so a missing attribute or a failed command
      // leaves it at "FALSE" and no other request sees a value in between.
      String automaticRename = "FALSE";
      
      mqlcommandExecutionStatus = Boolean.valueOf(mqlcommandPrint.executeCommand(context, program, new String[] { CATIAV5_GCO_TYPE, CATIAV5_GCO_NAME, CATIAV5_GCO_REV, "attribute[" + GCO_AUTO_RENAME_ATT + "].value" }));
      
      if ((mqlcommandExecutionStatus.booleanValue()) && (mqlcommandPrint.getResult() != null))
      {
        String gcoAutoRenameList = mqlcommandPrint.getResult().trim();
        String[] valuesDefined = gcoAutoRenameList.split(";");
        
        // Every entry is checked and a later entry never resets the flag, so one matching entry
        // anywhere in the list is enough.
        for (int i = 0; i < valuesDefined.length; i++)
        {
          switch (valuesDefined[i])
          {
          case "TRUE": 
          case "REVISE": 
          case "DUPLICATE": 
          case "SAVEASNEW": 
          case "NEWBRANCH": 
            automaticRename = "TRUE";
          }
          
        }
      }
      AUTOMATIC_RENAME_ACTIVATED = automaticRename;
      
      mqlcommandPrint.close(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns the text after "filename|" on the first line of the unsupported-character attribute
   * that starts with that key; for a line "filename|#%" it returns "#%". It returns "" when no
   * such line exists, the command fails, or an exception is printed and swallowed.
   */
  private String getUnsupportedChar(Context context)
  {
    String unsupchar = "";
    try {
      String program = "print bus $1 $2 $3 select $4 dump;";
      String result = "";
      
      MQLCommand mqlcommandPrint = new MQLCommand();
      Boolean mqlcommandExecutionStatus = Boolean.valueOf(mqlcommandPrint.executeCommand(context, program, new String[] { CATIAV5_GCO_TYPE, CATIAV5_GCO_NAME, CATIAV5_GCO_REV, "attribute[" + GCO_UNSUPCHAR_CHAR_ATT + "].value" }));
      if ((mqlcommandExecutionStatus.booleanValue()) && (mqlcommandPrint.getResult() != null)) {
        String gcoUnsupportedChar = mqlcommandPrint.getResult().trim();
        
        StringTokenizer lines = new StringTokenizer(gcoUnsupportedChar, "\n");
        String line = null;
        
        while (lines.hasMoreTokens())
        {
          line = lines.nextToken();
          // The key must be exactly the text before the first '|', so " filename|x" or
          // "FileName|x" does not match.
          if ((line.indexOf("|") > -1) && (line.substring(0, line.indexOf("|")).equals("filename"))) {
            unsupchar = line.substring(line.indexOf("|") + 1);
            break;
          }
        }
      }
      
      mqlcommandPrint.close(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return unsupchar;
  }
  
  /**
   * Returns the file basename for checkin. It starts from _fileName when that is set; when it is
   * null or empty it falls back to the object's PLM_ExternalID. The chosen name is then passed
   * through LifecycleServices.renameFileBasename, whose result is returned.
   */
  private String computeNewFileName(Context context, INavBusObject nvTemplate, IPLMDictionaryPublicAttributeItf externalIdItf)
    throws Exception
  {
    String newFileBasename = "";
    try
    {
      // A non-empty _fileName wins outright, and the object's attributes are then not read.
      newFileBasename = this._fileName;
      if ((this._fileName == null) || (this._fileName.isEmpty()))
      {
        IAttributesAccess myIAttr = BrowseServicesProvider.getAttributesAccessServices();
        Map<IPLMDictionaryPublicAttributeItf, Object> myMap = new HashMap<>();
        
        List<IPLMDictionaryPublicAttributeItf> myList = new ArrayList<>();
        myList.add(externalIdItf);
        
        Map<IPLMDictionaryPublicAttributeItf, Object> mapGetAtt = myIAttr.getNavBusPublicAttributes(context, nvTemplate, myList);
        
        // Keeps the first non-empty value. If every value is empty the name ends as "", and if the
        // map is empty it stays at the null or empty _fileName.
        for (Object name : mapGetAtt.values()) {
          newFileBasename = name.toString();
          if ((!newFileBasename.isEmpty()) && (newFileBasename != null)) {
            break;
          }
        }
      }
      
      // The lookup calls renameFileBasename as a static method (null target) with the context and
      // the chosen name. A missing class or method fails here and the exception is rethrown, like
      // any other failure in this method.
      String newCgrFileBasename = null;
      
      // Resolved by reflection at runtime
      newCgrFileBasename = (String)Class.forName("com.lanvebex.lifecycle.services.LifecycleServices").getMethod("renameFileBasename", new Class[] { Context.class, String.class }).invoke(null, new Object[] { context, newFileBasename });
      
      return newCgrFileBasename; } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }
  
  /**
   * Always true for this connector.
   */
  public boolean getfilenameDisplay()
  {
    return true;
  }
  
  /**
   * Rejects titles containing "!" or ":" or starting with a space. The checks run when ADL_ODT_IN
   * is set, or otherwise only when the CAD-to-Mx mapping attribute maps this portal item's Part
   * Number onto V_Name of the specialized type.
   */
  public void checkTitleValidity(Context context, String portalItemName, String value)
    throws Exception
  {
    // Despite its name this flag records whether the title checks apply; it is set by the
    // environment test or by a matching mapping line.
    Boolean mqlcommandExecutionStatus = Boolean.valueOf(false);
    
    Map mEnvs = System.getenv();
    String bIsADL = (String)mEnvs.get("ADL_ODT_IN");
    if (bIsADL != null) {
      mqlcommandExecutionStatus = Boolean.valueOf(true);
    }
    
    if (!mqlcommandExecutionStatus.booleanValue())
    {
      String program = "print bus $1 $2 $3 select $4 dump;";
      String result = "";
      
      MQLCommand mqlcommandPrint = new MQLCommand();
      // The command is opened before executing here, unlike the other MQL reads in this class.
      mqlcommandPrint.open(context);
      
      Boolean commandStatus = Boolean.valueOf(mqlcommandPrint.executeCommand(context, program, new String[] { CATIAV5_GCO_TYPE, CATIAV5_GCO_NAME, CATIAV5_GCO_REV, "attribute[" + GCO_CADToMx_Mapping + "].value" }));
      if ((commandStatus.booleanValue()) && (mqlcommandPrint.getResult() != null)) {
        String gcoCADToMxAttribMapping = mqlcommandPrint.getResult().trim();
        
        StringTokenizer lines = new StringTokenizer(gcoCADToMxAttribMapping, "\n");
        String line = null;
        String specializedType = "VPMReference";
        
        // The specialized type replaces the default VPMReference only when it is non-null and
        // non-empty.
        if (this._Specializedtype != null) {
          if (!this._Specializedtype.isEmpty()) {
            specializedType = this._Specializedtype;
          }
        }
        
        while (lines.hasMoreTokens())
        {
          line = lines.nextToken();
          // The line must match exactly; for item "Part" and type VPMReference it must read
          // "Part,sys:Part Number|VPMReference,V_Name", with no extra spaces.
          if (line.equals(portalItemName + ",sys:Part Number|" + specializedType + ",V_Name")) {
            mqlcommandExecutionStatus = Boolean.valueOf(true);
            break;
          }
        }
      }
      
      mqlcommandPrint.close(context);
    }
    
    if (mqlcommandExecutionStatus.booleanValue())
    {
      StringList invalideChar = new StringList();
      invalideChar.add("!");
      invalideChar.add(":");
      String invalideCharError = "";
      
      // Collects each invalid character found, quoted and comma-separated; for the title "a!b:c"
      // the message suffix is "!",":".
      for (Object item : invalideChar) {
        String wordInvalid = item.toString();
        if (value.contains(wordInvalid)) {
          if (invalideCharError.length() > 0) {
            invalideCharError = invalideCharError + ",";
          }
          invalideCharError = invalideCharError + '"' + wordInvalid + '"';
        }
      }
      if (!invalideCharError.isEmpty()) {
        throw new NewWebException(EnoviaResourceBundle.getProperty(context, "emxENOcreateContentConnectorAdapterResource", context.getLocale(), "CheckTitleFailed.InvalideChar") + invalideCharError);
      }
      
      // Only a leading space is rejected for titles; trailing spaces pass.
      if (value.startsWith(" ")) {
        throw new NewWebException(EnoviaResourceBundle.getProperty(context, "emxENOcreateContentConnectorAdapterResource", context.getLocale(), "CheckTitleFailed.LeadingSpace"));
      }
    }
  }
  
  /**
   * Checks a file name in order: length against the rename-dependent limit, then characters
   * outside the allowed set, then leading and trailing spaces. The first failure throws a
   * NewWebException with a localized message.
   */
  public void checkfileNameValidity(Context context, String portalItemName, String value)
    throws Exception
  {
    getAutomaticRename(context);
    
    // The limit depends on the flag just refreshed above. It is 173 when automatic rename is on
    // and 206 otherwise, so a 180-character name passes without the flag and fails with it.
    int maxLength = AUTOMATIC_RENAME_ACTIVATED.equals("TRUE") ? maxSupportedLength_withflag : maxSupportedLength_withoutflag;
    
    // Length is checked before characters, so an over-long name reports only the size error even
    // if it also has invalid characters.
    if (value.length() > maxLength) {
      if (AUTOMATIC_RENAME_ACTIVATED.equals("TRUE")) {
        throw new NewWebException(EnoviaResourceBundle.getProperty(context, "emxENOcreateContentConnectorAdapterResource", context.getLocale(), "CheckFileNameFailed.SizeLimitWithFlag"));
      }
      throw new NewWebException(EnoviaResourceBundle.getProperty(context, "emxENOcreateContentConnectorAdapterResource", context.getLocale(), "CheckFileNameFailed.SizeLimitWithoutFlag"));
    }
    
    // Regex character-class body of the allowed characters. It includes the space, and ",-." forms
    // a range that covers ',', '-' and '.'.
    String valide_character_pattern = "a-zA-Z0-9\\ \\-\\[\\]\\{}()+,-.=#@`~^_;!%&\\'$";
    
    // Splitting on any single allowed character leaves only runs of disallowed characters, plus
    // empty strings. For "a**?" the pieces are "" and "**?".
    String[] invalid_characters = value.split("[" + valide_character_pattern + "]");
    String invalideCharList = "";
    // Empty pieces are dropped because indexOf("") is 0; other runs are appended unless already
    // contained in the list.
    for (String item : invalid_characters) {
      if (invalideCharList.indexOf(item) == -1) {
        invalideCharList = invalideCharList + item;
      }
    }
    
    String invalideCharFormat = "";
    // Deduplicates per character and quotes each one, so the run "**?" becomes "*","?" in the
    // message.
    for (int i = 0; i < invalideCharList.length(); i++) {
      if (invalideCharFormat.indexOf(invalideCharList.charAt(i)) == -1) {
        if (invalideCharFormat.length() > 0) {
          invalideCharFormat = invalideCharFormat + ",";
        }
        invalideCharFormat = invalideCharFormat + '"' + invalideCharList.charAt(i) + '"';
      }
    }
    
    // An empty value splits to a single empty piece, so it passes the character check, and the
    // space checks below let it through as well.
    if (!invalideCharFormat.isEmpty()) {
      throw new NewWebException(EnoviaResourceBundle.getProperty(context, "emxENOcreateContentConnectorAdapterResource", context.getLocale(), "CheckFileNameFailed.InvalideChar") + invalideCharFormat);
    }
    
    // Tested before the single-sided checks so a name with both leading and trailing spaces gets
    // the combined message rather than the leading-space one.
    if ((value.startsWith(" ")) && (value.endsWith(" "))) {
      throw new NewWebException(EnoviaResourceBundle.getProperty(context, "emxENOcreateContentConnectorAdapterResource", context.getLocale(), "CheckFileNameFailed.LeadingAndTrailingSpace"));
    }
    
    if (value.startsWith(" ")) {
      throw new NewWebException(EnoviaResourceBundle.getProperty(context, "emxENOcreateContentConnectorAdapterResource", context.getLocale(), "CheckFileNameFailed.LeadingSpace"));
    }
    
    if (value.endsWith(" ")) {
      throw new NewWebException(EnoviaResourceBundle.getProperty(context, "emxENOcreateContentConnectorAdapterResource", context.getLocale(), "CheckFileNameFailed.TrailingSpace"));
    }
  }
}
