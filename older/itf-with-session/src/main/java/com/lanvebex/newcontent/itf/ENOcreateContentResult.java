/*
 * Carries the outcome of one creation back to the caller. ID, message and relationship ID start as
 * empty strings and the success flag starts as false.
 */
package com.lanvebex.newcontent.itf;

public class ENOcreateContentResult {
 
    private String _ID = "";
    private String _Message = "";
    private boolean _Succeeded = false;
    private String _relationShipID = "";
   
    public ENOcreateContentResult(){}
    
    public void setID(String ID){
        _ID = ID;
    }
    
    public void setMessage(String Message){
        _Message = Message;
    }
    
    /**
     * Despite its name this sets the flag rather than reading it, and nothing here clears it once
     * it is set.
     */
    public void hasSucceeded()
    {
        _Succeeded = true;
    }
    
    public String getID()
    {
        return _ID;
    }
    
    public String getMessage()
    {
        return _Message;
    }
    
    public boolean Succeeded() 
    {
        return _Succeeded;
    }
    
    
    public void setRelationshipID(String relationshipID) {
         _relationShipID = relationshipID;
    }
    
    public String getRelationshipID()
    {
        return _relationShipID;
    }
}
