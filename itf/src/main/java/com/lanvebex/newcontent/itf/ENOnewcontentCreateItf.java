/*
 * Declares the contract for creating new content. Setters pass in the context, type, owners,
 * security context, folder, template, title, file name, CAD origin and attributes. checkLicensing
 * reports whether creation may go ahead, and createContent returns an ENOcreateContentResult.
 */
package com.lanvebex.newcontent.itf;

import javax.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.StringList;

public interface ENOnewcontentCreateItf 
{
	public boolean checkLicensing();
	public void setContext(Context iContext);
	public void setType(String iType);
	public void setSpecializedType(String istype);
	/**
	 * setOwner and setOwners are two ways to give owners: a single ID or a list.
	 */
	public void setOwner(String iOwnerID);
	public void setOwners(StringList iOwnersIDs);
	public void setSecurityContext(String iSecurityContext);
	public void setCurrentFolder(String iCurrentFolderID);
	public void settemplateName(String istemplateName);
	public void setTitle(String ititle);
	public void setfileName(String isfileName);
	public void setCADOrigin(String iCADOrigin);
	public void setAttributes(String iAttributes);

	public ENOcreateContentResult createContent();
	
	public void setHttpSession(HttpSession iHttpSession);
}
