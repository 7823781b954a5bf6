/*
 * Creates new CAD content for the CAD origin set on this object and can also attach it under
 * parent objects, answering with a JSON reply. Both entry points map the origin string to a
 * connector class name through getImpl, load that class by reflection, copy the request fields
 * inherited from the base class into it, validate title and file name, then create a component,
 * assembly or drawing chosen by the type string. createNewContent commits and passes the new
 * object's physical id to processResult. insertNewContent also connects each listed parent to the
 * new object and commits all of it together. Any exception becomes a JSON object holding only
 * errorMessage, taken from the exception or its cause chain.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.newcontent.itf.ENOnewcontentConnectorItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Two flags decide which error code is returned when a create call gives back no object.
 */
public class create_UPS_Content extends createIRPCContentBase {

	/**
	 * Checked only when the create call returns null. It is tested before InvalidSyntax, so with
	 * both true the reply is TemplateNotFound.
	 */
	boolean templateNotFound = false;
	/**
	 * Gives an InvalidSyntax reply for a null creation result only when templateNotFound is false.
	 * With neither flag true, a null result goes on and fails at the later physical-id read.
	 */
	boolean InvalidSyntax = false;

	/**
	 * Returns the processResult reply on success, or an object with only errorMessage. The type is
	 * matched case-insensitively, so "Assembly" and "ASSEMBLY" both reach createAssembly.
	 */
	@Override
	protected JSONObject createNewContent(Context ctx,String type) {

		JSONObject resultObj = null;
        // _CADOrigin comes from the base class and is read once here. getImpl calls contains on
        // it, so a null origin throws and ends in the catch.
        String cadOrigin = _CADOrigin;
        String CadImp; 
		ENOnewcontentConnectorItf CadObject = null;  
        INavBusObject oRepIns = null;
        String appName = "";
        
        try{
        	
          CadImp = null;  
          oRepIns = null; 
      
          // A failure to set the application is only logged and creation goes on. In
          // insertNewContent the same failure aborts.
          try{ 
              ctx.setApplication("VPLM"); 
              System.out.println("App:  "+ctx.getApplication()); 
          } 
          catch (Exception e){
        	  e.printStackTrace();
          } 
          // getImpl returns null when no known origin matches. Class.forName then throws, and the
          // catch below turns that into an error reply.
          CadImp = getImpl(cadOrigin);
          // A new connector instance is made on every call and filled by the setters below from
          // this object's request fields.
          CadObject = (ENOnewcontentConnectorItf) Class.forName(CadImp).newInstance();
          if(CadObject==null) 
              throw new NewWebException("InternalServerError");
          if(CadObject!=null){ 
              CadObject.setContext(ctx); 
              CadObject.setHttpSession(_HttpSession);
              CadObject.settemplateName(_TemplateName);
              CadObject.setTitle(_Title);
              CadObject.setfileName(_fileName);
              CadObject.setSpecializedType(_Specializedtype);
              CadObject.setAttributes(_attributes);
          } 
          // Validation runs before any create call, so an exception from either check ends in the
          // catch with nothing created.
          CadObject.checkTitleValidity(ctx, type, _Title);
          // The file name is validated only when the connector shows a file name field.
          if (CadObject.getfilenameDisplay()) {
        	  	CadObject.checkfileNameValidity(ctx, type, _fileName);
          }

           if (type.equalsIgnoreCase("component")) { 
                  System.out.println("V5 component creation"); 
                  oRepIns = CadObject.createComponent(ctx); 
           } else if (type.equalsIgnoreCase("assembly")) { 
                  System.out.println("V5 assembly creation"); 
                  oRepIns = CadObject.createAssembly(ctx); 
           } else if (type.equalsIgnoreCase("drawing")) { 
                  System.out.println("V5 drawing creation"); 
                  oRepIns = CadObject.createDrawing(ctx);
           }
           if((oRepIns==null) && templateNotFound){
        	   resultObj= new JSONObject();
        	   resultObj.put("errorMessage", "TemplateNotFound");
        	   return resultObj;
           }else if((oRepIns==null) && InvalidSyntax){
        	   resultObj= new JSONObject();
        	   resultObj.put("errorMessage", "InvalidSyntax");
        	   return resultObj;
           }
           // A type other than component, assembly or drawing leaves oRepIns null. Reading its
           // physical id then throws and is reported by the catch.
           String pid = null;
           // The physical id is read before the commit and is the only value passed on to
           // processResult.
           pid = ((IOxIdentifiable) oRepIns).getOxid().getPhysicalid();
           System.out.println(">>>>>>>5. Modeler Commit ");
           // Transaction state is printed before and after the commit for logging only; none of
           // these values decides anything.
           boolean isTranActive = ctx.isTransactionActive();  
           int tranType = ctx.getTransactionType(); 
           System.out.println("isTranActive1: "+ isTranActive);
           System.out.println("tranType1: "+ tranType);
           // Commit needs an open transaction, so one is started if none is active.
           if (!ctx.isTransactionActive()) {
     		   ctx.start(true);
     	   }
    	   ctx.commit();
    	   
    	   isTranActive = ctx.isTransactionActive();  
           tranType = ctx.getTransactionType(); 
           System.out.println("isTranActive1: "+ isTranActive);
           System.out.println("tranType1: "+ tranType);
    	   // A new update transaction is opened after the commit, so the context still has an open
    	   // transaction after this method.
    	   if (!ctx.isTransactionActive()) {
     		   ctx.start(true);
    	   }
    	   // Only the new object's physical id is given to processResult, with null as the second
    	   // argument.
    	   resultObj = processResult(pid, null);
      }catch(Exception ex){ 
          System.out.println("creation failed***** ");
          ex.printStackTrace(); 
          resultObj = new JSONObject(); 
          try { 
              String message = null;
              Throwable originalExp = ex; 
              // The locale is fetched before the exception is classified. If getLocale throws
              // MatrixException, the inner catch logs it and the method returns the empty object
              // created above.
              Locale loc = ctx.getLocale(); 
        	  // NewWebException is matched by class name, and its localized message is used
        	  // directly.
        	  if((originalExp.getClass().toString()).contains("NewWebException")){
        		  message = ((NewWebException) originalExp).getLocalizedMessage();
        		  // A NewWebException whose localized message is null gives InternalServerError,
        		  // and its cause chain is not examined.
        		  if(message !=null){
        		  resultObj.put("errorMessage",message);
        		  }else{
        		  resultObj.put("errorMessage", "InternalServerError");
        		  }
        	  }else{
	              // Walks the whole cause chain, so the innermost cause's message wins. If that
	              // message is null the reply is InternalServerError, even when an outer exception
	              // had a message.
	              while(null!= (originalExp)) {
	            		  // Example: a wrapper with message "load failed" whose cause is a
	            		  // CommonWebException ends with that cause's text in the context locale,
	            		  // since each level overwrites message.
	            		  if((originalExp.getClass().toString()).contains("CommonWebException")){
	                	  // A CommonWebException message is localized with the context locale.
	                	  message = ((CommonWebException) (Object) originalExp).getMessage(loc);
	            	  }else{
	            		  message = originalExp.getMessage();
	            	  }
	                  originalExp = originalExp.getCause(); 
	              }
	              if(message !=null){
	              resultObj.put("errorMessage",message);
	              }else{
	              resultObj.put("errorMessage", "InternalServerError");}
	           }
          } catch (MatrixException e) { 
                  e.printStackTrace(); 
          } 
    } 
    	// Holds the processResult reply, a flag error, an errorMessage object, or an empty object
    	// when the error handling itself failed.
    	return resultObj;
	}

	/**
	 * Creates the object as createNewContent does, then links it under every physical id in
	 * parentids inside one transaction. Success gives status success plus a results array with one
	 * entry per parent.
	 */
	@Override
	protected JSONObject insertNewContent(Context ctx,String type,StringList parentids) {
		
		JSONObject resultObj = null;
        String cadOrigin = _CADOrigin;
        String CadImp; 
		ENOnewcontentConnectorItf CadObject = null;  
        INavBusObject oRepIns = null;
        String appName = "";
        
        try{        	
          CadImp = null;  
          oRepIns = null; 
          ctx.setApplication("VPLM"); 
          System.out.println("App:  "+ctx.getApplication()); 
          CadImp = getImpl(cadOrigin);
          CadObject = (ENOnewcontentConnectorItf) Class.forName(CadImp).newInstance();
          if(CadObject==null) 
              throw new NewWebException("InternalServerError");
          if(CadObject!=null){ 
              CadObject.setContext(ctx); 
              CadObject.setHttpSession(_HttpSession);
              CadObject.settemplateName(_TemplateName);
              CadObject.setTitle(_Title);
              CadObject.setfileName(_fileName);
              CadObject.setSpecializedType(_Specializedtype);
              CadObject.setAttributes(_attributes);
          } 
          CadObject.checkTitleValidity(ctx, type, _Title);
          if (CadObject.getfilenameDisplay()) {
        	  	CadObject.checkfileNameValidity(ctx, type, _fileName);
          }
           // Each type branch tests the flags right after its own create call. An unmatched type
           // skips them and fails at the physical-id read after a transaction has been started, so
           // the catch aborts it.
           if (type.equalsIgnoreCase("component")) { 
                  System.out.println("Insert V5 component"); 
                  oRepIns = CadObject.createComponent(ctx); 
                  if((oRepIns==null) && templateNotFound){
                	  resultObj= new JSONObject();
                	  resultObj.put("errorMessage", "TemplateNotFound");
                   	  return resultObj;
                   }else if((oRepIns==null) && InvalidSyntax){
                	   resultObj= new JSONObject();
                	   resultObj.put("errorMessage", "InvalidSyntax");
                   	   return resultObj;
                   }
           } else if (type.equalsIgnoreCase("assembly")) { 
                  System.out.println("Insert V5 assembly"); 
                  oRepIns = CadObject.createAssembly(ctx);
                  if((oRepIns==null) && templateNotFound){
                	  resultObj= new JSONObject();
                	  resultObj.put("errorMessage", "TemplateNotFound");
                   	  return resultObj;
                   }else if((oRepIns==null) && InvalidSyntax){
                	   resultObj= new JSONObject();
                	   resultObj.put("errorMessage", "InvalidSyntax");
                   	   return resultObj;
                   }
           } else if (type.equalsIgnoreCase("drawing")) { 
                  System.out.println("Insert V5 drawing"); 
                  oRepIns = CadObject.createDrawing(ctx);
                  if((oRepIns==null) && templateNotFound){
                	  resultObj= new JSONObject();
                	  resultObj.put("errorMessage", "TemplateNotFound");
                   	  return resultObj;
                   }else if((oRepIns==null) && InvalidSyntax){
                	   resultObj= new JSONObject();
                	   resultObj.put("errorMessage", "InvalidSyntax");
                   	   return resultObj;
                   }
           }
           
           System.out.println(">>>>>>>5. Modeler Commit ");
           System.out.println("B4 commitXCADModifications: " + ctx.isTransactionActive());
   		   System.out.println("B4 commitXCADModifications: " + ctx.getTransactionType());
   		   
   		
   			// A transaction is opened before the connections are written, so the commit below
   			// covers all of them.
   			if (!ctx.isTransactionActive()) {
   				ctx.start(true);
   			}
   	    	System.out.println("After commitXCADModifications: " + ctx.isTransactionActive());
   	    	System.out.println("After commitXCADModifications: " + ctx.getTransactionType());
   	    	if (!ctx.isTransactionActive()) {
   				ctx.start(true);
   			}
   	    	
           // Read once and copied into every result entry, since all parents link to the same new
           // object.
           String pid = ((IOxIdentifiable) oRepIns).getOxid().getPhysicalid();
           JSONArray oResultArr = new JSONArray();
           JSONObject resultObjInsert = null;
           // The four services are fetched once before the loop and reused for each parent.
           IOxidService oxidService = IdentificationServicesProvider.getOxidService();
           INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
           IAlias aliasService = IdentificationServicesProvider.getAliasService();
		   IConnectionAuthoringServices authoringService = AuthoringServicesProvider.getConnectionAuthoringServices();
           // One connection is made from each parent to the same new object, and each gives one
           // result entry.
           for (Iterator<String> iterator = parentids.iterator(); iterator.hasNext();) {
				String parentPid = iterator.next();
				// The parent's physical id is turned into an oxid and then into a navigation
				// object, which insert takes as the parent end of the connection.
				INavBusObject parentBus = navBusProvider.createNavBusObject(ctx, oxidService.getOxidFromPid(ctx, parentPid));

				Hashtable<String, String> connectionProperties = new Hashtable<>();
				connectionProperties.put("PLM_ExternalID", parentPid);
				// insert links parentBus to the new object. The five remaining arguments are all
				// passed as null.
				INavBusConnection connection = authoringService.insert(ctx, parentBus, oRepIns,
						null, null, null, null, null);
				// Each entry is a plain object with physicalid, relationshipid, relationshipname
				// and parentid, which createContent passes to addResult.
				resultObjInsert  = new JSONObject();
				String relPid = ((IOxIdentifiable) connection).getOxid().getPhysicalid();
				// A connection without a physical id appends an empty object.
				if(relPid!=null && relPid.isEmpty()==false){
					resultObjInsert.put("physicalid", pid);
					resultObjInsert.put("relationshipid", relPid); 
					// The relationship name is the alias the alias service returns for the
					// connection.
					resultObjInsert.put("relationshipname", aliasService.getAlias(ctx, connection, null));
					resultObjInsert.put("parentid", parentPid); 
				}
				oResultArr.put(resultObjInsert);
            }
           // Reached only after every parent is connected. An exception earlier skips this commit.
           ctx.commit();
           resultObj = new JSONObject(); 
           resultObj.put("status", "success");
           resultObj.put("results", oResultArr);
      }catch(Exception ex){ 
          System.out.println("insert failed***** ");
          ex.printStackTrace(); 
          resultObj = new JSONObject(); 
          try { 
              String message = null;
              Throwable originalExp = ex; 
              Locale loc = ctx.getLocale(); 
        	  if((originalExp.getClass().toString()).contains("NewWebException")){
        		  message = ((NewWebException) originalExp).getLocalizedMessage();
        		  if(message !=null){
        		  resultObj.put("errorMessage",message);
        		  }else{
        		  resultObj.put("errorMessage", "InternalServerError");
        		  }
        	  }else{
	              while(null!= (originalExp)) {
	            		  if((originalExp.getClass().toString()).contains("CommonWebException")){
	                	  message = ((CommonWebException) (Object) originalExp).getMessage(loc);
	            	  }else{
	            		  message = originalExp.getMessage();
	            	  }
	                  originalExp = originalExp.getCause(); 
	              }
	              if(message !=null){
	              resultObj.put("errorMessage",message);
	              }else{
	              resultObj.put("errorMessage", "InternalServerError");}
	           }
	          // The connections made so far are rolled back with the new object.
	          if (ctx.isTransactionActive()) {
	        	  ctx.abort();
	          }
          } catch (MatrixException e) { 
                  e.printStackTrace(); 
          } 
    } 
    return resultObj;
	}

	/**
	 * Returns the fully qualified connector class name for the origin, or null when none of the
	 * ten markers appears. Matching is case-sensitive, so "catiav5" gives null, while "CATIAV5"
	 * maps to createV5Content.
	 */
	private String getImpl(String cadOrigin) {
    	String CadImp = null;  
        // Matching is by substring and the first match wins, so the order decides: an origin
        // containing both "CREO" and "NX" maps to the CREO class.
        if (cadOrigin.contains("CATIAV5")) 
         CadImp = "com.lanvebex.newcontent.catiav5.createV5Content";  
        else if (cadOrigin.contains("SOLIDWORKS")) 
         CadImp = "com.lanvebex.newcontent.solidworks.createSLWContent";  
        else if (cadOrigin.contains("CREO")) 
         CadImp = "com.lanvebex.newcontent.creo.createCREOContent";
        else if (cadOrigin.contains("NX")) 
         CadImp = "com.lanvebex.newcontent.nx.createNXContent"; 
       else if (cadOrigin.contains("INVENTOR")) 
         CadImp = "com.lanvebex.newcontent.inventor.createINVContent";  
        else if (cadOrigin.contains("AUTOCAD")) 
         CadImp = "com.lanvebex.newcontent.autocad.createACADContent";  
        else if (cadOrigin.contains("SOLIDEDGE")) 
         CadImp = "com.lanvebex.newcontent.solidedge.createSLEContent";
    	else if (cadOrigin.contains("CADENCEPULSE")) 
          CadImp = "com.lanvebex.newcontent.cadencepulse.CreateCadencePulseContent";
    	else if (cadOrigin.contains("XPEDITIONEDM")) 
          CadImp = "com.lanvebex.newcontent.xpeditionedm.CreateXpeditionEdmContent";
    	else if (cadOrigin.contains("ZUKENDSCR")) 
          CadImp = "com.lanvebex.newcontent.zukendscr.CreateZukenDsCrContent";
		
        return CadImp;
	}
}
