package com.lanvebex.newcontent.itf;

import javax.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * createContent takes no arguments, so every input must be set through the setters before calling
 * it.
 */
public interface ENOnewcontentCreateItf{

	public boolean checkLicensing();
	
	public void setContext(Context ctx);

	public void setType(String type);
	
	public void setSpecializedType(String type);

	/**
	 * Alternative to setOwners; in ENOcreateContentAdapter the later call replaces the earlier.
	 */
	public void setOwner(String ownerid);
	
	public void setOwners(StringList ownerIDs);

	public void setSecurityContext(String securitycontext);

	public void setCurrentFolder(String currentfolderid);
	
	public void settemplateName(String templatename);
	
	public void setTitle(String title);
	
	public void setfileName(String filename);

	public void setCADOrigin(String cadorigin);
	
	/**
	 * Creates the new content (if needed) and returns the file creation type
	 * @return : contain the results (creation file type) and errors
	 */
	public ENOcreateContentResult createContent();	

	public void setHttpSession(HttpSession s);

}
