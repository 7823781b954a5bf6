// Stands in for the platform API: a business object with the values of its selects.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

public class BusinessObjectWithSelect extends BusinessObject {
	final Map<String, String> data = new LinkedHashMap<>();

	public BusinessObjectWithSelect(String id) {
		super(id);
	}

	public matrix.util.StringList getSelectKeys() {
		return new matrix.util.StringList(data.keySet().toArray(new String[0]));
	}

	public String getSelectData(String select) {
		String v = data.get(select);
		return v == null ? "" : v;
	}
}
