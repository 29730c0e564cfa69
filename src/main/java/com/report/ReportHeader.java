/*
 * Holds the optional name of a report header and converts it to and from a HEADER element with a
 * NAME attribute.
 */
package com.report;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ReportHeader {
    
    public static final String NODENAME = "HEADER";
    
    private String name        = null;
    
    
    public ReportHeader() {
    }
    
    public ReportHeader(Node headerNode) {
        if (headerNode == null)
            return;
        // An empty or missing NAME leaves the name null, so getElement then writes a bare HEADER
        // element.
        String newName = headerNode.valueOf("@NAME");
        if (!newName.isEmpty())
            name = newName;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String newName) {
        name = newName;
    }

    public String asXML() {
        return getElement().asXML();
    }
    
    public Element getElement() {
        Element headerElm = DocumentHelper.createElement(NODENAME);
        if (name != null)
            headerElm.addAttribute("NAME", name);
        return headerElm;
    }
}
