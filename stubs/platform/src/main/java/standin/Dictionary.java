// Stands in for the platform's type dictionary, read from the stand-in store's seeded types.
package standin;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public final class Dictionary implements IPLMDictionaryPublicItf {
	public static final Dictionary INSTANCE = new Dictionary();

	public IPLMDictionaryPublicClassItf getClass(Context context, String name) {
		return entity(name, "class");
	}

	public IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name) {
		return entity(name, "interface");
	}

	public IPLMDictionaryPublicEntityItf getRelationClass(Context context, String name) {
		return entity(name, "relationship");
	}

	static Entity entity(String name, String kind) {
		Store.TypeDef d = name == null ? null : Store.types.get(name);
		return d == null || !d.kind.equals(kind) ? null : new Entity(d);
	}

	/** A class, interface or relationship class. */
	static final class Entity implements IPLMDictionaryPublicClassItf, IPLMDictionaryPublicInterfaceItf {
		final Store.TypeDef def;

		Entity(Store.TypeDef def) {
			this.def = def;
		}

		public String getName() { return def.name; }
		public IPLMDictionaryPublicEntityItf getParent(Context context) { return entity(def.parent, def.kind); }
		public boolean isAbstract(Context context) { return def.isAbstract; }
		public boolean isSpecialization(Context context) { return def.specialization; }
		public String getNLSValue(Context context) { return def.nls; }

		public List<IPLMDictionaryPublicEntityItf> getChildren(Context context) {
			List<IPLMDictionaryPublicEntityItf> out = new ArrayList<>();
			for (Store.TypeDef d : Store.types.values())
				if (!d.name.equals(def.name) && d.kind.equals(def.kind) && Store.isKindOf(d.name, def.name))
					out.add(new Entity(d));
			return out;
		}

		public IPLMDictionaryPublicAttributeItf getAttribute(Context context, String name) {
			for (Store.TypeDef d = def; d != null; d = Store.types.get(d.parent))
				if (d.attributes.containsKey(name))
					return new Attribute(d.attributes.get(name));
			return null;
		}
	}

	/** An attribute, equal to any other of the same full name. */
	static final class Attribute implements IPLMDictionaryPublicAttributeItf {
		final String fullName;

		Attribute(String fullName) {
			this.fullName = fullName;
		}

		public String getFullName(Context context) { return fullName; }
		/**
		 * Here every attribute reports no magnitude, an empty dimension and an empty preferred
		 * unit. The platform dictionary gives these for attributes declared with a dimension.
		 */
		public boolean hasMagnitude(Context context) { return false; }
		public String getDimension(Context context) { return ""; }
		public String getPreferredUnit(Context context) { return ""; }
		@Override public boolean equals(Object o) { return o instanceof Attribute && ((Attribute) o).fullName.equals(fullName); }
		@Override public int hashCode() { return fullName.hashCode(); }
	}
}
