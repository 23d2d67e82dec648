package com.fentalin.core.spring.controller;

/**
 * Set per controller and copied onto each response by FentalinController.populateResponse; a
 * controller that never sets it passes null. Values run from most detail (VERBOSE) to none
 * (SILENT), and each _500_ONLY variant narrows its partner to 5xx results.
 */
public enum ExceptionVerbosity {

	/** a fentalin exception on this controller will return every piece of meta data available in the exception  */
	VERBOSE,
	/** a fentalin exception will return a summary response if it is any type of checked exception.  any exception that results in a Http 5xx code
	 * will return full exception details */
	VERBOSE_500_ONLY,
	
	/** a fentalin exception on this controller will return every piece of meta data available in the exception, except for the passed to HTML.
	 * */
	QUIET,
	/** a fentalin exception will return a summary response if it is any type of checked exception.  any exception that results in a Http 5xx code
	 * will return full exception details, but without the passed to HTML part*/
	QUIET_500_ONLY,
	
	/** fentalin exception will not be passed to html, but will have a reference passed to html so that the server logs can be queried */
	LOGS_ONLY,
	/** fentalin exception will not be passed to html, but will have a reference passed to html so that the server logs can be queried 
	 *  but only for exceptions resulting in a Http 5xx code */
	LOGS_500_ONLY,
	
	/** fentalin exception will not be passed to html, but will have a reference passed to html so that the server logs can be queried. The checked and unchecked exceptions wont even be passed */
	LOGS_SUMMARY_ONLY,
	/** fentalin exception will not be passed to html, but will have a reference passed to html so that the server logs can be queried. The checked and unchecked exceptions wont even be passed 
	 *  but only for exceptions resulting in a Http 5xx code */
	LOGS_500_SUMMARY_ONLY,	
	
	/** Will still return standard http response code, but will suppress all information even a log reference
	 */
	SILENT,
	
}
