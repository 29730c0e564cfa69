package com.report;

/**
 * Source of property values by name. getEvalValue feeds getEvalContent and getDisplayValue feeds
 * getContent.
 */
public interface ReportPropertyMap {

    /**
     * Get an evaluation value for a Report property by name
     * 
     * @param propName
     *            a Report property name (e.g. "REQUIREMENT")
     * @return an internal value for the property
     */
    public String getEvalValue(String propName);

    /**
     * Get the string value for the passed report property
     * 
     * @param propName
     *            the property to get the value for, as a string
     * @return the display string value for the report property
     */
    public String getDisplayValue(String propName);

}
