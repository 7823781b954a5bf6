// Stands in for the platform API: the platform's JSON object, parsed with the served jakarta.json.
package com.matrixone.json;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.MatrixException;

public class JSONObject {
	final Map<String, Object> map = new LinkedHashMap<>();

	public JSONObject() {
	}

	public JSONObject(String json) throws MatrixException {
		try {
			map.putAll(((JSONObject) JSONArray.wrap(jakarta.json.Json.createReader(new java.io.StringReader(json)).readObject())).map);
		} catch (RuntimeException e) {
			throw new MatrixException("Invalid JSON object: " + e.getMessage());
		}
	}

	public JSONObject put(String key, Object value) throws MatrixException {
		map.put(key, value);
		return this;
	}

	public boolean contains(String key) {
		return map.containsKey(key);
	}

	public Object get(String key) throws MatrixException {
		if (!map.containsKey(key))
			throw new MatrixException("JSONObject[\"" + key + "\"] not found");
		return map.get(key);
	}

	public String getString(String key) throws MatrixException {
		return String.valueOf(get(key));
	}

	public JSONArray getJSONArray(String key) throws MatrixException {
		return (JSONArray) get(key);
	}

	public JSONObject getJSONObject(String key) throws MatrixException {
		return (JSONObject) get(key);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (b.length() > 1)
				b.append(',');
			b.append(JSONArray.quote(e.getKey())).append(':').append(JSONArray.write(e.getValue()));
		}
		return b.append('}').toString();
	}
}
