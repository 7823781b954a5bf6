/*
 * Contract for content creators: the caller supplies context, type, owner, security context,
 * folder and session through setters, then calls createContent for the result.
 */
package com.lanvebex.newcontent.itf;

import javax.servlet.http.HttpSession;

import matrix.db.Context;

public interface ENOnewcontentCreateItf {
 
    boolean checkLicensing();
    
    void setContext(Context context);
    void setType(String Type);
    void setOwner(String Owner);

    
    public void setSecurityContext(String string);
    
    void setCurrentFolder(String CurrentFolder);
    ENOcreateContentResult createContent();
    
    void setHttpSession(HttpSession httpSession);
}
