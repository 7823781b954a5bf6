/*
 * Declares what a CAD content connector offers: setters for creation inputs, checks for title and
 * file name validity, lists of invalid title characters and insertable CAD values, and a flag for
 * showing the file name. It also declares create methods for components, assemblies and drawings,
 * each in a standalone form and a form taking a parent business object. The checks and create
 * methods declare Exception, so callers must handle or pass on their failures.
 */
package com.lanvebex.newcontent.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import jakarta.json.JsonObject;
import javax.servlet.http.HttpSession;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.util.StringList;

public interface ENOnewcontentConnectorItf
{
	public void setContext(Context iContext);
	public void setHttpSession(HttpSession iHttpSession);
	public void settemplateName(String istemplateName);
	public void setTitle(String ititle);
	public void setSpecializedType(String isSpecializedType);
	public void setAttributes(String iAttributes);
	public void setfileName(String isfileName);
	public void setCADOrigin(String iCADOrigin);

	/**
	 * Takes its own context and type arguments rather than relying on values passed to the
	 * setters.
	 */
	public void checkTitleValidity( Context iContext, String itype, String istitle) throws Exception;
	public void checkfileNameValidity(Context iContext, String itype, String isfileName) throws Exception;

	public StringList getInvalidCharInTitle();
	public StringList getInsertableCADS();
	public boolean getfilenameDisplay();

	/**
	 * Each create kind has two overloads; the second also receives the parent business object.
	 */
	public INavBusObject createComponent (Context iContext) throws Exception;
	public INavBusObject createComponent (Context iContext, INavBusObject iParent) throws Exception;
	public INavBusObject createAssembly (Context iContext) throws Exception;
	public INavBusObject createAssembly (Context iContext, INavBusObject iParent) throws Exception;
	public INavBusObject createDrawing (Context iContext) throws Exception;
	public INavBusObject createDrawing (Context iContext, INavBusObject iParent) throws Exception;

	/**
	 * Template details travel as a JSON object, read here and replaced through setTemplateInfo.
	 */
	public JsonObject getTemplateInfo();
	public void setTemplateInfo(JsonObject istemplateInfo);
	/**
	 * Parameters are looked up by content type: component, assembly or drawing.
	 */
	public Hashtable <String,Object> getParams(String itype);

}
