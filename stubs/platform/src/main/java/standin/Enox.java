// Stands in for the platform's ENOX services: sessions, ids, and the properties of objects read
// from the stand-in's store along the explore_2D view.
package standin;

import com.lanvebex.enong.foundation.DBMapping;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public final class Enox implements IENOXXCADNavigationServices {
	public static final Enox INSTANCE = new Enox();

	public Map<IENOXObjectId, Map<String, Object>> getENOXProperties(IENOXContext session, List<List<IENOXObjectId>> objects,
			Map<String, List<String>> properties, Map<String, List<String>> userAttributes, Map<String, Object> options)
			throws Exception {
		if (((Session) session).context == null)
			throw new IllegalStateException("ENOX session not initialized");
		Map<IENOXObjectId, Map<String, Object>> out = new LinkedHashMap<>();
		for (List<IENOXObjectId> group : objects)
			for (IENOXObjectId id : group) {
				Store.Obj o = Store.get(id.getPublicId());
				if (o == null)
					throw new Exception("Business Object '" + id.getPublicId() + "' does not exist");
				Map<String, IENOXProperty> internal = new LinkedHashMap<>();
				for (String tag : properties.getOrDefault("InternalComponentAttributes", List.of())) {
					IENOXProperty.TYPE type = tag.equals("owner") ? IENOXProperty.TYPE.PERSON
							: tag.equals("originated") ? IENOXProperty.TYPE.DATE : IENOXProperty.TYPE.STRING;
					internal.put(tag, new Property(tag, type, Store.select(o, DBMapping.getInstance().select(tag))));
				}
				Map<String, IENOXProperty> user = new LinkedHashMap<>();
				for (List<String> names : userAttributes.values())
					for (String name : names == null ? List.<String>of() : names)
						user.put(name, new Property(name, IENOXProperty.TYPE.STRING, Store.attribute(o, name)));
				Map<String, Object> entry = new LinkedHashMap<>();
				entry.put("InternalAttributes", internal);
				entry.put("UserAttributes", user);
				out.put(id, entry);
			}
		return out;
	}

	/** An ENOX session over a platform context. */
	public static final class Session implements IENOXContext {
		private Context context;
		private boolean open;

		public void init(Context context, Map<String, Object> options) { this.context = context; }

		public void open(boolean readOnly) {
			if (context == null)
				throw new IllegalStateException("ENOX session not initialized");
			open = true;
		}

		public void startTransaction(boolean update, Object options) {
			if (!open)
				throw new IllegalStateException("ENOX session not open");
		}

		/**
		 * No transaction is kept here. startTransaction only checks that the session is open and
		 * ignores its update flag, and endTransaction does nothing, so nothing is committed or
		 * rolled back as a platform transaction would be.
		 */
		public void endTransaction() { }
		public void close() { open = false; }
	}

	/** A component id. */
	public static final class Id implements IENOXComponentId {
		private final String id;

		public Id(String id) { this.id = id; }

		public String getPublicId() { return id; }
		@Override public boolean equals(Object o) { return o instanceof Id && ((Id) o).id.equals(id); }
		@Override public int hashCode() { return id.hashCode(); }
	}

	static final class Property implements IENOXProperty {
		private final String name, value;
		private final TYPE type;

		Property(String name, TYPE type, String value) {
			this.name = name;
			this.type = type;
			this.value = value;
		}

		public String getPropertyName() { return name; }
		public TYPE getPropertyType() { return type; }
		public String getPropertyValue() { return value; }

		public String getPropertyValue(FORMAT format) {
			if (format == FORMAT.FULL_NAME && value.equals(Store.settings.get("user")))
				return Store.settings.get("userFullName");
			return value;
		}
	}
}
