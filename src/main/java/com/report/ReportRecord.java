/*
 * Holds a report record's templates as an ordered list of named templates plus a default template
 * that always exists. For a given ReportPropertyMap, getMatchingTemplate walks the named templates
 * in list order, then the default, and returns the first whose conditions all evaluate true. The
 * record is read from a dom4j RECORD node's DEFAULT_TEMPLATE and TEMPLATE children and written
 * back with the default first. Positional methods index only the named list; the default is
 * reached through the name "Default" or getDefaultTemplate.
 */
package com.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ReportRecord {

    /**
     * @link aggregation 
     * @supplierCardinality 0..*
     */
    private List<ReportTemplate> templates;

    /**
     * @supplierCardinality 1 
     */
    private ReportTemplate defaultTemplate;

    public static final String NODENAME = "RECORD";

    public ReportRecord() {
        super();
        templates = new ArrayList<ReportTemplate>();
        // A default template is created up front, so defaultTemplate is set even when no
        // DEFAULT_TEMPLATE node exists.
        defaultTemplate = new ReportTemplate(true);
    }

    public ReportRecord(Node recordNode) throws ReportException {
        super();
        templates = new ArrayList<ReportTemplate>();
        defaultTemplate = new ReportTemplate(true);
        // A null node yields a record with no named templates and just the fresh default.
        if(recordNode==null)
            return;
        //add the default template
        Node defaultTemplateNode = recordNode.selectSingleNode("DEFAULT_TEMPLATE");
        if(defaultTemplateNode!=null)
            setDefaultTemplate(new ReportTemplate(defaultTemplateNode));
        //add all the others
        Iterator iter = recordNode.selectNodes("TEMPLATE").iterator();
        while(iter.hasNext())
            addTemplate(new ReportTemplate((Node) iter.next()));
    }

    private void setDefaultTemplate(ReportTemplate newDefault) {
        defaultTemplate = newDefault;
    }
    
    public void addTemplate(ReportTemplate newTemplate) {
        addTemplate(templates.size(), newTemplate);
    }
    
    /**
     * pos may equal the list size, which appends; larger values throw IndexOutOfBoundsException.
     */
    public void addTemplate(int pos, ReportTemplate newTemplate) {
        templates.add(pos, newTemplate);
    }

    public ReportTemplate getTemplate(int pos) {
        return templates.get(pos);
    }

    /**
     * "Default" returns the default template without searching. Any other name returns the first
     * named template with that name, or null when none matches.
     */
    public ReportTemplate getTemplate(String templateName) {
        if("Default".equals(templateName))
            return defaultTemplate;
        Iterator iter = templates.iterator();
        ReportTemplate template;
        while(iter.hasNext()) {
            template = (ReportTemplate) iter.next();
            if(template.getName().equals(templateName))
                return template;
        }
        return null;
    }

    /**
     * Builds a new list on each call, with named templates first and the default last, so changing
     * it does not alter the record.
     */
    public List<ReportTemplate> getTemplates() {
        List<ReportTemplate> allTemplates = new ArrayList<ReportTemplate>();
        allTemplates.addAll(templates);
        allTemplates.add(defaultTemplate);
        return allTemplates;
    }

    public ReportTemplate getMatchingTemplate(ReportPropertyMap propsMap) {
        Iterator tempIter = getTemplates().iterator();
        ReportTemplate template;
        while(tempIter.hasNext()) {
            template = (ReportTemplate) tempIter.next();
            // A template with no conditions matches at once because matches starts true; the inner
            // loop stops at the first false condition.
            boolean matches = true;
            Iterator condIter = template.getConditions().iterator();
            ReportCondition condition;
            while(condIter.hasNext() && matches) {
                condition = (ReportCondition) condIter.next();
                matches = condition.evaluate(propsMap);
            }
            if(matches)
                return template;
        }
        // Reached only when no template matches, the default included, and even then the default
        // is returned.
        return getDefaultTemplate();
    }

    public ReportTemplate getDefaultTemplate() {
        return defaultTemplate;
    }

    /**
     * Order follows getTemplates, so properties of the named templates come before those of the
     * default.
     */
    public Collection<String> getAllRenderProperties() {
        Collection<String> props = new LinkedHashSet<String>(); //don't allow duplicates, maintain order
        Iterator<ReportTemplate> iter = getTemplates().iterator();
        while(iter.hasNext())
            props.addAll(iter.next().getAllRenderProperties());
        return props;
    }
    
    public void removeTemplate(String name) {
        Iterator iter = templates.iterator();
        while(iter.hasNext()) {
            ReportTemplate template = ((ReportTemplate) iter.next());
            if(template.getName().equals(name)) {
                // Removes only the first template with that name. The break leaves the loop before
                // the iterator advances again, which would throw ConcurrentModificationException
                // after the list was changed directly.
                templates.remove(template);
                break;
            }
        }
    }

    /**
     * The index refers to the named list only, so the default template cannot be removed.
     */
    public void removeTemplate(int pos) {
        templates.remove(pos);
    }

    public void setTemplate(int pos, ReportTemplate newTemplate) {
        templates.set(pos, newTemplate);
    }

    public String asXML() {
        return getElement().asXML();
    }

    public Element getElement() {
        // Writes the default template's element first, then the named ones in list order.
        Element recElm = DocumentHelper.createElement(NODENAME);
        recElm.add(defaultTemplate.getElement());
        Iterator iter = templates.iterator();
        while(iter.hasNext())
            recElm.add(((ReportTemplate) iter.next()).getElement());
        return recElm;
    }
    
}
