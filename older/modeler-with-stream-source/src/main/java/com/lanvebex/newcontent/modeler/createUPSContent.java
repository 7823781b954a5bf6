/*
 * Creates VPLM product references through the xCAD modeler: a "component" uploads a part template
 * file and checks it in against a new product node, while an "assembly" only creates the node.
 * `createNewContent` commits that reference and returns its identifier in the JSON shape the base
 * class parses. `insertNewContent` does the same, then finds the owner by ID, creates an instance
 * of the new reference under it in a second session, and commits that as well. Every failure is
 * printed, and the method returns null instead of throwing.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.platform.model.services.StreamManagementProvider;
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
import java.util.UUID;

import matrix.db.Context;
import matrix.db.TicketWrapper;

public class createUPSContent extends createIRPCContentBase {

	@Override
	protected JSONObject createNewContent(Context context, String type) {

		JSONObject result = null;
		PLMCoreModelerSession session =null;

		try{

			// A failure to switch the application is printed and ignored, and creation continues.
			context.setApplication("VPLM");
			System.out.println("App:  "+context.getApplication());

		}catch (Exception e) {
			e.printStackTrace();
		}

		try{

			session = initSession(context);

			IVPLMProductXCAD xcadModeler = (IVPLMProductXCAD)session.getModeler("com.lanvebex.vplm.productAuthoring.xCAD.VPLMProductXCAD")  ;

			if (xcadModeler == null) {
				System.out.println("     XCAD Product Modeler is null!!!!");
				throw new Exception("Impossible to get  XCAD Product Modeler");
			}

			if (type.equalsIgnoreCase("component")){

				PLMxReferenceEntity refComp = createComponent(context,session,xcadModeler);

				// Takes characters 8 to 39 (32 characters) of the PLM identifier. A shorter
				// identifier, or a null reference from `createComponent`, throws here and ends in
				// a null result.
				String correlID = refComp.getPLMIdentifier().substring(8,40) ;

				System.out.println(">>>>>>>5. Modeler Commit ");

				// A component is committed through the xCAD modeler, while an assembly is
				// committed through the session.
				result=processResult(correlID,null,xcadModeler.commitXCADModifications("CATIAV5"));

			}
			else if (type.equalsIgnoreCase("assembly")){
				PLMxReferenceEntity refProd = createAssembly(context,session,xcadModeler);

				String correlID = refProd.getPLMIdentifier().substring(8,40);

				result=processResult(correlID,null,session.commitSession(false));
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the type is neither component nor assembly, or when any step threw.
		return result;

	}

	protected JSONObject insertNewContent(Context context, String type, String pID){

		JSONObject result = null;
		PLMCoreModelerSession session = null;
		PLMxReferenceEntity ownerRef=null;
		PLMxReferenceEntity refProd=null;

		try{

			context.setApplication("VPLM");
			System.out.println("App:  "+context.getApplication());

			session = initSession(context);

			IVPLMProductXCAD xcadModeler = (IVPLMProductXCAD)session.getModeler("com.lanvebex.vplm.productAuthoring.xCAD.VPLMProductXCAD")  ;

			if (xcadModeler == null) {
				System.out.println("     XCAD Product Modeler is null!!!!");
				throw new Exception("Impossible to get  XCAD Product Modeler");
			}

			// Creation and commit errors here are logged and passed on, so no instance is built
			// on a reference that was not committed.
			if (type.equalsIgnoreCase("component")){

				try{

					refProd = createComponent(context,session,xcadModeler);

					String correlID = refProd.getPLMIdentifier().substring(8,40) ;

					System.out.println(">>>>>>>5. Modeler Commit ");

					// A failed commit report throws, as in createNewContent.
					processResult(correlID,null,xcadModeler.commitXCADModifications("CATIAV5"));

				}catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
			else if (type.equalsIgnoreCase("assembly")){
				try{

					refProd = createAssembly(context,session,xcadModeler);

					processResult(refProd.getPLMIdentifier().substring(8,40),null,session.commitSession(false));
				}catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}


			// get the owner reference
			IPLMxCoreAccess vplmAccess = session.getVPLMAccess();

			ArrayList<Object> objectsVPLM = new ArrayList<>();

			// The owner is looked up by wrapping pID in a DomainObject and converting it to a PLM
			// ID; only the first ID is used.
			objectsVPLM.add( new DomainObject(pID) );

			String[] PLM_IDs = vplmAccess.convertObjectinPLMID(objectsVPLM.toArray());

			String strPLM_ID = PLM_IDs[0];
			String typeName = PLMIDAnalyser.getTypeName(strPLM_ID);
			// The type name extracted from the PLM ID becomes the table in the query, and the ID
			// itself goes in the IN list.
			String command = "SELECT T0.* FROM " + typeName + " T0 WHERE T0.PLMID IN ["+strPLM_ID+"];";
			System.out.println("Cmd: "+command);
			PLMxJResultSet results = vplmAccess.searchRefOrRep(command, false, 0, -1);

			// Only the first row is taken; with no row, ownerRef stays null and is passed on as
			// null.
			if (results.next()) {

				ownerRef = (PLMxReferenceEntity)(Object)results.extractEntityFromRow();

			}

			//Entry creation
			Hashtable mapProperties = new Hashtable();
			// The new instance takes the owner's pID as its external ID.
			mapProperties.put("PLM_ExternalID", pID);

			//create a refInstance seed VPM
			PLMCoreModelerSession sessionVPM = initSession(context);

			// A second session is opened on the same context for the instance, and that session is
			// the one committed below.
			IVPLMProductAuthoring vpm = (IVPLMProductAuthoring) sessionVPM.getModeler("com.lanvebex.vplm.productAuthoring.implementation.VPLMProductAuthoring");

			if (vpm == null) {
				System.out.println("     VPM Product Modeler is null!!!!");
				throw new Exception("Impossible to get VPM Product Modeler");
			}

			PLMxRefInstanceEntity refInstance = null;

			refInstance = vpm.createVPLMProductInstance(ownerRef,
					refProd,
					PLMxTemplateFactory.newContext((PLMCoreAbstractModeler) vpm),
					mapProperties);

			String correlID1 = refProd.getPLMIdentifier().substring(8,40) ;
			String correlID2 = refInstance.getPLMIdentifier().substring(8,40) ;


			// The reference ID is returned as physicalid and the instance ID as relationshipid.
			result=processResult(correlID1,correlID2,sessionVPM.commitSession(false));

		}catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private PLMxReferenceEntity createComponent(Context context, PLMCoreModelerSession session, IVPLMProductXCAD xcadModeler)
	{
		PLMxReferenceEntity refProd = null;

		try{
			//First method of getting the template generic of NewProduct
			String UPSV5PartTemplateFilePath=_HttpSession.getServletContext().getRealPath("/WEB-INF/resources/ups/UPSV5PartTemplate.CATPart");

			// Second method of getting the template file  
			String PartTemplate="UPSV5PartTemplate.CATPart";

			// Falls back to ADL_ODT_IN plus the file name when the servlet context cannot map the
			// resource path.
			if ( UPSV5PartTemplateFilePath == null) {
				UPSV5PartTemplateFilePath = System.getenv("ADL_ODT_IN") + System.getProperty("file.separator") + PartTemplate;
			}
			System.out.println("Template File Path1: " + UPSV5PartTemplateFilePath);

			File fileRef = new File(UPSV5PartTemplateFilePath);

			System.out.println("Template File Path2: " + fileRef.getAbsolutePath());


			TicketWrapper lPreCheckInXCADTicket = null;

			System.out.println(">>>>>>>2. FCS precheckin ticket ");

			String xCADTerminalfileStore = xcadModeler.getXCADTerminalNodeStore();

			// A precheckin ticket for one file on the xCAD terminal node store; its export string,
			// action URL, the session cookies and the host drive the upload.
			lPreCheckInXCADTicket = StreamManagementProvider.getPrecheckinServices().getCheckInTicket(context, xCADTerminalfileStore, 1);

			String ticket2 = lPreCheckInXCADTicket.getExportString();
			String URL = lPreCheckInXCADTicket.getActionURL();
			String cookies = context.getSession().getCookieString();
			String hostCheckin = context.getSession().getHost();
			String ticketdata=null;

			int nbFiles=1;

			File[] fileArray =  new File[nbFiles];
			String[] filenameArray= new String[nbFiles];
			String[] correlationIdArray=new String[nbFiles];

			String filename=fileRef.getName();

			// The parts before and after the first dot: "UPSV5PartTemplate.CATPart" gives
			// "UPSV5PartTemplate" and "CATPart". A name without a dot throws here.
			String filetype=filename.substring(0,filename.indexOf("."));
			String extfile=filename.substring(filename.indexOf(".")+1);

			String file1 = fileRef.getAbsolutePath();
			// The file is uploaded under one random UUID name with a second UUID as its
			// correlation ID; both go into the checkin infos along with the content's MD5.
			String newMD5FileName = UUID.randomUUID().toString();
			String uuidFile = UUID.randomUUID().toString();

			String MD5Ofile = getMD5FromFile(file1);

			fileArray[0] =new File(file1);
			filenameArray[0]=newMD5FileName;//need to be MD5
			correlationIdArray[0]=uuidFile;

			System.out.println(">>>>>>>2. FCS upload ");
			// Uploads the single file through the stream source; the returned ticket data is what
			// `checkInXCADFiles` uses to attach the stream to the node.
			ticketdata = FcsClient.checkin(
					ticket2,
					URL,
					cookies,
					null,
					new ENONewContentUPSStreamSource(fileArray,filenameArray,correlationIdArray),
					hostCheckin);


			System.out.println(">>>>>>>3. Create entities ");

			
			Hashtable mapProperties = new Hashtable();
			mapProperties.put("PLM_ExternalID", getUniqueName("V5Part"));
			refProd = xcadModeler.createProductNodeFromXCAD(mapProperties,"CATIAV5");

			String correlID = refProd.getPLMIdentifier().substring(8,40) ;


			System.out.println(">>>>>>>4. Modeler Checkin ");

			IVPLMStreamXCADCheckinInfos.StreamXCADCheckinInfos lStreamXCADCheckinInfo = new IVPLMStreamXCADCheckinInfos.StreamXCADCheckinInfos(newMD5FileName, uuidFile, MD5Ofile, filetype, extfile);
			xcadModeler.checkInXCADFiles(
					new PLMxReferenceEntity[] { refProd },
					ticketdata,
					new IVPLMStreamXCADCheckinInfos[] { lStreamXCADCheckinInfo },
					null,
					"CATIAV5");

		}catch (Exception e) {
			// A reference whose file was not checked in is not returned.
			e.printStackTrace();
			// Any failure after the node was created still yields null.
			refProd = null;
		}
		return refProd;
	}

	private PLMxReferenceEntity createAssembly(Context context, PLMCoreModelerSession session, IVPLMProductXCAD xcadModeler)
	{
		PLMxReferenceEntity refProd = null;

		try{

			Hashtable mapProperties = new Hashtable();
			// An assembly is only a new product node named from "V5Product"; no file is uploaded.
			mapProperties.put("PLM_ExternalID", getUniqueName("V5Product"));
			refProd = xcadModeler.createProductNodeFromXCAD(mapProperties,"CATIAV5");

		}catch (Exception e) {
			e.printStackTrace();
		}
		return refProd;
	}
}
