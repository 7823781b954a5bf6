/*
 * Provides the shared base for connectors that create new CAD content from templates. Callers
 * first fill the request state through the setters (context, session, template name, title, type,
 * attribute JSON, CAD origin and id), then call a create method. Each create method builds a typed
 * entity, applies the JSON attributes and any needed extensions, and may run an
 * attribute-valuation business rule that can abort creation. Helper methods find and hash local
 * template files and push files to the file store through a check-in ticket. Others download
 * visualization or authoring streams into a local directory.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.i3dx.lwc.LWCTemplateFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweAttribute;
import com.lanvebex.knowledge_itfs.IKweBRServices;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IPLMKweFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.PLMKweException;
import com.lanvebex.newcontent.itf.ENOnewcontentConnectorItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.DerivedOutputManagementProvider;
import com.lanvebex.platform.model.itf.DerivedOutputStreamKey;
import com.lanvebex.platform.model.itf.DownloadTicketData;
import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IDerivedOutputManagement;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.IStreamCheckoutInformations;
import com.lanvebex.platform.model.itf.IStreamPreCheckin;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.product.itf.IPrd3DPartFactory;
import com.lanvebex.platform.model.product.itf.IPrdReferenceFactory;
import com.lanvebex.platform.model.product.itf.IPrdRepresentationFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckoutProvider;
import com.lanvebex.platform.model.services.StreamManagementProvider;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.client.fcs.FcsClient;
import com.matrixone.client.fcs.OutputStreamSource;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Connector interface methods that are not meaningful at this level return null or false, or do
 * nothing, so a concrete connector only replaces the ones it needs.
 */
public abstract class ENOcreateContentConnectorAdapter implements ENOnewcontentConnectorItf {

	/**
	 * The context and session stay null until setContext and setHttpSession run. Almost every
	 * helper reads _Context, while getFile and createTempDirectory read _HttpSession, so both must
	 * be set first.
	 */
	protected Context _Context = null;
	protected HttpSession _HttpSession = null;
	/**
	 * Request values copied from the setters. _Specializedtype must be non-null before a create
	 * method runs, and the empty string selects the default type. _attributes holds the JSON array
	 * that the create methods parse.
	 */
	protected String _TemplateName, _Title, _fileName, _Specializedtype, _attributes, _CADOrigin;
	/**
	 * Optional value; it is passed to the create factories as PARAM_XCADID only when it is
	 * non-null.
	 */
	protected String _CADID = null;

	/**
	 * Kept only through the getter and setter; nothing else in this class reads it.
	 */
	protected JsonObject templateInfo;

	public JsonObject getTemplateInfo() {
		return templateInfo;
	}

	public void setTemplateInfo(JsonObject templateinfo) {
		this.templateInfo = templateinfo;
	}

	/**
	 * Read once when the class loads, so changing the environment variable later has no effect on
	 * getFile.
	 */
	private static final String templatespath = System.getenv("LOCALTEMPLATESPATH");

	@Override
	public void setContext(Context context) {
		_Context = context;
	}

	@Override
	public void setHttpSession(HttpSession context) {
		_HttpSession = context;
	}

	@Override
	public void settemplateName(String templateName) {
		_TemplateName = templateName;
	}

	@Override
	public void setTitle(String title) {
		_Title = title;
	}

	@Override
	public void setfileName(String fileName) {
		_fileName = fileName;
	}

	@Override
	public void setSpecializedType(String specializedType) {
		_Specializedtype = specializedType;
	}

	@Override
	public void setAttributes(String attributes) {
		_attributes = attributes;
	}

	public void setCADOrigin(String cadOrigin) {
		_CADOrigin = cadOrigin;
	}

	public void setCADID(String CADID) {
		_CADID = CADID;
	}

	/**
	 * Base value: null, meaning this level defines no character list.
	 */
	public StringList getInvalidCharInTitle() {
		return null;
	}

	@Override
	public void checkTitleValidity(Context context, String title, String user) throws Exception {
	}

	@Override
	public void checkfileNameValidity(Context context, String title, String user) throws Exception {
	}

	public StringList getInsertableCADS() {
		return null;
	}

	@Override
	public boolean getfilenameDisplay() {
		return false;
	}

	/**
	 * The three no-argument create methods and their template overloads all return null here. The
	 * real creation work is in the protected create3DPart, createProduct, createProductLHX and
	 * createDrawing helpers.
	 */
	@Override
	public INavBusObject createComponent(Context context) throws Exception {
		return null;
	}

	@Override
	public INavBusObject createAssembly(Context context) throws Exception {
		return null;
	}

	@Override
	public INavBusObject createDrawing(Context context) throws Exception {
		return null;
	}

	public INavBusObject createComponent(Context context, INavBusObject templatebo) throws Exception {
		return null;
	}

	public INavBusObject createAssembly(Context context, INavBusObject templatebo) throws Exception {
		return null;
	}

	public INavBusObject createDrawing(Context context, INavBusObject templatebo) throws Exception {
		return null;
	}

	/**
	 * Base value: null, meaning no parameter table is defined at this level.
	 */
	public Hashtable<String, Object> getParams(String type) {
		return null;
	}

	/**
	 * This Returns the MD5 hash code for the input file name
	 */
	protected static String getMD5FromFile(String fileName) throws Exception {
		// A missing file does not throw; the method returns the literal "TemplateNotFound" so
		// callers can compare against it. Any other I/O or digest error still propagates.
		try {
			byte[] fileHash = createChecksum(fileName);
			String result = "";

			// Each byte becomes two lowercase hex digits. Adding 256 forces a three-digit value
			// whose leading "1" is then dropped. For example, byte 0x0A gives 10+256=266 = "10a",
			// which becomes "0a", and byte -1 masks to 255, so 511 = "1ff" becomes "ff". A 16-byte
			// MD5 therefore yields 32 characters.
			for (int i = 0; i < fileHash.length; i++)
				result += Integer.toString((fileHash[i] & 0xff) + 256, 16).substring(1);

			return result;
		} catch (FileNotFoundException e) {
			return "TemplateNotFound";
		}

	}

	/**
	 * This Creates the Checksum for the input file name
	 */
	public static byte[] createChecksum(String filePath) throws Exception {
		// The stream opens before the try, so a FileNotFoundException leaves with nothing to close
		// and reaches getMD5FromFile's handler.
		InputStream fis = new FileInputStream(filePath);

		byte[] buffer = new byte[1024];
		// The file is read in 1024-byte blocks and each block is fed to a single digest. The whole
		// file is never held in memory.
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;

		try {
		do {
			numRead = fis.read(buffer);

			// read returns -1 at end of stream, which ends the loop. A zero-length read is skipped
			// instead of being passed to update.
			if (numRead > 0) {

				complete.update(buffer, 0, numRead);

			}

		} while (numRead != -1);

		} finally {
		// The close sits in finally, so the file handle is released even when a read fails
		// mid-way.
		fis.close();
		}
		return complete.digest();

	}

	/**
	 * This Returns the File object by using the Input Template File Name
	 */
	protected File getFile(String templateFile) {
		File file = null;
		// The session is dereferenced first, so a null _HttpSession fails here even when the
		// environment path would have been used.
		ServletContext servletContext = _HttpSession.getServletContext();
		String baseDir = "/WEB-INF/resources/ups/";
		String filePath = baseDir + templateFile;
		// Lookup order: the LOCALTEMPLATESPATH directory wins when set and non-empty. Otherwise
		// the servlet's /WEB-INF/resources/ups/ folder, mapped to a real disk path, is used.
		if (templatespath != null && templatespath.length() > 0) {
			baseDir = templatespath;
			filePath = templatespath + "/" + templateFile;
		} else {
			baseDir = servletContext.getRealPath(baseDir);
			filePath = servletContext.getRealPath(filePath);
		}
		// getRealPath returns null when the container cannot map the resource to a disk path. In
		// that case the directory named by ADL_ODT_IN is tried. This branch is never taken when
		// LOCALTEMPLATESPATH is set, because that path is never null.
		if (filePath == null) {
			baseDir = System.getenv("ADL_ODT_IN");
			filePath = baseDir + System.getProperty("file.separator") + templateFile;
		}
		System.out.println("Template File Path1: " + filePath);
		// A template name that resolves outside baseDir, such as one containing "../", leaves file
		// as null. Callers must therefore handle a null return as well as a File that may not
		// exist.
		if (filePath != null && isWithinDirectory(baseDir, filePath)) {
			file = new File(filePath);
		}
		return file;

	}

	/**
	 * Compares canonical forms so that "..", "." and symbolic links are resolved before the prefix
	 * test.
	 */
	private static boolean isWithinDirectory(String baseDir, String filePath) {
		try {
			String base = new File(String.valueOf(baseDir)).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// A separator is appended before startsWith so that a sibling directory sharing a
			// prefix does not count as inside. For example, base /t and target /t2/x gives
			// "/t2/x".startsWith("/t/") = false. The target equal to the base itself is accepted.
			// Any canonicalisation failure counts as outside.
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns exactly four strings in this order: ticket, FCS URL, session cookie, host.
	 * uploadFile reads them back by index 0 to 3, so the order is a contract between the two
	 * methods.
	 */
	protected StringList getParametersFiletoUpload(String tenant, int count) throws Exception {
		StringList uploadParameters = new StringList();
		System.out.println(">>>>>>>2. FCS precheckin ticket ");
		try {
			IStreamPreCheckin streamPreCheckin = StreamManagementProvider.getPrecheckinServices();
			String storename = streamPreCheckin.getStore(_Context, tenant);
			// The count is passed through when requesting the ticket. It should match the number
			// of files later given to uploadFile.
			TicketWrapper ticketWrapper = streamPreCheckin.getCheckInTicket(_Context, storename, count);
			String ticket = ticketWrapper.getExportString();
			String fcsurl = ticketWrapper.getActionURL();
			String cookie = _Context.getSession().getCookieString();
			String tenantURL = _Context.getSession().getHost();
			// The add order below must stay in step with the get(0) to get(3) calls in uploadFile.
			uploadParameters.add(ticket);
			uploadParameters.add(fcsurl);
			uploadParameters.add(cookie);
			uploadParameters.add(tenantURL);
			return uploadParameters;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The three arrays are handed together to ENONewContentUPSStreamSource, which supplies the
	 * upload content. The returned string is whatever FcsClient.checkin reports, and exceptions
	 * are printed and rethrown.
	 */
	protected String uploadFile(StringList uploadParameters, File[] fileToUpload, String[] fileNames,
			String[] correlationIDs) throws Exception {
		System.out.println(">>>>>>>2. FCS upload ");
		String checkinStatus = null;
		try {
			String ticket = uploadParameters.get(0);
			String fcsURL = uploadParameters.get(1);
			String cookie = uploadParameters.get(2);
			String tenantURL = uploadParameters.get(3);
			// No cookie/null argument is special here: the fourth checkin parameter is passed as
			// null, and the stream source provides the file content.
			ENONewContentUPSStreamSource upsStreamSource = new ENONewContentUPSStreamSource(fileToUpload, fileNames,
					correlationIDs);
			checkinStatus = FcsClient.checkin(ticket, fcsURL, cookie, null, upsStreamSource, tenantURL);
			return checkinStatus;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Order matters. A rule-backed instance of the chosen type is built, the JSON attributes and
	 * extensions are applied, and the valuation rule is run. Only if the rule passes is the 3D
	 * part created from the title, path, position and axis values. The input table is not read.
	 */
	protected INavBusObject create3DPart(Hashtable input) throws Exception {
		IPrd3DPartFactory iPrd3DPartFactory = null;
		System.out.println(">>>>>>>3. Create entities ");
		try {
			iPrd3DPartFactory = ProductBrowseProvider.get3DPartFactory();
			// Extra data for the factory: the CAD origin is always put, and the CAD id is put only
			// when set. The flag placed next turns off the initialisation rule during creation.
			Hashtable userdata = new Hashtable();
			userdata.put("PARAM_CADORIGIN", _CADOrigin);
			if (_CADID != null)
				userdata.put("PARAM_XCADID", _CADID);

			/* Deactivates the initialisation BL */
			userdata.put("DesactivationInitBL", true);

			IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf dictionary = factory.getDictionary();
			IPLMDictionaryPublicClassItf plmDictionaryPublicClassItf = dictionary.getClass(_Context, "VPMReference");
			// An empty _Specializedtype keeps VPMReference. For example, "" uses VPMReference,
			// while a non-empty name uses that class.
			if (_Specializedtype.length() > 0) {
				plmDictionaryPublicClassItf = dictionary.getClass(_Context, _Specializedtype);
			}

			IPLMKweFactory lcFactory = new LWCTemplateFactory();
			IKweDictionary dico = KweInterfacesServices.getKweDictionary();
			IPLMKweFactoryWithBLs factoryWithBLs = KweInterfacesServices.getPLMKweFactoryWithBLs(1);
			IKweType kwetype = null;
			IKweInstance instance;
			// The knowledge instance uses the same type as the dictionary class above. It exists
			// so that attributes can be valued and validated before anything is created.
			if (this._Specializedtype != null && this._Specializedtype.length() > 0) {
				kwetype = dico.findType(_Context, this._Specializedtype);
				instance = factoryWithBLs.createReference(_Context, lcFactory, null, this._Specializedtype, null, null,
						null);
			} else {
				kwetype = dico.findType(_Context, "VPMReference");
				instance = factoryWithBLs.createReference(_Context, lcFactory, null, "VPMReference", null, null, null);
			}

			// The return value is not used; only the side effects on the instance matter.
			updateProxyWithAttributesAndExtension(_Context, instance, this._attributes);

			String[] status = new String[1];
			// Call PLMAttributesValuationFinalization
			runValidationFinalizationBL(_Context, instance, status);
			Hashtable titleandpathValues = new Hashtable();
			Hashtable positionandaxisValues = new Hashtable();
			List titleandpath = new ArrayList();
			List positionandaxis = new ArrayList();

			// The same attribute JSON is read twice, by section 0 for title and path and by
			// section 1 for position and axis, each into its own list and table.
			NewContentUtil.setparms(_Context, _attributes, 0, titleandpath, titleandpathValues, null);
			NewContentUtil.setparms(_Context, _attributes, 1, positionandaxis, positionandaxisValues, null);
			// Only the dictionary class and the values gathered from _attributes reach the
			// factory; the validated knowledge instance itself is not passed.
			return iPrd3DPartFactory.create3DPartFromType(_Context, plmDictionaryPublicClassItf, titleandpath, titleandpathValues,
					positionandaxisValues, null, null, userdata);

		} catch (Exception e) {
			throw e;
		}

	}

	// Add Attributs and extensions if any.
	private IKweAttribute updateProxyWithAttributesAndExtension(Context context, IKweInstance instance,
			String attrsAndExtension) throws Exception {
		// Works in two passes over the JSON. The first collects the associatedType of every
		// attribute that has both name and value. Types already in the instance's supported type
		// hierarchy are removed, and each remaining one is added as an extension. The second pass
		// writes the values of attributes marked as modified.
		IKweAttribute attributValue = null;

		IPLMKweFactory factory = new LWCTemplateFactory();
		IKweDictionary dictionary = KweInterfacesServices.getKweDictionary();
		KweInterfacesServices.getKweValueFactory();

		IKweType[] supportedTypes = instance.listSupportedTypes();
		ArrayList<String> listOfExtensions = new ArrayList<String>();

		// A null or empty string skips both passes, so no extension is added and no value is set.
		if (attrsAndExtension != null && attrsAndExtension.length() > 0) {
			JsonReader jsonReader = Json.createReader(new StringReader(attrsAndExtension));
			JsonArray jsonArray = jsonReader.readArray();
			jsonReader.close();
			int size = jsonArray.size();
			// Only the first element of the top-level array is read. An empty array makes
			// getJsonObject(0) throw, which propagates to the caller.
			JsonObject jsonObj = jsonArray.getJsonObject(0);
			if (jsonObj.containsKey("attributes") && (!jsonObj.isNull("attributes"))) {
				JsonArray jsonAttrArrays = jsonObj.getJsonArray("attributes");
				for (int attribIndex = 0; attribIndex < jsonAttrArrays.size(); attribIndex++) {
					jsonObj = jsonAttrArrays.getJsonObject(attribIndex);
					if (!jsonObj.containsKey("name") || !jsonObj.containsKey("value")) {
						continue;
					}
					// Each attribute with name and value must also have associatedType. Otherwise
					// getString throws, since the key has no mapping. Duplicates are stored once.
					String associatedType = jsonObj.getString("associatedType");
					if (!listOfExtensions.contains(associatedType)) {
						// we should add the required extension
						listOfExtensions.add(associatedType);
					}
				}// end for each attribute
			}// end find at jsonobject a list of attributes
		}

		// Each supported type and all of its ancestors through getFatherType are removed from the
		// list. An extension the instance already has, even through a parent type, is therefore
		// not created again.
		int extFoundIdx = 0;
		int supportedTypesSize = supportedTypes == null ? 0 : supportedTypes.length;
		for (; extFoundIdx < supportedTypesSize && attributValue == null; ++extFoundIdx) {
			// search the type that matches the required extension
			IKweType crtExtType = supportedTypes[extFoundIdx];
			while (crtExtType != null) {
				// search in the type hierarchy
				listOfExtensions.remove(crtExtType.getName());
				crtExtType = crtExtType.getFatherType();
			}
		}

		// Extensions are chained: each createExtension call receives the instance returned by the
		// previous one, so later values are set on the object carrying every extension. A failing
		// extension is printed and skipped, and the previous instance is kept.
		IKweInstance extendedInstance = instance;
		for (String extensionType : listOfExtensions) {
			try {
				// The extension type name comes directly from the JSON associatedType value
				// collected above.
				extendedInstance = factory.createExtension(context, extendedInstance, extensionType);
			} catch (PLMKweException e) {
				e.printStackTrace();
			}
		}

		IKweAttribute ikwetag = null;

		try {
			if (attrsAndExtension != null && attrsAndExtension.length() > 0) {
				JsonReader jsonReader = Json.createReader(new StringReader(attrsAndExtension));
				JsonArray jsonArray = jsonReader.readArray();
				jsonReader.close();
				int size = jsonArray.size();
				{
					int indexObjects = 0;
					if (indexObjects >= 0) {
						JsonObject jsonObj = jsonArray.getJsonObject(indexObjects);
						if (jsonObj.containsKey("attributes") && (!jsonObj.isNull("attributes"))) {
							JsonArray jsonAttrArrays = jsonObj.getJsonArray("attributes");
							for (int attribIndex = 0; attribIndex < jsonAttrArrays.size(); attribIndex++) {
								jsonObj = jsonAttrArrays.getJsonObject(attribIndex);
								if (!jsonObj.containsKey("name") || !jsonObj.containsKey("value")) {
									continue;
								}
								// Every attribute with name and value must also carry
								// modifiedattribute; a missing key makes getBoolean throw. The
								// exception is printed and rethrown below.
								boolean modifiedAttribute = jsonObj.getBoolean("modifiedattribute");
								String name = jsonObj.getString("name");

								String value = "";
								if (name.equals("PLM_ExternalID")) {
									value = jsonObj.getString("value");
								}
								// Unmodified attributes are skipped, so only values the user
								// changed are written to the instance.
								if (!modifiedAttribute) {
									continue;
								}
								IKweType attrType = dictionary.findType(context, jsonObj.getString("type"));
								String associatedType = jsonObj.getString("associatedType");
								ikwetag = null;
								// The value kind decides the conversion. A JSON array becomes a
								// list value, a Boolean-kind attribute reads a JSON boolean, and
								// every other kind reads a JSON string. For example,
								// {"type":"Integer","value":"3"} must send the number as a string.
								if (JsonValue.ValueType.ARRAY.equals(jsonObj.get("value").getValueType())) {
									JsonArray valuearray = jsonObj.getJsonArray("value");
									if (valuearray != null) {
										extendedInstance.setValue(context, name,
												NewContentUtil.createKweVal(context, attrType, valuearray));
									}
								} else {
									if (attrType.isaKindOf("Boolean")) {
										extendedInstance.setValue(context, name, NewContentUtil.createKweVal(context, attrType,
												jsonObj.getBoolean("value")));
									} else {
										extendedInstance.setValue(context, name, NewContentUtil.createKweVal(context, attrType,
												jsonObj.getString("value")));
									}
								}
							} // end attributes
						}
					}
				} // end object list from the request
			} // end atts and exts
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return attributValue;
	}

	/**
	 * Converts a value to text by checking the kind of its type in order. Enumere values are
	 * returned as their integer code. A Date with no value gives null, and unlisted kinds fall
	 * back to stringValue.
	 */
	private String convertToString(Context context, IKweValue pAttrValue) throws MatrixException, Exception {
		IKweType attrType = pAttrValue.getType();
		String rString = null;

		if (attrType.isaKindOf("Boolean")) {
			rString = Boolean.toString(pAttrValue.booleanValue());
		} else if (attrType.isaKindOf("Integer")) {
			rString = Integer.toString(pAttrValue.intValue());
		} else if (attrType.isaKindOf("Enumere")) {
			rString = Integer.toString(pAttrValue.intValue());
		} else if (attrType.isaKindOf("Real")) {
			rString = Double.toString(pAttrValue.realValue());
		} else if (attrType.isaKindOf("String")) {
			rString = pAttrValue.stringValue();
		} else if (attrType.isaKindOf("Date")) {
			Date date = pAttrValue.dateValue();
			if (null != date) {
				// Uses the US-locale date format for the context and works on a copy of the
				// formatter returned by initDateFormat.
				SimpleDateFormat formatter = (SimpleDateFormat) DateFormatUtil.initDateFormat(context, Locale.US)
						.clone();
				// this line converts the given date into a string
				rString = formatter.format(date);
			}
		} else {
			rString = pAttrValue.stringValue();

		}

		return rString;
	}

	/**
	 * Runs the PLMAttributesValuationFinalization rule on the instance and reports the outcome
	 * through status[0]. It starts as "S_OK", is set to the numeric result on success, and is set
	 * to "E_FAIL" whenever an exception leaves the method.
	 */
	private void runValidationFinalizationBL(Context context, IKweInstance instance, String[] status) throws Exception {
		status[0] = "S_OK";
		try {
			IKweBRServices brServices = KweInterfacesServices.getBRServices();

			String userName = context.getUser();
			String role = context.getRole();
			// The role string must contain a part after "::" that has at least three dot-separated
			// pieces. StringTokenizer treats each ':' as a delimiter, so the first token is the
			// text before "::". A shorter role makes nextToken throw NoSuchElementException, which
			// sets E_FAIL and is rethrown.
			StringTokenizer st = new StringTokenizer(role, "::");
			st.nextToken();
			String b = st.nextToken();
			StringTokenizer roleTokenizer = new StringTokenizer(b, ".");
			String rolename = roleTokenizer.nextToken();
			String collabname = roleTokenizer.nextToken();
			String orgname = roleTokenizer.nextToken();

			System.out.println(userName);
			System.out.println(rolename);
			System.out.println(orgname);
			System.out.println(collabname);
			// The parts are passed in order first, third, second, e.g. role "x::A.B.C" gives
			// rolename=A, orgname=C, collabname=B, passed as A, C, B.
			IKweInstance ctx = brServices.generateContext(context, "Ctx1", "PLMAttributesValuationFinalization",
					userName, rolename, orgname, collabname);

			// A negative result means no rule opening exists for this type. In that case
			// validation is skipped and the negative number becomes the status without throwing.
			int operationStatus = brServices.hasOpening(context, "PLMAttributesValuationFinalization",
					instance.getType(), ctx);
			System.out.println("hasOpening qtp ==> " + operationStatus);
			if (operationStatus >= 0) {
				operationStatus = brServices.executeValidationService(context, "PLMAttributesValuationFinalization",
						instance, ctx);
				System.out.println("executeValidationService qtp ==> " + operationStatus);

				// Any entry in ErrorMessages aborts creation. The first item is converted to text
				// and thrown, so later items are never read.
				IKweValue attributActionValue = ctx.getValue(context, "ErrorMessages");
				if ("List".equals(attributActionValue.getType().getName())) {
					IKweList kwelist = (IKweList) attributActionValue.instanceValue();
					StringList errlist = new StringList();
					String attrValueAsString = null;
					// Knowledge lists are indexed from 1 to GetSize inclusive.
					for (int k = 1; k <= kwelist.GetSize(); k++) {
						attrValueAsString = convertToString(context, kwelist.GetItem(k));
						System.out.println("executeValidationService qtp attrvalueasstring ==> " + attrValueAsString);
						throw new Exception("PLMAttributesValuationFinalization : " + attrValueAsString);
					}

				}
				try {
					// Warnings are only printed. A failure while reading them is caught here and
					// does not affect the result.
					attributActionValue = ctx.getValue(context, "WarningMessages");
					if ("List".equals(attributActionValue.getType().getName())) {
						IKweList kwelist = (IKweList) attributActionValue.instanceValue();
						StringList errlist = new StringList();
						String attrValueAsString = null;
						for (int k = 1; k <= kwelist.GetSize(); k++) {
							attrValueAsString = convertToString(context, kwelist.GetItem(k));
							System.out.println(
									"executeValidationService qtp attrvalueasstring ==> " + attrValueAsString);
						}

					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (operationStatus == 0) {
					System.out.println("executeValidationService qtp Kwe_S_OK ==> " + operationStatus);
				}
				if (operationStatus == 1) {
					System.out.println("executeValidationService qtp Kwe_S_OK_TRUE==> " + operationStatus);
				}

				if (operationStatus == 2) {
					System.out.println("executeValidationService qtp Kwe_S_OK_FALSE==> " + operationStatus);

				}
				// Only results 0 and 1 are accepted. Any other value from
				// executeValidationService, such as 2, throws with the number in the message.
				if ((operationStatus != 0) && (operationStatus != 1)) {
					throw new Exception("PLMAttributesValuationFinalization : " + operationStatus);
				}

			} else {
				System.out.println(" Opening(PLMAttributesValuationFinalization) not configured for type :  =  "
						+ operationStatus);

			}
			status[0] = operationStatus + "";
			return;
		} catch (Exception e) {
			// The catch also covers the exceptions thrown above for error messages and bad
			// results, so every failure path ends with E_FAIL.
			status[0] = "E_FAIL";
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Follows the same steps as create3DPart: build the instance, apply attributes, then validate.
	 * It then creates a product reference from only the section 0 title and path values. The list
	 * filled by setparms is not passed to the factory.
	 */
	protected INavBusObject createProduct(Hashtable input)
			throws Exception {
		IPrdReferenceFactory iPrdReferenceFactory = null;
		System.out.println(">>>>>>>3. Create entities ");
		try {
			iPrdReferenceFactory = ProductBrowseProvider.getReferenceFactory();
			Hashtable userdata = new Hashtable();
			userdata.put("PARAM_CADORIGIN", _CADOrigin);
			if (_CADID != null)
				userdata.put("PARAM_XCADID", _CADID);

			/* Deactivates the initialisation BL */
			userdata.put("DesactivationInitBL", true);

			IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf dictionary = factory.getDictionary();
			IPLMDictionaryPublicClassItf plmDictionaryPublicClassItf = dictionary.getClass(_Context, "VPMReference");
			if (_Specializedtype.length() > 0) {
				plmDictionaryPublicClassItf = dictionary.getClass(_Context, _Specializedtype);
			}

			IPLMKweFactory lcFactory = new LWCTemplateFactory();
			IKweDictionary dico = KweInterfacesServices.getKweDictionary();
			IPLMKweFactoryWithBLs factoryWithBLs = KweInterfacesServices.getPLMKweFactoryWithBLs(1);
			IKweType kwetype = null;
			IKweInstance instance;
			if (this._Specializedtype != null && this._Specializedtype.length() > 0) {
				kwetype = dico.findType(_Context, this._Specializedtype);
				instance = factoryWithBLs.createReference(_Context, lcFactory, null, this._Specializedtype, null, null,
						null);
			} else {
				kwetype = dico.findType(_Context, "VPMReference");
				instance = factoryWithBLs.createReference(_Context, lcFactory, null, "VPMReference", null, null, null);
			}

			updateProxyWithAttributesAndExtension(_Context, instance, this._attributes);

			String[] status = new String[1];
			// Call PLMAttributesValuationFinalization
			runValidationFinalizationBL(_Context, instance, status);
			// Only section 0 is parsed; position and axis values are not used for a product
			// reference.
			List titleandpath = new ArrayList();
			Hashtable titleandpathValues = new Hashtable();

			NewContentUtil.setparms(_Context, _attributes, 0, titleandpath, titleandpathValues, null);

			INavBusObject iProductReferenceTemp = iPrdReferenceFactory.createProductReferenceFromType(_Context, null,
					plmDictionaryPublicClassItf, null, titleandpathValues, userdata);

			return iProductReferenceTemp;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Creates a product reference without building a knowledge instance, applying extensions, or
	 * running the valuation rule. Attribute values therefore reach the factory only through the
	 * section 0 title and path table. The typed input table is not read.
	 */
	protected INavBusObject createProductLHX(Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> input)
			throws Exception {
		IPrdReferenceFactory iPrdReferenceFactory = null;
		System.out.println(">>>>>>>3. Create entities ");
		try {
			iPrdReferenceFactory = ProductBrowseProvider.getReferenceFactory();
			Hashtable userdata = new Hashtable();
			userdata.put("PARAM_CADORIGIN", _CADOrigin);
			if (_CADID != null)
				userdata.put("PARAM_XCADID", _CADID);

			/* Deactivates the initialisation BL */
			userdata.put("DesactivationInitBL", true);

			IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf dictionary = factory.getDictionary();
			IPLMDictionaryPublicClassItf plmDictionaryPublicClassItf = dictionary.getClass(_Context, "VPMReference");
			if (_Specializedtype.length() > 0) {
				plmDictionaryPublicClassItf = dictionary.getClass(_Context, _Specializedtype);
			}

			// As in createProduct, only the title and path table is passed on, and the filled list
			// is left unused.
			List titleandpath = new ArrayList();
			Hashtable titleandpathValues = new Hashtable();

			NewContentUtil.setparms(_Context, _attributes, 0, titleandpath, titleandpathValues, null);

			INavBusObject iProductReferenceTemp = iPrdReferenceFactory.createProductReferenceFromType(_Context, null,
					plmDictionaryPublicClassItf, null, titleandpathValues, userdata);

			return iProductReferenceTemp;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Mirrors createProduct but builds a representation, with Drawing as the default type. It uses
	 * createRepresentation for the knowledge instance and createProductRepresentationFromType for
	 * the final object.
	 */
	protected INavBusObject createDrawing(Hashtable input)
			throws Exception {
		IPrdRepresentationFactory iPrdRepresentationFactory = null;
		System.out.println(">>>>>>>3. Create entities ");
		try {
			iPrdRepresentationFactory = ProductBrowseProvider.getRepresentationFactory();
			Hashtable userdata = new Hashtable();
			userdata.put("PARAM_CADORIGIN", _CADOrigin);
			if (_CADID != null)
				userdata.put("PARAM_XCADID", _CADID);

			/* Deactivates the initialisation BL */
			userdata.put("DesactivationInitBL", true);

			IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf dictionary = factory.getDictionary();
			// The default class here is Drawing, not VPMReference; a non-empty _Specializedtype
			// still overrides it.
			IPLMDictionaryPublicClassItf plmDictionaryPublicClassItf = dictionary.getClass(_Context, "Drawing");
			if (_Specializedtype.length() > 0) {
				plmDictionaryPublicClassItf = dictionary.getClass(_Context, _Specializedtype);
			}

			IPLMKweFactory lcFactory = new LWCTemplateFactory();
			IKweDictionary dico = KweInterfacesServices.getKweDictionary();
			IPLMKweFactoryWithBLs factoryWithBLs = KweInterfacesServices.getPLMKweFactoryWithBLs(1);
			IKweType kwetype = null;
			IKweInstance instance;
			if (this._Specializedtype != null && this._Specializedtype.length() > 0) {
				kwetype = dico.findType(_Context, this._Specializedtype);
				// Uses createRepresentation rather than createReference, so the type must be a
				// representation type.
				instance = factoryWithBLs.createRepresentation(_Context, lcFactory, null, this._Specializedtype, null,
						null, null);
			} else {
				kwetype = dico.findType(_Context, "Drawing");
				instance = factoryWithBLs.createRepresentation(_Context, lcFactory, null, "Drawing", null, null, null);
			}

			updateProxyWithAttributesAndExtension(_Context, instance, this._attributes);

			String[] status = new String[1];
			// Call PLMAttributesValuationFinalization
			runValidationFinalizationBL(_Context, instance, status);

			List titleandpath = new ArrayList();
			Hashtable titleandpathValues = new Hashtable();

			NewContentUtil.setparms(_Context, _attributes, 0, titleandpath, titleandpathValues, null);

			INavBusObject iProductReferenceTemp = iPrdRepresentationFactory
					.createProductRepresentationFromType(_Context, null, plmDictionaryPublicClassItf, null, titleandpathValues,
							userdata);

			return iProductReferenceTemp;
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Base version does nothing.
	 */
	protected void addTitle(IPLMDictionaryPublicClassItf plmDictionaryPublicClassItf,
			Hashtable input) throws Exception {
	}

	/**
	 * Downloads the single derived output of representation repId into directory file and returns
	 * the full local path. It returns null when the service is unavailable or when the ticket does
	 * not list exactly one file name. templateName is used only in the error message.
	 */
	public String checkoutVisualizationFile(String templateName, String repId, String file) throws Exception {
		String visualizationFile = null;

		IDerivedOutputManagement derivedOutputService = DerivedOutputManagementProvider.getDerivedOutputManagement();
		Map derivedOutputByRep = new HashMap();
		if (null != derivedOutputService) {
			// The one physical id is turned into a navigation object through the same id lookup
			// that createNavBusObjectsFromPhIds performs.
			List<INavBusObject> rep = createNavBusObjectsFromPhIds(_Context, Arrays.asList(repId));
			derivedOutputByRep = derivedOutputService.getDerivedOutputStreamKeysAndStatus_bulk(_Context, rep);
			System.out.println("derivedOutputsByRep : " + derivedOutputByRep);
			// The map must hold exactly one entry, otherwise the template is rejected with an
			// exception. A null map, an empty map or two or more entries all throw.
			if (derivedOutputByRep == null || derivedOutputByRep.isEmpty() || derivedOutputByRep.size() != 1) {
				// nous attendons une représentation
				throw new Exception("Invalid template for " + templateName);
			} else {
				List<DerivedOutputStreamKey> streams = new ArrayList<DerivedOutputStreamKey>();
				// The stream keys are the map keys; the status values are not examined.
				for (Map.Entry entry : (Set<Map.Entry>) derivedOutputByRep.entrySet()) {
					streams.add((DerivedOutputStreamKey) entry.getKey());
				}

				if (streams.size() > 0) {
					final DownloadTicketData fcsTicketData = derivedOutputService.getDerivedOutputTicket(_Context,
							streams);
					List<String> listOfFileName = (fcsTicketData != null) ? fcsTicketData.getFilenames()
							: new ArrayList<String>();
					// With zero or several file names nothing is downloaded, yet the method still
					// returns normally with null.
					if (listOfFileName.size() == 1) {
						// une seule extension est requise
						String fileName = listOfFileName.get(0);
						final String fcsTicket = (fcsTicketData != null) ? fcsTicketData.getTicket() : null;
						final String fcsBaseURL = (fcsTicketData != null) ? fcsTicketData.getFcsUrl() : null;
						final String cookie = _Context.getSession().getCookieString();
						final String host = _Context.getSession().getHost();
						final String tempDir = file + File.separator + fileName;
						visualizationFile = tempDir;

						// The stream source opens the same target path on every call, so content
						// is written to file + separator + the single listed name.
						FcsClient.checkout(fcsTicket, fcsBaseURL, cookie, null, new OutputStreamSource() {
							public OutputStream getNextOutputStream(String filename, boolean last) throws IOException {
								return new BufferedOutputStream(new FileOutputStream(new File(tempDir)));
							}
						}, host);
					}

				}
			}
		}
		return visualizationFile;
	}

	/**
	 * Resolves each physical id to an Oxid, treating every id as a business object, and wraps each
	 * one in a navigation object. The result follows the order of the list returned by the id
	 * service.
	 */
	private List<INavBusObject> createNavBusObjectsFromPhIds(Context iContext, List<String> iListPhId) throws Exception {
		List<INavBusObject> busObjects = new ArrayList<INavBusObject>();
		IOxidService oxidService = IdentificationServicesProvider.getOxidService();
		try {
			List kindsName = new ArrayList();

			INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
			// Builds one kind entry per id because the lookup takes two parallel lists. For
			// example, three ids need three businessobject kinds.
			for (int i = 0; i < iListPhId.size(); i++) {
				kindsName.add(BaseKind.businessobject);
			}

			List<Oxid> theOxids = (List<Oxid>) (List) oxidService.getOxidsFromIdsAndKinds(iContext, iListPhId,
					kindsName);
			for (Oxid lOxidPart : theOxids) {
				busObjects.add(navBusProvider.createNavBusObject(iContext, lOxidPart));
			}
		} catch (Exception e) {
			throw e;
		}

		return busObjects;
	}

	/**
	 * Downloads the authoring stream of objectId into directory partPath and returns the resulting
	 * file path. As a side effect it replaces _TemplateName with the stream's projection file
	 * name.
	 */
	public String checkoutAuthoringFile(String objectId, String partPath) throws Exception {
		INavBusObject iBo = null;

		IOxidService oxidService = IdentificationServicesProvider.getOxidService();
		Oxid oxid = oxidService.getOxidFromPid(_Context, objectId);
		INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
		INavBusObject navBusObject = navBusProvider.createNavBusObject(_Context, oxid);
		iBo = navBusObject;

		IStreamCheckoutInformations lvPartAuthCheckoutInfo = null;

		// The stream name "ID" is used both to build the checkout info and to read the projection
		// file name back from the ticket, so the two must match.
		String stream = "ID";

		lvPartAuthCheckoutInfo = StreamCommonCheckoutProvider.getStreamCheckoutInfosBuilder()
				.buildAuthoringStreamCheckoutInfo(iBo, stream);

		List<IStreamCheckoutInformations> lvPartAuthStreamCheckoutInfoList = Arrays
				.asList(new IStreamCheckoutInformations[] { lvPartAuthCheckoutInfo });

		ICommonCheckoutTicketData commonCheckOutTicketData = StreamCommonCheckoutProvider.getStreamCommonCheckout()
				.getCheckoutTicket(_Context, lvPartAuthStreamCheckoutInfoList, false);
		// The name reported by the ticket is kept unchanged for settemplateName, while the local
		// copy may get a different extension.
		String projectionFileName = commonCheckOutTicketData.getProjectionFileName(stream);
		// For AUTOCAD content the local file takes the converted name; other origins keep the
		// projection name.
		String fileName = changeFileExtension(projectionFileName);
		final String fcsTicket = commonCheckOutTicketData.getTicket();
		final String fcsBaseURL = commonCheckOutTicketData.getFcsUrl();

		final String localDirName = partPath;
		final String cookie = _Context.getSession().getCookieString();
		final String host = _Context.getSession().getHost();

		// The parameter is reused to hold the full path of the downloaded file, which is also the
		// return value.
		final String localFileName = localDirName + File.separator + fileName;

		partPath = localFileName;
		FcsClient.checkout(fcsTicket, fcsBaseURL, cookie, null, new OutputStreamSource() {
			public OutputStream getNextOutputStream(String fileName, boolean last) throws IOException {
				return new BufferedOutputStream(new FileOutputStream(new File(localFileName)));
			}
		}, host);

		// Stores the original projection name, with its extension unchanged, as the template name
		// for later calls.
		settemplateName(projectionFileName);
		return partPath;
	}

	/**
	 * Only when _CADOrigin equals AUTOCAD, ignoring case, is the name rewritten; null passes
	 * through unchanged.
	 */
	private String changeFileExtension(String filename) {
		String newFileName = filename;
		if (null != filename && "AUTOCAD".equalsIgnoreCase(_CADOrigin)) {
			// replaceAll applies a case-insensitive pattern anywhere in the name. For example,
			// "plan.DWT" becomes "plan.dwg".
			newFileName = filename.replaceAll("(?i).dwt", ".dwg");
		}

		return newFileName;
	}

	/**
	 * Creates a uniquely named subdirectory under the servlet container's temporary directory, the
	 * standard javax.servlet.context.tempdir attribute. The random UUID keeps concurrent requests
	 * from sharing a folder.
	 */
	public File createTempDirectory() throws FrameworkException {
		File tempDir = (File) _HttpSession.getServletContext().getAttribute("javax.servlet.context.tempdir");
		// The path is built by string concatenation of the parent directory, the separator and a
		// fresh UUID. For example, tempdir /tmp/work gives /tmp/work/<uuid>.
		File lvParentDirectory = new File(tempDir + File.separator + UUID.randomUUID().toString());
		if (!lvParentDirectory.isDirectory()) {
			lvParentDirectory.mkdir();
		}
		return lvParentDirectory;
	}

}
