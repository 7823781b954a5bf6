// Stands in for the platform's folder app, which the service loads by name: creates a folder
// titled from the request, inside the current folder when one is given.
package com.lanvebex.FolderRestServices.util;

import com.lanvebex.newcontent.itf.ENOcreateContentAdapter;
import com.lanvebex.newcontent.itf.ENOcreateContentResult;

import standin.Store;

public class FolderNGServices_newfolder extends ENOcreateContentAdapter {

	@Override
	public ENOcreateContentResult createContent() {
		ENOcreateContentResult result = new ENOcreateContentResult();
		Store.Obj parent = Store.get(_CurrentFolderID);
		if (_CurrentFolderID != null && (parent == null || !parent.type.equals("Workspace Vault"))) {
			result.setMessage("Folder '" + _CurrentFolderID + "' does not exist");
			return result;
		}
		Store.Obj folder = Store.create("Workspace Vault", null, null);
		Store.setAttribute(folder, "V_Name", _Title == null ? "" : _Title);
		if (parent != null)
			Store.connect("Sub Vaults", parent.id, folder.id);
		result.setID(folder.id);
		result.hasSucceeded();
		return result;
	}
}
