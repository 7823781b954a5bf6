/*
 * Creates a new 3D part (type "component") or assembly (type "assembly") and returns a JSON reply;
 * insertNewContent then also connects the new object under each given parent. For a part,
 * create3DPart finds a template id from a server expression, or imports one on a tenant. It builds
 * a knowledge proxy, applies attributes and extensions, and runs the
 * PLMAttributesValuationFinalization rule. It then duplicates the template and its representation
 * and clears V_DerivedFrom on both copies. For an assembly, createAssembly validates a proxy the
 * same way and then creates the object through the business-object factory. Every public path
 * turns failures into an "errorMessage" reply by walking the exception cause chain.
 */
package com.lanvebex.newcontent.modeler;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.i3dx.lwc.LWCEvent;
import com.lanvebex.i3dx.lwc.LWCServices;
import com.lanvebex.i3dx.lwc.LWCTemplateFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweAttribute;
import com.lanvebex.knowledge_itfs.IKweBRServices;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweEnumType;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.PLMKweException;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.implement.kwe.BLParameters;
import com.lanvebex.platform.model.itf.IAlias;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.kwe.IBLParameters;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdReferenceFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Reads request state inherited from createIRPCContentBase (_Specializedtype, _attributes,
 * _Context, _HttpSession, _CurrentFolderID, _Title), so those fields must be set before any
 * creation method is called.
 */
public class createVPMContent
    extends createIRPCContentBase
{
     /**
      * Dispatches on sType, ignoring case; any value other than "component" or "assembly" returns
      * null. A part reply is what create3DPart returns, while an assembly is committed here and
      * its reply is built from its physical id.
      */
     protected JSONObject createNewContent( Context context, String sType)
     {
        // Stays null when sType matches neither branch, and that null is what the caller receives.
        JSONObject reply = null;
        String responseString ="";
        try {
            // A failure to switch the application to VPLM is only printed; creation still goes
            // ahead with whatever application the context already had.
            context.setApplication("VPLM");
        } catch (Exception ex) {
                ex.printStackTrace();
        }
        System.out.println("Create V6 " + sType);
        if (sType.equalsIgnoreCase("component"))
        {
	        try{
	            reply = create3DPart(context);
	            // A TemplateNotFound reply has no "results" entry, so it is returned at once,
	            // before the parsing below and before any change logging.
	            if(reply.contains("errorMessage") && reply.get("errorMessage").equals("TemplateNotFound")) {
	            	return reply;
	            }
		        
		        // Expects the first "results" entry to be an object carrying "physicalid", which
		        // is the shape of a reply built from a single id.
		        JSONArray partArr  = (JSONArray)reply.get("results");
		        JSONObject partData    = (JSONObject)partArr.get(0);
		        String newPid     = partData.getString("physicalid");
		        // The "Change Id" custom data on the context is the only gate for change logging;
		        // without it no userfact is opened.
		        String changeID = context.getCustomData("Change Id");
		        System.out.println(" caID***" + changeID);
	            
		        if (changeID != null)
		        {
	                System.out.println("beginUserfact***** ");
	                try {
	                	// Opens a MODIFY userfact; logEvents and endUserfact run even when the
	                	// returned URI is null, in which case an empty event list is logged.
	                	String soURI = LWCServices.beginUserfact(context, "MODIFY", "");
	                	int size = 1;
	        			List<LWCEvent> arlEvents = new ArrayList(size);
	                	if (soURI != null) {
		                    LWCEvent lwcevent;       
		                	String soSuffix = "";
		                    // Records one "Create" event for the new part's physical id.
		                    lwcevent = new LWCEvent(newPid, false, "Create", soSuffix);
		                	arlEvents.add(lwcevent);
	                	}
	                    System.out.println("logEvents***** ");
	                    LWCServices.logEvents(context, arlEvents);
	                    LWCServices.endUserfact(context);
	    	        } catch (MatrixException exVar) {
	                    exVar.printStackTrace();
	    	        }
		        }
            } catch (Exception e){
                System.out.println("creation failed***** ");
            	e.printStackTrace();
            	reply = new JSONObject();
            	try {
            	// The cause-chain walk below overwrites lErrMsg at every level, so the deepest
            	// throwable's message wins. If that deepest message is null, the reply falls back
            	// to InternalServerError.
            	String lErrMsg = null;
		        Locale locale = context.getLocale();
		        Throwable t =  e;
				while( null != t ) {
				    // The class is matched by the text of its name, not by instanceof. A match is
				    // cast so its message can be localised with the context's locale.
				    if(t.getClass().toString().contains("CommonWebException")) {
				    	lErrMsg = ((CommonWebException)t).getMessage(locale);
			    	}else {
			    		lErrMsg = t.getMessage();
			    	}
				    t = t.getCause();
	            }
		        // In the part branch only, a message containing "1500028" is replaced by the key
		        // "NoAccessToCreatePart".
		        if(lErrMsg != null && lErrMsg.contains("1500028")) {
		        	lErrMsg = "NoAccessToCreatePart";
		        }
				if(lErrMsg != null) {
		        	reply.put("errorMessage", lErrMsg);
		        }else {
		        	reply.put("errorMessage", "" + "InternalServerError");
		        }
                } catch (MatrixException e1) {
      				e1.printStackTrace();
      			}
            }
        }
        else if(sType.equalsIgnoreCase("assembly"))
        {
            try {
            	// createAssembly starts a transaction when none is active, and the commit below
            	// closes it before the reply is built.
            	INavBusObject component = createAssembly(context);
		        String CompId = ((IOxIdentifiable) component).getOxid().getPhysicalid();
		        context.commit();
		        // The assembly reply is built by processResult from the new physical id alone.
		        reply = processResult(CompId, null);
            } catch (Exception e) {
                System.out.println("creation failed***** ");
                e.printStackTrace();
                reply = new JSONObject();
            	try {
            		String lErrMsg = null;
    		        Locale locale = context.getLocale();
    		        Throwable t =  e;
    				while( null != t ) {
    				    if(t.getClass().toString().contains("CommonWebException")) {
    				    	lErrMsg = ((CommonWebException)t).getMessage(locale);
        			    	}else {
        			    		lErrMsg = t.getMessage();
        			    	}
    				    t = t.getCause();
                    }
    		        if(lErrMsg != null) {
    		        	reply.put("errorMessage", lErrMsg);
    		        }else {
    		        	reply.put("errorMessage", "" + "InternalServerError");
    		        }
                } catch (MatrixException exVar) {
            		exVar.printStackTrace();
            	}
            }
        }
        return reply;
     }

     /**
      * Creates the object as createNewContent does, then inserts one instance of it under each
      * parent physical id in Pids. The reply has one result object per parent. Creation and all
      * connections are committed together at the end.
      */
     @SuppressWarnings("unchecked")
	protected JSONObject insertNewContent(Context context, String sType, StringList Pids)
     {
         JSONObject reply = null;
         INavBusObject component = null;
         // nProv and oxService stay null if the lookups below throw; later calls that use them
         // then fail and end in the error reply.
         INavBusProvider nProv = null;
         IOxidService oxService = null;
         try {
        	nProv = NavigationServicesProvider.getNavBusProvider();
        	oxService = IdentificationServicesProvider.getOxidService();
            context.setApplication("VPLM");
            System.out.println("App:  " + context.getApplication());
         } catch (Exception ex) {
                 ex.printStackTrace();
         }
         System.out.println("Insert V6 " + sType);
         if (sType.equalsIgnoreCase("component"))
         {
	        try{
	            reply = create3DPart(context);
	            if(reply.contains("errorMessage") && reply.get("errorMessage").equals("TemplateNotFound")) {
	            	return reply;
	            }
		        
		        JSONArray jsArr  = (JSONArray)reply.get("results");
		        JSONObject jsObj = null;
	        	// results[0] can be a nested array, as in a duplicate-service reply, or a single
	        	// object, as in a reply built from one id. Both shapes are handled here.
	        	if(jsArr.get(0) instanceof JSONArray) {
			        JSONArray partArr    = (JSONArray)jsArr.get(0);
			        jsObj = (JSONObject)partArr.get(0);
	        	}else if(jsArr.get(0) instanceof JSONObject) {
	        		jsObj = (JSONObject)jsArr.get(0);
	        	}
		        String newPid = jsObj.getString("physicalid");
		        // When the first entry is flagged isRoot "false" it is the representation, so the
		        // second entry of the nested array is taken as the part. For example,
		        // [[{physicalid:R, isRoot:"false"}, {physicalid:P, isRoot:"true"}]] gives newPid
		        // P.
		        if(jsObj.contains("isRoot") && jsObj.getString("isRoot").equals("false")) {
			        jsArr  = (JSONArray)reply.get("results");
			        JSONArray partArr  = (JSONArray)jsArr.get(0);
			        jsObj = (JSONObject)partArr.get(1);
			        newPid = jsObj.getString("physicalid");
		        }
	            // Turns the physical id into a navigable object so it can be passed to the
	            // connection service below.
	            component = nProv.createNavBusObject(context, oxService.getOxidFromPid(context, newPid));
	            String CompId = ((IOxIdentifiable) component).getOxid().getPhysicalid();
		        String changeID = context.getCustomData("Change Id");
		        System.out.println(" caID***" + changeID);
	            
		        if (changeID != null)
		        {
	                System.out.println("beginUserfact***** ");
	                try {
	                	String soURI = LWCServices.beginUserfact(context, "MODIFY", "");
	                	int size = 1;
	        			List <LWCEvent> arlEvents  = new ArrayList(size);
	                	if (soURI != null) {
		                    LWCEvent lwcevent;        
		                	String soSuffix = "";
		                    lwcevent = new LWCEvent(CompId, false, "Create", soSuffix);
		                	arlEvents.add(lwcevent);
	                	}
	                    System.out.println("logEvents***** ");
	                    LWCServices.logEvents(context, arlEvents);
	                    LWCServices.endUserfact(context);
	    	        } catch (MatrixException exVar) {
	                    exVar.printStackTrace();
	    	        }
		        }
            } catch (Exception e){
            	e.printStackTrace();
            }
        }
        else if(sType.equalsIgnoreCase("assembly"))
        {
            try {
            	component = createAssembly(context);
        		// No commit here: the transaction is kept open so that the assembly and its
        		// instance connections are committed together at the end.
        		if (!context.isTransactionActive())
    				context.start(true);
            } catch (Exception e){
            	e.printStackTrace();
            }
        }
        
        try {
        	// When sType matched neither branch or creation failed, component is null, and this
        	// call throws into the error handler below.
        	String CompId = ((IOxIdentifiable) component).getOxid().getPhysicalid();
        	JSONArray arr = new JSONArray();
            		
    		IConnectionAuthoringServices connServices = AuthoringServicesProvider.getConnectionAuthoringServices();
            IAlias alias = IdentificationServicesProvider.getAliasService();
        	// Each entry in Pids is handled in iteration order and gets one insert call with the
        	// same component. An empty Pids list commits and returns success with an empty results
        	// array.
        	for(Iterator iterator = Pids.iterator(); iterator.hasNext();) {
        		String parent = (String)iterator.next();
        		IOxIdentifiable nBusObj = (IOxIdentifiable)nProv.createNavBusObject(context,oxService.getOxidFromPid(context,parent));
        		Hashtable attributes = null;
        		attributes = new Hashtable();
        		// The new instance's PLM_ExternalID is set to the parent's physical id.
        		attributes.put("PLM_ExternalID",parent);
        		INavBusConnection instance = connServices.insert(context, (INavBusObject)nBusObj, component, null,  null, null, null, attributes);
    		    JSONObject connectObj = new JSONObject();
    		    
    		    String relid = ((IOxIdentifiable) instance).getOxid().getPhysicalid();
    		    // When no relationship id comes back, an empty object is still appended, so
    		    // results keeps exactly one entry per parent.
    		    if(relid != null && !relid.isEmpty()){
	    		    connectObj.put("physicalid", CompId);
	    		    connectObj.put("relationshipid", relid);
	    		    connectObj.put("relationshipname", alias.getAlias(context, instance,null));
	    		    connectObj.put("parentid", parent);
    		    }
    		    arr.put(connectObj);
        		
        	}
        	// A single commit covers every insertion; an exception on any parent skips it and
        	// leads to the error reply instead.
        	context.commit();
            reply = new JSONObject();
            reply.put("status", "success");
			reply.put("results", arr);

        } catch (Exception exVar) {
        	System.out.println("insert failed***** ");
        	exVar.printStackTrace();
        	reply = new JSONObject();
			try {
				// Same deepest-cause message rule as in createNewContent, but with no mapping of
				// "1500028" to an access key.
				String lErrMsg = null;
				Locale locale = context.getLocale();
				Throwable t = exVar;
				while (null != t) {
					if (t.getClass().toString().contains("CommonWebException")) {
						lErrMsg = ((CommonWebException) t).getMessage(locale);
					} else {
						lErrMsg = t.getMessage();
					}
					t = t.getCause();
				}
				if (lErrMsg != null) {
					reply.put("errorMessage", lErrMsg);
				} else {
					reply.put("errorMessage", "" + "InternalServerError");
				}
            } catch (MatrixException ex) {
            	ex.printStackTrace();
            }
        }
        return reply;
     }
     
     /**
      * Returns a reply for the new part, or a reply whose only entry is "errorMessage" set to
      * "TemplateNotFound" or "InternalServerError". The part is always a duplicate of a template
      * reference and its representation. The versioning service makes the copy when exactly one
      * representation instance is found; otherwise the duplicate service does. Exceptions are
      * printed and rethrown.
      */
     private JSONObject create3DPart(Context context) throws Exception {
         
         JSONObject reply = null;
         try {
        	JSONArray arr = new JSONArray();
            	JSONObject jsonPart = new JSONObject();
                // With a specialized type the key gets a suffix; for example, "MyPart" gives
                // "ENOUPSV63DPartTemplateID_MyPart".
                String templatePhysIdKeyName = "ENOUPSV63DPartTemplateID";

		        if (_Specializedtype != null && !_Specializedtype.isEmpty()) {
		        	templatePhysIdKeyName = templatePhysIdKeyName + "_" + _Specializedtype; 
		        }
	        
	            // The value is dereferenced by isEmpty below, so this lookup must return a
	            // non-null string.
	            String tempPhysId = getExpressionValue(context, templatePhysIdKeyName); 
	            // Falls back to the generic key only when there is no specialized type or it is
	            // "VPMReference". Any other specialized type without its own expression keeps an
	            // empty id.
	            if ((tempPhysId.isEmpty()) && ((_Specializedtype == null) || (_Specializedtype.equals("VPMReference")))) {
	            	tempPhysId = getExpressionValue(context, "ENOUPSV63DPartTemplateID");
	            }
	 
	            String mqlCmdString = null;
	            String mqlResult = null;
	            MQLCommand mqlCmd = new MQLCommand();
	            if ((tempPhysId != null) && (!tempPhysId.isEmpty())) {
	            	mqlCmd.open(context);
	            	// The dumped selection is compared with "false", ignoring case. The interface
	            	// is added only when the template lacks it.
	            	mqlCmdString = "print bus " + tempPhysId +  " select interface[XP_VPMReference_Ext] dump";
	                if (!mqlCmd.executeCommand(context, mqlCmdString))
	                  {
	                    mqlCmd.close(context);
	                    // The command is closed before throwing on every error path here, and the
	                    // pushed context is popped where one was pushed.
	                    throw new MatrixException(mqlCmd.getError().trim());
	                  }
	                mqlResult = mqlCmd.getResult().trim();
	                System.out.println("isInterfacteExist " +  mqlResult);
	                if (mqlResult.equalsIgnoreCase("false") ) {
	                    // The modification runs under a pushed context, which is popped on both
	                    // the success path and the error path.
	                    ContextUtil.pushContext(context);
	                    mqlCmdString = "mod bus " + tempPhysId + " add interface XP_VPMReference_Ext";
	                    if (!mqlCmd.executeCommand(context, mqlCmdString))
	                  {
	                    mqlCmd.close(context);
	                    ContextUtil.popContext(context);
	                    throw new MatrixException(mqlCmd.getError().trim());
	                  }
	                    ContextUtil.popContext(context);
	                }
                	mqlCmd.close(context);	 
	            }
	            LWCTemplateFactory proxyFactory = new LWCTemplateFactory();
	            IKweDictionary lkweDico = KweInterfacesServices.getKweDictionary();                 
	            IKweType lkweType = null;
	            // The proxy is created with the specialized type when one is set, otherwise as a
	            // plain VPMReference; the type lookups use the inherited _Context.
	            IPLMKweFactoryWithBLs lProxyFactoryWithBLs = KweInterfacesServices.getPLMKweFactoryWithBLs(1);
	            IKweInstance newProxy = null;
	            if (_Specializedtype != null && _Specializedtype.length() >0) {
	            	lkweType = lkweDico.findType(_Context, _Specializedtype);
	            	newProxy = lProxyFactoryWithBLs.createReference(context, proxyFactory, null, _Specializedtype, null, null, null);
	            }
	            else {
	            	lkweType = lkweDico.findType(_Context, "VPMReference");
	            	newProxy = lProxyFactoryWithBLs.createReference(context, proxyFactory, null, "VPMReference", null, null, null);
	            }
	             
	            // Adds any extensions the attributes need and writes the attributes flagged as
	            // modified onto the proxy before validation.
	            IKweAttribute createdReference = updateProxyWithAttributesAndExtension(_Context, newProxy, _attributes); 
	            /*This code get called next BL after creation */
		        String strReturnCode[] = new String[1];
		        // If the finalization rule reports an error message or a return code other than 0
		        // or 1, it throws here, and no duplicate is made.
		        runValidationFinalizationBL(_Context, newProxy,  strReturnCode);					

                  	System.out.println("DB Check tempPhysId for 3DPart " + tempPhysId);
                  	// When no template id is configured, a tenant other than "OnPremise" imports a
                  	// default template from the web application's resources. Other setups return
                  	// TemplateNotFound.
                  	if(tempPhysId.isEmpty()) {
	                  	if(context.isTenant() && !context.getTenant().isEmpty() && !context.getTenant().equalsIgnoreCase("OnPremise")){
		                  	System.out.println("Tenant " + context.getTenant());
		                  	ContextUtil.pushContext(context);
		                  	String partTemplatePath = _HttpSession.getServletContext().getRealPath("/WEB-INF/resources/ups/ENOUPSV63DPartTemplate.xml");
		                  	System.out.println("partTemplatePath " + partTemplatePath);
		                  	
	  	                  	mqlCmd.open(context);
	  	                  	// Imports the template objects from the XML file under the pushed
	  	                  	// context, so the steps that follow also run under it.
	  	                  	mqlCmdString = "import bus * * * composee from file " + partTemplatePath;
			                System.out.println("mqlCmdString " + mqlCmdString);
			                if (!mqlCmd.executeCommand(context, mqlCmdString))
			            	{
			                    mqlCmd.close(context);
			                    ContextUtil.popContext(context);
			                    throw new MatrixException(mqlCmd.getError().trim());
			                }
			                System.out.println("import xml succeeded ");
			                mqlCmdString = "temp query bus VPMReference 3DPart_DefaultTemplate A.1 select physicalid dump";
			                System.out.println("mqlCmdString1 " + mqlCmdString);
			                if (!mqlCmd.executeCommand(context, mqlCmdString))
			  			    {
			                	mqlCmd.close(context);
			                    ContextUtil.popContext(context);
			                    throw new MatrixException(mqlCmd.getError().trim());
			                }
			                mqlResult = mqlCmd.getResult().trim();
			                System.out.println("mqlResult " + mqlResult);
			                // The query dump is comma-separated and its last field is taken as the
			                // id. For example, "VPMReference,3DPart_DefaultTemplate,A.1,P1" gives
			                // "P1".
			                String[] res = mqlResult.split(",");
			                System.out.println("res "+ res);
		                	tempPhysId = res[res.length-1];
		                  	System.out.println("tempPhysId for 3DPart " + tempPhysId);
		                  	// An empty last field means the import produced no usable template, so
		                  	// the command is closed, the context popped and TemplateNotFound
		                  	// returned.
		                  	if(tempPhysId.isEmpty() == true) {
			                  	jsonPart.put("errorMessage", "TemplateNotFound");
			                  	mqlCmd.close(context);
			                  	ContextUtil.popContext(context);
			                  	return jsonPart;
		                  	}
	  	                	// Stores the id under the generic key, even when a specialized type is
	  	                	// set, so that later calls find it at the expression lookup above.
	  	                	mqlCmdString = "add expression ENOUPSV63DPartTemplateID value " + tempPhysId;
	                    	if (!mqlCmd.executeCommand(context, mqlCmdString))
	  			    		{
	                    		mqlCmd.close(context);
		                      	ContextUtil.popContext(context);
		                      	throw new MatrixException(mqlCmd.getError().trim());
		                    }
			                //Add the interface VPMReference_Ext
			            	mqlCmdString = "print bus " + tempPhysId +  " select interface[XP_VPMReference_Ext] dump";
			                if (!mqlCmd.executeCommand(context, mqlCmdString))
			                  {
			                    mqlCmd.close(context);
			                    ContextUtil.popContext(context);
			                    throw new MatrixException(mqlCmd.getError().trim());
			                  }
			                mqlResult = mqlCmd.getResult().trim();
			                System.out.println("isInterfacteExist " +  mqlResult);
			                if (mqlResult.equalsIgnoreCase("false") ) {
			                    mqlCmdString = "mod bus " + tempPhysId + " add interface XP_VPMReference_Ext";
			                    if (!mqlCmd.executeCommand(context, mqlCmdString))
			                  {
			                    mqlCmd.close(context);
			                    ContextUtil.popContext(context);
			                    throw new MatrixException(mqlCmd.getError().trim());
			                  }
			                }
	                    	mqlCmd.close(context);	 
		                  	ContextUtil.popContext(context);
	                  	}else {
		                  	if(tempPhysId.isEmpty()) {
			                  	jsonPart.put("errorMessage", "TemplateNotFound");
			                  	return jsonPart;
		                  	}	                  		
	                  	}
	                  }
		            
			        // part1 is the template reference and part2 will be its representation
			        // instance; the ...Dup variables receive the ids of their copies.
			        String part1Id = tempPhysId;
			        String part2Id = null;
			        String VPMRepInstId = null;
			        String relationId = null;
			        // Exactly one VPMRepInstance child, giving its "pid" and "relPid", selects the
			        // versioning path; zero or several children select the duplicate-service path.
			        JSONArray jsArr = this.getRepChildrenImpl(context, "VPMRepInstance", new DomainObject(new BusinessObject(tempPhysId)));
					if (jsArr != null && jsArr.length() == 1) {
						JSONObject relObj = jsArr.getJSONObject(0);
						 VPMRepInstId = relObj.getString("pid");
						 relationId = relObj.getString("relPid");
					} 					
					
					String part1IdDup = null;
			        String part2IdDup = null;
			        if ((VPMRepInstId != null) && (relationId != null)) {
			        	part2Id = VPMRepInstId; 		        	

	                    // Both objects are duplicated in one addVersions call, each through its
	                    // own request with DUPLICATE semantics.
	                    IVersioningServices versioningService = VersioningFactory.getVersioningServices();
	                    String folderPid = "";
	                    int versionCondition = 64;

	                    Map createMap = new HashMap();

	                    Map part1map = new HashMap();
	                    part1map.put(part1Id, ENOVersioningSemanticRelationType.DUPLICATE);
	                    IRequestAddVersion part1Request = versioningService.newRequestAddVersion(null, part1map);
	                    AttributeList part1AttLists = new AttributeList();
	                	// setparms copies the configured attributes into part1AttLists and returns
	                	// a revision. Index 0 is used for the part and index 1 for the
	                	// representation below.
	                	String part1Rev = NewContentUtil.setparms(context, _attributes, 0, null, null, part1AttLists);
		                for(Iterator attribs =  part1AttLists.iterator(); attribs.hasNext();)
		            	{
		                   	Attribute attrib = (Attribute)attribs.next(); 
		                   	part1Request.putAttributeValue(attrib.getName(),attrib.getType(),attrib.getValue()); 
		            	}
		                
		                // Sets a label only when the request has none and setparms returned a
		                // revision. For example, a null label with part1Rev "B" gives "B", while
		                // an existing label "A.1" is kept.
		                String nameVer = part1Request.getNewVersionLabel(); // Don't set the version if set in name using setparms() method.
		                if((nameVer == null || nameVer != null && nameVer.isEmpty()) && part1Rev!=null && !part1Rev.isEmpty())
		                	part1Request.setNewVersionLabel(part1Rev);
	
	                    Map part2map = new HashMap();
	                    part2map.put(part2Id, ENOVersioningSemanticRelationType.DUPLICATE);
	                    IRequestAddVersion part2Request = versioningService.newRequestAddVersion(null, part2map);
	                    
	                    AttributeList part2AttLists = new AttributeList();
	                	String part2Rev = NewContentUtil.setparms(context, _attributes, 1, null, null, part2AttLists);
		                for(Iterator attribs =  part2AttLists.iterator(); attribs.hasNext();)
		            	{
		                   	Attribute attrib = (Attribute)attribs.next(); 
		                   	part2Request.putAttributeValue(attrib.getName(),attrib.getType(),attrib.getValue()); 
		            	}

		                nameVer = part2Request.getNewVersionLabel(); // Don't set the version if set in name using setparms() method.
		                if((nameVer == null || nameVer != null && nameVer.isEmpty()) && part2Rev!=null && !part2Rev.isEmpty())
		                	part2Request.setNewVersionLabel(part2Rev);

	                    createMap.put(part1Id, part1Request);
	                    createMap.put(part2Id, part2Request);

	                    // After addVersions each request holds its new version id; the loop maps
	                    // it back to the part or representation by the request's copy-from id.
	                    versioningService.addVersions(context, folderPid, versionCondition, createMap);
	                    for (Iterator it = createMap.entrySet().iterator(); it.hasNext();) {
	                        Map.Entry pairs = (Map.Entry)it.next(); 
	                        IRequestAddVersion iRequestAddVersion = (IRequestAddVersion) pairs.getValue();
	                        String copyFromId = iRequestAddVersion.getCopyFromId();
	                        if (copyFromId == part1Id ) {
	                        	part1IdDup = iRequestAddVersion.getNewVersionId();
	                        }
	                        if (copyFromId == part2Id ) {
	                        	part2IdDup = iRequestAddVersion.getNewVersionId();
	                        }
	                   }
                       // A missing part copy yields an InternalServerError reply, but control
                       // still continues to the V_DerivedFrom reset below.
                       if ((part1IdDup != null) && (!part1IdDup.isEmpty())) {
       					reply = processResult(part1IdDup,null);
                       } else {
                       		reply = new JSONObject();
                       		reply.put("errorMessage", "" + "InternalServerError"); 
                       }
			    } else {
			    	// Builds a duplicate request of the form {data:[{physicalid,
			    	// V_usage:"3DPart"}], options:[prefix option with an empty value]}. On this
			    	// path the duplicate-service reply itself becomes the method's result.
			    	jsonPart.put("physicalid", tempPhysId);
			    	jsonPart.put("V_usage","3DPart");
			    	arr.put(jsonPart);
					JSONArray JSOptions = new JSONArray();
					JSONObject option = new JSONObject();
					option.put("nlsKey", "Prefix:");
					option.put("type", "text");
					option.put("value", "");
					option.put("key", "prefix");
					JSOptions.put(option);
					JSONObject requestJSON = new JSONObject();
					requestJSON.put("data",arr);
					requestJSON.put("options", JSOptions);
					// A target folder is passed only when folder enforcement is on and a current
					// folder id is known.
					if(getEnforceFolderSetting(context) && _CurrentFolderID != null) {
					        requestJSON.put("folderid", _CurrentFolderID);
					}
					reply = callDuplicateService(context,requestJSON,option);
					
					JSONArray duplicate3DPart_results = (JSONArray)reply.get("results");
			    	
			    	// Expects results[0] to be an array holding the part and the representation
			    	// copies in either order. isRoot "true" marks the part.
			    	JSONObject  jsonRootObj = (JSONObject)((JSONArray) duplicate3DPart_results.get(0)).get(0);
			    	String firstId = jsonRootObj.getString("physicalid");		        
			        if(jsonRootObj.contains("isRoot")) {
				        if(jsonRootObj.getString("isRoot").equals("true")) {
				        	part1IdDup = firstId;
				        }else {
				        	part2IdDup = firstId;
				        }
			        }else {
			        	// Without isRoot, the first entry is taken as the part and the second as
			        	// the representation. For example, [{R2, isRoot:"false"}, {P2,
			        	// isRoot:"true"}] gives part P2 and representation R2.
			        	part1IdDup = firstId;
			        }
			        
			    	JSONObject  jsonRepObj = (JSONObject)((JSONArray) duplicate3DPart_results.get(0)).get(1);
			    	String secondId = jsonRepObj.getString("physicalid");
			        if(jsonRootObj.contains("isRoot")) {
				        if(jsonRepObj.getString("isRoot").equals("true")) {
				        	part1IdDup = secondId;
				        }else {
				        	part2IdDup = secondId;
				        }
			        }else {
			        	part2IdDup = secondId;
			        }                       
               }

		        //Clear the V_DerivedFrom value on the duplicated part and its representation
		        ContextUtil.pushContext(context);
		        mqlCmd.open(context);
		        // Sets V_DerivedFrom to an empty value on both copies, under a pushed context, on
		        // both duplication paths.
		        String resetPart1DerivedFrom = "mod bus " + part1IdDup + " PLMReference.V_DerivedFrom ''";
		        String resetPart2DerivedFrom = "mod bus " + part2IdDup + " PLMReference.V_DerivedFrom ''";
		        if (!mqlCmd.executeCommand(context, resetPart1DerivedFrom))
		  			    		{
		            mqlCmd.close(context);
		            ContextUtil.popContext(context);
		            throw new MatrixException(mqlCmd.getError().trim());
		        }
		        if (!mqlCmd.executeCommand(context, resetPart2DerivedFrom))
			  			{
		            mqlCmd.close(context);
		            ContextUtil.popContext(context);
		            throw new MatrixException(mqlCmd.getError().trim());
		        }
            	mqlCmd.close(context);	 
		        ContextUtil.popContext(context);
		        
         } catch (Exception e) {
             e.printStackTrace();
             throw e;
         }
         return reply;
     }

     /**
      * Expects attributes to be a JSON array whose first object has an "attributes" array of
      * entries with name, value, type, associatedType and modifiedattribute. The first pass adds
      * the extension types the proxy lacks; the second pass writes the modified values.
      */
     private IKweAttribute updateProxyWithAttributesAndExtension( Context context, IKweInstance proxy, String attributes) throws Exception
     {
             IKweAttribute attr = null;
             IPLMKweFactory factory = new LWCTemplateFactory();
             IKweDictionary dico = KweInterfacesServices.getKweDictionary();
             IKweValueFactory valuefactory = KweInterfacesServices.getKweValueFactory();
             IKweType supportedTypes[] = proxy.listSupportedTypes();
             ArrayList<String> lExtensionTypeList = new ArrayList<String>();
     	     if (attributes != null && attributes.length() > 0)
     	     {
     	    	 /* Identify list of extension types to be extended from all configured attributes */
					JsonReader readerObj = Json.createReader(new StringReader(attributes));
					JsonArray temarr = readerObj.readArray();
					readerObj.close();
					@SuppressWarnings("unused")
					int len = temarr.size();
					// Only the first template object is read; an empty array throws here, outside
					// the try, straight to the caller.
					JsonObject templateObj = temarr.getJsonObject(0);
					if( templateObj.containsKey("attributes") && !templateObj.isNull("attributes")) {
						JsonArray attrArr = templateObj.getJsonArray("attributes");
						for(int i=0; i<attrArr.size(); i++){
							JsonObject attrObj=attrArr.getJsonObject(i);
							if(attrObj.containsKey("name") && attrObj.containsKey("value")) {
									// Every entry that has both name and value must also carry a
									// string associatedType, or reading it throws.
									String attrAssociatedType = attrObj.getString("associatedType");																		
									if (!lExtensionTypeList.contains(attrAssociatedType)) {
										lExtensionTypeList.add(attrAssociatedType);
									}
							}	
						}
					}
				}
     	     
             int max = (supportedTypes == null)?0:supportedTypes.length;
             boolean flag = false;
             // Walks each supported type up its father chain and removes those names from the
             // list. For example, a proxy supporting VPMReference with father PLMReference turns
             // [VPMReference, MyExt] into [MyExt].
             for (int i = 0; i < max && !flag; i++) {
                 IKweType current = supportedTypes[i];
                 while (current != null) {
                	 lExtensionTypeList.remove(current.getName());
                     current = current.getFatherType();
                 }
             }
             
             Iterator<String> it = lExtensionTypeList.iterator();
             while(it.hasNext()){
            	 String extType = it.next();
            	 try{
            		 // Each extension returns an updated proxy, which is used for the next
            		 // extension and for setting values. A failing extension is printed and
            		 // skipped.
            		 proxy = factory.createExtension(context,proxy, extType);
                  } catch(PLMKweException e) {
                  	e.printStackTrace();
                  }
             }
             
              try{
                       if (attributes != null && attributes.length() > 0)
                   {                               
                       JsonReader readerObj = Json.createReader(new StringReader(attributes));
                       JsonArray temarr = readerObj.readArray();
                       readerObj.close();
                                               
                       if(temarr.size()>=0) {
                               JsonObject templateObj = temarr.getJsonObject(0);  
                               if( templateObj.containsKey("attributes") && !templateObj.isNull("attributes")) {
                                       JsonArray attrArr = templateObj.getJsonArray("attributes");
                                       for(int i=0; i < attrArr.size(); i++){
                                               JsonObject attObj=attrArr.getJsonObject(i);
                                          
                                               if(attObj.containsKey("name") && attObj.containsKey("value")) {
                                                       // Entries with name and value must also carry a
                                                       // boolean modifiedattribute; a missing key throws,
                                                       // is printed and rethrown.
                                                       boolean isModifiedAttribute = attObj.getBoolean("modifiedattribute");
                                                       String strAttrName = attObj.getString("name");
                                                       if(strAttrName.equals("PLM_ExternalID")) {
                                                               String strVal = attObj.getString("value");
                                                       }
                                                       // Only entries flagged as modified are written, so
                                                       // unchanged defaults stay as the proxy created them.
                                                       if(isModifiedAttribute)
                                                       {
                                                               IKweType type = dico.findType(context, attObj.getString("type"));
                                                               String associatedType = attObj.getString("associatedType");
                                                               IKweValue valkweObj = null;                                                                                
                                               // The JSON value kind picks the converter. An array
                                               // becomes a knowledge list, a Boolean type takes the
                                               // JSON boolean, and anything else is converted from
                                               // its string by the attribute's type.
                                               if (JsonValue.ValueType.ARRAY.equals(attObj.get("value").getValueType())) {                                   
	                                            JsonArray arrayValues = attObj.getJsonArray("value");                                                                               
                                                               if(arrayValues != null) {
			                                       proxy.setValue(context, strAttrName, createKweVal(context, type, arrayValues));
                                                               }
	                                       } else if(type.isaKindOf("Boolean")) {     
		                                       proxy.setValue(context, strAttrName, createKweVal(context, type, attObj.getBoolean("value")));
	                                       }else {
		                                       proxy.setValue(context, strAttrName, createKweVal(context, type, attObj.getString("value"))); 
		                               }
                                                      }
                                               }
                                       }
                               }
                       }
               }
              }catch (Exception e) {
              	e.printStackTrace();
              	throw e;
              }  
              return attr;
     }
     
     /** Kwe value to String conversion **/
     private String convertToString( Context context, IKweValue kwevalue) throws MatrixException, Exception
     {        
             IKweType type = kwevalue.getType();
             String retVal = null; 
             
             if (type.isaKindOf("Boolean")) {
                     retVal = Boolean.toString(kwevalue.booleanValue());
             } else if (type.isaKindOf("Integer")) {
                     retVal = Integer.toString(kwevalue.intValue());
             } else if (type.isaKindOf("Enumere")) {
             	        retVal = Integer.toString(kwevalue.intValue());
             } else if (type.isaKindOf("Real")) {
                     retVal = Double.toString(kwevalue.realValue());
             } else if (type.isaKindOf("String")) {
                     retVal = kwevalue.stringValue();      
             } else if (type.isaKindOf("Date")) {
                     java.util.Date dateValue = kwevalue.dateValue();
                     if(null != dateValue){
                             // Dates are formatted with a copy of the US-locale format from
                             // DateFormatUtil, so the shared formatter is never changed.
                             retVal = ((SimpleDateFormat) DateFormatUtil.initDateFormat(context, Locale.US).clone()).format(dateValue); 
                     }                
             }
             else{                
              retVal = kwevalue.stringValue();  
             }

             return retVal;
      }
     
     /**
      * Runs the PLMAttributesValuationFinalization rule on the proxy. strReturnCode[0] ends as the
      * rule's code as text, or "E_FAIL" when anything throws; the exception is then rethrown to
      * stop creation.
      */
     private void runValidationFinalizationBL(Context context, IKweInstance context4BL, String strReturnCode[]) throws Exception {
         strReturnCode[0] = "S_OK";
         try {
         	IKweBRServices bRServices = KweInterfacesServices.getBRServices();
 	        String personName = context.getUser();
 	        String role = context.getRole();
 	        // StringTokenizer splits on each ':' separately, and the first token is skipped. For
 	        // example, "ctx::Designer.Proj1.Org1" gives rolename Designer, collabname Proj1 and
 	        // orgname Org1. A role with fewer than three dot-separated parts throws.
 	        StringTokenizer stringTokenizer = new StringTokenizer(role,"::");
 	        stringTokenizer.nextToken();
 	        String nextToken = stringTokenizer.nextToken();
 	        StringTokenizer roleTokenizer = new StringTokenizer(nextToken,".");
 	        String rolename = roleTokenizer.nextToken();
 	        String collabname = roleTokenizer.nextToken();
 	        String orgname = roleTokenizer.nextToken();
 	        System.out.println(personName);
 	        System.out.println(rolename);
 	        System.out.println(orgname);
 	        System.out.println(collabname);   	        
 	        // Builds a rule context named "Ctx1" from the user and the role parts; that context
 	        // also collects the rule's error and warning messages.
 	        IKweInstance ruleContext = bRServices.generateContext(context, "Ctx1",  "PLMAttributesValuationFinalization",personName, rolename, orgname, collabname);
 	        // A negative result means no opening is configured for the proxy's type; the rule is
 	        // then skipped and that negative code is reported.
 	        int returnCode= bRServices.hasOpening(context, "PLMAttributesValuationFinalization", context4BL.getType(), ruleContext);

 	        System.out.println("hasOpening qtp ==> " + returnCode);
 	        if(returnCode >= 0)
 	        {
 	          /*
 	           * Kwe_S_OK(0), Kwe_S_OK_TRUE(1) and Kwe_S_OK_FALSE(2) are logged;
 	           * any code other than 0 or 1 is treated as a failure
 	           */
 	          returnCode =  bRServices.executeValidationService(context, "PLMAttributesValuationFinalization", context4BL, ruleContext);
 	          System.out.println("executeValidationService qtp ==> "+  returnCode);
 	          // Error messages are read from a 1-based list. The first one found is thrown at
 	          // once, so later messages are not reported.
 	          IKweValue valErrMsg = ruleContext.getValue(context, "ErrorMessages");        
 	          if(valErrMsg.getType().getName().equals("List") )
 	          {
 	               IKweList listValues = (IKweList)valErrMsg.instanceValue();
 	               
 	               IKweValue attrValue = null;           
 	               StringList myAtrrValList = new StringList();
 	               String attrvalueasstring = null;
 	                   
 	                   for(int i=1; i<= listValues.GetSize(); i++){
 	                   	attrValue = listValues.GetItem(i);
 	                   	attrvalueasstring =convertToString(context, attrValue);
 	                   		System.out.println("executeValidationService qtp attrvalueasstring ==> "+attrvalueasstring);
 	                   	throw new Exception("PLMAttributesValuationFinalization : "+attrvalueasstring);
 	                   }
 	          }
 	          try {
 	          // Warnings are converted and printed only; a failure while reading them is printed
 	          // and ignored.
 	          IKweValue valWarnMsg = ruleContext.getValue(context, "WarningMessages");	        
	 	          if(valWarnMsg.getType().getName().equals("List") )
		          {
		               IKweList listValues = (IKweList)valWarnMsg.instanceValue();
		               
		               IKweValue attrValue = null;           
		               StringList myAtrrValList = new StringList();
		               String attrvalueasstring = null;
		                   
		                   for(int i=1; i<= listValues.GetSize(); i++){
		                   	attrValue = listValues.GetItem(i);
		                   	attrvalueasstring =convertToString(context, attrValue);
		                   		System.out.println("executeValidationService qtp attrvalueasstring ==> "+attrvalueasstring);
		                   }
		          }
 	          } catch(Exception messageError) {
 	        	  messageError.printStackTrace(); 
 	          }
 	          if (returnCode == 0) { System.out.println("executeValidationService qtp Kwe_S_OK ==> "+  returnCode); } 
 	          if (returnCode == 1) { System.out.println("executeValidationService qtp Kwe_S_OK_TRUE==> "+  returnCode);}
 	          if (returnCode == 2) { System.out.println("executeValidationService qtp Kwe_S_OK_FALSE==> "+  returnCode);}
 	          if ((returnCode == 0 || returnCode == 1) == false) { throw new Exception("PLMAttributesValuationFinalization : "+returnCode); }
 	         
 	        }
 	        else {
 	           System.out.println(" Opening(PLMAttributesValuationFinalization) Not configured for type :  = "+returnCode);
 	        }
             
 	        // Reached on success, including when no opening is configured; for example, a code of
 	        // 1 gives "1".
 	        strReturnCode[0] = "" + returnCode;	        
         }
         catch (Exception e) {
        	 strReturnCode[0] = "E_FAIL";
        	 e.printStackTrace();
             throw e;
         }
     }
     
     /**
      * Creates the reference through the product reference factory. When _attributes is empty,
      * default attributes are loaded for the type and title, and the initialization rule runs with
      * the operation "Implicit". Otherwise it is switched off and no rule parameters are passed.
      */
     private INavBusObject createAssembly(Context context, boolean isCreationVersionActive) throws Exception {
    	 INavBusObject productInstance = null;
         try {
     		if (!context.isTransactionActive())
     			context.start(true);
     		IPrdReferenceFactory navBusRefFactory = ProductBrowseProvider.getReferenceFactory();
     		IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
             IPLMDictionaryPublicItf pubDictionnary = factory.getDictionary();

             IPLMDictionaryPublicClassItf publicClass = pubDictionnary.getClass(context, "VPMReference");
             if (_Specializedtype != null && _Specializedtype.length() >0) {
             	publicClass = pubDictionnary.getClass(context, _Specializedtype);            	
             }
             
             IBLParameters blParameters = null;
         	    String attributes = _attributes;
             boolean desactivateBLInit = true;
             // _attributes must be non-null here, because isEmpty is called on it directly.
             if(attributes.isEmpty()) {
             	desactivateBLInit = false;
             	String lAttributes = "VPMReference";
         		if(_Specializedtype != null && _Specializedtype.length() >0) {
         			lAttributes = _Specializedtype;
                 } 
     	   	 	attributes = NewContentUtil.getAttributes(_Context,lAttributes,_Title);
                 blParameters = new BLParameters(context);
                 blParameters.setOperationIdAndDetailForInit("Implicit", null);
             }
         	    
     		Hashtable compAttrValKwe = new Hashtable(); 
     		ArrayList typeNamesList = new ArrayList();
 	    	
     		// setparms fills typeNamesList and compAttrValKwe, which the factory call below uses
     		// as the types and attribute values of the new reference.
     		NewContentUtil.setparms(_Context, attributes, 0, typeNamesList, compAttrValKwe, null); 
     		
     		Hashtable options = new Hashtable();
     		options.put("DesactivationInitBL", desactivateBLInit);
         	    productInstance = navBusRefFactory.createProductReferenceFromType(context, blParameters, publicClass, typeNamesList, compAttrValKwe, options);
         } catch (Exception exVar) {
             exVar.printStackTrace();
             throw exVar;
         }
         return productInstance;
     }
     
     /**
      * Used by both public methods. Starts a transaction when none is active, and leaves it open
      * for the caller. It validates a knowledge proxy with the finalization rule, then creates the
      * stored object through the business-object factory without its initialization rule.
      */
     @SuppressWarnings("unchecked")
	private INavBusObject createAssembly(Context context) throws Exception {
         INavBusObject component = null;
         @SuppressWarnings("unused")
		INavBusProvider lNavProv = NavigationServicesProvider.getNavBusProvider();
         KweInterfacesServices.getKweObjectOperationsServices();

         try {
             if (!context.isTransactionActive())
                 context.start(true);
             LWCTemplateFactory proxyFactory = new LWCTemplateFactory();
             IKweDictionary lkweDico = KweInterfacesServices.getKweDictionary();                 
             IKweType lkweType = null;
             IPLMKweFactoryWithBLs lProxyFactoryWithBLs = KweInterfacesServices.getPLMKweFactoryWithBLs(1);
             IKweInstance newProxy = null;
             if (_Specializedtype != null && _Specializedtype.length() >0) {
            	 lkweType = lkweDico.findType(context, _Specializedtype);
            	 newProxy = lProxyFactoryWithBLs.createReference(context, proxyFactory, null, _Specializedtype, null, null, null);
             }
             else {
            	 lkweType = lkweDico.findType(context, "VPMReference");
            	 newProxy = lProxyFactoryWithBLs.createReference(context, proxyFactory, null, "VPMReference", null, null, null);
             }
             // The proxy is used only for extension handling and the finalization rule; the stored
             // object's attributes come separately from setparms below.
             IKweAttribute createdReference = updateProxyWithAttributesAndExtension(context, newProxy, _attributes);
          
             String strReturnCode[] = new String[1];
             runValidationFinalizationBL(context, newProxy, strReturnCode);
             //Invoke creation Operation
             IMdBusinessObjectFactory boFactory  = AuthoringServicesProvider.getBusinessObjectFactory();
             // A missing factory or dictionary is only logged; the next call on it then throws
             // into the catch, which rethrows.
             if (null == boFactory){
                 System.out.println("PLMNew: IMdBusinessObjectFactory === BO factory not found ");
             }
             IPLMDictionaryPublicFactory factory = new IPLMDictionaryPublicFactory();
             IPLMDictionaryPublicItf pubDictionnary = factory.getDictionary();
             if (null == pubDictionnary){
                 System.out.println("PLMNew: === Public dictionary not found ");
             }
             // The public class is looked up by the resolved knowledge type's name, so the type
             // must exist in both dictionaries.
             IPLMDictionaryPublicClassItf publicClass = pubDictionnary.getClass(context, lkweType.getName());
             Hashtable compAttributes = new Hashtable();
             ArrayList typeNamesList = new ArrayList();
             @SuppressWarnings("unused")
			String referenceRev = null;
             referenceRev = NewContentUtil.setparms(context, _attributes, 0, typeNamesList, compAttributes, null, 1);
             List listAttributes = new ArrayList();
             listAttributes.add(compAttributes);
             // One attribute map is passed, so the first element of the returned list is taken as
             // the new object.
             component = boFactory.newBusinessObjectsFromTypeWithoutInitializationBLInvokation(context, publicClass, null, null, null, listAttributes, null).get(0);
          } catch (Exception exVar) {
             exVar.printStackTrace();
             throw exVar;
         }
         return component;
     }
     
	/**
	 * Converts a string to a knowledge value by kind; a failure is printed and null is returned.
	 * Magnitude is tested before Real, so a dimensioned value such as "12.5" becomes a dimension
	 * of its unit type. Boolean and unlisted kinds return null.
	 */
	protected IKweValue createKweVal(Context context, IKweType kweType, String attrValue) throws Exception {
			IKweValue retObj = null;
			try {
				IKweValueFactory kwefactory = KweInterfacesServices.getKweValueFactory();
				if (kweType.isaKindOf("Magnitude")) {
					IKweMagnitude kweUnit = (IKweMagnitude) kweType;
					retObj = kwefactory.createDimension(context, kweUnit, Double.parseDouble(attrValue));
				}

				else if (kweType.isaKindOf("String")) {
					retObj = kwefactory.createString(context, attrValue);
				}

				else if (kweType.isaKindOf("Integer")) {
					retObj = kwefactory.createInteger(context, Integer.parseInt(attrValue));
				}

				else if (kweType.isaKindOf("Real")) {
					retObj = kwefactory.createReal(context, Double.parseDouble(attrValue));
				} else if (kweType.isaKindOf("Date")) {
					// The pattern expects a literal '@' between date and time and a literal ":GMT"
					// suffix. Because the suffix is quoted text it is not read as a time zone, so
					// the zone is set to GMT.
					SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd'@'HH:mm:ss':GMT'");
					sd.setTimeZone(TimeZone.getTimeZone("GMT"));
					Date parsedDate = sd.parse(attrValue);
					retObj = kwefactory.createDate(context, parsedDate);
				} else if (kweType.isaKindOf("Enumere")) {
					IKweEnumType enumTypeMain = ((IKweEnumType) kweType);
					// Enumeration values become their 1-based position, stored as a string. With
					// values [Red, Green, Blue], "Green" gives index 1 and the value "2"; an
					// unknown value gives null.
					int ordinalPosition = enumTypeMain.getValues().indexOf(attrValue);
					if (ordinalPosition >= 0) {
						ordinalPosition = ordinalPosition + 1;
						retObj = kwefactory.createString(context, Integer.toString(ordinalPosition));
					}
				}
			} catch (Exception exVar) {
				exVar.printStackTrace();
			}
			return retObj;
		}


		/**
		 * Returns a value only for Boolean kinds; every other kind yields null.
		 */
		protected IKweValue createKweVal(Context context, IKweType kweType, boolean isAttributeValue) throws Exception {
			IKweValue retObj = null;
			try {
				IKweValueFactory kwefactory = KweInterfacesServices.getKweValueFactory();
				if (kweType.isaKindOf("Boolean")) {
					retObj = kwefactory.createBoolean(context, isAttributeValue);
				}
			} catch (Exception exVar) {
				exVar.printStackTrace();
			}
			return retObj;
		}
	    
	@SuppressWarnings("unchecked")
	protected IKweValue createKweVal(Context context, IKweType kweType, JsonArray arrayValue) throws Exception {
			IKweValue retObj = null;
			try {
				IKweType memberTypeObjMem = KweInterfacesServices.getKweDictionary()
						.findType(context, "List");
				retObj = memberTypeObjMem.createValue(context, null);
				IKweList list = (IKweList) retObj.instanceValue();
				int itemNb = 1;
				for (int aindx = 0; aindx < arrayValue.size(); aindx++) {
					IKweValue value = null;
					if (kweType.isaKindOf("Boolean")) {
						value = createKweVal(context, kweType, arrayValue.getBoolean(aindx));
					} else {
						value = createKweVal(context, kweType, arrayValue.getString(aindx));
					}
					if (value != null) {
						list.InsertItem(itemNb, value);
						itemNb++;
					}
				}
			} catch (Exception exVar) {
				exVar.printStackTrace();
			}
			return retObj;
	}
		
	/**
	 * Builds a multi-valued Attribute from the string form of each element. Enumeration entries
	 * become 1-based positions and unknown ones are dropped. Non-Boolean kinds read each element
	 * with getString, so a non-string element throws, and that exception is not caught here.
	 */
	protected Attribute createAttrVal(Context context, IKweType kweType, String attrName, JsonArray arrayValue) {
			
			Attribute retObj = null;
			StringList arrayValues = new StringList();
				for (int aindx = 0; aindx < arrayValue.size(); aindx++) {
					if (kweType.isaKindOf("Magnitude")) {
						String value = String.valueOf(arrayValue.getString(aindx));
						arrayValues.add(value);
						}
					else if (kweType.isaKindOf("Boolean")) {
						String value = String.valueOf(arrayValue.getBoolean(aindx));
						if(value != null)
							arrayValues.add(value);
						}
					else if (kweType.isaKindOf("Enumere")) {
						IKweEnumType enumTypeMain = ((IKweEnumType) kweType);
						int ordinalPosition = enumTypeMain.getValues().indexOf(arrayValue.getString(aindx));
						if (ordinalPosition >= 0){
							ordinalPosition = ordinalPosition + 1;
							String enU = Integer.toString(ordinalPosition);
							arrayValues.add(enU); //Make sure here to validate the Enum entered value exists in list
							}
						}
					else if (kweType.isaKindOf("Integer")) {
						String value = String.valueOf(arrayValue.getString(aindx));
						arrayValues.add(value);
						}
					else if (kweType.isaKindOf("Real")) {
						String value = String.valueOf(arrayValue.getString(aindx));
						arrayValues.add(value);
						}
					else if (kweType.isaKindOf("Date")) {
						String value = String.valueOf(arrayValue.getString(aindx));
						arrayValues.add(value);
						}
					    else {
						    	String value = arrayValue.getString(aindx);
						    arrayValues.add(value);
					    	}
					}
			retObj = (new Attribute(new AttributeType(attrName), arrayValues));
			return retObj;
		}
		
		/**
		 * Stores the Boolean as the text "true" or "false"; kweType is not consulted.
		 */
		protected Attribute createAttrVal(Context context, IKweType kweType, String attrName, boolean isAttributeValue) {
			Attribute retObj = null;
			String attrValue = String.valueOf(isAttributeValue);
			retObj = (new Attribute(new AttributeType(attrName), attrValue));
			return retObj;
		}
		
		/**
		 * Stores attrValue unchanged under attrName; no type conversion is applied.
		 */
		protected Attribute createAttrVal(Context context, IKweType kweType, String attrName, String attrValue) {
			Attribute retObj = null;
			retObj = (new Attribute(new AttributeType(attrName), attrValue));
			return retObj;
		}

}
