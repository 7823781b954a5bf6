// Stands in for the platform API: a folder of the stand-in's store.
package com.matrixone.apps.common;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import standin.Store;

public class WorkspaceVault extends DomainObject {

	public WorkspaceVault(String id) {
		super(id);
	}

	/** Links each object to this folder; an unknown folder or object throws. */
	public void addItems(Context context, String[] ids, boolean notify) throws FrameworkException {
		Store.Obj folder = Store.get(id);
		if (folder == null || !Store.isKindOf(folder.type, "Workspace Vault"))
			throw new FrameworkException("Folder '" + id + "' does not exist");
		for (String item : ids) {
			if (Store.get(item) == null)
				throw new FrameworkException("Business Object '" + item + "' does not exist");
			Store.connect("Vaulted Objects", id, item);
		}
	}
}
