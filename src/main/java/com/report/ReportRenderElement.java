/*
 * Base for renderable report parts: asXML serialises getElement, and getElement and
 * getAllRenderProperties return null unless overridden.
 */
package com.report;

import java.util.Collection;

import org.dom4j.Element;

public abstract class ReportRenderElement {

    public String asXML() {
        return getElement().asXML();
    }
    
    public Element getElement() {
        return null;
    }

    public Collection<String> getAllRenderProperties() {
        return null;
    }
    
}
