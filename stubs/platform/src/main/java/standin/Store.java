// Stands in for the platform's database: the one in-memory store behind every platform stand-in
// class, seeded at start from standin-seed.json. Nothing is persisted.
package standin;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps business objects, relationships, expressions, the type dictionary and settings in static
 * maps that callers may read and change directly, while the synchronized methods serialize their
 * own access through the class lock. create and connect give each new entry a random 32-character
 * uppercase hex id, and touch sets cestamp from one shared counter, so each touched object gets a
 * fresh stamp. isKindOf and attributeName walk a type's parent chain through the dictionary, and
 * select answers select strings such as attribute[...] or to[...].physicalid from these fields.
 * snapshot and restore swap the object, relationship and expression maps as a whole. The static
 * initializer loads the seed before first use and turns any read failure into an
 * IllegalStateException.
 */
public final class Store {

	/** A business object. */
	public static final class Obj {
		public String id, type, name, revision, owner, cestamp;
		public Date originated = new Date();
		public Map<String, String> attrs = new LinkedHashMap<>();
		public Set<String> interfaces = new LinkedHashSet<>();
		/** Checked-in files: file name to stored file. */
		public Map<String, StoredFile> files = new LinkedHashMap<>();

		Obj copy() {
			Obj o = new Obj();
			o.id = id; o.type = type; o.name = name; o.revision = revision; o.owner = owner; o.cestamp = cestamp;
			o.originated = originated; o.attrs.putAll(attrs); o.interfaces.addAll(interfaces); o.files.putAll(files);
			return o;
		}
	}

	/** A relationship. */
	public static final class Rel {
		public String id, type, from, to, name;
		public Map<String, String> attrs = new LinkedHashMap<>();
	}

	/** A file attached to an object, with the stream it was checked in as (authoring or visu). */
	public static final class StoredFile {
		public final String name, stream;
		public final byte[] bytes;
		public StoredFile(String name, String stream, byte[] bytes) { this.name = name; this.stream = stream; this.bytes = bytes; }
	}

	/** A class, relationship class or interface of the type dictionary. */
	public static final class TypeDef {
		public String name, parent, nls, kind;
		public boolean isAbstract, specialization;
		/** Attribute short name to full name, e.g. V_Name to PLMEntity.V_Name. */
		public Map<String, String> attributes = new LinkedHashMap<>();
	}

	public static Map<String, Obj> objects = new LinkedHashMap<>();
	public static Map<String, Rel> rels = new LinkedHashMap<>();
	public static Map<String, String> expressions = new LinkedHashMap<>();
	public static final Map<String, TypeDef> types = new LinkedHashMap<>();
	public static final Map<String, String> settings = new LinkedHashMap<>();
	/** Uploaded bytes waiting for a check-in: receipt to correlation id to file. */
	public static final Map<String, Map<String, StoredFile>> uploads = new LinkedHashMap<>();
	/** Check-out tickets: ticket to the files it delivers. */
	public static final Map<String, List<StoredFile>> downloads = new LinkedHashMap<>();

	private static int stamp = 0;

	static {
		seed();
	}

	private Store() {
	}

	public static synchronized String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	public static synchronized void touch(Obj o) {
		o.cestamp = String.format("%08X%08d", o.id.hashCode(), ++stamp);
	}

	/** Creates and stores a business object of the given type. */
	public static synchronized Obj create(String type, String name, String revision) {
		Obj o = new Obj();
		o.id = newId();
		o.type = type;
		o.name = name == null || name.isEmpty() ? type.replace(" ", "") + "-" + o.id.substring(24) : name;
		o.revision = revision == null ? "A.1" : revision;
		o.owner = settings.get("user");
		if (isKindOf(type, "PLMEntity"))
			o.attrs.put("PLMEntity.PLM_ExternalID", o.name);
		touch(o);
		objects.put(o.id, o);
		return o;
	}

	public static synchronized Rel connect(String type, String from, String to) {
		Rel r = new Rel();
		r.id = newId();
		r.type = type;
		r.from = from;
		r.to = to;
		r.name = type + "." + r.id.substring(26);
		rels.put(r.id, r);
		return r;
	}

	public static synchronized Obj get(String id) {
		return id == null ? null : objects.get(id);
	}

	/** Finds an object by type, name and revision. */
	public static synchronized Obj find(String type, String name, String revision) {
		for (Obj o : objects.values())
			if (o.type.equals(type) && o.name.equals(name) && o.revision.equals(revision))
				return o;
		return null;
	}

	public static synchronized List<Rel> relsFrom(String id, String type) {
		List<Rel> out = new ArrayList<>();
		for (Rel r : rels.values())
			if (r.from.equals(id) && r.type.equals(type))
				out.add(r);
		return out;
	}

	/** True when type is name or specializes it along the dictionary. */
	public static synchronized boolean isKindOf(String type, String name) {
		for (String t = type; t != null; t = types.containsKey(t) ? types.get(t).parent : null)
			if (t.equals(name))
				return true;
		return false;
	}

	/** Full attribute name for a short or full name, along the type's ancestors and interfaces. */
	public static synchronized String attributeName(Obj o, String name) {
		if (o.attrs.containsKey(name) || name.contains("."))
			return name;
		for (String t = o.type; t != null && types.containsKey(t); t = types.get(t).parent)
			if (types.get(t).attributes.containsKey(name))
				return types.get(t).attributes.get(name);
		for (String i : o.interfaces)
			if (types.containsKey(i) && types.get(i).attributes.containsKey(name))
				return types.get(i).attributes.get(name);
		return name;
	}

	/** Value of an attribute, "" when the object has none. */
	public static synchronized String attribute(Obj o, String name) {
		String v = o.attrs.get(attributeName(o, name));
		if (v == null && name.indexOf('.') != name.lastIndexOf('.'))
			v = o.attrs.get(name.substring(name.indexOf('.') + 1));
		return v == null ? "" : v;
	}

	public static synchronized void setAttribute(Obj o, String name, String value) {
		o.attrs.put(attributeName(o, name), value);
		touch(o);
	}

	/** Evaluates one select on an object. */
	public static synchronized String select(Obj o, String sel) {
		if (sel.endsWith(".value") && sel.startsWith("attribute["))
			sel = sel.substring(0, sel.length() - 6);
		switch (sel) {
		case "id": case "physicalid": return o.id;
		case "name": return o.name;
		case "type": return o.type;
		case "revision": return o.revision;
		case "cestamp": return o.cestamp;
		case "owner": return o.owner;
		case "originated": return iso(o.originated);
		default:
		}
		String inner = sel.contains("[") && sel.contains("]") ? sel.substring(sel.indexOf('[') + 1, sel.indexOf(']')) : null;
		if (sel.startsWith("attribute["))
			return attribute(o, inner);
		if (sel.startsWith("interface["))
			return o.interfaces.contains(inner) ? "TRUE" : "FALSE";
		if (sel.startsWith("to[") && sel.endsWith("].physicalid")) {
			for (Rel r : rels.values())
				if (r.to.equals(o.id) && r.type.equals(inner))
					return r.id;
			return "";
		}
		return "";
	}

	public static String iso(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	/** Copies the objects, their files and the relationships between them; old id to new id. */
	public static synchronized Map<String, String> duplicate(List<String> ids, String prefix) {
		Map<String, String> copies = new LinkedHashMap<>();
		for (String id : ids) {
			Obj source = objects.get(id);
			Obj o = create(source.type, null, source.revision);
			o.name = (prefix == null ? "" : prefix) + source.name + "-" + o.id.substring(24);
			o.attrs.putAll(source.attrs);
			o.interfaces.addAll(source.interfaces);
			o.files.putAll(source.files);
			o.attrs.put("PLMReference.V_DerivedFrom", id);
			o.attrs.put("PLMEntity.PLM_ExternalID", o.name);
			copies.put(id, o.id);
		}
		for (Rel r : new ArrayList<>(rels.values()))
			if (copies.containsKey(r.from) && copies.containsKey(r.to))
				connect(r.type, copies.get(r.from), copies.get(r.to)).attrs.putAll(r.attrs);
		return copies;
	}

	/** True when a stored file already has that base name (the name before its extension). */
	public static synchronized boolean fileBaseNameTaken(String baseName) {
		for (Obj o : objects.values())
			for (String f : o.files.keySet())
				if (f.equals(baseName) || f.startsWith(baseName + ".") && f.indexOf('.', baseName.length() + 1) < 0)
					return true;
		return false;
	}

	/** The whole store's content, for transactions. */
	public static synchronized Object[] snapshot() {
		Map<String, Obj> o = new LinkedHashMap<>();
		for (Obj x : objects.values())
			o.put(x.id, x.copy());
		return new Object[] { o, new LinkedHashMap<>(rels), new LinkedHashMap<>(expressions) };
	}

	@SuppressWarnings("unchecked")
	public static synchronized void restore(Object[] s) {
		objects = (Map<String, Obj>) s[0];
		rels = (Map<String, Rel>) s[1];
		expressions = (Map<String, String>) s[2];
	}

	private static void seed() {
		InputStream in = Store.class.getResourceAsStream("/standin-seed.json");
		try (JsonReader r = Json.createReader(in)) {
			JsonObject seed = r.readObject();
			seed.getJsonObject("settings").forEach((k, v) -> settings.put(k, ((jakarta.json.JsonString) v).getString()));
			seed.getJsonObject("expressions").forEach((k, v) -> expressions.put(k, ((jakarta.json.JsonString) v).getString()));
			for (JsonValue v : seed.getJsonArray("types")) {
				JsonObject t = v.asJsonObject();
				TypeDef d = new TypeDef();
				d.name = t.getString("name");
				d.kind = t.getString("kind", "class");
				d.parent = t.getString("parent", null);
				d.nls = t.getString("nls", d.name);
				d.isAbstract = t.getBoolean("abstract", false);
				d.specialization = t.getBoolean("specialization", false);
				String owner = t.getString("attributeOwner", d.name);
				if (t.containsKey("attributes"))
					for (JsonValue a : t.getJsonArray("attributes")) {
						String n = ((jakarta.json.JsonString) a).getString();
						d.attributes.put(n, owner + "." + n);
					}
				types.put(d.name, d);
			}
			Map<String, String> ids = new LinkedHashMap<>();
			for (JsonValue v : seed.getJsonArray("objects")) {
				JsonObject j = v.asJsonObject();
				Obj o = create(j.getString("type"), j.getString("name"), j.getString("revision", null));
				if (j.containsKey("id")) {
					objects.remove(o.id);
					o.id = j.getString("id");
					objects.put(o.id, o);
				}
				ids.put(j.getString("key", o.id), o.id);
				if (j.containsKey("attributes"))
					j.getJsonObject("attributes").forEach((k, a) -> o.attrs.put(k, ((jakarta.json.JsonString) a).getString()));
				if (j.containsKey("interfaces"))
					for (JsonValue i : j.getJsonArray("interfaces"))
						o.interfaces.add(((jakarta.json.JsonString) i).getString());
			}
			for (JsonValue v : seed.getJsonArray("relationships")) {
				JsonObject j = v.asJsonObject();
				connect(j.getString("type"), ids.get(j.getString("from")), ids.get(j.getString("to")));
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in seed unreadable", e);
		}
	}
}
