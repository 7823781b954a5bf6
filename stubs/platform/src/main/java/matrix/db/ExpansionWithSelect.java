// Stands in for the platform API: the result of expanding an object one level.
package matrix.db;

import java.util.List;

public class ExpansionWithSelect {
	private final List<RelationshipWithSelect> relationships;

	public ExpansionWithSelect(List<RelationshipWithSelect> relationships) {
		this.relationships = relationships;
	}

	public List<RelationshipWithSelect> getRelationships() { return relationships; }
}
