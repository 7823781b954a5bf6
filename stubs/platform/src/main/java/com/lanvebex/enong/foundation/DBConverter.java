// Stands in for the platform API: turns a select row into {"attributes":[{name,type,value}]} along a view.
package com.lanvebex.enong.foundation;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;

public class DBConverter {
	public enum ObjectType { BO }

	public DBConverter(Context context) {
	}

	public JsonObjectBuilder convert(Object options, String view, ObjectType kind, BusinessObjectWithSelect row) {
		JsonArrayBuilder attributes = Json.createArrayBuilder();
		DBMapping mapping = DBMapping.getInstance();
		java.util.Map<String, String> properties = mapping.getProperties(view);
		for (String tag : mapping.getTags(properties))
			attributes.add(Json.createObjectBuilder().add("name", tag)
					.add("type", tag.equals("originated") ? "date" : "string")
					.add("value", row.getSelectData(properties.get(tag))));
		// Selects of the row outside the view are given under their own name.
		for (String select : row.getSelectKeys())
			if (!properties.containsValue(select))
				attributes.add(Json.createObjectBuilder().add("name", select).add("type", "string")
						.add("value", row.getSelectData(select)));
		return Json.createObjectBuilder().add("attributes", attributes);
	}
}
