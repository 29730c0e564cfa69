/*
 * Wraps a single content element so that it adds nothing to rendered output while its value stays
 * reachable: getContent always returns an empty string, but getEvalContent, getAllRenderProperties
 * and getElement pass through to the wrapped element. It can be built from a dom4j HIDDEN_CONTENT
 * node or from its XML string form.
 */
package com.report;

import com.util.xml.XMLHandler;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ReportHiddenElement extends ReportContentElement {

    private ReportContentElement hiddenElm = null;
    public static final String NODENAME = "HIDDEN_CONTENT";

    public ReportHiddenElement(Node hiddenNode) throws ReportException {
        if (hiddenNode == null)
            return;

        if (!NODENAME.equals(hiddenNode.getName())) {
            throw new ReportException(hiddenNode.getName() + " is not a "
                    + NODENAME + " Node.");
        } else {
            // The first child element of the node is the wrapped one; with no child element,
            // hiddenElm is left null.
            setContentElement(hiddenNode.selectSingleNode("./*"));
        }
    }

    /**
     * Takes the inner XML of the wrapped element, without the HIDDEN_CONTENT tags, and hands it to
     * the content-element parser.
     */
    public ReportHiddenElement(String contentElmXML) throws ReportException {
        this.hiddenElm = ReportContentElement.parse(contentElmXML);
    }

    public void setContentElement(org.dom4j.Node contentNode) throws ReportException {
        hiddenElm = ReportContentElement.getContentElement(contentNode);
    }

    public static ReportHiddenElement parse(String xmlStr) throws ReportException {
        xmlStr = xmlStr.trim();
        String startTag = "<" + NODENAME + ">";
        int endIndex = XMLHandler.findEndTag(xmlStr, 0);
        if (!xmlStr.startsWith(startTag))
            throw new ReportException(xmlStr + " does not start with <" + NODENAME + ">");
        if (endIndex != -1) {
            // The text between the opening tag and the end position found by findEndTag is the
            // wrapped element's XML.
            xmlStr = xmlStr.substring(startTag.length(), endIndex);
            return new ReportHiddenElement(xmlStr);
        } else {
            throw new ReportException(xmlStr + " does not end with </" + NODENAME + ">");
        }
    }

    public org.dom4j.Element getContentElement() {
        return hiddenElm.getElement();
    }

    public String getContent(ReportPropertyMap propsMap) {
        return "";
    }

    public String getEvalContent(ReportPropertyMap propsMap) {
        return hiddenElm.getEvalContent(propsMap);
    }

    public Collection<String> getAllRenderProperties() {
        // Copying into a LinkedHashSet drops duplicate names while keeping the order the wrapped
        // element gave them.
        LinkedHashSet<String> props = new LinkedHashSet<String>();
        props.addAll(hiddenElm.getAllRenderProperties());
        return props;
    }

    public static String[] getValidNodeNames() {
        String[] names = new String[1];
        names[0] = NODENAME;
        return names;
    }

    public Element getElement() {
        // <HIDDEN_CONTENT>CONTENT-ELEMENT</HIDDEN_CONTENT>
        Element hiddenContentElm = DocumentHelper.createElement(NODENAME);
        hiddenContentElm.add(hiddenElm.getElement());
        return hiddenContentElm;
    }

}
