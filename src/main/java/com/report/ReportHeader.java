package com.report;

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
        Element headerElm = null;
        return headerElm;      // load this element with the configuration stored in tis object
    }
}
