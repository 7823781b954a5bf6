// Stands in for the platform's model services (identification, navigation, creation factories,
// connection authoring, files, versioning, XCAD families), all working on the stand-in's store.
package standin;

import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.DerivedOutputStreamKey;
import com.lanvebex.platform.model.itf.DownloadTicketData;
import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IDerivedOutputManagement;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.IStreamCheckinInformations;
import com.lanvebex.platform.model.itf.IStreamCheckinInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCheckoutInformations;
import com.lanvebex.platform.model.itf.IStreamCheckoutInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckin;
import com.lanvebex.platform.model.itf.IStreamCommonCheckout;
import com.lanvebex.platform.model.itf.IStreamPreCheckin;
import com.lanvebex.platform.model.itf.kwe.IBLParameters;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrd3DPartFactory;
import com.lanvebex.platform.model.product.itf.IPrdReferenceFactory;
import com.lanvebex.platform.model.product.itf.IPrdRepresentationFactory;
import com.lanvebex.platform.model.product.itf.IPrdXCADNavigationServices;
import com.lanvebex.vplm.xcad.family.authoring.interfaces.IVPLMXCADFamilyModelRepAuthoring;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.db.TicketWrapper;

public final class Platform implements IOxidService, INavBusProvider, IAlias, IConnectionAuthoringServices,
		IMdBusinessObjectFactory, IAttributesAccess, IPrd3DPartFactory, IPrdReferenceFactory, IPrdRepresentationFactory,
		IPrdXCADNavigationServices, IStreamPreCheckin, IStreamCheckinInfosBuilder, IStreamCommonCheckin,
		IStreamCheckoutInfosBuilder, IStreamCommonCheckout, IDerivedOutputManagement, IVersioningServices,
		IVPLMXCADFamilyModelRepAuthoring {

	public static final Platform INSTANCE = new Platform();

	/** A business object or connection of the store, as the navigation services give it. */
	public static final class Nav implements INavBusObject, INavBusConnection, IOxIdentifiable {
		private final Oxid oxid;

		Nav(String id) {
			oxid = new Oxid(id);
		}

		public Oxid getOxid() { return oxid; }
		String id() { return oxid.getPhysicalid(); }
	}

	private static String id(Object object) {
		return ((IOxIdentifiable) object).getOxid().getPhysicalid();
	}

	private static Store.Obj obj(Object object) throws Exception {
		Store.Obj o = Store.get(id(object));
		if (o == null)
			throw new Exception("Business Object '" + id(object) + "' does not exist");
		return o;
	}

	// Identification and navigation

	public Oxid getOxidFromPid(Context context, String physicalid) throws Exception {
		if (Store.get(physicalid) == null && !Store.rels.containsKey(physicalid))
			throw new Exception("Object '" + physicalid + "' does not exist");
		return new Oxid(physicalid);
	}

	public List<Oxid> getOxidsFromIdsAndKinds(Context context, List<String> ids, List<?> kinds) throws Exception {
		List<Oxid> out = new ArrayList<>();
		for (String id : ids)
			out.add(getOxidFromPid(context, id));
		return out;
	}

	public INavBusObject createNavBusObject(Context context, Oxid oxid) {
		return new Nav(oxid.getPhysicalid());
	}

	public String getAlias(Context context, Object object, Object options) throws Exception {
		Store.Rel r = Store.rels.get(id(object));
		if (r != null)
			return r.name;
		Store.Obj o = obj(object);
		String title = Store.attribute(o, "V_Name");
		return title.isEmpty() ? o.name : title;
	}

	/** Makes a VPMInstance from parent to child, named after the child and its rank under the parent. */
	public INavBusConnection insert(Context context, INavBusObject parent, INavBusObject child, Object position, Object type,
			Object name, Object options, Map<?, ?> attributes) throws Exception {
		obj(parent);
		String childName = getAlias(context, child, null);
		Store.Rel r = Store.connect("VPMInstance", id(parent), obj(child).id);
		r.name = childName + "." + Store.relsFrom(id(parent), "VPMInstance").size();
		if (attributes != null)
			attributes.forEach((k, v) -> r.attrs.put(String.valueOf(k), String.valueOf(v)));
		return new Nav(r.id);
	}

	public Map<IPLMDictionaryPublicAttributeItf, Object> getNavBusPublicAttributes(Context context, INavBusObject object,
			List<IPLMDictionaryPublicAttributeItf> attributes) throws Exception {
		Store.Obj o = obj(object);
		Map<IPLMDictionaryPublicAttributeItf, Object> out = new LinkedHashMap<>();
		for (IPLMDictionaryPublicAttributeItf a : attributes)
			out.put(a, Store.attribute(o, a.getFullName(context)));
		return out;
	}

	// Creation

	/**
	 * Creates an object of the class (or defaultType) with the attribute values, keyed by
	 * dictionary attribute or name. PARAM_CADORIGIN in userData makes it an XCAD object of that
	 * origin; repType, when given, adds a representation (XCAD of that origin, if any). The
	 * interfaces listed in types are added to the object.
	 */
	private static Nav make(String defaultType, IPLMDictionaryPublicClassItf type, List<?> types, Map<?, ?> attributes,
			Map<?, ?> userData, String usage, String repType) throws Exception {
		String typeName = type == null ? defaultType : type.getName();
		Store.TypeDef def = Store.types.get(typeName);
		if (def == null || def.isAbstract)
			throw new Exception("Type '" + typeName + "' cannot be instantiated");
		Store.Obj o = Store.create(typeName, null, null);
		if (types != null)
			for (Object i : types)
				o.interfaces.add(((IPLMDictionaryPublicInterfaceItf) i).getName());
		if (attributes != null)
			for (Map.Entry<?, ?> e : attributes.entrySet()) {
				String name = e.getKey() instanceof IPLMDictionaryPublicAttributeItf
						? ((IPLMDictionaryPublicAttributeItf) e.getKey()).getFullName(null) : String.valueOf(e.getKey());
				Object v = e.getValue();
				Store.setAttribute(o, name, v instanceof IKweValue ? ((IKweValue) v).stringValue() : String.valueOf(v));
			}
		if (usage != null)
			o.attrs.put("PLMEntity.V_usage", usage);
		Object origin = userData == null ? null : userData.get("PARAM_CADORIGIN");
		if (origin != null && repType == null) {
			o.interfaces.add("XCADRepExtension");
			o.attrs.put("XCADRepExtension.V_CADFileOrigin", origin.toString());
		} else if (origin != null) {
			o.interfaces.add("XCADExtension");
			o.attrs.put("XCADExtension.V_CADOrigin", origin.toString());
		}
		if (repType != null && (origin != null || repType.equals("3DShape"))) {
			Store.Obj rep = Store.create(repType, o.name + "_Rep", o.revision);
			rep.attrs.put("PLMEntity.V_Name", Store.attribute(o, "V_Name"));
			if (origin != null) {
				rep.interfaces.add("XCADRepExtension");
				rep.attrs.put("XCADRepExtension.V_CADFileOrigin", origin.toString());
			}
			Store.connect("VPMRepInstance", o.id, rep.id);
		}
		Store.touch(o);
		return new Nav(o.id);
	}

	public INavBusObject create3DPartFromType(Context context, IPLMDictionaryPublicClassItf type, List<?> types,
			Map<?, ?> attributes, Map<?, ?> representationAttributes, Object position, Object options, Map<?, ?> userData)
			throws Exception {
		return make("VPMReference", type, types, attributes, userData, "3DPart", "3DShape");
	}

	public INavBusObject createProductReferenceFromType(Context context, IBLParameters parameters,
			IPLMDictionaryPublicClassItf type, List<?> types, Map<?, ?> attributes, Map<?, ?> userData) throws Exception {
		return make("VPMReference", type, types, attributes, userData, null, "XCADAssemblyRepReference");
	}

	public INavBusObject createProductRepresentationFromType(Context context, IBLParameters parameters,
			IPLMDictionaryPublicClassItf type, List<?> types, Map<?, ?> attributes, Map<?, ?> userData) throws Exception {
		return make("Drawing", type, types, attributes, userData, null, null);
	}

	public List<INavBusObject> newBusinessObjectsFromTypeWithoutInitializationBLInvokation(Context context,
			IPLMDictionaryPublicClassItf type, Object names, Object revisions, Object policies, List<?> attributes,
			Object options) throws Exception {
		List<INavBusObject> out = new ArrayList<>();
		for (Object values : attributes)
			out.add(make("VPMReference", type, null, (Map<?, ?>) values, null, null, null));
		return out;
	}

	public INavBusObject getRepresentationWithXCADFile(Context context, INavBusObject reference, String cadOrigin)
			throws Exception {
		for (Store.Rel r : Store.relsFrom(obj(reference).id, "VPMRepInstance"))
			if (Store.attribute(Store.get(r.to), "XCADRepExtension.V_CADFileOrigin").equals(cadOrigin))
				return new Nav(r.to);
		return null;
	}

	// Files

	public String getStore(Context context, String type) {
		return Store.settings.get("store");
	}

	public TicketWrapper getCheckInTicket(Context context, String store, int count) {
		String ticket = Store.newId();
		Store.uploads.put(ticket, new LinkedHashMap<>());
		return new TicketWrapper(ticket, Store.settings.get("fcsUrl"));
	}

	/** One uploaded file to attach to an object as baseName.extension. */
	static final class CheckinInfo implements IStreamCheckinInformations {
		final String target, correlationId, fileName, md5, stream;

		CheckinInfo(String target, String correlationId, String baseName, String extension, String md5, String stream) {
			this.target = target;
			this.correlationId = correlationId;
			this.fileName = extension == null || extension.isEmpty() ? baseName : baseName + "." + extension;
			this.md5 = md5;
			this.stream = stream;
		}
	}

	public IStreamCheckinInformations buildXCAD3DAuthoringStreamCheckinInfo(String target, String fileId,
			String correlationId, String baseName, String extension, String md5, boolean master) {
		return new CheckinInfo(target, correlationId, baseName, extension, md5, "authoring");
	}

	public IStreamCheckinInformations buildXCAD3DVisuStreamCheckinInfo(String target, String fileId, String correlationId,
			String baseName, String extension, String md5) {
		return new CheckinInfo(target, correlationId, baseName, extension, md5, "visu");
	}

	public IStreamCheckinInformations buildXCADAuthoringStreamCheckinInfo(String target, String fileId,
			String correlationId, String baseName, String extension, String md5, boolean master) {
		return new CheckinInfo(target, correlationId, baseName, extension, md5, "authoring");
	}

	public IStreamCheckinInformations build2DAuthoringStreamCheckinInfo(String target, String fileId, String correlationId,
			String baseName, String extension, String md5, boolean master) {
		return new CheckinInfo(target, correlationId, baseName, extension, md5, "authoring");
	}

	public IStreamCheckinInformations build2DVisuStreamCheckinInfo(String target, String fileId, String correlationId,
			String baseName, String extension, String md5) {
		return new CheckinInfo(target, correlationId, baseName, extension, md5, "visu");
	}

	public IStreamCheckinInformations buildNonCATIADocumentAuthoringStreamCheckinInfo(String target, String fileId,
			String correlationId, String baseName, String extension, String md5) {
		return new CheckinInfo(target, correlationId, baseName, extension, md5, "authoring");
	}

	/** Attaches each uploaded file of the receipt to its target, checking its MD5. */
	public void checkin(Context context, List<IStreamCheckinInformations> files, String receipt) throws Exception {
		Map<String, Store.StoredFile> uploaded = Store.uploads.get(receipt);
		if (uploaded == null)
			throw new Exception("Unknown check-in receipt");
		for (IStreamCheckinInformations item : files) {
			CheckinInfo info = (CheckinInfo) item;
			Store.StoredFile file = uploaded.get(info.correlationId);
			if (file == null)
				throw new Exception("No file uploaded for " + info.fileName);
			if (info.md5 != null && !info.md5.isEmpty() && !info.md5.equalsIgnoreCase(md5(file.bytes)))
				throw new Exception("Checksum mismatch for " + info.fileName);
			Store.Obj target = Store.get(info.target);
			if (target == null)
				throw new Exception("Business Object '" + info.target + "' does not exist");
			target.files.put(info.fileName, new Store.StoredFile(info.fileName, info.stream, file.bytes));
			Store.touch(target);
			System.out.println("stand-in: checked in " + info.fileName + " (" + file.bytes.length + " bytes) on " + target.id);
		}
	}

	static String md5(byte[] bytes) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}

	/** The files of a stream on an object, or else on its representations. */
	private static List<Store.StoredFile> files(String id, String stream) {
		List<Store.StoredFile> out = new ArrayList<>();
		Store.Obj o = Store.get(id);
		if (o != null)
			for (Store.StoredFile f : o.files.values())
				if (stream.equals(f.stream))
					out.add(f);
		if (out.isEmpty() && o != null)
			for (Store.Rel r : Store.relsFrom(id, "VPMRepInstance"))
				if (out.isEmpty())
					out.addAll(files(r.to, stream));
		return out;
	}

	static final class CheckoutInfo implements IStreamCheckoutInformations, DerivedOutputStreamKey {
		final String id;
		final Store.StoredFile file;

		CheckoutInfo(String id, Store.StoredFile file) {
			this.id = id;
			this.file = file;
		}
	}

	/** A check-out or download ticket for stored files. */
	static final class Ticket implements ICommonCheckoutTicketData, DownloadTicketData {
		final String ticket = Store.newId();
		final List<Store.StoredFile> files;

		Ticket(List<Store.StoredFile> files) {
			this.files = files;
			Store.downloads.put(ticket, files);
		}

		public String getProjectionFileName(String stream) { return files.get(0).name; }
		public String getTicket() { return ticket; }
		public String getFcsUrl() { return Store.settings.get("fcsUrl"); }

		public List<String> getFilenames() {
			List<String> out = new ArrayList<>();
			for (Store.StoredFile f : files)
				out.add(f.name);
			return out;
		}
	}

	public IStreamCheckoutInformations buildAuthoringStreamCheckoutInfo(INavBusObject object, String stream) throws Exception {
		List<Store.StoredFile> found = files(obj(object).id, "authoring");
		if (found.isEmpty())
			throw new Exception("No authoring file on '" + id(object) + "'");
		return new CheckoutInfo(id(object), found.get(0));
	}

	public ICommonCheckoutTicketData getCheckoutTicket(Context context, List<IStreamCheckoutInformations> files, boolean lock) {
		List<Store.StoredFile> out = new ArrayList<>();
		for (IStreamCheckoutInformations info : files)
			out.add(((CheckoutInfo) info).file);
		return new Ticket(out);
	}

	public Map<DerivedOutputStreamKey, String> getDerivedOutputStreamKeysAndStatus_bulk(Context context,
			List<INavBusObject> representations) throws Exception {
		Map<DerivedOutputStreamKey, String> out = new LinkedHashMap<>();
		for (INavBusObject rep : representations)
			for (Store.StoredFile f : files(obj(rep).id, "visu"))
				out.put(new CheckoutInfo(id(rep), f), "Valid");
		return out;
	}

	public DownloadTicketData getDerivedOutputTicket(Context context, List<DerivedOutputStreamKey> streams) {
		List<Store.StoredFile> out = new ArrayList<>();
		for (DerivedOutputStreamKey key : streams)
			out.add(((CheckoutInfo) key).file);
		return new Ticket(out);
	}

	// Versioning

	static final class Request implements IRequestAddVersion {
		final String copyFrom;
		final Map<String, String> attributes = new LinkedHashMap<>();
		String label, newId;

		Request(String copyFrom) {
			this.copyFrom = copyFrom;
		}

		public void putAttributeValue(String name, AttributeType type, String value) { attributes.put(name, value); }
		public String getNewVersionLabel() { return label; }
		public void setNewVersionLabel(String label) { this.label = label; }
		public String getCopyFromId() { return copyFrom; }
		public String getNewVersionId() { return newId; }
	}

	public IRequestAddVersion newRequestAddVersion(Object options, Map<?, ?> sources) {
		return new Request((String) sources.keySet().iterator().next());
	}

	public void addVersions(Context context, String folderId, int condition, Map<?, ?> requests) throws Exception {
		List<String> ids = new ArrayList<>();
		for (Object r : requests.values()) {
			if (Store.get(((Request) r).copyFrom) == null)
				throw new Exception("Business Object '" + ((Request) r).copyFrom + "' does not exist");
			ids.add(((Request) r).copyFrom);
		}
		Map<String, String> copies = Store.duplicate(ids, "");
		for (Object item : requests.values()) {
			Request r = (Request) item;
			r.newId = copies.get(r.copyFrom);
			Store.Obj o = Store.get(r.newId);
			r.attributes.forEach((k, v) -> Store.setAttribute(o, k, v));
			if (r.label != null && !r.label.isEmpty())
				o.revision = r.label;
		}
	}

	// XCAD families

	public INavBusObject createFamilyModelRep(Context context, Object options, String cadOrigin, String name, String kind,
			int first, int count, Set<String> items, Map<String, String> attributes, String internalId) throws Exception {
		Store.Obj family = Store.create("XCADModelRepReference", null, null);
		family.attrs.put("PLMEntity.V_Name", attributes.getOrDefault("V_Name", name));
		family.attrs.put("XCADModelRepReference.V_CADFileName", name);
		for (String item : items) {
			if (Store.get(item) == null)
				throw new Exception("Business Object '" + item + "' does not exist");
			Store.connect("VPMRepInstance", item, family.id);
		}
		return new Nav(family.id);
	}

	public void setFamilyItemsAttributes(Context context, Map<String, Map<String, String>> attributes) throws Exception {
		for (Map.Entry<String, Map<String, String>> item : attributes.entrySet()) {
			Store.Obj o = Store.get(item.getKey());
			if (o == null)
				throw new Exception("Business Object '" + item.getKey() + "' does not exist");
			for (Map.Entry<String, String> a : item.getValue().entrySet()) {
				String key = a.getKey();
				String extension = key.substring(key.indexOf('/') + 1, key.indexOf(')'));
				o.interfaces.add(extension);
				Store.setAttribute(o, extension + key.substring(key.indexOf(')') + 1), a.getValue());
			}
		}
	}
}
