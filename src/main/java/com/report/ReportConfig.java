/*
 * Loads a report definition from a file, an XML string or a dom4j node, and turns it back into
 * XML. Every constructor that takes input ends in init, which reads the title attribute, the
 * CONDITION list, the optional HEADER, the RECORD and the optional FOOTER from the first REPORT
 * element found anywhere in the document. getElement rebuilds a REPORT element from the current
 * fields in a fixed order, so asXML and getDocument reflect any setter calls made after init.
 */
package com.report;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ReportConfig {
    
    public static final String NODENAME         = "REPORT";
    
    public static final String TITLE_ATTRIBUTE  = "TITLE";
    
    /**
     * Starts empty so getElement works on a default-constructed instance; init replaces it with a
     * fresh list each time it runs.
     */
    private List<ReportCondition>   conditions          = new ArrayList<ReportCondition>();
    private ReportRecord            record      = new ReportRecord();
    /**
     * Header and footer stay null unless init finds their nodes; a later init on the same instance
     * that lacks one leaves the earlier value in place.
     */
    private ReportHeader            header      = null;
    private ReportFooter            footer      = null;
    private String                  title       = null;
    
    
    public ReportConfig() {
    }
    
    public ReportConfig(File docPath) throws ReportException, DocumentException {
        Document reportConfigDoc = parseDoc(docPath);
        init(reportConfigDoc);
    }
    
    public ReportConfig(String configXML) throws ReportException, DocumentException {
        Document reportConfigDoc = createReader().read(new StringReader(configXML));
        init(reportConfigDoc);
    }
    
    public ReportConfig(org.dom4j.Node reportConfigNode) throws ReportException {
        if (reportConfigNode instanceof org.dom4j.Document) {
            init((org.dom4j.Document)reportConfigNode);
        } else if (reportConfigNode instanceof org.dom4j.Element) {
            // The element is detached from its parent so it can become the root of a new document;
            // the caller's tree loses this element as a result.
            init(DocumentHelper.createDocument((org.dom4j.Element)(reportConfigNode.detach())));
        } else {
            throw new ReportException("Node is not a valid Document or Element");
        }
    }
    
    public Document parseDoc(File docPath) throws DocumentException {
        SAXReader reader = createReader();
        return reader.read(docPath);
    }
    
    /**
     * Every parse goes through this reader, with external general entities, external parameter
     * entities and external DTD loading turned off; a parser that rejects one of these features
     * makes its SAXException surface as a DocumentException.
     */
    private static SAXReader createReader() throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        return reader;
    }
    
    public void init(Document configDoc) throws ReportException {
        // The XPath starts with //, so the first REPORT element at any depth supplies the title;
        // valueOf yields an empty string rather than null when the attribute is missing.
        setTitle(configDoc.valueOf("//" + NODENAME + "/@" + TITLE_ATTRIBUTE));
        
        List condList = configDoc.selectNodes("//" + NODENAME +
                "/CONDITIONS/CONDITION");
        Iterator iter = condList.iterator();
        conditions = new ArrayList<ReportCondition>();
        
        while (iter.hasNext()) {
            conditions.add(new ReportCondition((Node)iter.next()));
        }
        
        
        // no error checking here yet
        Node headerNode = configDoc.selectSingleNode("//" + NODENAME + "/" + ReportHeader.NODENAME);
        if (headerNode != null)
            header = new ReportHeader(headerNode);

        // RECORD is always replaced, even when the lookup finds no node, unlike header and footer.
        record = new ReportRecord(configDoc.selectSingleNode("//" + NODENAME + "/RECORD"));

        Node footerNode = configDoc.selectSingleNode("//" + NODENAME + "/" + ReportFooter.NODENAME);
        if (footerNode != null)
            footer = new ReportFooter(footerNode);
    }
    
    public void setTitle(String newTitle) {
        title = newTitle;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setRecord(ReportRecord rec) {
        record = rec;
    }
    
    public ReportRecord getRecord() {
        return record;
    }
    
    public String asXML() {
        return getElement().asXML();
    }
    
    /**
     * Optional parts are written only when set: TITLE when non-null, CONDITIONS only when the list
     * is non-empty, then HEADER, RECORD and FOOTER in that order.
     */
    public Element getElement() {
        Element reportElm = DocumentHelper.createElement(NODENAME);
        if (title != null)
            reportElm.addAttribute(TITLE_ATTRIBUTE, title);

        if (!conditions.isEmpty()) {
            Element condElm = DocumentHelper.createElement("CONDITIONS");
            Iterator iter = conditions.iterator();
            while (iter.hasNext())
                condElm.add(((ReportCondition)iter.next()).getElement());
            reportElm.add(condElm);
        }

        if (header != null)
            reportElm.add(header.getElement());
        if (record != null)
            reportElm.add(record.getElement());
        if (footer != null)
            reportElm.add(footer.getElement());
        return reportElm;
    }
    
    public Document getDocument() {
        return DocumentHelper.createDocument(getElement());
    }
}
