/*
 * Gives content creators a base class that stores each creation input in a protected field for a
 * subclass to read when it builds the content. A caller passes context, type, owners, folder,
 * template, title and similar inputs through the setters. Each field stays null until its setter
 * runs, except the selection flag, which starts false. The base checkLicensing returns true and
 * the base createContent returns null.
 */
package com.lanvebex.newcontent.itf;

import javax.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.StringList;

public abstract class ENOcreateContentAdapter implements ENOnewcontentCreateItf 
{
	protected String _Type;
	/**
	 * True only after setOwner and false after setOwners, so a subclass can tell a single owner
	 * from a caller-supplied list.
	 */
	protected boolean _MonoSelectionProtocol = false;
	protected StringList _OwnersIDs;
	protected String _SecurityContext;
	protected String _CurrentFolderID;
	protected String _TemplateName;
	protected String _Title;
	protected String _fileName;
	protected String _Specializedtype;
	protected String _CADOrigin;
	protected String _attributes;

	/**
	 * Stays null until setContext is called.
	 */
	protected Context _Context = null;
	protected HttpSession _HttpSession;

	public void setContext(Context iContext) {_Context = iContext;}

	public void setSecurityContext(String iSecurityContext) {_SecurityContext = iSecurityContext;}
	
	public void setType(String iType) {_Type = iType;}
	
	public void setSpecializedType(String istype) {_Specializedtype = istype;}

	/**
	 * Wraps the single ID in a new one-element list, so a subclass reads owners from _OwnersIDs
	 * whichever setter ran.
	 */
	public void setOwner(String iOwnerID) {_MonoSelectionProtocol = true; _OwnersIDs = new StringList(); _OwnersIDs.add(iOwnerID);}
	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show
	 * through here.
	 */
	public void setOwners(StringList iOwnersIDs) {_MonoSelectionProtocol = false; _OwnersIDs = iOwnersIDs;}
	
	public void setCurrentFolder(String iCurrentFolderID) {_CurrentFolderID = iCurrentFolderID;}
	
	public void settemplateName(String istemplateName) {_TemplateName = istemplateName;}
	public void setTitle(String ititle) {_Title = ititle;}

	public void setfileName(String isfileName) {_fileName = isfileName;}
	public void setCADOrigin(String iCADOrigin) {_CADOrigin = iCADOrigin;}
	public void setAttributes(String iAttributes) {_attributes = iAttributes;}

	@Override
	public boolean checkLicensing() 
	{
		//default implementation that always set the licensing to ok
		return true;
	}
	
	@Override
	public ENOcreateContentResult createContent() 
	{
		//default implementation that returns no result
		return null;
	}
	
	public void setHttpSession(HttpSession iHttpSession) {_HttpSession=iHttpSession;}

}
