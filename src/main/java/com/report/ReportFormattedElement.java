/*
 * Wraps another content element and reformats its rendered value with a compact pattern string.
 * setFormat splits the pattern into a start boundary, one or more typed subformats and an end
 * boundary, storing the subformats for later; getContent and getEvalContent fetch the wrapped
 * value and run it through format. format keeps the text up to the start boundary and from the end
 * boundary onward, and replaces the middle with the output of each subformat in turn. getElement
 * and parse write and read the same FORMATTED_CONTENT structure, with the pattern held in a CDATA
 * section.
 */
package com.report;

import com.util.MapsList;
import com.util.format.GeoFormat;
import com.util.format.PrintfFormat;
import com.util.xml.XMLHandler;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ReportFormattedElement extends ReportContentElement {

    public static final String NODENAME         = "FORMATTED_CONTENT";
    public static final String ELEMENTNODENAME  = "FORMATTED_ELEMENT";
    public static final String FORMATNODENAME   = "FORMAT";

    /**
     * Patterns take the form start%^%body%^%end, where body holds %%-separated subformats each led
     * by a one-character marker; DATEFORMAT, for one, has start '>', end '<' and a date subformat
     * that reads yyyyMMdd and writes dd MMM yyyy.
     */
    public static final String DATEFORMAT   = ">%^%%%/yyyyMMdd%|%dd MMM yyyy%^%<";
    public static final String DTGFORMAT    = ">%^%%%/yyyyMMddhhmm%|%dd MMM yyyy, hh:mm%^%<";
    public static final String PRICEFORMAT  = ">%^%%%$$#,##0.00%^%<";
    public static final String GEOCODEFORMAT  = ">%^%%%@%da.%ma%sa %al, %do.%mo%so %ol%^%<";

    /**
     * Used only by the decimal subformat; date subformats are built with the default locale.
     */
    private Locale locale = Locale.ENGLISH;
    
    private ReportContentElement property;
    private String pattern;
    private String startBoundary = "";
    private String endBoundary = "";
    private MapsList subformats;

    /**
     * Type codes are stored as strings in the subformats list and read back with Integer.parseInt
     * in format.
     */
    private static final int DECIMALFORMAT      = 0;
    private static final String DECIMALMARKER   = "$";
    private static final int SIMPLEDATEFORMAT   = 1;
    private static final String DATEMARKER      = "/";
    private static final int PRINTFFORMAT       = 2;
    private static final String PRINTFMARKER    = "|";
    private static final int GEOFORMAT          = 3;
    private static final String GEOMARKER       = "@";
    
    
    public ReportFormattedElement(ReportContentElement property, String format) throws ReportException {
        this.property = property;
        setFormat(format);
    }
    
    public ReportFormattedElement(String name, String format) throws ReportException {
        this.property = new ReportPropertyElement(name);
        setFormat(format);
    }
    
    /**
     * A null node leaves the fields at their defaults, with property, pattern and subformats all
     * null.
     */
    public ReportFormattedElement(Node formattedNode) throws ReportException {
        if (formattedNode == null)
            return;

        if (!NODENAME.equals(formattedNode.getName())) {
            throw new ReportException(formattedNode.getName() + " is not a "
                    + NODENAME + " Node.");
        } else {
            // The first child element of FORMATTED_ELEMENT becomes the wrapped element, and the
            // FORMAT child's text becomes the pattern.
            property = ReportContentElement.getContentElement(formattedNode.selectSingleNode(ELEMENTNODENAME + "/*"));
            setFormat(formattedNode.valueOf(FORMATNODENAME));
        }
    }
    
    public static ReportFormattedElement parse(String xmlStr) throws ReportException {
        if (xmlStr == null)
            throw new ReportException("XML String parameter for parsing cannot be null");

        xmlStr = xmlStr.trim();

        int startIndex = xmlStr.indexOf("<" + ELEMENTNODENAME + ">");
        String endTag = "</" + ELEMENTNODENAME + ">";
        int endIndex = XMLHandler.findEndTag(xmlStr, startIndex);
        ReportContentElement property = null;
        if (startIndex != -1 && endIndex != -1) {
            // Content starts just after the opening tag: the closing tag's length minus one equals
            // the opening tag's length, since the closing tag has one extra slash.
            property = ReportContentElement.parse(xmlStr.substring(startIndex+endTag.length()-1, endIndex));
        } else {
            throw new ReportException(xmlStr + " has no " + ELEMENTNODENAME + " element");
        }

        String format = null;
        // FORMAT is looked for only after the end of the FORMATTED_ELEMENT content.
        startIndex = xmlStr.indexOf("<" + FORMATNODENAME + ">", endIndex);
        endTag = "</" + FORMATNODENAME + ">";
        endIndex = xmlStr.indexOf(endTag, startIndex);
        if (startIndex != -1 && endIndex != -1) {
            // The CDATA markers that getElement writes around the format are taken off.
            format = xmlStr.substring(startIndex+endTag.length()-1, endIndex).replaceFirst("^<!\\[CDATA\\[(.*)]]>$", "$1");
        } else {
            throw new ReportException(xmlStr + " has no " + FORMATNODENAME + " element");
        }

        return new ReportFormattedElement(property, format);
    }

    public void setLocale(Locale newLocale) {
        locale = newLocale;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setFormattedElement(ReportContentElement property) {
        this.property = property;
    }

    public ReportContentElement getFormattedElement() {
        return property;
    }

    public Collection<String> getAllRenderProperties() {
        return property.getAllRenderProperties();
    }


    public void setFormat(String format) throws ReportException {
        parsePattern(format);
    }
    
    private void parsePattern(String format) throws ReportException {
        // String.split drops trailing empty strings, so an empty end boundary yields two parts and
        // is rejected just like a pattern without two %^% separators.
        String[] bounds = format.split("\\%\\^\\%");
        if (bounds.length != 3)
            throw new ReportException("Pattern boundaries undefined.");
        startBoundary = bounds[0];
        endBoundary = bounds[2];
        
        // Splitting '%%$$#,##0.00' on %% gives an empty string and '$$#,##0.00'; subformats sit at
        // the odd indices, and the even pieces, including the leading empty one, are not used.
        String[] subs = bounds[1].split("\\%\\%");
        subformats = new MapsList();
        int i;
        
        // A body with no %% at all, such as 'abc', splits into one piece and fails here, as does
        // '%%a%%b' with three pieces.
        if (subs.length%2 > 0)
            throw new ReportException("Invalid subformat boundary found.");
        
        for (i=1; i<subs.length; i+=2) {
            if (subs[i].startsWith(PRINTFMARKER))
                subformats.add("Type", Integer.toString(PRINTFFORMAT));
            else if (subs[i].startsWith(DECIMALMARKER))
                subformats.add("Type", Integer.toString(DECIMALFORMAT));
            else if (subs[i].startsWith(DATEMARKER)){
                // The date subformat must hold both an input and an output pattern joined by %|%,
                // as in '/yyyyMMdd%|%dd MMM yyyy'.
                if (subs[i].indexOf("%|%") > 0)
                    subformats.add("Type", Integer.toString(SIMPLEDATEFORMAT));
                else
                    throw new ReportException("SimpleDateFormat subtype requires both the input and ouput formats to be specified.");
            }
            else if (subs[i].startsWith(GEOMARKER)) {
                 subformats.add("Type", Integer.toString(GEOFORMAT));
            }
            else
                 throw new ReportException("Invalid subformat type specified.");
            
            // The marker is removed before storing, so '$$#,##0.00' is kept as '$#,##0.00'.
            subs[i] = subs[i].substring(1);
            subformats.put("Pattern", subs[i]);
        }
        
        // The whole original string is kept so getFormat and getElement return exactly what was
        // given.
        pattern = format;
    }
    
    public String getFormat() {
        return pattern;
    }
    
    public String getContent(ReportPropertyMap propsMap) {
        String content = property.getContent(propsMap);
        return format(content);
    }

    public String getEvalContent(ReportPropertyMap propsMap) {
        String content = property.getEvalContent(propsMap);
        return format(content);
    }

    private String format(String content) {

        if (content == null)
            return "";
        
        String contentStart = "", contentEnd = "";
        
        // Text up to and including the first start boundary is kept as is; for content '>1234.5<'
        // under PRICEFORMAT, contentStart becomes '>' and content becomes '1234.5<'.
        if (content.indexOf(startBoundary) >= 0) {
            contentStart = content.substring(0, (content.indexOf(startBoundary) + startBoundary.length()));
            content = content.substring(content.indexOf(startBoundary) + startBoundary.length());
        }
        // The end boundary is split off only at index 1 or later, so the middle keeps at least one
        // character; continuing the example, contentEnd is '<' and content is '1234.5'.
        if (content.lastIndexOf(endBoundary) >= 1) {
            contentEnd = content.substring(content.lastIndexOf(endBoundary));
            content = content.substring(0, content.lastIndexOf(endBoundary));
        }
            
        String contentMiddle = "";
        
        // Each subformat formats the same middle text and appends its output, so two subformats
        // give two formatted results side by side.
        Iterator iter = subformats.iterator();
        
        while (iter.hasNext()) {
            Map subMap = (Map)iter.next();
            int subType = Integer.parseInt((String)subMap.get("Type"));
            switch (subType) {
                case DECIMALFORMAT :
                    try {
                        DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(locale);
                        df.applyPattern((String)subMap.get("Pattern"));
                        // With the ENGLISH locale, pattern '$#,##0.00' turns 1234.5 into
                        // '$1,234.50', making the full example '>$1,234.50<'.
                        double number = Double.parseDouble(content);
                        contentMiddle += df.format(number);
                    }
                    catch (Exception e){}
                    break;
                case SIMPLEDATEFORMAT :
                    try {
                        // The stored pattern is split back into its input pattern, used to parse
                        // the value, and its output pattern, used to print it.
                        String[] patterns = ((String)subMap.get("Pattern")).split("\\%\\|\\%");
                        SimpleDateFormat sdf = new SimpleDateFormat(patterns[0]);
                        Date tempDate = sdf.parse(content);
                        sdf.applyPattern(patterns[1]);
                        contentMiddle += sdf.format(tempDate);
                    }
                    catch (Exception e){}
                    break;
                case PRINTFFORMAT :
                    try {
                        contentMiddle += (new PrintfFormat((String)subMap.get("Pattern"))).sprintf(content);
                    }
                    catch (Exception e){}
                    break;
                case GEOFORMAT :
                    try {                       
                       contentMiddle += (new GeoFormat((String)subMap.get("Pattern"))).parse(content);
                    }
                    catch (Exception e){}
                    break;
            }
        }
        
        return contentStart + contentMiddle + contentEnd;
    }

    public static String[] getValidNodeNames() {
        String[] names = new String[1];
        names[0] = NODENAME;
        return names;
    }

    public Element getElement() {
        // <FORMATTED_CONTENT><FORMATTED_ELEMENT><PROPERTY>PROPERTY-NAME</PROPERTY></FORMATTED_ELEMENT><FORMAT>%%FORMAT-STRING%%</FORMAT></FORMATTED_CONTENT>
        Element formatContentElm = DocumentHelper.createElement(NODENAME);
        Element formatPropElm = DocumentHelper.createElement(ELEMENTNODENAME);
        formatPropElm.add(property.getElement());
        formatContentElm.add(formatPropElm);
        Element formatElm = DocumentHelper.createElement(FORMATNODENAME);
        // The pattern goes in a CDATA section, which parse strips off again when reading the
        // string form.
        formatElm.addCDATA(getFormat());
        formatContentElm.add(formatElm);
        return formatContentElm;
    }

}
