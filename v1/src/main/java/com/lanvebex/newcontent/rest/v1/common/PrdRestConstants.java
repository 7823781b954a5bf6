/*
 * Holds the string constants for path segments, media parameters and query parameter names used by
 * the product and new-content REST endpoints; the private constructor blocks instantiation.
 */
package com.lanvebex.newcontent.rest.v1.common;

public final class PrdRestConstants {
		
	    public final static String PHYSICAL_DOMAIN = "physical";

	    // REST Resources and collection.
	    public final static String PRD_REFERENCES_COLLECTION = "products";
	    public final static String PRD_INSTANCES_COLLECTION = "instances";
	    public final static String PRD_PUBLICATIONS_COLLECTION = "publications";
	    public final static String URL_SEPARATOR = "/";
	    public final static String MEDIA_SEPARATOR = ";";
	    public final static String UTF8Charset = "charset=UTF-8";
	    
	    // Creation Query Params.
	    public final static String creation_mode_query_param = "mode";
	    /**
	     * Default for the "mode" query parameter when a request omits it.
	     */
	    public final static String implicit_creation_mode = "implicit";
	    public final static String explicit_creation_mode = "explicit";

	    // New Creation query param.
	    public final static String aggregating_context = "aggregating_context";

	    // Target folder query param.
	    public final static String folderID = "folderID";
	    
	    private PrdRestConstants() {
	    }
	}
