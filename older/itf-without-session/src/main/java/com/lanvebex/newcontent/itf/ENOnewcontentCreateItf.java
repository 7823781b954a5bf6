/*
 * Contract for creating content: the setters supply context, type, owner, security context and
 * folder, and createContent returns the outcome.
 */
package com.lanvebex.newcontent.itf;

import matrix.db.Context;

public interface ENOnewcontentCreateItf {
    void setContext(Context context);

    void setType(String type);

    void setOwner(String owner);

    void setSecurityContext(String securityContext);

    void setCurrentFolder(String currentFolder);

    boolean checkLicensing();

    ENOcreateContentResult createContent();
}
