package com.lanvebex.newcontent.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import javax.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Contract for a connector that validates user input and creates component, assembly or drawing
 * objects. The check methods return void, so a rejected title or filename can only be signalled by
 * throwing.
 */
public interface ENOnewcontentConnectorItf{

	/**
	 * The check and create methods also receive a Context explicitly, separate from the one stored
	 * here.
	 */
	public void setContext(Context ctx);
	
	public void setHttpSession(HttpSession s);
	
	
	/**
	 * Sets the templatename selected
	 * @param templatename
	 */
	public void settemplateName(String templatename);
	
	/**
	 * Sets the title given by the user on the UI
	 * @param title
	 */
	public void setTitle(String title);
	
	/**
	 * Sets the specialized type selected 
	 * @param stype
	 */
	public void setSpecializedType(String stype);

	/**
	 * Sets the filename of the content created
	 * @param filename
	 */
	public void setfileName(String filename);
	
	/**
	 * Check the title given by the user
	 * @param ctx
	 * @param i3dsType
	 * @param title
	 * @throws Exception
	 */
	public void checkTitleValidity(Context ctx, String i3dsType,String title) throws Exception;
	
	/**
	 * Check the filename given by the user
	 * @param ctx
	 * @param i3dsType
	 * @param filename
	 * @throws Exception
	 */
	public void checkfileNameValidity(Context ctx, String i3dsType,String filename) throws Exception;
	
	/**
	 * Returns the list of invalid character for the title
	 * @return : the list of invalid character for the title
	 */
	public StringList getInvalidCharInTitle();
	
	/**
	 * Returns the pre-instanciation list
	 * @return : the pre-instanciation list
	 */
	public StringList getInsertableCADS();
	
	public boolean getfilenameDisplay();
	
	
	/**
	 * Creates the BO of Interface Component
	 * @param ctx
	 * @return the BO created
	 * @throws Exception
	 */
	public INavBusObject createComponent(Context ctx) throws Exception;
	
	/**
	 * Creates the BO of a Assembly
	 * @param ctx
	 * @return the BO created
	 * @throws Exception
	 */
	public INavBusObject createAssembly(Context ctx) throws Exception;
	
	/**
	 * Creates the BO of a Drawing
	 * @param ctx
	 * @return the BO created
	 * @throws Exception
	 */
	public INavBusObject createDrawing(Context ctx) throws Exception;
}
