/*
 * Models a conditional block in a report, where a ReportCondition chooses between a THEN list and
 * an optional ELSE list of content elements. Instances come from the constructors that take Java
 * objects, from a dom4j IF node, or from raw XML text via parseIf. getElement writes the same IF,
 * CONDITION, THEN, ELSE shape back out. At render time getContent and getEvalContent evaluate the
 * condition against a ReportPropertyMap once per call and concatenate only the chosen branch.
 * getAllRenderProperties instead gathers property names from the condition and both branches,
 * whatever the outcome.
 */
package com.report;

import com.util.xml.XMLHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ReportIfElement extends ReportContentElement {

    /**
     * @supplierCardinality 1
     * @link aggregation 
     */
    private ReportCondition ifCondition; 

    /**
     * @link aggregationByValue
     * @supplierCardinality 1..*
     */
    private List<ReportContentElement> ifContentElms;
    
    /**
     * @link aggregationByValue
     * @supplierCardinality 0..*
     */
    private List<ReportContentElement> elseContentElms;

    /**
     * Element names used by the Node constructor, parseIf and getElement alike, so reading and
     * writing use the same tags.
     */
    public static final String NODENAME = "IF";

    public static final String THENNODENAME = "THEN";
    
    public static final String ELSENODENAME = "ELSE";
    
    /**
     * Keeps the caller's lists themselves rather than copies, so later changes to them show up
     * here. elseElms may be null, which parseIf passes when there is no ELSE block and which the
     * other methods tolerate.
     */
    public ReportIfElement(ReportCondition ifCon, List<ReportContentElement> ifElms, List<ReportContentElement> elseElms)
    throws ReportException {
        if(ifCon==null || ifElms==null || ifElms.isEmpty())
            throw new ReportException("ReportCondition and 'If - Then' ReportContentElement List cannot be null or empty");
        ifCondition = ifCon;
        ifContentElms = ifElms;
        elseContentElms = elseElms;
    }

    /**
     * Wraps the single elements in fresh lists; a null else element leaves an empty ELSE list
     * rather than a null one.
     */
    public ReportIfElement(ReportCondition ifCon, ReportContentElement ifElm, ReportContentElement elseElm)
    throws ReportException {
        if(ifCon==null || ifElm==null)
            throw new ReportException("ReportCondition and 'If - Then' ReportContentElement cannot be null");
        ifCondition = ifCon;
        ifContentElms = new ArrayList<ReportContentElement>();
        ifContentElms.add(ifElm);
        elseContentElms = new ArrayList<ReportContentElement>();
        if(elseElm!=null)
            elseContentElms.add(elseElm);
    }

    /**
     * Same checks as the three-argument list constructor, but always starts with an empty,
     * non-null ELSE list.
     */
    public ReportIfElement(ReportCondition ifCon, List<ReportContentElement> ifElms)
    throws ReportException {
        if(ifCon==null || ifElms==null || ifElms.isEmpty())
            throw new ReportException("ReportCondition and 'If - Then' ReportContentElement List cannot be null or empty");
        ifCondition = ifCon;
        ifContentElms = ifElms;
        elseContentElms = new ArrayList<ReportContentElement>();
    }

    public ReportIfElement(ReportCondition ifCon, ReportContentElement ifElm)
    throws ReportException {
        if(ifCon==null || ifElm==null)
            throw new ReportException("ReportCondition and ReportContentElement cannot be null");
        ifCondition = ifCon;
        ifContentElms = new ArrayList<ReportContentElement>();
        ifContentElms.add(ifElm);
        elseContentElms = new ArrayList<ReportContentElement>();
    }
    
    /**
     * Reads the CONDITION child into the condition and turns each child of THEN and of ELSE into a
     * content element via getContentElement, in document order. Unlike the object constructors, it
     * does not reject an IF whose THEN has no children.
     */
    public ReportIfElement(Node ifNode) throws ReportException {
        if(ifNode==null)
            throw new ReportException("ReportContentElement Node cannot be null");
        if(!NODENAME.equals(ifNode.getName()))
            throw new ReportException(ifNode.getName()+" is not a "+NODENAME+" Node.");
        ifCondition = new ReportCondition(ifNode.selectSingleNode("CONDITION"));
        ifContentElms = new ArrayList<ReportContentElement>();
        elseContentElms = new ArrayList<ReportContentElement>();
        Node curNode;
        //add the 'Then' nodes
        Iterator iter = ifNode.selectNodes(THENNODENAME+"/*").iterator();
        while(iter.hasNext()) {
            curNode = (Node) iter.next();
            ifContentElms.add(ReportContentElement.getContentElement(curNode));
        }
        //add the 'Else' nodes
        iter = ifNode.selectNodes(ELSENODENAME+"/*").iterator();
        while(iter.hasNext()) {
            curNode = (Node) iter.next();
            elseContentElms.add(ReportContentElement.getContentElement(curNode));
        }
    }
    
    /**
     * Parses by text search rather than through a DOM: it finds each opening tag with indexOf and
     * uses the index XMLHandler.findEndTag returns as the start of the matching closing tag.
     */
    public static ReportIfElement parseIf(String xmlStr)
    throws ReportException {
        if(xmlStr==null)
            throw new ReportException("XML String parameter for parsing cannot be null");
        xmlStr = xmlStr.trim();
        //parse out the CONDITION element
        int startIndex = xmlStr.indexOf("<CONDITION>");
        String endTag = "</CONDITION>";
        int endIndex = XMLHandler.findEndTag(xmlStr,startIndex);
        if(startIndex==-1 || endIndex==-1)
            throw new ReportException(xmlStr+" has no CONDITION element");
        // The substring runs from '<CONDITION>' through the end of '</CONDITION>', so
        // ReportCondition.parse receives the whole element, tags included.
        ReportCondition condition = ReportCondition.parse(xmlStr.substring(startIndex,(endIndex+endTag.length())));
        
        //parse out the Then element
        List<ReportContentElement> ifElms = null;
        // Searching from the condition's end index means only a THEN that comes after the
        // condition is found.
        startIndex = xmlStr.indexOf("<"+THENNODENAME+">",endIndex);
        endTag = "</"+THENNODENAME+">";
        endIndex = XMLHandler.findEndTag(xmlStr,startIndex);
        if(startIndex==-1 || endIndex==-1)
            throw new ReportException(xmlStr+" has no CONDITION element");
        // Skips the opening tag: '</THEN>' is 7 characters, minus 1 gives 6, the length of
        // '<THEN>', so the substring holds only the inner markup up to the closing tag.
        String thenStmt = xmlStr.substring((startIndex+endTag.length()-1),endIndex);
        ifElms = ReportColumn.parse(thenStmt);
        
        //parse out the Else element
        List<ReportContentElement> elseElms = null;
        startIndex = xmlStr.indexOf("<"+ELSENODENAME+">",endIndex);
        endTag = "</"+ELSENODENAME+">";
        endIndex = XMLHandler.findEndTag(xmlStr,startIndex);
        // ELSE is optional; when it is absent elseElms stays null and the new element gets a null
        // ELSE list.
        if(startIndex!=-1 && endIndex!=-1) {
            String elseStmt = xmlStr.substring((startIndex+endTag.length()-1),endIndex);
            elseElms = ReportColumn.parse(elseStmt);
        }
        
        //return a new ReportIfElement
        return new ReportIfElement(condition, ifElms, elseElms);
    }
    
    /**
     * A null condition is rejected so that getContent and getEvalContent always have one to
     * evaluate.
     */
    public void setCondition(ReportCondition condition)
    throws ReportException {
        if(condition==null)
            throw new ReportException("Condition cannot be null");
        ifCondition = condition;
    }
    
    public ReportCondition getCondition() {
        return ifCondition;
    }
    
    public void addIfElement(ReportContentElement element) {
        if(element!=null)
            ifContentElms.add(element);
    }
    
    /**
     * Returns the live list, so callers can change the THEN branch through it.
     */
    public List getIfElements() {
        return ifContentElms;
    }

    /**
     * Creates the ELSE list on demand because the list constructor may be given null, as parseIf
     * does.
     */
    public void addElseElement(ReportContentElement element) {
        if(element!=null) {
            if(elseContentElms==null)
                elseContentElms = new ArrayList<ReportContentElement>();
            elseContentElms.add(element);
        }
    }
    
    public List getElseElements() {
        return elseContentElms;
    }

    /**
     * Concatenates the display content of the chosen branch in order; a false condition with no
     * ELSE elements yields an empty string.
     */
    @Override
    public String getContent(ReportPropertyMap propsMap) {
        String content = "";
        Iterator iter = null;
        if(ifCondition.evaluate(propsMap)) {
            iter = ifContentElms.iterator();
            while(iter.hasNext())
                content += ((ReportContentElement) iter.next()).getContent(propsMap);
        } else if(elseContentElms!=null && !elseContentElms.isEmpty()) {
            iter = elseContentElms.iterator();
            while(iter.hasNext())
                content += ((ReportContentElement) iter.next()).getContent(propsMap);
        }
        return content;
    }

    /**
     * Unlike getContent, returns null when the chosen branch has no elements. content becomes ""
     * only once an element exists, so concatenation never starts from null and prepends the text
     * "null".
     */
    @Override
    public String getEvalContent(ReportPropertyMap propsMap) {
        String content = null;
        Iterator iter = null;
        if(ifCondition.evaluate(propsMap)) {
            iter = ifContentElms.iterator();
            if(iter.hasNext())
                content = "";
            while(iter.hasNext())
                content += ((ReportContentElement) iter.next()).getEvalContent(propsMap);
        } else if(elseContentElms!=null && !elseContentElms.isEmpty()) {
            iter = elseContentElms.iterator();
            if(iter.hasNext())
                content = "";
            while(iter.hasNext())
                content += ((ReportContentElement) iter.next()).getEvalContent(propsMap);
        }
        return content;
    }
    
    @Override
    public Collection<String> getAllRenderProperties() {
        LinkedHashSet<String> props = new LinkedHashSet<String>(); //don't allow duplicates, maintain order
        // Condition properties come first, then THEN properties, then ELSE properties, regardless
        // of how the condition would evaluate.
        props.addAll(getCondition().getAllEvalProperties());
        Iterator<ReportContentElement> iter = ifContentElms.iterator();
        while(iter.hasNext())
            props.addAll(iter.next().getAllRenderProperties());
        // When the ELSE list is null, iter is still the exhausted THEN iterator, so the loop below
        // adds nothing.
        if(elseContentElms!=null)
            iter = elseContentElms.iterator();
        while(iter.hasNext())
            props.addAll(iter.next().getAllRenderProperties());
        return props;
    }

    public static String[] getValidNodeNames() {
        String[] names = {NODENAME};
        return names;
    }
    
    @Override
    public Element getElement() {
        Element ifElm = DocumentHelper.createElement(NODENAME);
        ifElm.add(ifCondition.getElement());
        Element thenElm = DocumentHelper.createElement(THENNODENAME);
        Iterator iter = ifContentElms.iterator();
        while(iter.hasNext())
            thenElm.add(((ReportContentElement) iter.next()).getElement());
        ifElm.add(thenElm);
        // A null or empty ELSE list is left out entirely, so the IF holds only CONDITION and THEN.
        if(elseContentElms==null || elseContentElms.size()<=0)
            return ifElm;
        Element elseElm = DocumentHelper.createElement(ELSENODENAME);
        iter = elseContentElms.iterator();
        while(iter.hasNext())
            elseElm.add(((ReportContentElement) iter.next()).getElement());
        ifElm.add(elseElm);
        return ifElm;
    }
    
    /**
     * Static parse entry point, like the other content elements; it delegates to parseIf.
     */
    public static ReportContentElement parse(String s)
    throws ReportException {
        return ReportIfElement.parseIf(s);
    }
    
}
