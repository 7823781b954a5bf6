/*
 * Creates NX CAD objects (a 3D part, an assembly or a drawing) from template files on the server.
 * Each create method first checks the inherited title. It then finds the template files from the
 * inherited template name plus an extension, computes their MD5 and uploads them to get a ticket.
 * Next it creates the business object with the title as an attribute, and finally checks the
 * uploaded files in against that object using the ticket. Upload must come before checkin because
 * checkin consumes the ticket that upload returns.
 */
package com.lanvebex.newcontent.nx;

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
import java.util.UUID;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Connector for create CAD Object NX
 * 
 * */
public class createNXContent extends ENOcreateContentConnectorAdapter {
	/**
	 * CAD origin passed to setCADOrigin and to the representation lookup; it is the same value
	 * getInsertableCADS returns.
	 */
	private String cadOrigin = "NX";

	/**
	 * Builds a new list on each call holding the twenty single characters a title may not contain.
	 */
	@Override
	public StringList getInvalidCharInTitle() {

		StringList invalid = new StringList();
		invalid.add("@");
		invalid.add("*");
		invalid.add("?");
		invalid.add("#");
		invalid.add("%");
		invalid.add("$");
		invalid.add("[");
		invalid.add("]");
		invalid.add("{");
		invalid.add("}");
		invalid.add("(");
		invalid.add(")");
		invalid.add("<");
		invalid.add(">");
		invalid.add("|");
		invalid.add("/");
		invalid.add(",");
		invalid.add(";");
		invalid.add(":");
		// The escaped literal is one backslash character.
		invalid.add("\\");
		return invalid;
	}

	/**
	 * Creates a 3D part from the template pair <name>.prt and <name>.cgr, where the .prt is the
	 * authoring file and the .cgr the visualization. Both files are uploaded in one call and
	 * checked in together against the part's XCAD representation. Returns the created object, or
	 * throws NewWebException("emptyTitle") when the title is null or empty.
	 */
	@Override
	public INavBusObject createComponent(Context ctx) throws Exception {

		INavBusObject result = null;
		// Null or zero-length titles skip all work and go to the emptyTitle branch; a title made
		// only of spaces passes this test.
		if (_Title != null && _Title.length() != 0) {
			try {
				// The CAD id is set to the fixed value "0" before any file work.
				String template = "0";
				setCADOrigin(cadOrigin);
				setCADID(template);

				/* Get file in webapps */
				_HttpSession.getServletContext();
				File authoringCadFile = getFile(_TemplateName + ".prt");
				File cgrFile = getFile(_TemplateName + ".cgr");

				// Two attachments: slot 0 holds the authoring .prt and slot 1 the .cgr, and the
				// three parallel arrays below are sized by this count and filled in that order.
				int attachmentNumber = 2;
				String type = "3DShape";
				StringList input = getParametersFiletoUpload(type, attachmentNumber);

				String originalFileName = authoringCadFile.getName();
				// The extension is everything after the first dot, so base.prt gives prt while
				// a.b.prt gives b.prt.
				String authoringFileExtension = originalFileName.substring(originalFileName.indexOf(".") + 1);
				String authoringFileFullPath = authoringCadFile.getAbsolutePath();
				// A random UUID is the fallback upload name, replaced below by the name derived
				// from the title.
				String authoringFileId = UUID.randomUUID().toString();
				// The uploaded authoring file is named after the title
				if (_Title.length() > 0) {
					authoringFileId = getFileNameFromTitle(_Title);
				}
				// The base name sent at checkin is the same title-derived name, so the stored file
				// takes the title rather than the template name.
				String authoringFileBaseName = authoringFileId;
				String authoringFileUuid = UUID.randomUUID().toString();
				// The MD5 is computed before upload; a result containing TemplateNotFound ends the
				// method with NewWebException before anything is uploaded or created.
				String authoringMd5 = getMD5FromFile(authoringFileFullPath);
				if (authoringMd5.contains("TemplateNotFound")) {
					throw new NewWebException("TemplateNotFound");
				}
				File[] files = new File[attachmentNumber];
				String[] fileNames = new String[attachmentNumber];
				String[] uuids = new String[attachmentNumber];
				int j = 0;
				files[j] = new File(authoringFileFullPath);
				fileNames[j] = authoringFileId;
				uuids[j] = authoringFileUuid;

				String originalFileNameCGR = cgrFile.getName();
				// The visualization keeps the template's base name and extension (base.cgr gives
				// base and cgr), while its upload name is a random UUID.
				String cgrFileBaseName = originalFileNameCGR.substring(0, originalFileNameCGR.indexOf("."));
				String cgrFileExtension = originalFileNameCGR.substring(originalFileNameCGR.indexOf(".") + 1);
				String cgrFileFullPath = cgrFile.getAbsolutePath();
				String cgrFileId = UUID.randomUUID().toString();
				String cgrFileUuid = UUID.randomUUID().toString();
				String cgrMd5 = getMD5FromFile(cgrFileFullPath);
				if (cgrMd5.contains("TemplateNotFound")) {
					throw new NewWebException("TemplateNotFound");
				}
				// j moves to slot 1 so the .cgr fills the second entry of each array.
				j++;
				files[j] = new File(cgrFileFullPath);
				fileNames[j] = cgrFileId;
				uuids[j] = cgrFileUuid;

				// All files go up in one call, and the returned ticket links the checkin below to
				// this upload.
				String httpTicket = uploadFile(input, files, fileNames, uuids);

				/*
				 * ####################################################################################
				 * # 3. CREATE ENTITIES#### ####################################################################
				 * ########
				 */
				System.out.println(">>>>>>>3. Create entities ");

				// att is filled by addTitle from the VPMReference dictionary class and then passed
				// to create3DPart.
				IPLMDictionaryPublicClassItf classToInstanciateDico = new IPLMDictionaryPublicFactory().getDictionary()
						.getClass(ctx, "VPMReference");
				Hashtable att = new Hashtable();
				addTitle(classToInstanciateDico, att);
				result = create3DPart(att);

				/*
				 * ######################################################################################## #
				 * 4.CHECKIN ####### ########################################################################################
				 */
				System.out.println(">>>>>>>4. Modeler Checkin ");
				// The checkin target is the XCAD representation found from the created part and
				// the NX origin, not the part itself; its physical id is the source id of both
				// checkin entries.
				IOxIdentifiable representationAuthoring = (IOxIdentifiable) ProductBrowseProvider
						.getPrdXCADNavigationServices().getRepresentationWithXCADFile(ctx, result, cadOrigin);

				String authoringSourceFiledId = representationAuthoring.getOxid().getPhysicalid();

				IStreamCheckinInfosBuilder informationBuilder = StreamCommonCheckinProvider
						.getStreamCheckinInfosBuilder();
				// The authoring entry reuses the upload name, UUID and MD5 from the upload step,
				// so it refers to the same uploaded file.
				IStreamCheckinInformations authoringCheckinInformation = informationBuilder
						.buildXCAD3DAuthoringStreamCheckinInfo(authoringSourceFiledId, authoringFileId, authoringFileUuid,
								authoringFileBaseName, authoringFileExtension, authoringMd5, false);
				// The visualization entry carries the .cgr's upload id, UUID, template base name,
				// extension and MD5.
				IStreamCheckinInformations visuCheckinInformation = informationBuilder
						.buildXCAD3DVisuStreamCheckinInfo(authoringSourceFiledId, cgrFileId, cgrFileUuid,
								cgrFileBaseName, cgrFileExtension, cgrMd5);

				ArrayList<IStreamCheckinInformations> checkinInformations = new ArrayList<IStreamCheckinInformations>();
				checkinInformations.add(authoringCheckinInformation);
				checkinInformations.add(visuCheckinInformation);

				// Both entries go in one checkin call with the upload ticket, authoring first,
				// then visualization.
				StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(ctx, checkinInformations, httpTicket);

			}

			catch (Exception e) {
				// Any failure is printed and rethrown unchanged, so callers still see the original
				// exception, including NewWebException("TemplateNotFound").
				e.printStackTrace();
				throw e;
			}

		} else {
			throw new NewWebException("emptyTitle");
		}

		return result;
	}

	/**
	 * Creates a product from the single template <name>.asm, uploaded as the one
	 * XCADAssemblyRepReference attachment and checked in as the authoring stream of the product's
	 * XCAD representation. There is no visualization file. A null or empty title raises
	 * NewWebException("emptyTitle").
	 */
	@Override
	public INavBusObject createAssembly(Context ctx) throws Exception {

		INavBusObject result = null;
		if (_Title != null && _Title.length() != 0) {
			try {
				String template = "0";
				setCADOrigin(cadOrigin);
				setCADID(template);

				/* Get file in webapps */
				_HttpSession.getServletContext();
				File authoringCadFile = getFile(_TemplateName + ".asm");

				/*
				 * #################################################################################### #
				 * Federation : XCADAssemblyRepReference | XCADAssemblyRepresentation | Gcaf ####
				 * ####################################################################################
				 */
				int attachmentNumber = 1;
				String type = "XCADAssemblyRepReference";
				StringList input = getParametersFiletoUpload(type, attachmentNumber);

				File[] files = new File[attachmentNumber];
				String[] fileNames = new String[attachmentNumber];
				String[] uuids = new String[attachmentNumber];
				// The extension sent at checkin is the fixed string prt, not taken from the .asm
				// file name.
				String authoringFileExtension = "prt";
				String authoringFileFullPath = authoringCadFile.getAbsolutePath();
				String authoringFileId = UUID.randomUUID().toString();
				// The uploaded authoring file is named after the title
				if (_Title.length() > 0) {
					authoringFileId = getFileNameFromTitle(_Title);
				}
				String authoringFileBaseName = authoringFileId;
				String authoringFileUuid = UUID.randomUUID().toString();
				String authoringMd5 = getMD5FromFile(authoringFileFullPath);
				if (authoringMd5.contains("TemplateNotFound")) {
					throw new NewWebException("TemplateNotFound");
				}
				int j = 0;
				files[j] = new File(authoringFileFullPath);
				fileNames[j] = authoringFileId;
				uuids[j] = authoringFileUuid;

				// One-file upload; the ticket it returns is required by the checkin call below.
				String httpTicket = uploadFile(input, files, fileNames, uuids);

				/*
				 * ####################################################################################
				 * # 3. CREATE ENTITIES#### ####################################################################
				 * ########
				 */
				System.out.println(">>>>>>>3. Create entities ");

				IPLMDictionaryPublicClassItf classToInstanciateDico = new IPLMDictionaryPublicFactory().getDictionary()
						.getClass(ctx, "VPMReference");
				Hashtable att = new Hashtable();
				addTitle(classToInstanciateDico, att);
				// createProduct is used here instead of create3DPart, with the same VPMReference
				// title attributes.
				result = createProduct(att);

				/*
				 * ######################################################################################## #
				 * 4.CHECKIN ####### ########################################################################################
				 */
				System.out.println(">>>>>>>4. Modeler Checkin ");

				IOxIdentifiable representationAuthoring = (IOxIdentifiable) ProductBrowseProvider
						.getPrdXCADNavigationServices().getRepresentationWithXCADFile(ctx, result, cadOrigin);

				String authoringSourceFiledId = representationAuthoring.getOxid().getPhysicalid();

				IStreamCheckinInfosBuilder informationBuilder = StreamCommonCheckinProvider
						.getStreamCheckinInfosBuilder();
				// Only one entry is built, using the XCAD authoring builder rather than the 3D
				// one.
				IStreamCheckinInformations authoringCheckinInformation = informationBuilder
						.buildXCADAuthoringStreamCheckinInfo(authoringSourceFiledId, authoringFileId, authoringFileUuid,
								authoringFileBaseName, authoringFileExtension, authoringMd5, false);

				ArrayList<IStreamCheckinInformations> checkinInformations = new ArrayList<IStreamCheckinInformations>();
				checkinInformations.add(authoringCheckinInformation);

				StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(ctx, checkinInformations, httpTicket);

			}

			catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

		} else {
			throw new NewWebException("emptyTitle");
		}

		return result;
	}

	/**
	 * Creates a drawing from <name>.drw as the authoring file and <name>.svg as its 2D
	 * visualization, following createComponent but with the Drawing type and dictionary class. It
	 * checks in against the created drawing's own physical id rather than a looked-up
	 * representation, and it sets no CAD id.
	 */
	@Override
	public INavBusObject createDrawing(Context ctx) throws Exception {

		INavBusObject result = null;
		if (_Title != null && _Title.length() != 0) {
			try {
				setCADOrigin(cadOrigin);

				/* Get file in webapps */
				File authoringCadFile = getFile(_TemplateName + ".drw");
				File representationCadFile = getFile(_TemplateName + ".svg");

				int attachmentNumber = 2;
				String type = "Drawing";
				StringList input = getParametersFiletoUpload(type, attachmentNumber);

				File[] files = new File[attachmentNumber];
				String[] fileNames = new String[attachmentNumber];
				String[] uuids = new String[attachmentNumber];
				// The checkin extension is the fixed string prt, not taken from the .drw name.
				String authoringFileExtension = "prt";
				String authoringFileFullPath = authoringCadFile.getAbsolutePath();
				String authoringFileId = UUID.randomUUID().toString();
				// The uploaded authoring file is named after the title
				if (_Title.length() > 0) {
					authoringFileId = getFileNameFromTitle(_Title);
				}
				String authoringFileBaseName = authoringFileId;
				String authoringFileUuid = UUID.randomUUID().toString();

				// A checksum containing TemplateNotFound stops the method before the .svg is read
				// or anything is uploaded.
				String md5 = getMD5FromFile(authoringFileFullPath);
				if (md5.contains("TemplateNotFound")) {
					throw new NewWebException("TemplateNotFound");
				}
				int j = 0;
				files[j] = new File(authoringFileFullPath);
				fileNames[j] = authoringFileId;
				uuids[j] = authoringFileUuid;

				String representationOriginalFileName = representationCadFile.getName();
				// The .svg keeps its template base name and extension, e.g. base.svg gives base
				// and svg, while its upload name is a random UUID.
				String representationBaseName = representationOriginalFileName.substring(0,
						representationOriginalFileName.indexOf("."));
				String representationExtension = representationOriginalFileName.substring(representationOriginalFileName.indexOf(".") + 1);
				String representationFullPath = representationCadFile.getAbsolutePath();
				String representationId = UUID.randomUUID().toString();
				String representationUuid = UUID.randomUUID().toString();

				String representationMd5 = getMD5FromFile(representationFullPath);
				if (representationMd5.contains("TemplateNotFound")) {
					throw new NewWebException("TemplateNotFound");
				}
				j++;
				files[j] = new File(representationFullPath);
				fileNames[j] = representationId;
				uuids[j] = representationUuid;

				// Both drawing files go up together; the ticket is handed to checkin.
				String httpTicket = uploadFile(input, files, fileNames, uuids);

				/*
				 * ####################################################################################
				 * # 3. CREATE ENTITIES#### ####################################################################
				 * ########
				 */
				System.out.println(">>>>>>>3. Create entities ");

				IPLMDictionaryPublicClassItf classToInstanciateDico = new IPLMDictionaryPublicFactory().getDictionary()
						.getClass(ctx, "Drawing");
				Hashtable att = new Hashtable();
				addTitle(classToInstanciateDico, att);
				// This createDrawing call takes the attribute table, so it is a different overload
				// from the running method and not a recursive call.
				result = createDrawing(att);

				/*
				 * ######################################################################################## #
				 * 4.CHECKIN ####### ########################################################################################
				 */
				System.out.println(">>>>>>>4. Modeler Checkin ");

				// The created object is cast directly to IOxIdentifiable, and its physical id is
				// the source id of both 2D entries.
				String authoringSourceFiledId = ((IOxIdentifiable) result).getOxid().getPhysicalid();

				IStreamCheckinInfosBuilder informationBuilder = StreamCommonCheckinProvider
						.getStreamCheckinInfosBuilder();
				IStreamCheckinInformations authoringCheckinInformation = informationBuilder
						.build2DAuthoringStreamCheckinInfo(authoringSourceFiledId, authoringFileId,
								authoringFileUuid, authoringFileBaseName, authoringFileExtension, md5, false);
				IStreamCheckinInformations representationCheckinInformation = informationBuilder
						.build2DVisuStreamCheckinInfo(authoringSourceFiledId, representationId, representationUuid,
								representationBaseName, representationExtension, representationMd5);

				ArrayList<IStreamCheckinInformations> checkinInformations = new ArrayList<IStreamCheckinInformations>();
				checkinInformations.add(authoringCheckinInformation);
				checkinInformations.add(representationCheckinInformation);

				// Authoring and visualization entries are checked in together with the upload
				// ticket.
				StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(ctx, checkinInformations, httpTicket);

			}

			catch (Exception e) {
				e.printStackTrace();
				// Failures are printed and rethrown unchanged to the caller.
				throw e;
			}

		} else {
			throw new NewWebException("emptyTitle");
		}

		return result;
	}

	/**
	 * Derives the upload file name from a title by trimming surrounding whitespace and turning
	 * every & into _, so " A&B&C " becomes "A_B_C"; all other characters are kept.
	 */
	private String getFileNameFromTitle(String name) {

		name = name.trim();
		// replace changes every occurrence at once, so for a title containing & the loop body runs
		// once.
		while (name.contains("&")) {
			name = name.replace('&', '_');
		}

		return name;
	}

	/**
	 * Insertable CAD allowed in main RG
	 * 
	 * @return the CAD types that can be inserted
	 */
	@Override
	public StringList getInsertableCADS() {
		// Only NX is listed, the same value as cadOrigin.
		StringList strCADs = new StringList();
		strCADs.add("NX");
		return strCADs;
	}
}
