package com.lanvebex.newcontent.modeler;

/**
 * NewWebSeverity provides NewWeb error severity definition
 *
 */
public enum NewWebSeverity {

	ERROR, WARNING, INFORMATION;

	/**
	 * String value for Severity
	 * 
	 * @return value - the name of the severity
	 */	
	public String value() {
		return name();
	}

	/**
	 * Static severity value lookup
	 * 
	 * @param ival - the string value
	 * @return name - the severity name
	 */	
	public static NewWebSeverity fromValue(String ival) {
		// valueOf is case-sensitive: an unknown name throws IllegalArgumentException, and null
		// throws NullPointerException.
		return valueOf(ival);
	}

	/**
	 * Static severity value lookup
	 * 
	 * @param ival - the integer value
	 * @return severity - a NewWeb severity
	 */	
	public static NewWebSeverity getSeverity(int ival) 
	{
		// Codes 1, 2 and 3 map to ERROR, WARNING and INFORMATION; any other code falls back to
		// ERROR.
		NewWebSeverity severity = ERROR;
		switch(ival){
		case 1: severity = ERROR;
		break;
		case 2: severity = WARNING;
		break;
		case 3: severity = INFORMATION;
		break;
		default:
			break;
		}
		return severity;
	}

}
