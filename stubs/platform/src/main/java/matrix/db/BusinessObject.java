// Stands in for the platform API: a business object of the stand-in's store, by id.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;
import standin.Store;

public class BusinessObject {
	protected String id;

	public BusinessObject() {
	}

	public BusinessObject(String id) {
		this.id = id;
	}

	public boolean exists(Context context) throws MatrixException {
		return Store.get(id) != null;
	}

	/**
	 * The access mask is ignored, so any existing object passes, unlike the platform, which checks
	 * the user's rights for that access.
	 */
	public boolean checkAccess(Context context, short access) throws MatrixException {
		return exists(context);
	}

	public String getObjectId(Context context) throws MatrixException {
		return id;
	}

	protected Store.Obj obj() throws MatrixException {
		Store.Obj o = Store.get(id);
		if (o == null)
			throw new MatrixException("Business Object '" + id + "' does not exist");
		return o;
	}

	public static List<BusinessObjectWithSelect> getSelectBusinessObjectData(Context context, String[] ids, StringList selects)
			throws MatrixException {
		List<BusinessObjectWithSelect> out = new ArrayList<>();
		for (String oid : ids) {
			BusinessObjectWithSelect row = new BusinessObjectWithSelect(oid);
			Store.Obj o = row.obj();
			for (String s : selects)
				row.data.put(s, Store.select(o, s));
			out.add(row);
		}
		return out;
	}
}
