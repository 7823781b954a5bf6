// Stands in for the platform API: duplicates objects with their representations.
package com.lanvebex.rest.service.lifecycle;

import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import standin.Store;

public class DuplicateResource {
	/**
	 * Takes {"data":[{"physicalid"}],"options":[{"key":"prefix","value"}],"folderid"} and answers
	 * {"status":"success","results":[[{"physicalid","isRoot":"true"},{"physicalid","isRoot":"false"}...]]}.
	 */
	public JSONObject executeDuplicate(Context context, String input) throws Exception {
		JSONObject in = new JSONObject(input);
		String prefix = "";
		JSONArray options = in.contains("options") ? in.getJSONArray("options") : new JSONArray();
		for (int i = 0; i < options.length(); i++)
			if ("prefix".equals(options.getJSONObject(i).getString("key")))
				prefix = options.getJSONObject(i).getString("value");
		JSONArray results = new JSONArray();
		JSONArray data = in.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			String root = data.getJSONObject(i).getString("physicalid");
			if (Store.get(root) == null)
				throw new Exception("Business Object '" + root + "' does not exist");
			List<String> ids = new ArrayList<>();
			ids.add(root);
			for (Store.Rel r : Store.relsFrom(root, "VPMRepInstance"))
				ids.add(r.to);
			Map<String, String> copies = Store.duplicate(ids, prefix);
			JSONArray entry = new JSONArray();
			for (String id : ids)
				entry.put(new JSONObject().put("physicalid", copies.get(id)).put("isRoot", id.equals(root) ? "true" : "false"));
			results.put(entry);
			String folder = in.contains("folderid") ? in.getString("folderid") : "";
			if (!folder.isEmpty())
				new com.matrixone.apps.common.WorkspaceVault(folder).addItems(context, new String[] { copies.get(root) }, false);
		}
		return new JSONObject().put("status", "success").put("results", results);
	}
}
