// Stands in for the platform API: the domain layer's business object on the stand-in's store.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.ExpansionWithSelect;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;
import standin.Store;

public class DomainObject extends BusinessObject {

	public DomainObject() {
	}

	public DomainObject(String id) {
		super(id);
	}

	public DomainObject(BusinessObject object) throws MatrixException {
		super(object.getObjectId(null));
	}

	public static DomainObject newInstance(Context context) {
		return new DomainObject();
	}

	public void setId(String id) {
		this.id = id;
	}

	public static String getAttributeSelect(String attribute) {
		return "attribute[" + attribute + "]";
	}

	public boolean isKindOf(Context context, String type) throws FrameworkException {
		try {
			return Store.isKindOf(obj().type, type);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	public String getTypeName() throws MatrixException {
		return obj().type;
	}

	public String getInfo(Context context, String select) throws FrameworkException {
		try {
			return Store.select(obj(), select);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
	}

	public String getAttributeValue(Context context, String attribute) throws FrameworkException {
		return getInfo(context, getAttributeSelect(attribute));
	}

	/** One map per revision of the object (same type and name), oldest first. */
	public MapList getRevisionsInfo(Context context, StringList busSelects, StringList relSelects) throws FrameworkException {
		MapList out = new MapList();
		try {
			Store.Obj self = obj();
			synchronized (Store.class) {
				for (Store.Obj o : Store.objects.values())
					if (o.type.equals(self.type) && o.name.equals(self.name))
						out.add(row(o, busSelects));
			}
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
		return out;
	}

	public static MapList getInfo(Context context, String[] ids, StringList selects) throws FrameworkException {
		MapList out = new MapList();
		for (String oid : ids) {
			Store.Obj o = Store.get(oid);
			if (o == null)
				throw new FrameworkException("Business Object '" + oid + "' does not exist");
			out.add(row(o, selects));
		}
		return out;
	}

	private static Map<String, Object> row(Store.Obj o, StringList selects) {
		Map<String, Object> m = new HashMap<>();
		for (String s : selects)
			m.put(s, Store.select(o, s));
		return m;
	}

	/** One level of relationships of relPattern from (getFrom) or to (getTo) this object. */
	public ExpansionWithSelect expandSelect(Context context, String relPattern, String typePattern, StringList objectSelects,
			StringList relSelects, boolean getTo, boolean getFrom, short level) throws MatrixException {
		// The level argument is ignored, so this stub always expands exactly one level, unlike the
		// platform, which follows relationships down to the requested recursion level.
		List<RelationshipWithSelect> out = new ArrayList<>();
		String self = obj().id;
		synchronized (Store.class) {
			for (Store.Rel r : Store.rels.values()) {
				String other = getFrom && r.from.equals(self) ? r.to : getTo && r.to.equals(self) ? r.from : null;
				Store.Obj o = Store.get(other);
				// The relationship pattern must equal the type name here, so wildcard or
				// comma-separated patterns that the platform accepts match nothing in this stub.
				if (o != null && r.type.equals(relPattern) && Store.isKindOf(o.type, typePattern))
					out.add(new RelationshipWithSelect(r));
			}
		}
		return new ExpansionWithSelect(out);
	}
}
