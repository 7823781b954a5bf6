/*
 * Stores each value passed through the interface setters in a protected field for subclasses to
 * read when creating content. The setters overwrite without checks, and each field is null until
 * set.
 */
package com.lanvebex.newcontent.itf;

import matrix.db.Context;

public abstract class ENOcreateContentAdapter implements ENOnewcontentCreateItf {
    protected String _Type = null;
    protected String _OwnerID = null;
    protected Context _Context = null;
    protected String _SecurityContext = null;
    protected String _CurrentFolderID = null;

    public void setContext(Context context) {
        _Context = context;
    }

    public void setSecurityContext(String securityContext) {
        _SecurityContext = securityContext;
    }

    public void setType(String type) {
        _Type = type;
    }

    public void setOwner(String owner) {
        _OwnerID = owner;
    }

    public void setCurrentFolder(String currentFolder) {
        _CurrentFolderID = currentFolder;
    }

    public boolean checkLicensing() {
        // Licensing always passes here unless a subclass overrides this check.
        return true;
    }

    // Default implementation creates nothing; subclasses provide the actual creation.
    public ENOcreateContentResult createContent() {
        return null;
    }
}
