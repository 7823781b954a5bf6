/*
 * Implements the create and insert hooks for two document types, "component" and "assembly", by
 * building product data from template files. Each builder finds its template files in the web
 * application's resources, or in a folder named by an environment variable. It then gets a
 * check-in ticket, uploads the files with MD5 sums and fresh stream IDs, creates the reference
 * entity and checks the uploaded streams in against it. createNewContent then commits the xCAD
 * modeler. insertNewContent does the same, then finds the parent entity by a PLM ID query and
 * creates an instance of the new reference under it. It commits the product session and reports
 * the child ID and the instance ID through processResult.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.platform.model.services.StreamManagementProvider;
import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.PLMxTemplateFactory;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.productAuthoring.interfaces.IVPLMProductAuthoring;
import com.lanvebex.vplm.productAuthoring.interfaces.IVPLMProductXCAD;
import com.lanvebex.vplm.productAuthoring.interfaces.IVPLMStreamXCADCheckinInfos;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.client.fcs.FcsClient;
import com.matrixone.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletContext;

import matrix.db.Context;
import matrix.db.TicketWrapper;

public class createUPSContent extends createIRPCContentBase {

	protected JSONObject createNewContent(Context context, String docType) {
		JSONObject ret = null;
        // The application is set before the session is opened; a failure here is only printed and
        // creation still goes on.
        try{ context.setApplication("VPLM");  System.out.println("App:  " + context.getApplication());}  catch (Exception e) {e.printStackTrace();}
        try {	
            PLMCoreModelerSession session = initSession(context);
            
            // The modeler is looked up by its implementation class name; a null lookup throws, and
            // the catch below turns that into a null return.
            IVPLMProductXCAD xcadModeler = (IVPLMProductXCAD)session.getModeler("com.lanvebex.vplm.productAuthoring.xCAD.VPLMProductXCAD");
            if(xcadModeler == null) {
                System.out.println("     XCAD Product Modeler is null!!!!");
                throw new Exception("Impossible to get  XCAD Product Modeler");
            }
    		PLMxReferenceEntity refEntity = null;
            // Any other docType leaves refEntity null, so the identifier call below throws and the
            // method returns null.
            if ( docType.equalsIgnoreCase("component")) {
               refEntity = createComponent(context, session, xcadModeler);
            } else if (docType.equalsIgnoreCase("assembly")) {
            	refEntity = createAssembly(context, session, xcadModeler);
            }
            // Characters 8 to 39 of the PLM identifier, 32 in all, serve as the physical ID; the
            // same slice is used for every ID in this class.
            String physicalid = refEntity.getPLMIdentifier().substring(8, 40);
            System.out.println(">>>>>>>5. Modeler Commit ");
            CommitReport m_commitReport = xcadModeler.commitXCADModifications("CATIAV5");
            // A FAILED commit status makes processResult throw, which the catch turns into a null
            // return.
            ret = processResult(physicalid, null, m_commitReport);
		}catch (Exception e) {
		    e.printStackTrace();
		}
		return ret;
	}
    protected JSONObject insertNewContent(Context context, String docType, String parentPhysicalId){
        JSONObject ret = null;
        PLMxRefInstanceEntity refInstance = null;
        PLMxReferenceEntity refEntity = null;
        PLMxReferenceEntity refEntityChild = null;
        
        try {    
            context.setApplication("VPLM");
            System.out.println("App:  " + context.getApplication());

            PLMCoreModelerSession session = initSession(context);

            IVPLMProductXCAD xcadModeler = (IVPLMProductXCAD)session.getModeler("com.lanvebex.vplm.productAuthoring.xCAD.VPLMProductXCAD");
            if(xcadModeler == null) {
                System.out.println("     XCAD Product Modeler is null!!!!");
                throw new Exception("Impossible to get  XCAD Product Modeler");
            }
            // Creation and the xCAD commit have their own try blocks here, so a failure in them is
            // printed and the parent lookup still runs.
            if ( docType.equalsIgnoreCase("component")) {
                try {
                refEntity    = createComponent(context, session, xcadModeler);

                String physicalid = refEntity.getPLMIdentifier().substring(8, 40);
                System.out.println(">>>>>>>5. Modeler Commit ");
                // The commit report is not kept here; the outcome reported to the caller comes
                // from the session commit at the end.
                xcadModeler.commitXCADModifications("CATIAV5");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            } else if (docType.equalsIgnoreCase("assembly")) {
                try {
                refEntity    = createAssembly(context, session, xcadModeler);
                System.out.println(">>>>>>>5. Modeler Commit ");
                xcadModeler.commitXCADModifications("CATIAV5");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            IPLMxCoreAccess vplmAccess = session.getVPLMAccess();
            
            List parent = new ArrayList();
            parent.add(new DomainObject(parentPhysicalId));
            // The parent is identified by the DomainObject built from the given ID; only the first
            // converted PLM ID is used.
            String [] parentPlmID = vplmAccess.convertObjectinPLMID(parent.toArray());                
            String entityName = PLMIDAnalyser.getTypeName(parentPlmID[0]);
            // Builds "SELECT T0.* FROM <type> T0 WHERE T0.PLMID IN [<plmid>];" with the type name
            // taken from the parent's PLM ID.
            String query = "SELECT T0.* FROM "+entityName+" T0 WHERE T0.PLMID IN ["+parentPlmID[0]+"];";
            System.out.println("Cmd: "+query);
            PLMxJResultSet rs = vplmAccess.searchRefOrRep(query, false, 0, -1);                
            PLMxReferenceEntity parentEntity = null;                
            // Only the first row is read; parentEntity stays null if the query finds nothing.
            if (rs.next()) {
                parentEntity = (PLMxReferenceEntity) rs.extractEntityFromRow();
            }
            
            //  Create Instance
            Hashtable authorizedData = new Hashtable();
            // The parent's physical ID is stored as PLM_ExternalID in the data given to the new
            // instance.
            authorizedData.put("PLM_ExternalID", parentPhysicalId);
            // A second session object is obtained and opened from the same context to reach the
            // product authoring modeler.
            PLMCoreModelerSession pmodSessionVPM = initSession(context);
            IVPLMProductAuthoring productModeler = (IVPLMProductAuthoring) pmodSessionVPM.getModeler("com.lanvebex.vplm.productAuthoring.implementation.VPLMProductAuthoring");                
            if(productModeler == null) {
                System.out.println("     VPM Product Modeler is null!!!!");
                throw new Exception("Impossible to get VPM Product Modeler");
            }
            // Creates the instance linking parentEntity to the new reference, using a template
            // context made from the product modeler itself.
            refInstance = productModeler.createVPLMProductInstance(parentEntity, refEntity, PLMxTemplateFactory.newContext((PLMCoreAbstractModeler) productModeler), authorizedData);
            
            String childPhysicalId = refEntity.getPLMIdentifier().substring(8, 40);
            String relId = refInstance.getPLMIdentifier().substring(8, 40);
			// The session commit covers the new instance; its report decides between the success
			// JSON and a null return.
			CommitReport m_commitReport = pmodSessionVPM.commitSession(false);  
			ret = processResult(childPhysicalId, relId, m_commitReport);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
	/**
	 * Builds a part from two templates sharing one base name, the part file and its .cgr
	 * representation, uploads both and checks them in against a new 3DPart reference; any failure
	 * returns null.
	 */
	private PLMxReferenceEntity createComponent(Context context, PLMCoreModelerSession pmodSession, IVPLMProductXCAD xcadModeler)
	{
		PLMxReferenceEntity refEntity = null;
		try{
			String CATIAPartTemplateFileName = "UPSV5PartTemplate" + ".CATPart";
			ServletContext pluginContext = _HttpSession.getServletContext();
			String resrcPath = "/WEB-INF/resources/ups/";
			// getRealPath returns null when the resource cannot be mapped to a file path, and the
			// path is then built from the environment variable's folder plus the platform file
			// separator.
			String catiaPartTemplateFullPath = pluginContext.getRealPath(resrcPath + CATIAPartTemplateFileName);		
			if(catiaPartTemplateFullPath == null) {
				String sModelerInFolder = System.getenv("ADL_ODT_IN");
				catiaPartTemplateFullPath = sModelerInFolder + System.getProperty("file.separator") + CATIAPartTemplateFileName;
			}
			System.out.println("Template File Path1: " + catiaPartTemplateFullPath);
			java.io.File fInput = new java.io.File(catiaPartTemplateFullPath);
			System.out.println("Template File Path2: " + fInput.getAbsolutePath());
			String CATIARepTemplateFileName = "UPSV5PartTemplate" + ".cgr";
			String resrcCGRPath = "/WEB-INF/resources/ups/";
			String catiaRepTemplateFullPath = pluginContext.getRealPath(resrcCGRPath + CATIARepTemplateFileName);
			if(catiaRepTemplateFullPath == null) {
				String sModelerInFolder = System.getenv("ADL_ODT_IN");
				catiaRepTemplateFullPath = sModelerInFolder + System.getProperty("file.separator") + CATIARepTemplateFileName;
			}
			System.out.println("Template File CGRPath1: " + catiaRepTemplateFullPath);
			java.io.File fCGRInput = new java.io.File(catiaRepTemplateFullPath);
			System.out.println("Template File CGRPath2: " + fCGRInput.getAbsolutePath());

			System.out.println(">>>>>>>2. FCS precheckin ticket ");
			String nodestore = xcadModeler.getXCADTerminalNodeStore();
			// The ticket asks for 2 files, one for each stream uploaded below, on the terminal
			// node store.
			TicketWrapper precheckinOutput = StreamManagementProvider.getPrecheckinServices().getCheckInTicket(context, nodestore, 2);
			String serviceLocation = precheckinOutput.getExportString();
			String precheckinURL = precheckinOutput.getActionURL();
			String cookieStr = context.getSession().getCookieString();

			// The session cookie string is what is passed as the user argument of the upload call.
			String P3catiaUser = cookieStr;    
			String P3catiaHostAndPort = context.getSession().getHost();

			int iSize = 2;
			File[] v_streamFiles = new File[iSize ];
			String[] v_streamFilesId = new String[iSize ];
			String[] v_streamFilesToken = new String[iSize ];


			//CATPart
			String sFileNamet = fInput.getName();
			// The base name is cut at the first dot and the extension follows it;
			// "UPSV5PartTemplate.CATPart" gives "UPSV5PartTemplate" and "CATPart".
			String sBaseNamet = (sFileNamet.substring(0, sFileNamet.indexOf(".")));
			String fphysicalFileExtension = sFileNamet.substring(sFileNamet.indexOf(".") + 1);
			String streamFileFullPathNamet = fInput.getAbsolutePath();            
			// A new random stream ID and token are made for each file; the same pair goes both
			// into the upload arrays and into that file's check-in info.
			String Streamidt = UUID.randomUUID().toString();
			String Tokent = UUID.randomUUID().toString();

			String md5t = getMD5FromFile(streamFileFullPathNamet);

			// Index 0 holds the part file and index 1 the .cgr file, and the three arrays stay
			// parallel.
			v_streamFiles[0] = new java.io.File(streamFileFullPathNamet);
			v_streamFilesId[0] = Streamidt;
			v_streamFilesToken[0] = Tokent;

			//cgr
			String sFileName = fCGRInput.getName();
			String sBaseName = (sFileName.substring(0, sFileName.indexOf(".")));

			String fphysicalFileExtensionCGR = sFileName.substring(sFileName.indexOf(".") + 1);

			String streamFileFullPathName = fCGRInput.getAbsolutePath();            
			String Streamid = UUID.randomUUID().toString();
			String Token = UUID.randomUUID().toString();

			String md5 = getMD5FromFile(streamFileFullPathName);

			v_streamFiles[1] = new java.io.File(streamFileFullPathName);
			v_streamFilesId[1] = Streamid;
			v_streamFilesToken[1] = Token; 

			IVPLMStreamXCADCheckinInfos.StreamXCADCheckinInfos  CGRInfos = new IVPLMStreamXCADCheckinInfos.StreamXCADCheckinInfos(Streamid, Token, md5, sBaseName, fphysicalFileExtensionCGR);

			//upload file
			System.out.println(">>>>>>>2. FCS upload ");
			// The upload returns the service ID that checkInXCADFiles needs to find the uploaded
			// streams.
			String precheckedinServiceID =  FcsClient.checkin(serviceLocation, precheckinURL, P3catiaUser, null, new ENONewContentUPSStreamSource(v_streamFiles, v_streamFilesId, v_streamFilesToken), P3catiaHostAndPort);

            System.out.println(">>>>>>>3. Create entities ");
            Hashtable atributs_hash_rep = new Hashtable(1);
            // Setting V_usage to "3DPart" marks the new part; createContent refuses to insert
            // under an owner with this usage.
            atributs_hash_rep.put("V_usage", "3DPart");
            Hashtable pAttributes = new Hashtable(1);
            List v_entities = null;
            v_entities = xcadModeler.create3DPartFromXCAD(atributs_hash_rep, pAttributes, "CATIAV5");
            // Only the first created entity is used as the reference.
            refEntity = (PLMxReferenceEntity) v_entities.get(0);
            String physicalid = refEntity.getPLMIdentifier().substring(8, 40);
            System.out.println(">>>>>>>4. Modeler Checkin ");
            IVPLMStreamXCADCheckinInfos.StreamXCADCheckinInfos  catPartInfos = new IVPLMStreamXCADCheckinInfos.StreamXCADCheckinInfos(Streamidt, Tokent, md5t, sBaseNamet, fphysicalFileExtension);
            // The part file's info goes in the first info array and the .cgr info in the second,
            // both tied to the one reference.
            xcadModeler.checkInXCADFiles(new PLMxReferenceEntity[] { refEntity }, precheckedinServiceID,
                    new IVPLMStreamXCADCheckinInfos[] { catPartInfos },
                    new IVPLMStreamXCADCheckinInfos[] { CGRInfos },
                    "CATIAV5");
        }catch (Exception e) {
            e.printStackTrace();
            refEntity = null;
        }

        return refEntity;
    }
    
    /**
     * Same flow as createComponent with one file: a product template on the assembly node store, a
     * ticket for 1 file, a product node made with empty attributes, and null for the second info
     * array.
     */
    private PLMxReferenceEntity createAssembly(Context context, PLMCoreModelerSession pmodSession, IVPLMProductXCAD xcadModeler)
    {
        PLMxReferenceEntity refEntity = null;
        try {
            String CATIAAssemblyTemplateFileName = "UPSV5ProductTemplate" + ".CATProduct";
            ServletContext pluginContext = _HttpSession.getServletContext();
            String resrcPath = "/WEB-INF/resources/ups/";
            String catiaAssemblyTemplateFullPath = pluginContext.getRealPath(resrcPath + CATIAAssemblyTemplateFileName);        
            if(catiaAssemblyTemplateFullPath == null) {
                String sModelerInFolder = System.getenv("ADL_ODT_IN");
                catiaAssemblyTemplateFullPath = sModelerInFolder + System.getProperty("file.separator") + CATIAAssemblyTemplateFileName;
            }
            System.out.println("Template File Path1: " + catiaAssemblyTemplateFullPath);
            java.io.File fInput = new java.io.File(catiaAssemblyTemplateFullPath);
            System.out.println("Template File Path2: " + fInput.getAbsolutePath());
            
            System.out.println(">>>>>>>2. FCS precheckin ticket ");
            String nodestore = xcadModeler.getXCADAssemblyNodeStore();
            // The file count 1 matches the single stream uploaded below.
            TicketWrapper precheckinOutput = StreamManagementProvider.getPrecheckinServices().getCheckInTicket(context, nodestore, 1);
            String serviceLocation = precheckinOutput.getExportString();
            String precheckinURL = precheckinOutput.getActionURL();
            String cookieStr = context.getSession().getCookieString();

            String P3catiaUser = cookieStr;    
            String P3catiaHostAndPort = context.getSession().getHost();

            int iSize = 1;
            File[] v_streamFiles = new File[iSize ];
            String[] v_streamFilesId = new String[iSize ];
            String[] v_streamFilesToken = new String[iSize ];

            //CATProduct
            String sFileName = fInput.getName();
            String sBaseName = (sFileName.substring(0, sFileName.indexOf(".")));
            String fphysicalFileExtension = sFileName.substring(sFileName.indexOf(".") + 1);
            String streamFileFullPathName = fInput.getAbsolutePath();            
            String Streamid = UUID.randomUUID().toString();
            String Token = UUID.randomUUID().toString();

            String md5 = getMD5FromFile(streamFileFullPathName);
          

            v_streamFiles[0] = new java.io.File(streamFileFullPathName);
            v_streamFilesId[0] = Streamid;
            v_streamFilesToken[0] = Token;

            //upload file
            System.out.println(">>>>>>>2. FCS upload ");
            String precheckedinServiceID =  FcsClient.checkin(serviceLocation, precheckinURL, P3catiaUser, null, new ENONewContentUPSStreamSource(v_streamFiles, v_streamFilesId, v_streamFilesToken), P3catiaHostAndPort);
            
            System.out.println(">>>>>>>3. Create entities ");
            Hashtable atributs_hash_rep = new Hashtable(1);
            Hashtable pAttributes = new Hashtable(1);
            
            // The product node gets an empty attribute table, so it has no V_usage value set here.
            refEntity = xcadModeler.createProductNodeFromXCAD(atributs_hash_rep, "CATIAV5");
            String physicalid = refEntity.getPLMIdentifier().substring(8, 40);
            
            System.out.println(">>>>>>>4. Modeler Checkin ");
            IVPLMStreamXCADCheckinInfos.StreamXCADCheckinInfos  catPartInfos = new IVPLMStreamXCADCheckinInfos.StreamXCADCheckinInfos(Streamid, Token, md5, sBaseName, fphysicalFileExtension);
            xcadModeler.checkInXCADFiles(new PLMxReferenceEntity[] { refEntity },
                    precheckedinServiceID,
                    new IVPLMStreamXCADCheckinInfos[] { catPartInfos },
                    null ,
                    "CATIAV5");
           
        }catch (Exception e) {
            // Any failure in the upload or check-in steps returns null, which callers then meet as
            // a null reference.
            e.printStackTrace();
            refEntity = null;
        }

        return refEntity;
    }
}
