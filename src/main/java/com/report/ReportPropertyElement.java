/*
 * Represents one named report property as content. Its name is the text of a PROPERTY element, and
 * rendering looks that name up in a ReportPropertyMap for either the display value or the
 * evaluation value. It can be built from a name, from a dom4j node, or from an XML string.
 * parseProperty reads the string with SAX and then hands the root element to the node constructor.
 */
package com.report;

import java.io.StringReader;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ReportPropertyElement extends ReportContentElement {

    private String propName = "";
    
    public static final String NODENAME = "PROPERTY";

    public ReportPropertyElement(String name) {
        super();
        propName = name;
    }
    
    /**
     * A null node leaves the name as the empty string instead of failing.
     */
    public ReportPropertyElement(Node propNode) throws ReportException {
        super();
        if(propNode==null) {
            return;
        }
        if(!NODENAME.equals(propNode.getName()))
            throw new ReportException(propNode.getName()+" is not a "+NODENAME+" Node.");
        setName(propNode.getText());
    }

    public static ReportPropertyElement parseProperty(String xmlStr) throws ReportException {
        if(xmlStr==null)
            throw new ReportException("XML String parameter for parsing cannot be null");
        try {
            SAXReader reader = new SAXReader();
            try {
                // Turns off external entity and external DTD loading so the string is parsed on
                // its own. A parser that rejects a feature raises SAXException, which is caught so
                // parsing continues with its defaults.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch(SAXException se) {
                // the parser does not support these features; parse with its defaults
            }
            Document doc = reader.read(new StringReader(xmlStr));
            // The root must be named PROPERTY, otherwise the node constructor throws
            // ReportException.
            return new ReportPropertyElement(doc.getRootElement());
        } catch(DocumentException de) {
            // Parse failures are rethrown as ReportException carrying both the input and the
            // parser's message.
            throw new ReportException("ReportPropertyElement cannot parse "+xmlStr+": "+de.getMessage());
        }
    }

    public void setName(String name) {
        propName = name;
    }
    
    public String getName() {
        return propName;
    }
    
    /**
     * Display value for output; getEvalContent below returns the map's internal value for the same
     * name.
     */
    @Override
    public String getContent(ReportPropertyMap propsMap) {
        return propsMap.getDisplayValue(propName);
    }
    
    @Override
    public String getEvalContent(ReportPropertyMap propsMap) {
        return propsMap.getEvalValue(propName);
    }

    /**
     * Reports only this property's own name.
     */
    @Override
    public Collection<String> getAllRenderProperties() {
        LinkedHashSet<String> props = new LinkedHashSet<String>(); //don't allow duplicates, maintain order
        props.add(getName());
        return props;
    }
    
    public static String[] getValidNodeNames() {
        String[] names = {NODENAME};
        return names;
    }
    
    @Override
    public Element getElement() {
        Element propElm = DocumentHelper.createElement(NODENAME);
        propElm.addText(getName());
        return propElm;
    }

    public static ReportContentElement parse(String s)
    throws ReportException {
        return ReportPropertyElement.parseProperty(s);
    }
    
}
