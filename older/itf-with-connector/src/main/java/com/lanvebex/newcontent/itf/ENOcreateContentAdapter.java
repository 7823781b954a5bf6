/*
 * Base implementation of ENOnewcontentCreateItf that stores each setter's argument in a protected
 * field for subclasses to read when they create content. Unless overridden, checkLicensing always
 * returns true and createContent returns null. setOwner and setOwners both replace the owner list
 * and record whether one owner or several were given.
 */
package com.lanvebex.newcontent.itf;

import javax.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.StringList;

public abstract class ENOcreateContentAdapter implements ENOnewcontentCreateItf{

	protected String _Type;
	/**
	 * Set to true by setOwner and to false by setOwners, so whichever was called last decides it.
	 */
	protected boolean _MonoSelectionProtocol=false;
	protected StringList _OwnersIDs;
	protected String _SecurityContext;
	protected String _CurrentFolderID; 
	protected String _TemplateName;
	protected String _Title;
	protected String _fileName;
	protected String _Specializedtype;
	protected String _CADOrigin;
	protected Context _Context=null;
	protected HttpSession _HttpSession;
	  

	public void setContext(Context context) {
		_Context=context;
	}

	public void setSecurityContext(String securitycontext) {
		_SecurityContext=securitycontext;
	}

	public void setType(String type) {
		_Type=type;
	}

	@Override
	public void setSpecializedType(String stype) {
		_Specializedtype=stype;

	}

	public void setOwner(String ownerid) {
		_MonoSelectionProtocol=true;
		// A new one-element list replaces any earlier owners; for example, setOwner("A") after
		// setOwners leaves just ["A"].
		_OwnersIDs=new StringList();
		_OwnersIDs.add(ownerid);
	}
	
	public void setOwners(StringList ownerIDs) {
		_MonoSelectionProtocol=false;
		// Keeps the caller's list reference itself, so later changes the caller makes to that list
		// show here.
		_OwnersIDs=ownerIDs;
	}

	public void setCurrentFolder(String currentfolderid) {
		_CurrentFolderID=currentfolderid;
	}

	public void settemplateName(String templatename) {
		_TemplateName=templatename;
	}
	
	public void setTitle(String title){
		_Title=title;
	}
	
	public void setfileName(String filename){
		_fileName=filename;
	}
	
	public void setCADOrigin(String cadorigin){
		_CADOrigin=cadorigin;
	}
	
	public boolean checkLicensing(){
		return true;
	}
	
	public ENOcreateContentResult createContent(){
		return null;
	}
	
public void setHttpSession(HttpSession s) {
		
		_HttpSession=s;
	}
}
