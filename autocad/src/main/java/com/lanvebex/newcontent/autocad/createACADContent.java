/*
 * Creates AutoCAD drawing content: an object carrying two template files, a .dwg authoring file
 * and a .svg visualization file. Both createDrawing variants follow the same path. They check the
 * inherited _Title, set the CAD origin and resolve the two template files. They then compute each
 * file's MD5, upload the pair to get a ticket, and run a stream checkin that attaches both files
 * to the object's physical ID using that ticket. The one-argument variant gets its drawing from
 * createDrawing(attributes) and uses local template files. The two-argument variant attaches files
 * to a given item and may first download the template into a temporary directory.
 */
package com.lanvebex.newcontent.autocad;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.newcontent.modeler.ENOcreateContentConnectorAdapter;
import com.lanvebex.newcontent.modeler.NewWebException;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.StreamCommonCheckinProvider;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.StringList;

public class createACADContent extends ENOcreateContentConnectorAdapter {

    /**
     * Passed to setCADOrigin at the start of both createDrawing variants, and returned as
     * PARAM_CADORIGIN by getParams for drawings.
     */
    private String cadOrigin = "AUTOCAD";

    @Override
    public StringList getInvalidCharInTitle() {
        StringList invalidChar = new StringList();
        invalidChar.add("@");

        return invalidChar;
    }

    @Override
    public Hashtable<String, Object> getParams(String msType) {

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        if (msType.equals("drawing")) {
            params.put("PARAM_CADORIGIN", cadOrigin);
        }

        return params;
    }

    /**
     * Creates a new drawing through createDrawing(attributes), then uploads and checks in the
     * local template files for it, returning the drawing.
     */
    @Override
    public INavBusObject createDrawing(Context context) throws Exception {
        INavBusObject drawing = null;

        // Check if the title has not been set
        if (_Title == null || _Title.length() == 0) {
            // The title is checked before anything is created, so a missing title leaves no entity
            // or upload behind.
            throw new NewWebException("emptyTitle");
        }

        try {
            // Set the CAD Origin
            this.setCADOrigin(this.cadOrigin);

            // *****************************************************************
            // STEP 3
            // *****************************************************************
            // Create the drawing entity
            System.out.println(">>>>>>>3. Create entities ");

            // The Drawing dictionary class is what addTitle uses to put the title into the
            // attribute table, which createDrawing(attributes) then uses to create the entity.
            IPLMDictionaryPublicClassItf cls = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context,
                    "Drawing");

            Hashtable<String, String> attributes = new Hashtable<String, String>();

            this.addTitle(cls, attributes);

            drawing = createDrawing(attributes);

            // Create the file upload parameter StringList
            File authoringFile = getFile(this._TemplateName + ".dwg");
            // Both files come from the same template name and differ only by extension; the .dwg
            // becomes the authoring stream and the .svg the visualization stream.
            File visualizationFile = getFile(this._TemplateName + ".svg");

            int nbFiles = 2;
            // The upload parameter list is built for exactly nbFiles entries, so it must stay in
            // step with the lengths of files, docNames and docIds.
            StringList strListFiletoUpload = getParametersFiletoUpload("Drawing", nbFiles);

            File[] files = new File[nbFiles];
            String[] docNames = new String[nbFiles];
            String[] docIds = new String[nbFiles];

            // Get information for authoring document
            String authoringOriginalName = authoringFile.getName();
            // Splitting at the first dot gives the base name and everything after it as the type,
            // so "Sheet.dwg" yields type "dwg" while "Sheet.v2.dwg" yields "v2.dwg"; a name
            // without a dot makes substring throw.
            String authoringName = authoringOriginalName.substring(0, authoringOriginalName.indexOf("."));
            String authoringType = authoringOriginalName.substring(authoringOriginalName.indexOf(".") + 1);
            String authoringPath = authoringFile.getAbsolutePath();
            // Random default, replaced below first by the cleaned title and then, when available,
            // by the object's own name.
            String authoringDocName = UUID.randomUUID().toString();

            // Stays empty unless the rename option is WITHNAME and the object's name could be
            // read, so the title-based name is kept otherwise.
            String randomName = "";
            // Option to reset name when manual creation
            if (drawing != null && isOptionRename(context)) {
                // Copy the object name into its V_Name
                randomName = updateName(context, drawing);
            }

            // Precedence example: the title " A&B " gives "A_B", but if renaming is on and the
            // object is named "DRW-7", "DRW-7" becomes the document name.
            if (_Title.length() > 0) {
                authoringDocName = getFileNameFromTitle(_Title);
            }

            // If there is a new name to apply, use it
            if (!randomName.isEmpty()) {
                authoringDocName = randomName;
            }

            // The authoring document's title and name are kept identical.
            String authoringTitle = authoringDocName;

            String authoringDocId = UUID.randomUUID().toString();

            // Get the MD5 of the file
            String MD5_AuthoringDoc = this.getMD5FromFile(authoringPath);
            // getMD5FromFile reports a missing file through its returned text, so the marker is
            // checked here and turned into a TemplateNotFound error before anything is uploaded.
            if (MD5_AuthoringDoc.contains("TemplateNotFound")) {
                throw new NewWebException("TemplateNotFound");
            }

            // Slot 0 holds the authoring document and slot 1 the visualization document in all
            // three parallel arrays.
            files[0] = new File(authoringPath);
            docNames[0] = authoringDocName;
            docIds[0] = authoringDocId;

            // Get information for visualization document
            String visualizationOriginalName = visualizationFile.getName();
            String visualizationName = visualizationOriginalName.substring(0,
                    visualizationOriginalName.indexOf("."));
            String visualizationType = visualizationOriginalName
                    .substring(visualizationOriginalName.indexOf(".") + 1);
            String visualizationPath = visualizationFile.getAbsolutePath();
            // Unlike the authoring document, the visualization document keeps a random name; its
            // file base name is passed separately in its checkin info.
            String visualizationDocName = UUID.randomUUID().toString();
            String visualizationDocId = UUID.randomUUID().toString();

            // Get the MD5 of the file
            String MD5_VisualizationDoc = this.getMD5FromFile(visualizationPath);
            if (MD5_VisualizationDoc.contains("TemplateNotFound")) {
                throw new NewWebException("TemplateNotFound");
            }

            files[1] = new File(visualizationPath);
            docNames[1] = visualizationDocName;
            docIds[1] = visualizationDocId;

            // *****************************************************************
            // STEP 4
            // *****************************************************************
            // Upload the files
            String ticket = this.uploadFile(strListFiletoUpload, files, docNames, docIds);

            // *****************************************************************
            // STEP 5
            // *****************************************************************
            // Modeler checkin

            System.out.println(">>>>>>>4. Modeler Checkin ");

            // Prepare the files
            String physicalId = ((IOxIdentifiable) drawing).getOxid().getPhysicalid();

            // The physical ID read above requires drawing to be non-null and an IOxIdentifiable.
            // Both checkin infos are attached to it, and ticket ties the checkin to the files
            // just uploaded.
            IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider
                    .getStreamCheckinInfosBuilder();

            // Build checkin information for authoring document
            IStreamCheckinInformations authoringCheckinInformation = streamCheckinInfosBuilder
                    .build2DAuthoringStreamCheckinInfo(physicalId, authoringDocName, authoringDocId, authoringTitle,
                            authoringType, MD5_AuthoringDoc, false);

            // Build checkin information for visualization document
            IStreamCheckinInformations visualizationCheckinInformation = streamCheckinInfosBuilder
                    .build2DVisuStreamCheckinInfo(physicalId, visualizationDocName, visualizationDocId,
                            visualizationName, visualizationType, MD5_VisualizationDoc);

            // The list keeps the same order as the upload arrays: authoring first, visualization
            // second.
            List<IStreamCheckinInformations> streamCheckinInformations = new ArrayList<IStreamCheckinInformations>();
            streamCheckinInformations.add(authoringCheckinInformation);
            streamCheckinInformations.add(visualizationCheckinInformation);

            // Launch the checkin
            StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, streamCheckinInformations,
                    ticket);
        } catch (Exception e) {
            // Errors are logged and rethrown unchanged, so callers still see NewWebException codes
            // such as emptyTitle or TemplateNotFound.
            e.printStackTrace();

            throw e;
        }

        // Returns the drawing obtained in step 3, after both files have been checked in against
        // its physical ID.
        return drawing;
    }

    /**
     * Attaches template files to the given prodItem instead of creating a drawing, and returns
     * that same item. When templateInfo has a physical ID, the template's files are checked out
     * from the database into a new temporary directory; otherwise local files named after
     * _TemplateName are used.
     */
    @Override
    public INavBusObject createDrawing(Context context, INavBusObject prodItem) throws Exception {
        // Check if the title has not been set
        if (_Title == null || _Title.length() == 0) {
            throw new NewWebException("emptyTitle");
        }

        try {

        	// Set the CAD Origin
            this.setCADOrigin(this.cadOrigin);

            // *******************************************************************
            // STEP 3a
            // *******************************************************************
            // Create a local copy of the template document
            System.out.println("********************** PKE1 start ***********************");

            // An absent or empty physicalid selects the local template branch below.
            String templateObjPhId = templateInfo.getString("physicalid", null);
            System.out.println("templateObjPhId: " + templateObjPhId);

            String visualizationFilePath = null;
            String authoringFilePath = null;
            File tmpVisFile = null;
            File tmpAuthFile = null;
            File tempDirectory = null;

            // CAD Template download
            if (templateObjPhId != null && !"".equals(templateObjPhId)) {
                // The template must exist and pass checkAccess for this context; otherwise
                // TemplateNotFound is thrown before any download starts.
                BusinessObject templateObject = new BusinessObject(templateObjPhId);

                // Check template access rights
                if (templateObject == null || !templateObject.exists(context) || !templateObject.checkAccess(context,
                        (short) 0)) {
                    throw new Exception("TemplateNotFound");
                }

                // Create the temporary directory where the files will be
                // downloaded
                tempDirectory = createTempDirectory();
                // This absolute path is the target folder for both checkouts.
                String hotfolder = tempDirectory.getAbsolutePath();

                System.out.println("tempDirectoryName: " + hotfolder);

                // Download the visualization file in this directory
                visualizationFilePath = checkoutVisualizationFile("drawing", templateObjPhId, hotfolder);

                tmpVisFile = new File(visualizationFilePath);
                System.out.println("visualizationFilePath: " + visualizationFilePath);

                // Download the authoring file in this directory
                authoringFilePath = checkoutAuthoringFile(templateObjPhId, hotfolder);

                tmpAuthFile = new File(authoringFilePath);
                System.out.println("authoringFilePath: " + authoringFilePath);

            } else {
                // Same local .dwg and .svg pair as the one-argument variant uses.
                tmpAuthFile = getFile(this._TemplateName + ".dwg");
                tmpVisFile = getFile(this._TemplateName + ".svg");
            }

            System.out.println("********************** PKE1 end ***********************");

            // *****************************************************************
            // STEP 3
            // *****************************************************************
            // Add the title attribute
            System.out.println(">>>>>>>3. Create entities ");

            IPLMDictionaryPublicClassItf cls = (new IPLMDictionaryPublicFactory()).getDictionary().getClass(context,
                    "Drawing");

            Hashtable<String, String> attributes = new Hashtable<String, String>();

            this.addTitle(cls, attributes);

            // Create the file upload parameter StringList
            int nbFiles = 2;
            StringList strListFiletoUpload = getParametersFiletoUpload("Drawing", nbFiles);

            File[] files = new File[nbFiles];
            String[] docNames = new String[nbFiles];
            String[] docIds = new String[nbFiles];

            // Get information for authoring document
            String authoringOriginalName = tmpAuthFile.getName();
            String authoringName = authoringOriginalName.substring(0, authoringOriginalName.indexOf("."));
            String authoringType = authoringOriginalName.substring(authoringOriginalName.indexOf(".") + 1);
            String authoringPath = tmpAuthFile.getAbsolutePath();
            String authoringDocName = UUID.randomUUID().toString();

            // Renaming uses the given prodItem; a null item skips this step, but the later cast to
            // read its physical ID needs prodItem to be non-null.
            String randomName = "";
            // Option to reset name when manual creation
            if (prodItem != null && isOptionRename(context)) {
                // Copy the object name into its V_Name
                randomName = updateName(context, prodItem);
            }

            if (_Title.length() > 0) {
                authoringDocName = getFileNameFromTitle(_Title);
            }

            // If there is a new name to apply, use it
            if (!randomName.isEmpty()) {
                authoringDocName = randomName;
            }

            String authoringTitle = authoringDocName;

            String authoringDocId = UUID.randomUUID().toString();

            // Get the MD5 of the file
            String MD5_AuthoringDoc = this.getMD5FromFile(authoringPath);
            if (MD5_AuthoringDoc.contains("TemplateNotFound")) {
                throw new NewWebException("TemplateNotFound");
            }

            // The slot layout matches the one-argument variant: index 0 authoring, index 1
            // visualization.
            files[0] = new File(authoringPath);
            docNames[0] = authoringDocName;
            docIds[0] = authoringDocId;

            // Get information for visualization document
            String visualizationOriginalName = tmpVisFile.getName();
            String visualizationName = visualizationOriginalName.substring(0,
                    visualizationOriginalName.indexOf("."));
            String visualizationType = visualizationOriginalName
                    .substring(visualizationOriginalName.indexOf(".") + 1);
            String visualizationPath = tmpVisFile.getAbsolutePath();
            String visualizationDocName = UUID.randomUUID().toString();
            String visualizationDocId = UUID.randomUUID().toString();

            // Get the MD5 of the file
            String MD5_VisualizationDoc = this.getMD5FromFile(visualizationPath);
            if (MD5_VisualizationDoc.contains("TemplateNotFound")) {
                throw new NewWebException("TemplateNotFound");
            }

            files[1] = new File(visualizationPath);
            docNames[1] = visualizationDocName;
            docIds[1] = visualizationDocId;

            // *****************************************************************
            // STEP 4
            // *****************************************************************
            // Upload the files
            String ticket = this.uploadFile(strListFiletoUpload, files, docNames, docIds);

            // *****************************************************************
            // STEP 5
            // *****************************************************************
            // Modeler checkin

            System.out.println(">>>>>>>4. Modeler Checkin ");

            // Prepare the files
            String physicalId = ((IOxIdentifiable) prodItem).getOxid().getPhysicalid();

            // Both checkin infos are tied to prodItem's physical ID, and the ticket from
            // uploadFile links the checkin to the files just uploaded.
            IStreamCheckinInfosBuilder streamCheckinInfosBuilder = StreamCommonCheckinProvider
                    .getStreamCheckinInfosBuilder();

            // Build checkin information for authoring document
            IStreamCheckinInformations authoringCheckinInformation = streamCheckinInfosBuilder
                    .build2DAuthoringStreamCheckinInfo(physicalId, authoringDocName, authoringDocId, authoringTitle,
                            authoringType, MD5_AuthoringDoc, false);

            // Build checkin information for visualization document
            IStreamCheckinInformations visualizationCheckinInformation = streamCheckinInfosBuilder
                    .build2DVisuStreamCheckinInfo(physicalId, visualizationDocName, visualizationDocId,
                            visualizationName, visualizationType, MD5_VisualizationDoc);

            List<IStreamCheckinInformations> streamCheckinInformations = new ArrayList<IStreamCheckinInformations>();
            streamCheckinInformations.add(authoringCheckinInformation);
            streamCheckinInformations.add(visualizationCheckinInformation);

            // Launch the checkin
            StreamCommonCheckinProvider.getStreamCommonCheckin().checkin(context, streamCheckinInformations,
                    ticket);

            // Only the download branch is cleaned up, since local template files must be kept; the
            // files are deleted first because a directory can only be removed once empty.
            if (templateObjPhId != null && !"".equals(templateObjPhId)) {
                tmpAuthFile.delete();
                tmpVisFile.delete();
                tempDirectory.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Returns the same item that was passed in.
        return prodItem;
    }

    /**
     * Trims the title and replaces every '&' with '_', so " A&B&C " becomes "A_B_C".
     */
    private String getFileNameFromTitle(String title) {
        String reformtitle = title.trim();
        while (reformtitle.contains("&")) {
            reformtitle = reformtitle.replace('&', '_');
        }
        return reformtitle;
    }

    /**
     * Looks up AUTOCAD.PLMNew.Initname in the VPLMJXCADECNavOptions bundle for the context's
     * locale, and returns true only for WITHNAME in any letter case.
     */
    private boolean isOptionRename(Context context) throws Exception {
        boolean resetname = false;

        try {
            // Default option for preference
            String defaultOption = "AUTOCAD.PLMNew.Initname";

            // A value equal to the key itself is treated as not configured, as are an empty value
            // and NONE; any value other than WITHNAME also yields false.
            String option = EnoviaResourceBundle
                    .getProperty(context, "VPLMJXCADECNavOptions", context.getLocale(), defaultOption).trim();

            // If option is found and not 'NONE'
            if (!option.equalsIgnoreCase(defaultOption) && !option.isEmpty() && !option.equalsIgnoreCase("NONE")) {
                // If option is 'WITHNAME', return true
                if (option.equalsIgnoreCase("WITHNAME")) {
                    resetname = true;
                }
            }
        } catch (Exception e) {
            // Any failure while reading the option, including a null value reaching trim, is
            // logged and leaves the result false, so renaming is skipped.
            e.printStackTrace();
        }

        return resetname;
    }

    /**
     * Copy the name of the object into its PLMEntity.V_Name attribute
     * 
     * @param context
     * @param createdObj
     * @return the object name, or an empty string if it could not be read
     * @throws Exception
     */
    private String updateName(Context context, INavBusObject createdObj) throws Exception {
        // Holds the name read by MQL, which is written into PLMEntity.V_Name and returned so the
        // caller can also use it as the authoring document name; the $n placeholders receive the
        // physical ID and values as separate arguments.
        String newName = "";

        try {
            if (createdObj != null) {
                // Get the physical id
                String physicalId = ((IOxIdentifiable) createdObj).getOxid().getPhysicalid();

                MQLCommand mql = new MQLCommand();
                StringBuffer resultBuf = new StringBuffer();

                // Get the name
                mql.executeCommand(context, "print bus $1 select $2 dump;",
                        new String[] { physicalId, "name" });
                if (mql.getResult() != null) {
                    resultBuf.append(mql.getResult());
                    // Surrounding whitespace in the dump output is trimmed so it does not end up
                    // in the name.
                    newName = resultBuf.toString().trim();
                }

                // An empty result skips the update, so V_Name is never set to an empty string.
                if (!newName.isEmpty()) {
                    // Set the V_Name of the object
                    mql.executeCommand(context, "mod bus $1 $2 $3;",
                            new String[] { physicalId, "PLMEntity.V_Name", newName });
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; if the read worked but the update failed, the
            // name read is still returned.
            e.printStackTrace();
        }

        return newName;
    }
}
