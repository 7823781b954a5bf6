// Stands in for the platform API: a relationship with the values of its selects.
package matrix.db;

import standin.Store;

public class RelationshipWithSelect {
	private final Store.Rel rel;

	public RelationshipWithSelect(Store.Rel rel) {
		this.rel = rel;
	}

	public BusinessObject getTo() { return new BusinessObject(rel.to); }
	public String getTypeName() { return rel.type; }
	public RelationshipType getRelationshipType() { return new RelationshipType(rel.type); }

	public String getSelectData(String select) {
		return select.equals("physicalid") || select.equals("id") ? rel.id : "";
	}
}
