/*
 * Carries the outcome of a content creation: a success flag, a message and the created object ID.
 * It also holds either one relationship ID and name, or parallel lists of parent, relationship ID
 * and relationship name that addResult fills. Every field starts as an empty string, false or an
 * empty list.
 */
package com.lanvebex.newcontent.itf;

import matrix.util.StringList;

public class ENOcreateContentResult 
{
	private String _Message = "";
	private boolean _Succeeded = false;
	private String _ID = "";
	private String _relationShipID ="";
	private String _relationShipName ="";
	private StringList _parentsIDs = new StringList();
	private StringList _relationShipIDs = new StringList();
	private StringList _relationShipNames = new StringList();
	public void setID(String iID) {_ID = iID;}
	public void setMessage(String iMessage) {_Message = iMessage;}
	public void hasSucceeded() {_Succeeded = true;}
	public String getID() {return _ID;}
	public String getMessage() {return _Message;}
	public boolean Succeeded() {return _Succeeded;}
	public void setRelationshipID(String iRelationShipID) {_relationShipID = iRelationShipID;}
	public String getRelationshipID() {return _relationShipID;}
	public void setRelationshipName(String iRelationShipName) { _relationShipName = iRelationShipName;}
	public String getRelationshipName() { return _relationShipName; }
	
	/**
	 * Accepts an entry only while _ID is empty or equals iID, then appends to all three lists at
	 * the same index. For example, after addResult("A", ...), a call with "B" returns false and
	 * changes nothing.
	 */
	public boolean addResult(String iID, String iRelationShipID, String iRelationShipName, String iParentID) 
	{
		if (_ID.equals("") || _ID.equals(iID))
		{
			_ID = iID;
			_parentsIDs.add(iParentID);
			_relationShipIDs.add(iRelationShipID);
			_relationShipNames.add(iRelationShipName);
			return true;
		}
		return false;
	}
	
	/**
	 * True while addResult has accepted no entry. Indexes from 0 to size()-1 are valid for the
	 * three indexed getters.
	 */
	public boolean monoSelectionProtocol() {return _relationShipIDs.size() == 0;}
	public int size() {return _relationShipIDs.size();}
	public String getRelationshipID(int i) {return _relationShipIDs.get(i);}
	public String getRelationshipName(int i) {return _relationShipNames.get(i);}
	public String getParentID(int i) {return _parentsIDs.get(i);}
}
