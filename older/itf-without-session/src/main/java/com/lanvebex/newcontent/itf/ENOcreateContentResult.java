/*
 * Carries the outcome of a creation call: an ID, a message and a success flag.
 */
package com.lanvebex.newcontent.itf;

public class ENOcreateContentResult {
    private String _ID = "";
    private String _Message = "";
    /**
     * ID and message start empty rather than null, and success stays false until hasSucceeded is
     * called; nothing here clears it.
     */
    private boolean _Succeeded = false;

    public void setID(String id) {
        _ID = id;
    }

    public void setMessage(String message) {
        _Message = message;
    }

    // Marks the result as successful.
    public void hasSucceeded() {
        _Succeeded = true;
    }

    public String getID() {
        return _ID;
    }

    public String getMessage() {
        return _Message;
    }

    public boolean Succeeded() {
        return _Succeeded;
    }
}
