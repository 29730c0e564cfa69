/*
 * Acts as the factory and default base for the report's content elements, choosing a subclass by
 * element name either from a dom4j node or from a raw XML string. The base getContent and
 * getEvalContent return null, and subclasses override them.
 */
package com.report;

public class ReportContentElement extends ReportRenderElement {
    
    public static ReportContentElement getContentElement(org.dom4j.Node contentNode) throws ReportException {
        if (contentNode == null)        // no content element defined
            return null;
        
        String name = contentNode.getName();
        if ("PROPERTY".equals(name)) {
            return new ReportPropertyElement(contentNode);
        } else if (ReportHiddenElement.NODENAME.equals(name)) {
            return new ReportHiddenElement(contentNode);
        } else if (name == null || "TEXT".equals(name)) {
            return new ReportTextElement(contentNode);
        } else if (ReportFormattedElement.NODENAME.equals(name)) {
            return new ReportFormattedElement(contentNode);
        } else if ("IF".equals(name)) {
            return new ReportIfElement(contentNode);
        } else {
            throw new ReportException(name + " is an unknown " + ReportContentElement.class.getSimpleName() + " Node type.");
        }
    }

    public static ReportContentElement parse(String xmlStr) throws ReportException {
        if (xmlStr == null)
            throw new ReportException("XML String parameter for parsing cannot be null");

        String name = null;
        // The name is read from index 1 up to the first '>', so '<PROPERTY>x</PROPERTY>' gives
        // PROPERTY; a leading space or attributes in the tag produce a name that matches nothing.
        int endIndex = xmlStr.indexOf(">", 1);
        if (endIndex != -1)
            name = xmlStr.substring(1, endIndex);

        if ("PROPERTY".equals(name)) {
            return ReportPropertyElement.parse(xmlStr);
        } else if (ReportHiddenElement.NODENAME.equals(name)) {
            return ReportHiddenElement.parse(xmlStr);
        } else if (ReportFormattedElement.NODENAME.equals(name)) {
            return ReportFormattedElement.parse(xmlStr);
        } else if ("IF".equals(name)) {
            return ReportIfElement.parse(xmlStr);
        } else {
            // Unlike getContentElement, unknown names are not rejected here but handed to the text
            // parser.
            return ReportTextElement.parse(xmlStr);
        }
    }

    public static String[] getValidNodeNames() {
        String[] names = new String[5];
        names[0] = "PROPERTY";
        names[1] = "TEXT";
        names[2] = ReportFormattedElement.NODENAME;
        names[3] = "IF";
        names[4] = ReportHiddenElement.NODENAME;
        return names;
    }

    public String getContent(ReportPropertyMap propsMap) {
        return null;
    }

    public String getEvalContent(ReportPropertyMap propsMap) {
        return null;
    }

}
