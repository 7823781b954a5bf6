// Stands in for the platform API: a relationship type.
package matrix.db;

public class RelationshipType {
	private final String name;

	public RelationshipType(String name) {
		this.name = name;
	}

	public String getName() { return name; }
}
