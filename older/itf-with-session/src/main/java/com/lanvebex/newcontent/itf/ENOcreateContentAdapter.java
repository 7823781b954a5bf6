/*
 * Holds the creation inputs that subclasses read in createContent. Each setter stores one value in
 * a protected field, and the defaults report licensing as granted and return no result until
 * createContent is overridden.
 */
package com.lanvebex.newcontent.itf;

import javax.servlet.http.HttpSession;

import matrix.db.Context;

public abstract class ENOcreateContentAdapter implements ENOnewcontentCreateItf {

   protected String _Type;
   protected String _OwnerID;
   protected String _SecurityContext;
   protected String _CurrentFolderID;
   /**
    * This stays null until setContext is called.
    */
   protected Context _Context = null;
   
   protected HttpSession _HttpSession;

   public void setContext(Context context)
   {
      _Context = context;
   }
   
   public void setSecurityContext(String SecurityContext){
       _SecurityContext = SecurityContext;
   }
   
   public void setType(String Type)
   {      
      _Type = Type;
   }
   
   public void setOwner(String Owner)
   {
      _OwnerID = Owner;
   }
   
   public void setCurrentFolder(String CurrentFolder)
   {
      _CurrentFolderID = CurrentFolder;
   }
   
   /**
    * This always returns true, so no licence check is made here.
    */
   public boolean checkLicensing() 
   {
       return true;
   }
   
   public ENOcreateContentResult createContent() 
   {
       return null;
   }

    public void setHttpSession(HttpSession httpSession) {
        _HttpSession = httpSession;
    }

}
