package com.lanvebex.newcontent.modeler;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweEnumType;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.util.StringList;

/**
 * NewContentUtil provides utility methods 
 *
 */
public class NewContentUtil {


	/**
	 * Gets attribute value and return the attributes as Json content
	 * 
	 * @param context - a valid user context
	 * @param associatedType - the type name of the attribute
	 * @param irepname - the representation name for the attribute
	 * @return the attributes as Json content
	 */
	public static String getAttributes(Context context, String associatedType,String irepname) throws Exception {
		// Builds a one-element array holding {"attributes":[{name V_Name, type String, value,
		// modifiedattribute, associatedType}],"interfaces":[]}, the shape setparms reads. A null
		// irepname or associatedType ends in the catch, and null is returned.
		String attributesArray=null;
		try {
			String iname="V_Name", irepvalue="";
			irepvalue=irepname;
			boolean modifiedattribute=false;
			// Modify name attribute in json format
			if(!irepvalue.isEmpty()){
				// setparms skips entries whose flag is false, so an empty irepname leaves V_Name
				// untouched.
				modifiedattribute=true;
			} 
			// SetattrQuery in Json format
			JsonBuilderFactory factory = Json.createBuilderFactory(null);
			JsonObjectBuilder attributeBuilder = factory.createObjectBuilder();
			JsonArrayBuilder attrArrayBuilder = factory.createArrayBuilder();
			JsonArrayBuilder interfaceArrayBuilder = factory.createArrayBuilder();
			JsonArrayBuilder builder = factory.createArrayBuilder();
			attrArrayBuilder.add(factory.createObjectBuilder()
					.add("name", iname)
					.add("type", "String")
					.add("value", irepvalue)
					.add("modifiedattribute", modifiedattribute)
					.add("associatedType", associatedType)
					.build());
			builder.add(attributeBuilder.add("attributes", attrArrayBuilder).add("interfaces", interfaceArrayBuilder));
			JsonArray jsonstr = builder.build();
			attributesArray = jsonstr.toString();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return attributesArray;
	}

	
	/**
	 * Gets attribute value and set it for a given json content
	 * 
	 * @param context - a valid user context
	 * @param ireplist - the Json content with all attribute and values
	 * @param curindex - current index of the given selected item
	 * @param irepresentationlist - the list for the interface
	 * @param irepvalues - the hashtable for the values of the IKwe instance
	 * @param irepattributes - the attribute list for the values of the common instance
	 * @return the external ID value
	 */
	public static String setparms(Context context ,String ireplist,int curindex,List<IPLMDictionaryPublicInterfaceItf> irepresentationlist, Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> irepvalues, AttributeList irepattributes)  throws Exception {

		// For the entry at curindex, converts each attribute flagged modifiedattribute into
		// irepvalues and/or irepattributes, whichever is non-null. Returns the PLM_ExternalID
		// value if present, flagged or not. Any exception is printed and swallowed, stops the
		// remaining attributes, and keeps what was collected so far.
		IKweDictionary idict = null;
		JsonValue.ValueType _ValueType = null;
		boolean bModifier = false;

		String extID = null;
		try
		{
			if (ireplist != null  &&  ireplist.length() > 0)
			{
				JsonReader reader =  Json.createReader (new StringReader(ireplist));
				JsonArray jsonArray =  reader.readArray();
				reader.close();

				// A curindex past the end returns null quietly; a negative one throws inside and
				// is swallowed.
				if (jsonArray.size() > curindex)
				{
					IPLMDictionaryPublicFactory dictionaryFactory = new IPLMDictionaryPublicFactory();
					IPLMDictionaryPublicItf iPLMDictionary = dictionaryFactory.getDictionary();
					JsonObject jsonObj =  jsonArray.getJsonObject(curindex);
					IKweValueFactory ivalfact  = KweInterfacesServices.getKweValueFactory();

					if (jsonObj.containsKey("attributes")  &&  !jsonObj.isNull("attributes"))
					{
						JsonArray attributeJsonArray =  jsonObj.getJsonArray("attributes");
						idict = KweInterfacesServices.getKweDictionary();
						for( int i = 0; i < attributeJsonArray.size(); i++)
						{
							JsonObject attributeJsonObj =  attributeJsonArray.getJsonObject (i);
							if (attributeJsonObj.containsKey("name")  &&  attributeJsonObj.containsKey("value"))
							{
								// getBoolean throws when the key is missing, so an entry with name
								// and value but no modifiedattribute aborts the rest of the loop.
								bModifier = attributeJsonObj.getBoolean("modifiedattribute");
								String iAttrName = attributeJsonObj.getString("name");
								// The external ID is read before the modified check, and its value
								// must be a JSON string.
								if(iAttrName.equals("PLM_ExternalID")) {
									extID = attributeJsonObj.getString("value");
								}
								if(bModifier)
								{
									IKweType irepType = idict.findType(context, attributeJsonObj.getString("type"));
									String irepAssociatedType = attributeJsonObj.getString("associatedType");
									IPLMDictionaryPublicAttributeItf irepattr= null;
									// A class named associatedType takes precedence; the interface
									// is tried only when no class matches. Unresolved attributes
									// are skipped.
									IPLMDictionaryPublicClassItf repclass = iPLMDictionary.getClass(context, irepAssociatedType);
									if(repclass!=null){
										irepattr=repclass.getAttribute(context, iAttrName);
									}else{
										IPLMDictionaryPublicInterfaceItf  repInterface = iPLMDictionary.getInterface(context,irepAssociatedType);
										if(repInterface!=null){
											irepattr = repInterface.getAttribute(context,iAttrName);
										}
									}
									if(irepattr != null){

										IKweValue ikwep = null;

										Attribute irepattrpub = null;

										// A JSON array becomes a list value; otherwise a
										// Boolean-kind type reads a JSON boolean, and anything
										// else a JSON string.
										_ValueType =  attributeJsonObj.get ("value").getValueType();

										if( JsonValue.ValueType.ARRAY.equals(_ValueType)){

											JsonArray array = attributeJsonObj.getJsonArray("value");
											if(array != null ){
												// Set IKwe
												if(irepvalues!=null)
													ikwep = createKweVal(context, irepType, irepattr, array);
												// Set Common
												if(irepattributes!=null){
													iAttrName = irepattr.getFullName(context);
													irepattrpub = createAttrVal(context, irepType, irepattr, array);
												}
											}
										}else if (irepType.isaKindOf("Boolean")){
											if(irepvalues!=null)
												ikwep = createKweVal(context, irepType, irepattr, attributeJsonObj.getBoolean("value"));
											if(irepattributes!=null){
												iAttrName = irepattr.getFullName(context);
												irepattrpub = createAttrVal(context, irepType, irepattr, attributeJsonObj.getBoolean("value"));
											}

										}else{
											if(irepvalues!=null)
												ikwep = createKweVal(context, irepType, irepattr, attributeJsonObj.getString("value"));
											if(irepattributes!=null){
												iAttrName = irepattr.getFullName(context);
												irepattrpub = createAttrVal(context, irepType, irepattr, attributeJsonObj.getString("value"));
											}

										}
										// The table is keyed by attribute, so a repeated attribute
										// replaces its earlier value here, while the attribute
										// list keeps both.
										if(ikwep!=null)
											irepvalues.put(irepattr, ikwep);

										if(irepattrpub !=null) {
											irepattributes.add(irepattrpub);
										}
									}
								}
							}
						}
					}
					if (irepresentationlist != null && jsonObj.containsKey("interfaces") && !jsonObj.isNull("interfaces"))
					{
						JsonArray interfaceJsonArray = jsonObj.getJsonArray("interfaces");	
						for( int i = 0; i < interfaceJsonArray.size(); i++)
						{
							irepresentationlist.add(iPLMDictionary.getInterface(context, interfaceJsonArray.getString(i)));						
						}
					}
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return extID;
	}


	/**
	 * Gets attribute value and set it for a given json content and set the external ID
	 * 
	 * @param context - a valid user context
	 * @param ireplist - the Json content with all attribute and values
	 * @param curindex - current index of the given selected item
	 * @param irepresentationlist - the list for the interface
	 * @param irepvalues - the hashtable for the values of the IKwe instance
	 * @param irepattributes - the attribute list for the values of the common instance
	 * @param itype - Not used, set it to  0
	 * @return the external ID value
	 */
	public static String  setparms(Context context, String ireplist,int curindex, List<IPLMDictionaryPublicInterfaceItf> irepresentationlist, Hashtable<IPLMDictionaryPublicAttributeItf,Object> irepvalues, AttributeList irepattributes, int itype)  throws Exception
	{
		// Same processing as the other overload; irepvalues accepts any value type and itype is
		// ignored.
		IKweDictionary idict = null;
		
		JsonValue.ValueType _ValueType = null;
		boolean bModifier = false;
		
		String extid = null;
		try
		{	
		
			if (ireplist != null  &&  ireplist.length() > 0)
			{
				JsonReader reader =  Json.createReader (new StringReader(ireplist));
				JsonArray jsonArray =  reader.readArray();
				reader.close();
				
				if (jsonArray.size() > curindex)
				{
					IPLMDictionaryPublicFactory dictionaryFactory = new IPLMDictionaryPublicFactory();
					IPLMDictionaryPublicItf iPLMDictionary = dictionaryFactory.getDictionary();
					JsonObject jsonObj =  jsonArray.getJsonObject(curindex);
					IKweValueFactory ivalfact  = KweInterfacesServices.getKweValueFactory();
					 
					
					if (jsonObj.containsKey("attributes")  &&  !jsonObj.isNull("attributes"))
					{
						JsonArray attributeJsonArray =  jsonObj.getJsonArray("attributes");
						idict = KweInterfacesServices.getKweDictionary();
						for( int i = 0; i < attributeJsonArray.size(); i++)
						{
							JsonObject attributeJsonObj =  attributeJsonArray.getJsonObject (i);
							if (attributeJsonObj.containsKey("name")  &&  attributeJsonObj.containsKey("value"))
							{
								bModifier = attributeJsonObj.getBoolean("modifiedattribute");
								String iAttrName = attributeJsonObj.getString("name");
								if(iAttrName.equals("PLM_ExternalID")) {
									extid = attributeJsonObj.getString("value");
								}
								if(bModifier)
								{
									IKweType irepType = idict.findType(context, attributeJsonObj.getString("type"));
									String irepAssociatedType = attributeJsonObj.getString("associatedType");
									IPLMDictionaryPublicAttributeItf irepattr= null;
									IPLMDictionaryPublicClassItf repclass = iPLMDictionary.getClass(context, irepAssociatedType);
									if(repclass!=null){
										irepattr=repclass.getAttribute(context, iAttrName);
									}else{
										IPLMDictionaryPublicInterfaceItf  repInterface = iPLMDictionary.getInterface(context,irepAssociatedType);
										if(repInterface!=null){
											irepattr = repInterface.getAttribute(context,iAttrName);
										}
									}
									if(irepattr != null){

										IKweValue ikwep = null;

										Attribute irepattrpub = null;

										_ValueType =  attributeJsonObj.get ("value").getValueType();

										if( JsonValue.ValueType.ARRAY.equals(_ValueType)){

											JsonArray array = attributeJsonObj.getJsonArray("value");
											if(array != null ){
												// Set IKwe
												if(irepvalues!=null)
													ikwep = createKweVal(context, irepType, irepattr, array);
												// Set Common
												if(irepattributes!=null){
													iAttrName = irepattr.getFullName(context);
													irepattrpub = createAttrVal(context, irepType, irepattr, array);
												}
											}
										}else if (irepType.isaKindOf("Boolean")){
											if(irepvalues!=null)
												ikwep = createKweVal(context, irepType, irepattr, attributeJsonObj.getBoolean("value"));
											if(irepattributes!=null){
												iAttrName = irepattr.getFullName(context);
												irepattrpub = createAttrVal(context, irepType, irepattr, attributeJsonObj.getBoolean("value"));
											}

										}else{
											if(irepvalues!=null)
												ikwep = createKweVal(context, irepType, irepattr, attributeJsonObj.getString("value"));
                                            if(irepattributes!=null){
                                                iAttrName = irepattr.getFullName(context);
                                                irepattrpub = createAttrVal(context, irepType, irepattr, attributeJsonObj.getString("value"));
                                            }

                                        }
                                        if(ikwep!=null)
                                            irepvalues.put(irepattr, ikwep);

                                        if(irepattrpub !=null) {
                                            irepattributes.add(irepattrpub);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (irepresentationlist != null && jsonObj.containsKey("interfaces") && !jsonObj.isNull("interfaces"))
                    {
                        JsonArray interfaceJsonArray = jsonObj.getJsonArray("interfaces");	
                        for( int i = 0; i < interfaceJsonArray.size(); i++)
                        {                        
                            irepresentationlist.add(iPLMDictionary.getInterface(context, interfaceJsonArray.getString(i)));	                            
                        }
                    }
                }
            }
        }catch (Exception ex) { 
            ex.printStackTrace(); 
        }    
        
        return extid;

    } 
    
    
	/**
	 * Create an IKwe value from a string
	 * 
	 * @param ctx - a valid user context
	 * @param itype - the type for the value
	 * @param ival - the string value
	 * @return the IKwe value for the string
	 */
	public static IKweValue createKweVal( Context ctx, IKweType itype, String ival) throws Exception {
		// Kinds are tested in order Magnitude, String, Integer, Real, Date, Enumere, and the first
		// match wins. Numbers use Double.parseDouble, so a decimal point is required whatever the
		// locale. Unknown kinds and parse failures return null.
		IKweValue iresult = null;
		try {
			IKweValueFactory ivalfact  = KweInterfacesServices.getKweValueFactory();
			// handle magnitude, string, integer, real, date and enumeration
			if (itype.isaKindOf("Magnitude")) 
			{
				double ddim = Double.parseDouble(ival);
				iresult= ivalfact.createDimension(ctx, (IKweMagnitude)itype , ddim);
			}else if (itype.isaKindOf("String")) 
			{  
				iresult = ivalfact.createString(ctx, ival);
			}else  if (itype.isaKindOf("Integer")) 
			{  
				int  iint =Integer.parseInt(ival);
				iresult= ivalfact.createInteger(ctx, iint);        
			}else if (itype.isaKindOf("Real")) 
			{  
				double ddim = Double.parseDouble(ival);
				iresult= ivalfact.createReal(ctx, ddim);
			}else if (itype.isaKindOf("Date")) 
			{  
				    // The '@' and the trailing ":GMT" are matched as literal text, and the time is
				    // read in GMT.
				    SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd'@'HH:mm:ss':GMT'");
				    fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
					Date ddate = fmt.parse(ival);
					iresult= ivalfact.createDate(ctx, ddate );            
			}else if (itype.isaKindOf("Enumere")){  
			   IKweEnumType ienum = (IKweEnumType) itype;
			   // The text must equal one of the enumeration values exactly; the stored value is
			   // that text, not its position. No match returns null.
			   int indx = ienum.getValues().indexOf(ival);
			   if(indx>=0){
			      indx++;
			      String lstr=Integer.toString(indx);
		          iresult = ivalfact.createString(ctx, ival);
			   }
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return iresult;
	}

	
	/**
	 * Create an IKwe value from a boolean value
	 * 
	 * @param context - a valid user context
	 * @param itype - the type for the value
	 * @param iBoolVal - the boolean value
	 * @return the IKwe value
	 */
	public static IKweValue createKweVal( Context context, IKweType itype, boolean iBoolVal) throws Exception {
		IKweValue iresult = null;
		try {
            IKweValueFactory ivalfact  = KweInterfacesServices.getKweValueFactory();
            if (itype.isaKindOf("Boolean"))
            {
            	iresult = ivalfact.createBoolean(context, iBoolVal);
            }
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return iresult;
	}
	
	
	/**
	 * Create an IKwe value from a given JSon array
	 * 
	 * @param context - a valid user context
	 * @param itype - the type for the value
	 * @param ivalarray - the json array
	 * @return the IKwe value
	 */
	public static IKweValue createKweVal( Context context, IKweType itype, JsonArray ivalarray) throws Exception {
		IKweValue iresult = null;
		try {
			IKweDictionary lstdict = KweInterfacesServices.getKweDictionary(); 
			// Elements that convert to null are dropped, so the list can be shorter than the JSON
			// array. Positions start at 1 and advance only on insertion, so kept items stay
			// contiguous.
			iresult = lstdict.findType(context, "List").createValue(context, null);
			IKweList ilist = (IKweList)iresult.instanceValue();
			int indx=1;
			for (int i=0; i < ivalarray.size(); i++) 
			{
				IKweValue _iresult = null;
				if (itype.isaKindOf("Boolean"))
				{
					// An element of the wrong JSON type throws, and the catch returns the list
					// filled up to that point.
					_iresult = NewContentUtil.createKweVal(context, itype, ivalarray.getBoolean(i));
				}
				else{
					_iresult = NewContentUtil.createKweVal(context, itype, ivalarray.getString(i));
				}  
				if (_iresult!=null)
				{ 
					ilist.InsertItem(indx, _iresult);
					indx++;
				}     
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return iresult;
	}

	
	/**
	 * Create an IKwe value from a string and attribute
	 * 
	 * @param context - a valid user context
	 * @param itype - the type for the value
	 * @param irepAttr - the attribute interface
	 * @param ival - the string value
	 * @return the IKwe value
	 */
	protected static IKweValue createKweVal( Context context, IKweType itype, IPLMDictionaryPublicAttributeItf irepAttr, String ival ) throws Exception {

		// Unlike the plain variant there is no Magnitude branch: Real attributes with a magnitude
		// become dimension values, and other Real values are parsed in the context locale.
		IKweValue iresult = null;
		Locale ilocale = context.getLocale();

		try {
			IKweValueFactory ivalfact  = KweInterfacesServices.getKweValueFactory();
			// handle string, integer, real, date and enumeration
			 if (itype.isaKindOf("String")) 
			{  
				iresult = ivalfact.createString(context, ival);
			}else  if (itype.isaKindOf("Integer")) 
			{  
				int  iint =Integer.parseInt(ival);
				iresult= ivalfact.createInteger(context, iint);        
			}else if (itype.isaKindOf("Real")) 
			{  
				double ddim;
				if(irepAttr.hasMagnitude(context)){
				String lDim = irepAttr.getDimension(context);
				IKweDictionary idict = KweInterfacesServices.getKweDictionary();
				// The text is read in the attribute's preferred unit and passed through that
				// unit's conversion before the dimension is built.
				iresult= ivalfact.createDimension(context, (IKweMagnitude)idict.findType(context, lDim) , convertAttributeValueToMKS(context, irepAttr, ilocale, ival));
				}
				else{
				ddim = Double.parseDouble(parseLocaleNumber(ilocale, ival));
				iresult = ivalfact.createReal(context, ddim);
				}
			}else if (itype.isaKindOf("Date")) 
			{  
				    SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd'@'HH:mm:ss':GMT'");
				    fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
					Date ddate = fmt.parse(ival);
					iresult= ivalfact.createDate(context, ddate);            
			}else if (itype.isaKindOf("Enumere")){  
			   IKweEnumType ienum = (IKweEnumType) itype;
			   int indx = ienum.getValues().indexOf(ival);
			   if(indx>=0){
			      indx++;
			      String lstr=Integer.toString(indx);
		          iresult = ivalfact.createString(context, ival);
			   }
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return iresult;
	}

	/**
	 * Create an IKwe value from a boolean and attribute
	 * 
	 * @param context - a valid user context
	 * @param itype - the type for the value
	 * @param irepAttr - the attribute interface
	 * @param iBoolVal - the boolean value
	 * @return the IKwe value
	 */
	protected static IKweValue createKweVal( Context context, IKweType itype, IPLMDictionaryPublicAttributeItf irepAttr, boolean iBoolVal) throws Exception {
		IKweValue iresult = null;
		try {
            IKweValueFactory ivalfact   = KweInterfacesServices.getKweValueFactory();
            if (itype.isaKindOf("Boolean"))
            {
                iresult = ivalfact.createBoolean(context, iBoolVal);
            }
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return iresult;
	}

	
	/**
	 * Create an IKwe value from a json array and attribute
	 * 
	 * @param context - a valid user context
	 * @param itype - the type for the value
	 * @param irepAttr - the attribute interface
	 * @param ivalarray - the json array
	 * @return the IKwe value
	 */
	protected static IKweValue createKweVal( Context context, IKweType itype, IPLMDictionaryPublicAttributeItf irepAttr, JsonArray ivalarray)  throws Exception {
		// Same list building as the attribute-free variant: 1-based positions, null results
		// dropped, partial list on failure.
		IKweValue iresult = null; 
		try {
			IKweDictionary lstdict = KweInterfacesServices.getKweDictionary(); 
			iresult = lstdict.findType(context, "List").createValue(context, null);
			IKweList ilist = (IKweList)iresult.instanceValue();
			int indx=1;
			for (int i=0; i < ivalarray.size(); i++) 
			{
				IKweValue _iresult = null;
				if (itype.isaKindOf("Boolean"))
				{
					_iresult = NewContentUtil.createKweVal(context, itype, irepAttr, ivalarray.getBoolean(i));
				}
				else{
					_iresult = NewContentUtil.createKweVal(context, itype, irepAttr, ivalarray.getString(i));
				}  
				if (_iresult!=null)
				{  
					ilist.InsertItem(indx, _iresult);
					indx++;
				}    
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return iresult;
	}

	
	/**
	 * Create an common attribute value from a json array
	 * 
	 * @param context - a valid user context
	 * @param itype - the type for the value
	 * @param irepAttr - the attribute interface
	 * @param ivalarray - the json array
	 * @return the attribute instance
	 */
	protected static  Attribute createAttrVal( Context context, IKweType itype, IPLMDictionaryPublicAttributeItf irepAttr, JsonArray ivalarray ) throws Exception {
		// Builds one multi-valued common attribute. Boolean becomes "true"/"false"; Enumere
		// becomes its 1-based position, so the second enum value gives "2" and unmatched values
		// are dropped; Real with a magnitude becomes the converted number. Nothing is caught here,
		// so a wrong JSON element type throws to the caller.
		Attribute attribute = null;
		String fullName = irepAttr.getFullName(context);
		Locale ilocale = context.getLocale();
		StringList iattreval = new StringList();
		for (int i=0; i < ivalarray.size(); i++) 
		{
			if (itype.isaKindOf("Boolean"))
			{
				String lstr = String.valueOf(ivalarray.getBoolean(i));
				if(lstr!=null){
					iattreval.add(lstr);
				}
			}else if (itype.isaKindOf("Enumere")){  
				IKweEnumType ienum = (IKweEnumType) itype;
				int indx = ienum.getValues().indexOf(ivalarray.getString(i));
				if(indx>=0){
					indx++;
					String lstr=Integer.toString(indx);
					iattreval.add(lstr);
				}
			}else if (itype.isaKindOf("Integer")) 
			{  
				// Integer and Date text is passed on verbatim, without parsing or validation.
				iattreval.add(String.valueOf(ivalarray.getString(i)));       
			}else if (itype.isaKindOf("Real")) 
			{  
				double ddim;
				if(irepAttr.hasMagnitude(context)){
				String lDim = irepAttr.getDimension(context);
				IKweDictionary idict   = KweInterfacesServices.getKweDictionary();
				IKweMagnitude imagnitude = ( IKweMagnitude)idict.findType(context, lDim);
				ddim = convertAttributeValueToMKS(context, irepAttr, ilocale, ivalarray.getString(i));	
				iattreval.add(String.valueOf(ddim));
				}
				else{
					iattreval.add(String.valueOf(ivalarray.getString(i)));
					}  
			}else if (itype.isaKindOf("Date")) 
			{  
				iattreval.add(String.valueOf(ivalarray.getString(i))); 
			}else 
			{  
				iattreval.add(ivalarray.getString(i)); 
			}
		}
		AttributeType attributeType = new AttributeType(fullName);
		attribute = new Attribute(attributeType,iattreval);     
		return attribute;
	}


	/**
	 * Create an common attribute value from a boolean
	 * 
	 * @param context - a valid user context
	 * @param itype - the type for the value
	 * @param irepAttr - the attribute interface
	 * @param iBoolVal - the boolean value
	 * @return the attribute instance
	 */
	protected static  Attribute createAttrVal( Context context, IKweType itype, IPLMDictionaryPublicAttributeItf irepAttr, boolean iBoolVal ) throws Exception {
		Attribute attribute = null;
		String fullName = irepAttr.getFullName(context);
		// Stored as "true" or "false"; itype is not consulted.
		String iattreval = String.valueOf(iBoolVal);
		AttributeType attributeType = new AttributeType(fullName);
		attribute = new Attribute(attributeType,iattreval);     
		return attribute;
	}


	/**
	 * Create an common attribute value from a string
	 * 
	 * @param context - a valid user context
	 * @param itype - the type for the value
	 * @param irepAttr - the attribute interface
	 * @param ival - the string value
	 * @return the attribute instance
	 */
	protected static  Attribute createAttrVal( Context context, IKweType itype, IPLMDictionaryPublicAttributeItf irepAttr, String ival ) throws Exception {
		Attribute attribute = null;
		String fullName = irepAttr.getFullName(context);
		AttributeType attributeType = new AttributeType(fullName);
		// The text is stored as given, whatever the type.
		attribute = new Attribute(attributeType,ival);     
		return attribute;
	}

	/**
	 * Parses in the given locale, then converts through the preferred unit when one is set; a null
	 * attribute or empty unit yields the plain parsed number. Unparseable text throws
	 * NumberFormatException to the caller.
	 */
	private static Double convertAttributeValueToMKS(Context context,IPLMDictionaryPublicAttributeItf irepattr,Locale ilocale, String attvalue) throws Exception{
		Double lAttrDoubleValue = Double.valueOf(0.0);
		
		if(irepattr!=null && !irepattr.getPreferredUnit(context).equals(""))
		{
			String lunit = irepattr.getPreferredUnit(context);
		    IKweDictionary idict   = KweInterfacesServices.getKweDictionary();
		    lAttrDoubleValue = idict.findUnit(context, lunit).convert(Double.parseDouble(parseLocaleNumber(ilocale, attvalue)));

		}else{
			lAttrDoubleValue = Double.parseDouble(parseLocaleNumber(ilocale, attvalue));
		}
		return lAttrDoubleValue;
		
	}
	
    /**
     * Turns locale-formatted text into the form Double.parseDouble accepts. With Locale.GERMANY,
     * "1.234,5" parses to 1234.5 and returns "1234.5"; "1.234" returns "1234". Parsing stops at
     * the first unusable character, so "12abc" gives "12". On failure the input is returned
     * unchanged.
     */
    private static String parseLocaleNumber(Locale ilocale, String lstr) { 
        String lresult = lstr;
        NumberFormat lnf = NumberFormat.getInstance(ilocale);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(ilocale);
        char gpSep = dfs.getGroupingSeparator();
        // no-break space grouping separator: drop plain spaces before parsing
        if (gpSep == 160) {
             // NumberFormat would stop at an ordinary space, so with these spaces removed "1
             // 234,5" is read as 1234.5 rather than 1.
             lresult = lstr.replace(" ", "");
        }
        try {
            lresult = lnf.parse(lresult).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lresult;
    }
}
