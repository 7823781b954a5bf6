// Stands in for the platform API: the views of object selects: the explore_2D view maps each tag to one select.
package com.lanvebex.enong.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class DBMapping {
	private static final DBMapping INSTANCE = new DBMapping();
	private final Map<String, Map<String, String>> views = new LinkedHashMap<>();

	private DBMapping() {
		Map<String, String> explore = new LinkedHashMap<>();
		explore.put("physicalid", "physicalid");
		explore.put("name", "name");
		explore.put("type", "type");
		explore.put("title", "attribute[PLMEntity.V_Name]");
		explore.put("cadmaster", "attribute[XCADExtension.V_CADOrigin]");
		explore.put("usage", "attribute[PLMEntity.V_usage]");
		explore.put("owner", "owner");
		explore.put("originated", "originated");
		explore.put("cestamp", "cestamp");
		views.put("explore_2D", explore);
	}

	public static DBMapping getInstance() { return INSTANCE; }
	public static DBMapping getInstance(Context context) { return INSTANCE; }

	public Map<String, String> getProperties(String view) {
		return views.getOrDefault(view, new LinkedHashMap<>());
	}

	public List<String> getTags(Map<String, String> properties) {
		return new ArrayList<>(properties.keySet());
	}

	/** The tags that read business object selects, for kind "bo". */
	public List<String> dispatchTags(List<String> tags, String kind) {
		List<String> out = new ArrayList<>();
		for (String tag : tags)
			if (kind.equals("bo") && select(tag) != null)
				out.add(tag);
		return out;
	}

	public List<String> getAttributesFromTag(Object context, String tag) {
		List<String> out = new ArrayList<>();
		if (select(tag) != null)
			out.add(select(tag));
		return out;
	}

	/** The select of a tag of the explore_2D view. */
	public String select(String tag) {
		return views.get("explore_2D").get(tag);
	}
}
