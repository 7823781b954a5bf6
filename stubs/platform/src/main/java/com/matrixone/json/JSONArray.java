// Stands in for the platform API: the platform's JSON array.
package com.matrixone.json;

import jakarta.json.JsonNumber;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public class JSONArray {
	final List<Object> list = new ArrayList<>();

	public JSONArray put(Object value) {
		list.add(value);
		return this;
	}

	public int length() {
		return list.size();
	}

	public Object get(int i) throws MatrixException {
		if (i < 0 || i >= list.size())
			throw new MatrixException("JSONArray[" + i + "] not found");
		return list.get(i);
	}

	public JSONObject getJSONObject(int i) throws MatrixException {
		return (JSONObject) get(i);
	}

	public JSONArray getJSONArray(int i) throws MatrixException {
		return (JSONArray) get(i);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("[");
		for (Object o : list) {
			if (b.length() > 1)
				b.append(',');
			b.append(write(o));
		}
		return b.append(']').toString();
	}

	static Object wrap(JsonValue v) {
		switch (v.getValueType()) {
		case OBJECT:
			JSONObject o = new JSONObject();
			for (Map.Entry<String, JsonValue> e : v.asJsonObject().entrySet())
				o.map.put(e.getKey(), wrap(e.getValue()));
			return o;
		case ARRAY:
			JSONArray a = new JSONArray();
			for (JsonValue e : v.asJsonArray())
				a.list.add(wrap(e));
			return a;
		case STRING: return ((JsonString) v).getString();
		case NUMBER: return ((JsonNumber) v).isIntegral() ? (Object) ((JsonNumber) v).longValue() : ((JsonNumber) v).doubleValue();
		case TRUE: return Boolean.TRUE;
		case FALSE: return Boolean.FALSE;
		default: return null;
		}
	}

	static String write(Object o) {
		if (o == null)
			return "null";
		if (o instanceof String)
			return quote((String) o);
		return o.toString();
	}

	static String quote(String s) {
		return jakarta.json.Json.createValue(s).toString();
	}
}
