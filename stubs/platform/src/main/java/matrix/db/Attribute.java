// Stands in for the platform API: an attribute value, single or multi-valued.
package matrix.db;

import matrix.util.StringList;

public class Attribute {
	private final AttributeType type;
	private final String value;

	public Attribute(AttributeType type, String value) {
		this.type = type;
		this.value = value;
	}

	public Attribute(AttributeType type, StringList values) {
		this(type, String.join(",", values));
	}

	public String getName() { return type.getName(); }
	public AttributeType getType() { return type; }
	public String getValue() { return value; }
}
