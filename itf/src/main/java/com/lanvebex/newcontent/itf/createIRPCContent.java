/*
 * Creates content by duplicating a fixed template object. createContent picks a path from
 * _OwnersIDs, gets a JSON response, and maps its status, results and errorMessage onto an
 * ENOcreateContentResult. createNewContent builds the duplicate request and runs it through a
 * lifecycle class loaded by reflection, while insertNewContent returns null. The inherited
 * _Context and _Type must be set before createContent is called.
 */
package com.lanvebex.newcontent.itf;

import java.lang.reflect.Method;

import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import matrix.db.Context;
import matrix.util.MatrixException;

public class createIRPCContent extends ENOcreateContentAdapter {

    @Override
    public ENOcreateContentResult createContent() {

        JSONObject response = null;
        
        ENOcreateContentResult result = new ENOcreateContentResult();

        JSONArray resultsArr = null;

        // With owner IDs set, only the first ID is passed on, and since insertNewContent returns
        // null this path ends with a default result that has not succeeded.
        if(_OwnersIDs != null){
            response = insertNewContent(_Context,_Type,_OwnersIDs.get(0));
        }else {
            response = createNewContent(_Context,_Type);
        }
        
        // A null response, from a type other than component or a failed duplicate, skips parsing
        // and returns the defaults: empty ID and message, Succeeded false.
        if(response != null)
        {
            try {
                if(response.get("status").equals("success")) {
                    resultsArr = response.getJSONArray("results");
                    // Each pass overwrites the ID, so only the physicalid of the last entry's
                    // first object is kept. An empty array leaves the ID as "". Results that
                    // cannot be read leave Succeeded false.
                    for (int i = 0; i < resultsArr.length(); i++) {
                        result.setID(resultsArr.getJSONArray(i).getJSONObject(0).getString("physicalid"));
                    }
                    result.hasSucceeded();
                }
                
                // This is checked apart from the status, so an error message is kept whether or
                // not the call succeeded.
                if(response.contains("errorMessage")) {
                    result.setMessage(response.getString("errorMessage"));
                }
            } catch (MatrixException ex) {
                ex.printStackTrace();
            }
        }
        
        return result;
    }

    private JSONObject createNewContent(Context pContext,String pType)  {
       JSONObject dupRes = null;   
        // Only the type "component", in any letter case, is duplicated and every other type
        // returns null. A null type throws NullPointerException here, outside the try.
        if(pType.equalsIgnoreCase("component")){
            try {
                JSONArray dupInputData = new JSONArray();
                JSONArray dupOptionData = new JSONArray();
                JSONObject dupData = new JSONObject();
                dupData.put("physicalid", "F4E9EEB500003988582F530900017309");
                dupInputData.put(dupData);
                
                JSONObject optionData = new JSONObject();
                optionData.put("nlsKey", "Prefix:");
                optionData.put("type", "text");
                optionData.put("value", "");
                optionData.put("key", "prefix");
                dupOptionData.put(optionData);
                
                JSONObject dupInput = new JSONObject();
                dupInput.put("data", dupInputData);
                dupInput.put("options", dupOptionData);
                dupInput.put("folderid", "");

                // Duplicate the template object through the lifecycle service, loaded reflectively
                Class<?> dupClass = Class.forName("com.lanvebex.rest.service.lifecycle.DuplicateResource");
                Object dupObj = dupClass.newInstance();
                Method dupMethod = dupClass.getMethod("executeDuplicate", Context.class,String.class);
                // Any reflection or invocation failure is printed and leaves dupRes null.
                dupRes = (JSONObject)dupMethod.invoke(dupObj, pContext,dupInput.toString());
                
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
        }
        return dupRes;
    }

    private JSONObject insertNewContent(Context pContext,String pType,String pOwnerID)  {
        return null;
   }

}
