/*
 * Adapts a UnifiedPropertyMap to the report package's ReportPropertyMap. All values under a name
 * are joined into one string with the separator, or only the first is returned when returnSingle
 * is set. Display values are built against the current URL, and raw values are used when no URL
 * was given.
 */
package com.midadex.ui;

import com.report.ReportPropertyMap;

import java.net.URL;
import java.util.Iterator;

/**
 * A Implementation of  ReportPropertyMap to allow our internal map to
 * work with the report package
 */
public class UnifiedReportMap implements ReportPropertyMap {

    UnifiedPropertyMap propsMap;
    URL currentUrl;
    boolean returnSingle = false;
    String separator = ", \n";

    public UnifiedReportMap(UnifiedPropertyMap propsMap,  URL currentUrl){
        this.propsMap = propsMap;
        this.currentUrl = currentUrl;
    }

    public UnifiedReportMap(UnifiedPropertyMap propsMap){
        this.propsMap = propsMap;
        this.currentUrl = null;
    }

    public void setReturnSingle(boolean returnSingle){
        this.returnSingle = returnSingle;
    }

    /**
     * A null separator is ignored, so the previous separator stays in effect.
     */
    public void setSeparator(String separator){
        if(separator != null){
            this.separator = separator;
        }
    }

    public UnifiedPropertyMap getUPropsMap(){
        return this.propsMap;
    }

    /**
     * Returns only the first value, or null if there is none, whatever returnSingle is set to.
     */
    public String getEvalValue(String propName){
        return this.propsMap.getValue(propName);
    }

    /**
     * With values [a, b] and the default separator this gives "a, \nb"; with returnSingle it gives
     * "a"; a name with no values gives "".
     */
    public String getValue(String propName){
        String value = "";
        Iterator iter = this.propsMap.getValues(propName).iterator();
        while(iter.hasNext()){
            value += (String)iter.next();
            if(this.returnSingle){
                return value;
            }
            if(iter.hasNext()){
                value += separator;
            }
        }
        return value;
    }

    public String getDisplayValue(String propName){
        // Without a URL, display values cannot be built, so raw values are joined instead.
        if(currentUrl == null){
            return getValue(propName);
        }
        String value = "";
        Iterator iter = this.propsMap.getDisplayValues(propName, this.currentUrl).iterator();
        while(iter.hasNext()){
            value += (String)iter.next();
            if(this.returnSingle){
                return value;
            }
            if(iter.hasNext()){
                value += separator;
            }
        }
        return value;
    }

}
