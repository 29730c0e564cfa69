package com.report;

import com.util.xml.XMLHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * The <code>ReportColumn</code> object stores the definition of a <em>Report Column</em>
 * for rendering, including title, width, alignment, and contents. Column contents can be
 * flexibly defined as any series of static text strings or Report Elements. These definitions
 * may be used by a Report Renderer to create a view of a Report Page. A <code>ReportColumn</code> can also
 * be constructed from a COLUMN XML Element.
 * 
 * @see             ReportPage
 */
public class ReportColumn{
	/** Constant identifying the name of the Column Element */
    public final static String NODENAME = "COLUMN";
    /** Constant identifying the name of the LEFT Alignment Column Element attribute */
    public final static String LEFTALIGN = "LEFT";
    /** Constant identifying the name of the CENTER Alignment Column Element attribute */
    public final static String CENTERALIGN = "CENTER";
    /** Constant identifying the name of the RIGHT Alignment Column Element attribute */
    public final static String RIGHTALIGN = "RIGHT";

    /** Constant identifying the name of the width attribute for the Column Element */
    public final static String WIDTHATTRIBUTE = "WIDTH";
    /** Constant identifying the name of the title attribute for the Column Element */
    public final static String TITLEATTRIBUTE = "TITLE";
    /** Constant identifying the name of the alignment attribute for the Column Element */
    public final static String ALIGNATTRIBUTE = "ALIGN";

    /**
     * Defaults used by the no-argument constructor and whenever the XML omits the title or width.
     */
    private String title = "";
    private int width = 10;
    private String alignment = "RIGHT";
    private List<ReportContentElement> contentElements = new ArrayList<ReportContentElement>();
    
    /**
     * Constructs a <code>ReportColumn</code> which has an empty title,
     * the default width, right alignment, and no contents.
     */
    public ReportColumn() {
    	return;
    }
    
    /**
     * Constructs a <code>ReportColumn</code> from a node representing <code>ReportColumn</code> XML
     * @param colNode a node representing <code>ReportColumn</code> XML
     */
    public ReportColumn(Node colNode) throws ReportException {
    	// A null node leaves all defaults in place.
    	if (colNode == null) return;
    	
    	// set column title
    	this.setTitle(colNode.valueOf("@"+TITLEATTRIBUTE));
    	
    	// set column width - only valid integer values accepted
    	String width = colNode.valueOf("@"+WIDTHATTRIBUTE);
    	// A missing width keeps the default; a non-integer width throws NumberFormatException, not
    	// ReportException.
    	if (width != null && !width.equals("")) {
    		this.setWidth(Integer.parseInt(width));
    	}
    	
    	// set column alignment - only valid alignments accepted
    	this.setAlignment(colNode.valueOf("@"+ALIGNATTRIBUTE));
    	
        // parse the rest of the tree for contents and add
        Iterator iter = colNode.selectNodes("*").iterator();
        while (iter.hasNext()) {
        	Node contentNode = (Node)iter.next();
        	// Children that yield no content element are skipped by addContentElement.
        	addContentElement(ReportContentElement.getContentElement(contentNode));
        }
    }
    
    /**
     * Sets the entire contents of the ReportColumn. This method will parse the
     * contentString for special XML segments that represent other <code>ReportElement</code>s,
     * and construct Elements to represent them. Other text will be maintained as 
     * Unformatted Element contents.
     * <p>
     * The contentString can be any String. If a portion of it represents valid XML corresponding
     * to a <code>ReportElement</code> type, that type of Element will be generated from that XML.
     * @param contentString the contents of the Column to be set
     */
    public void setContent(String contentString) {
    	// Replaces all existing contents rather than appending.
    	contentElements = parse(contentString);
    }
    
    /**
     * Return a list of parsed <code>ReportContentElement</code>s based on the contentString. This method parses the
     * contentString for special XML segments that represent other <code>ReportElement</code>s,
     * and constructs Element objects to represent them. Other text will be maintained as 
     * Unformatted <code>ReportContentElement</code>s.
     * <p>
     * The contentString can be any String. If a portion of it represents valid XML corresponding
     * to a <code>ReportElement</code> type, that type of Element will be generated from that XML.
     * @param contentString a XML string used for parsing
     * @return a list of parsed <code>ReportContentElement</code>s
     */
    public static List<ReportContentElement> parse(String contentString) {
    	String[] tokens = ReportContentElement.getValidNodeNames();
    	
		// Without any valid node names the whole string is discarded, not kept as text.
		if (tokens == null || tokens.length == 0) return new ArrayList<ReportContentElement>();
    	// For names A and B this builds "(?i)<(A|B).*?>", a case-insensitive start tag ending at
    	// the first '>'. Names are inserted as regex text, unescaped.
    	String pattern = "(?i)<(";
    	for (int i=0; i< tokens.length; i++) {
    		pattern += tokens[i];
    		// don't add an "OR" after the last token
    		if (i+1 != tokens.length)
    			pattern += "|";
    	}
    	pattern += ").*?>";
    	Pattern p = Pattern.compile(pattern);
    	return parse(contentString,p);
    }
    
    // return parsed Content elements
    private static List<ReportContentElement> parse(String contentString, Pattern p) {
    	List<ReportContentElement> contentElms = new ArrayList<ReportContentElement>();
    	Matcher m = p.matcher(contentString);
    	int lastPos = 0;
    	String text = "";
    	while (m.find(lastPos)) {
    		text += contentString.substring(lastPos,m.start());

    		// The closing tag uses the name as it was matched, and its length is used to step past
    		// it. The index returned by findEndTag is treated as the start of that closing tag.
    		String endTag = "</"+m.group(1)+">";
			int endIndex = XMLHandler.findEndTag(contentString, m.start());
			if (endIndex != -1) {
				try {
					String elmStr = contentString.substring(m.start(),endIndex+endTag.length());
					ReportContentElement elm = ReportContentElement.parse(elmStr); 
		    		// Pending text is stored before the element so contents keep their original
		    		// order; text made only of whitespace between elements is kept.
		    		if (!"".equals(text)) contentElms.add(new ReportTextElement(text));
		    		text = "";
		    		contentElms.add(elm);
		    		lastPos = endIndex + endTag.length();
		    		continue;
				} catch (ReportException e) {
					// not a valid element: keep the start tag as plain text below
				}
			}
			// On failure, only the start tag becomes text and scanning resumes right after it, so
			// the inner markup is matched again.
			text += contentString.substring(m.start(),m.end());
    		lastPos = m.end();
    	}

		if (lastPos < contentString.length()) text += contentString.substring(lastPos);
    	// Text left at the end is dropped when it is empty or only whitespace.
    	if (!text.matches("^\\s*$")) contentElms.add(new ReportTextElement(text));
    	
    	return contentElms;
    }
    
    /**
     * Adds a <code>ReportContentElement</code> to the Column.
     * @param newElm a <code>ReportContentElement</code> to add
     */
    public void addContentElement(ReportContentElement newElm) {
    	if (newElm != null) contentElements.add(newElm);
    }
    
    /**
     * Returns the title of the Column.
     * @return the title of the Colunn
     */
    public String getTitle() { return title; }
    /**
     * Sets the title of the Column.
     * @param newTitle the title of the Colunn
     */
    public void setTitle(String newTitle) { title = newTitle; }
    
    /**
     * Sets the width of the Column.
     * @param newWidth the width of the Colunn
     */
    public void setWidth(int newWidth) { width = newWidth; }
    /**
     * Returns the width specified for the Column.
     * @return the width of the Colunn
     */
    public int getWidth() { return width; }

    /**
     * Retrieves a content <code>ReportContentElement</code> of the Column.
     * @param pos the position of the desired <code>ReportContentElement</code>
     * @return the Element located in the specified position
     */
    public ReportContentElement getContentElement(int pos) {
    	// An out-of-range position throws IndexOutOfBoundsException.
    	return contentElements.get(pos); 
    }

    public List getContents() { return contentElements; }
    
    /**
     * Generates XML representing the contents of the Column. The XML will not contain
     * the ReportColumn tag, as it does not represent the entire Column.
     * @return the XML of the coulmn contents
     */
    public String getContentXML() {
    	// Builds the full COLUMN element and then concatenates only its child elements' XML,
    	// dropping the wrapper.
    	Element content = getElement();
    	
    	String contentXML = "";
    	Iterator iter = content.selectNodes("*").iterator();
    	while (iter.hasNext()) {
    		Node contentNode = (Node)iter.next();
    		contentXML += contentNode.asXML();
    	}
    	return contentXML;
    }
    
    /**
     * Sets the alignment of the Column.
     * @param align the alignment of the colunn to set to
     */
    public void setAlignment(String align) throws ReportException {
    	// The check is case-sensitive, and null is rejected as well, with the message "null is not
    	// a valid alignment."
    	if (!LEFTALIGN.equals(align) && !RIGHTALIGN.equals(align) && !CENTERALIGN.equals(align))
    		throw new ReportException(align + " is not a valid alignment.");
    	
    	alignment = align;
    }
    /**
     * Returns the alignment specified for the Column.
     * @return the alignment of the Colunn
     */
    public String getAlignment() {
    	return alignment;
    }
    
    /**
     * Return an XML Element representing ReportColumn XML. This function returns XML defined
     * by the Report schema, intended for persistent storage of Report definitions, 
     * not for rendering manipulations.
     * @return a XML Element representing ReportColumn XML
     */
    public Element getElement() {
   		Element colElm = DocumentHelper.createElement(NODENAME);
   		colElm.addAttribute(WIDTHATTRIBUTE,Integer.toString(getWidth()));
   		colElm.addAttribute(TITLEATTRIBUTE,getTitle());
   		colElm.addAttribute(ALIGNATTRIBUTE, getAlignment());

		for (Iterator iter = contentElements.iterator(); iter.hasNext(); )
	   		colElm.add(((ReportContentElement)iter.next()).getElement()); 
		return colElm;
    }
    
    /**
     * Retrieves the properties to resolve from the <code>ReportColumn</code>.
     * This property list can be used to retrieve a PropertyMap about the
     * Navigation or Record being evaluated.
     * @return a collection include all properties to resolve from the <code>ReportColumn</code>
     */
    public Collection<String> getAllRenderProperties() {
    	// LinkedHashSet drops names repeated across elements and keeps first-seen order.
    	Collection<String> props = new LinkedHashSet<String>();
    	for (Iterator<ReportContentElement> iter = contentElements.iterator(); iter.hasNext(); )
    		props.addAll(iter.next().getAllRenderProperties());
    	return props;
    }
}
