/*
 * Holds string key constants and one lazily created instance that wraps a Properties table loaded
 * from a file. Startup code can call init with a chosen file, or getInstance loads PROPFILE on
 * first use. After that, getValue, containsKey and getPropNames read the table. The table lives in
 * a static field that the private constructor assigns. init throws NotThreadsafeException once an
 * instance exists, so it must run before the first getInstance call.
 */
package com.midadex.ui.constants;

import com.util.PropertyLoader;

import java.util.Enumeration;
import java.util.Properties;

/** 
 * Class that holds static properties for the user interface
 * Designed to hold persistant values - ones that should be controlled 
 * by server side code, not end user
 */
public class UI_Props {
	/**
	 * Each constant's value equals its own name, so the constants act as lookup keys; e.g.
	 * getValue(UI_Props.APP_TITLE) reads the entry stored under "APP_TITLE".
	 */
	public static final String APP_TITLE = "APP_TITLE";
	
	public static final String HEADER_IMG = "HEADER_IMG";
	
	public static final String HEADER_BACKGROUND = "HEADER_BACKGROUND";
	
	public static final String TITLE_BAR_COLOR = "TITLE_BAR_COLOR";
	
	public static final String TITLE_FONT_COLOR = "TITLE_FONT_COLOR";
	
	public static final String TAB_BAR_COLOR = "TAB_BAR_COLOR";
	
	public static final String TAB_FONT_COLOR = "TAB_FONT_COLOR";
	
	public static final String NAV_TAB_BAR_COLOR = "NAV_TAB_BAR_COLOR";
	
	public static final String NAV_TAB_FONT_COLOR = "NAV_TAB_FONT_COLOR";
	
	/**
	 * Layout width keys; like every key here, their values come back from getValue as unparsed
	 * strings.
	 */
	public static final String LEFTCOLWIDTH = "LEFTCOLWIDTH";
	
	public static final String LEFTSPACERWIDTH = "LEFTSPACERWIDTH";
	
	public static final String CENTERCOLWIDTH = "CENTERCOLWIDTH";
	
	public static final String RIGHTSPACERWIDTH = "RIGHTSPACERWIDTH";
	
	public static final String RIGHTCOLWIDTH = "RIGHTCOLWIDTH";
	
	public static final String FIND_SIMILAR_COLS = "FIND_SIMILAR_COLS";
	
	public static final String FIND_SIMILAR_POS = "FIND_SIMILAR_POS";
	
	public static final String REC_DISPLAY_COLS = "REC_DISPLAY_COLS";
	
	public static final String EXCEL_TEMPLATE = "EXCEL_TEMPLATE";
	
	public static final String NUM_ITEMS = "NUM_ITEMS";
	
	public static final String BULK_THRESH = "BULK_THRESH";
	
	/**
	 * Host and port keys are read as strings too, so converting a port to a number is up to the
	 * caller.
	 */
	public static final String ENE_HOST = "ENE_HOST";
	
	public static final String ENE_PORT = "ENE_PORT";
	
	public static final String LOGSERVER_HOST = "LOGSERVER_HOST";
	
	public static final String LOGSERVER_PORT = "LOGSERVER_PORT";
	
	public static final String ENE_ROOT = "ENE_ROOT";
	
	public static final String CONTROLLER = "CONTROLLER";
	
	public static final String PERSIST_PATH = "PERSIST_PATH";
	
	public static final String DEFAULT_USER = "DEFAULT_USER";
	
	public static final String DEFAULT_USER_PWD = "DEFAULT_USER_PWD";
	
	public static final String CORDA_INT_URL = "CORDA_INT_URL";
	
	public static final String CORDA_EXT_URL = "CORDA_EXT_URL";
	
	public static final String ESRI_HOST = "ESRI_HOST";
	
	public static final String ESRI_PORT = "ESRI_PORT";
	
	public static final String ESRI_ARCMAPSERVICE = "ESRI_ARCMAPSERVICE";
	
	public static final String ESRI_ARCMAP_USER = "ESRI_ARCMAP_USER";
	
	public static final String ESRI_ARCMAP_PWD = "ESRI_ARCMAP_PWD";
	
	public static final String ESRI_ARCIMSSERVICE = "ESRI_ARCIMSSERVICE";

	public static final String SEARCHINTERFACE = "SEARCHINTERFACE";
	
	public static final String MATCHMODE = "MATCHMODE";
	
	public static final String RECORD_TYPE = "RECORD_TYPE";
	
	public static final String DISPLAY_KEY = "DISPLAY_KEY";
	
	public static final String RECORD_URL_PROP = "RECORD_URL_PROP";
	
	public static final String DATE_PROPS = "DATE_PROPS";
	
	public static final String DATE_DYNAMIC = "DATE_DYNAMIC";
	
	public static final String GEO_PROPS = "GEO_PROPS";
	
	public static final String GEO_DYNAMIC = "GEO_DYNAMIC";
	
	public static final String NUMERIC_PROPS = "NUMERIC_PROPS";
	
	public static final String NUMERIC_DYNAMIC = "NUMERIC_DYNAMIC";
	
	public static final String IP_PROPS = "IP_PROPS";
	
	public static final String IP_DYNAMIC = "IP_DYNAMIC";
	
	public static final String REPORT_PROPS = "REPORT_PROPS";
	
	public static final String SHOW_REPORT_CONFIG = "SHOW_REPORT_CONFIG";
	
	public static final String ROLLUP_RECS = "ROLLUP_RECS";
	
	public static final String TABS = "TABS";
	
	public static final String SHOW_ALWAYS = "SHOW_ALWAYS";
	
	public static final String USE_TABS = "USE_TABS";

	public static final String UNNAMED_DIM_GROUP = "UNNAMED_DIM_GROUP";
	
	public static final String MAX_DIM_VALS = "MAX_DIM_VALS";
	
	public static final String GRIDCOLS = "GRIDCOLS";
	
	public static final String CHART_TAB = "CHART_TAB";
	
	public static final String NUMLABELS = "NUMLABELS";
	
	public static final String MAP_TAB = "MAP_TAB";
	
	public static final String GEOCODE = "GEOCODE";
	
	public static final String GEOCODE_LABEL = "GEOCODE_LABEL";
	
	public static final String GEOCODE_MAX_DISPLAY = "GEOCODE_MAX_DISPLAY";
	
	public static final String MAILHOST = "MAILHOST";
	
	public static final String MAILPORT = "MAILPORT";
	
	public static final String DEFAULT_SUBJECT = "DEFAULT_SUBJECT";
	
	public static final String DEFAULT_BODY = "DEFAULT_BODY";
	
	public static final String MAILFROM = "MAILFROM";
	
	public static final String RSS_TITLE_PROP = "RSS_TITLE_PROP";
	
	public static final String RSS_DESCRIPTION_PROP = "RSS_DESCRIPTION_PROP";
	
	public static final String RSS_URL_ROOT = "RSS_URL_ROOT";
	
	/**
	 * The single instance; it stays null until init or getInstance first creates it.
	 */
	private static UI_Props resources;
	/**
	 * Static and assigned by the constructor, so all reads through the instance go to this one
	 * shared table.
	 */
	private static Properties props;
	
	/**
	 * Not final, so it can be reassigned before the first getInstance call to change the default
	 * file. Once an instance exists, this value is no longer read.
	 */
	public static String PROPFILE = "app.properties";
	
	/** 
	 * Private constructor. Loads the given properties file 
	 */
	private UI_Props(String propFile)
	{
		// Sets the static table rather than an instance field; getValue and the other readers
		// depend on this having run.
		props = PropertyLoader.loadProperties(propFile);
	}
	
	/** Gets singleton instance for reading resource values. 
	 * By default, this will use the PROPFILE properties file. 
	 */
	public static UI_Props getInstance()
	{
		// The first call loads whatever file PROPFILE names at that moment. Later calls return the
		// same instance without reloading.
		if ( resources == null )
			resources = new UI_Props(PROPFILE);
		
		if ( resources == null )
			throw new NotInitializedException(PROPFILE + " could not be loaded.");
		
		return resources;
	}
	
	/**
	 * Loads a file other than PROPFILE. It only works while no instance exists; a second call, or
	 * a call after getInstance, throws instead of reloading.
	 */
	public static void init(String propFile)
	{
		if ( resources == null )
			resources = new UI_Props(propFile);
		else throw new NotThreadsafeException("Resource file already loaded.");
	}
	
	/** Gets enumeration of property names
	 */
	public Enumeration getPropNames()
	{
		// Enumerates keys through Properties.propertyNames, which also includes keys from any
		// defaults table.
		return props.propertyNames();
	}
	
	/** Gets specific property, value
	 * @param propname
	 */
	public String getValue(String propname)
	{
		// Returns null when the key is absent; Properties.getProperty also falls back to any
		// defaults table.
		return props.getProperty(propname);
	}
	
	public boolean containsKey(String propname) {
		// Hashtable.containsKey checks only the table's own entries. It can therefore return false
		// for a key that getValue still resolves through defaults.
		return props.containsKey(propname);
	}
	
	/** Exception to denote unloaded property file
	 */
	public static class NotInitializedException extends RuntimeException {
    	/**
    	 * The String constructor is the one getInstance uses; both forms are unchecked, so callers
    	 * are not forced to catch them.
    	 */
    	public NotInitializedException(Exception e) {
    		super(e);
    	}
    	public NotInitializedException(String message) {
    		super(message);
    	}
    }
	
	/** Exception to denote an already loaded property file
	 */
	public static class NotThreadsafeException extends RuntimeException {
    	/**
    	 * init throws this with a message when an instance is already loaded.
    	 */
    	public NotThreadsafeException(Exception e) {
    		super(e);
    	}
    	public NotThreadsafeException(String message) {
    		super(message);
    	}
    }
}
