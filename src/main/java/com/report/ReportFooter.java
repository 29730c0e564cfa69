package com.report;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ReportFooter {
    
    public static final String NODENAME = "FOOTER";
    
    private String name        = null;
    
    
    public ReportFooter() {
    }
    
    /**
     * Reads NAME from the node. Without it, name stays null.
     */
    public ReportFooter(Node footerNode) {
        if (footerNode == null)
            return;
        String newName = footerNode.valueOf("@NAME");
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
    
    /**
     * An empty FOOTER element, with a NAME attribute when a name is set.
     */
    public Element getElement() {
        Element footerElm = DocumentHelper.createElement(NODENAME);
        if (name != null)
            footerElm.addAttribute("NAME", name);
        return footerElm;
    }
}
