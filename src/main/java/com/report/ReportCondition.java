package com.report;

import com.util.xml.XMLHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * <code>ReportCondition</code> evaluates a <code>ReportPropertyMap</code> to get values of Property
 * <code>ReportContentElement</code>s, and operates on those values to determine a true or
 * false boolean return, which represents whether the condition passed or failed.
 * <p> ReportCondition can be constructed two ways, from a <code>CONDITION</code> XML
 * string ({@link #parse(String)}) or from a <code>CONDITION</code> dom4j Node
 * ({@link #ReportCondition(Node)}). 
 * <p>
 * The XML Schema for <code>ReportCondition</code> is as follows:
 * <pre>
 * &lt;CONDITION&gt;
 *   &lt;CONDITION_PROPERTY&gt;
 *     <i>Any ReportContentElement</i>
 *   &lt;/CONDITION_PROPERTY&gt;
 *   &lt;OPERATOR TYPE="UNARY|BINARY"&gt;
 *     <i>OPERATOR_STRING</i>
 *   &lt;/OPERATOR&gt;
 *   &lt;CONDITION_VALUE&gt;
 *     <i>Any ReportContentElement</i>
 *   &lt;/CONDITION_VALUE&gt;
 * &lt;/CONDITION&gt;
 * </pre>
 * 
 * Where <em>ReportContentElement</em> elements can be any concrete sub-type of <code>ReportContentElement</code>. 
 * <em>OPERATOR_STRING</em> can be a single or double set of symbols, or the String "EXISTS" or "IS NULL".
 * 
 * @see ReportContentElement
 * @see ReportPropertyMap
 */
public class ReportCondition {
	/** Constant identifying the name of the Condition Element */
    public final static String NODENAME = "CONDITION";
    /** Constant identifying the name of the Property Element within a Condition. */
    public final static String PROPNODENAME = "CONDITION_PROPERTY";
    /** Constant identifying the name of the Operator Element within a Condition. */
    public final static String OPNODENAME = "OPERATOR";
    /** Constant identifying the name of the Value Element within a Condition. */
    public final static String VALUENODENAME = "CONDITION_VALUE";
    
    /** Constant identifying the name of the Operator "TYPE" attribute. */
    public final static String TYPEATTRIBUTE = "TYPE";
    /** Constant defining the name for a BINARY Operator TYPE. */
    public final static String BINARY_ATTR_VAL = "BINARY";
    /** Constant defining the name for a UNARY Operator TYPE. */
    public final static String UNARY_ATTR_VAL = "UNARY";
    
    /** Constant defining a unary operator "EXISTS". */
    public final static int EXISTS = 0;
    /** Constant defining a unary operator "IS NULL". */
    public final static int ISNULL = 1;
    /** Constant defining binary operator "==". */
    public final static int EQUALS = 2;
    /** Constant defining binary operator "!=". */
    public final static int NOTEQUALS = 3;
    /** Constant defining binary operator ">". */
    public final static int GT = 4;
    /** Constant defining binary operator ">=". */
    public final static int GTE = 5;
    /** Constant defining binary operator "<". */
    public final static int LT = 6;
    /** Constant defining binary operator "<=". */
     public final static int LTE = 7;
    
    /** Map representing all possible string operations, keyed on their corresponding int value. */
    public final static Map<Integer, String> stringOps = new HashMap<Integer, String>();

	/**
	 * The operator starts at 0, which is EXISTS, so an empty condition counts as unary until set.
	 */
	private ReportContentElement property;
	private int operator;
	private ReportContentElement value;
    
    /**
     * Constructs a new empty <code>ReportCondition</code>
     */
    public ReportCondition() {
    	// stringOps is static, so every constructor refills the shared map with the same pairs.
    	// String operators are only recognised after a constructor has run.
    	stringOps.put(new Integer(EXISTS), "EXISTS");
    	stringOps.put(new Integer(ISNULL), "IS NULL");
    	stringOps.put(new Integer(EQUALS), "==");
    	stringOps.put(new Integer(NOTEQUALS), "!=");
    	stringOps.put(new Integer(GT), ">");
    	stringOps.put(new Integer(GTE), ">=");
    	stringOps.put(new Integer(LT), "<");
    	stringOps.put(new Integer(LTE), "<=");

    	property = null;
    	value = null;
    }    
    /**
     * Construct a <code>ReportCondition</code> based from an XML node representing <code>ReportCondition</code> XML
     * @param conditionNode the XML node representing CONDITION XML Element
     * @throws ReportException Thrown when a CONDITION Element cannot be parsed properly
     */
    public ReportCondition(Node conditionNode) throws ReportException {
    	stringOps.put(new Integer(EXISTS), "EXISTS");
    	stringOps.put(new Integer(ISNULL), "IS NULL");
    	stringOps.put(new Integer(EQUALS), "==");
    	stringOps.put(new Integer(NOTEQUALS), "!=");
    	stringOps.put(new Integer(GT), ">");
    	stringOps.put(new Integer(GTE), ">=");
    	stringOps.put(new Integer(LT), "<");
    	stringOps.put(new Integer(LTE), "<=");

    	property = null;
    	value = null;
    	// A null node leaves an empty condition, with no property, that isValid rejects.
    	if (conditionNode == null) return;
    	
    	if (!NODENAME.equals(conditionNode.getName()))
    		throw new ReportException(conditionNode.getName() + " is not a " + NODENAME + " Node.");
    	
    	// Uses the first child element of CONDITION_PROPERTY; if none yields a content element,
    	// setProperty throws.
    	setProperty(ReportContentElement.getContentElement(conditionNode.selectSingleNode(PROPNODENAME+"/*")));
    	// The OPERATOR text must equal one of the stringOps values exactly. The TYPE attribute is
    	// not read; unary or binary follows from the operator.
    	setOperator(conditionNode.valueOf(OPNODENAME));
    	// The operator must be set before the value, because setValue checks for null against the
    	// current operator.
    	if (!isUnary()) {
    		setValue(ReportContentElement.getContentElement(conditionNode.selectSingleNode(VALUENODENAME+"/*")));
    	}
    }
    
    /**
     * Parses an XML string into a <code>ReportCondition</code>. The string is assumed to be valid XML.
     * @param xmlStr the XML String to parse
     * @return a <code>ReportCondition</code> representing the parsed XML String
     */
    public static ReportCondition parse(String xmlStr) throws ReportException {
    	if (xmlStr == null) throw new ReportException("XML String parameter for parsing cannot be null");
    	xmlStr = xmlStr.trim();
    	
    	ReportCondition newCondition = new ReportCondition();
		int startIndex = xmlStr.indexOf("<"+PROPNODENAME+">");
		String endTag = "</"+PROPNODENAME+">";
		int endIndex = XMLHandler.findEndTag(xmlStr,startIndex);
		
    	if (startIndex == -1 || endIndex == -1)
    		throw new ReportException(xmlStr + " has no " + PROPNODENAME + " element");
    	// startIndex + endTag.length() - 1 skips the opening tag, since "</X>" is one character
    	// longer than "<X>"; here that is 20 characters for "<CONDITION_PROPERTY>".
    	newCondition.setProperty(ReportContentElement.parse(xmlStr.substring(startIndex + endTag.length()-1,endIndex)));

		// The search starts after the property block and omits '>', so attributes such as TYPE are
		// allowed on OPERATOR.
		startIndex = xmlStr.indexOf("<"+OPNODENAME,endIndex);
		int endStartTag = xmlStr.indexOf(">",startIndex);
		endTag = "</"+OPNODENAME+">";
		endIndex = xmlStr.indexOf(endTag,startIndex);
		if (startIndex == -1 || endStartTag == -1 || endIndex == -1)
			throw new ReportException(xmlStr + " has no valid " + OPNODENAME + " element");
    	// The operator text is taken without trimming, so surrounding whitespace makes it undefined.
    	// "&gt;" and "&lt;", as asXML escapes them, are read as ">" and "<".
    	newCondition.setOperator(xmlStr.substring(endStartTag+1, endIndex).replace("&gt;", ">").replace("&lt;", "<"));

    	startIndex = xmlStr.indexOf("<"+VALUENODENAME+">", endIndex);
		endTag = "</"+VALUENODENAME+">";
		endIndex = XMLHandler.findEndTag(xmlStr, startIndex);
		
		// A missing CONDITION_VALUE is not an error here; a binary condition without one fails
		// isValid and evaluate.
		if (startIndex != -1 && endIndex != -1) {
            newCondition.setValue(ReportContentElement.parse(xmlStr.substring(startIndex+endTag.length()-1,endIndex)));
		}
    	
    	return newCondition;
    }
    
    /**
     * Set the property <code>ReportContentElement</code> of this <code>ReportCondition</code>.
     * @param prop the <code>ReportContentElement</code> to set Property to
     */
    public void setProperty(ReportContentElement prop) throws ReportException {
    	if (prop == null) {
        	throw new ReportException("Cannot set Condition ReportContentElement to null.");
    	}
    	property = prop;
    }
    
    /**
     * Return the property <code>ReportContentElement</code> of this <code>ReportCondition</code>.
     * @return the <code>ReportContentElement</code> the condition Property is set to
     */
    public ReportContentElement getProperty() {
    	return property;
    }
    
    /**
     * Check if this <code>ReportCondition</code> is Valid (has a non-null property, a value if the condition is binary,
     * and a valid operator)
     * @return a boolean for valid or not valid
     */
    public boolean isValid() {
    	// The range check relies on the operator codes running contiguously from EXISTS (0) to LTE
    	// (7).
    	if (property == null || (operator < EXISTS || operator > LTE)) return false;
    	if (isUnary()) {
    		return true;
    	} else if (value != null) {
    		return true;
    	}
    		
    	return false;
    }
    
    /**
     * Check if this <code>ReportCondition</code> is a unary condition.
     * @return a boolean for unary or not unary
     */
    public boolean isUnary() {
    	if (operator == EXISTS || operator == ISNULL)	return true;
    	return false;
    }    	
    
    /**
     * Sets the operator of the <code>ReportCondition</code> by integer.
     * @param op the integer value of the operator to set
     */
    public void setOperator(int op) throws ReportException {
    	if (op < EXISTS || op > LTE) {
    		throw new ReportException("Operator Undefined: " + Integer.toString(op));
    	}
    	operator = op;
    }
    
    /**
     * Sets the operator of the <code>ReportCondition</code> by String value.
     * @param op the String value of the operator to set
     */
    public void setOperator(String op) throws ReportException {
    	// Operator strings are unique, so the first matching entry is the only one.
    	if (!stringOps.containsValue(op)) {
    		throw new ReportException("Operator Undefined: " + op);
    	}
		for (Iterator iter = stringOps.entrySet().iterator(); iter.hasNext(); ) {
		     Map.Entry pair = (Map.Entry)iter.next();
		     if (pair.getValue().equals(op)) {
		    	 setOperator(((Integer)pair.getKey()).intValue());
		    	 break;
		     }
		 }
    }
    
    /**
     * Returns the integer representation of the <code>ReportCondition</code> operator.
     * @return an integer value representing operator
     */
    public int getOperatorCode() {
    	return operator;
    }
    
    /**
     * Returns the String representation of the <code>ReportCondition</code> operator.
     * @return an String value representing operator
     */
    public String getOperatorString() {
    	return stringOps.get(new Integer(operator));
    }
    
    
    /**
     * Set the value <code>ReportContentElement</code> of this <code>ReportCondition</code>.
     * @param val the <code>ReportContentElement</code> to set value to
     */
    public void setValue(ReportContentElement val) throws ReportException {
    	// Null is allowed only while the current operator is unary.
    	if (val == null && !isUnary()) {
        	throw new ReportException("Cannot set Condition Value ReportContentElement to null for non-Unary Operators.");
    	}
    	value = val;
    }
    
    /**
     * Return the value <code>ReportContentElement</code> of this <code>Report Condition</code>.
     * @return the <code>ReportContentElement</code> the condition value is set to
     */
    public ReportContentElement getValue() {
    	return value;
    }
    
    
    /**
     * Get all the properties to resolve in order to evaluate. This property list can be used to retrieve
     * a <code>ReportPropertyMap</code> based on an Midadex Record or Navigation Object
     * for a call to evaluate. If the condition is unary, it will be limited to the
     * property's list, otherwise it will contain both the property list and value list.
     * @return a <code>Collection<String></code> of property names to resolve in order to
     * evaluate.
     */
    public Collection<String> getAllEvalProperties() {
    	Collection<String> props = new LinkedHashSet<String>();
    	// The property must be set, and for binary operators the value too, or this throws
    	// NullPointerException.
    	props.addAll(property.getAllRenderProperties());
    	if (!isUnary()) {
    		props.addAll(value.getAllRenderProperties());
    	}
    	return props;
    }

    /**
     * Apply the logical condition to the specified properties of propsMap, and return
     * the boolean result (true= condition passed, false=condition failed).
     * @param propsMap a PropertyMap representing the record or navigation to apply the condition to.
     * @return a boolean result (true= condition passed, false=condition failed)
     */
    public boolean evaluate(ReportPropertyMap propsMap) {
    	if (property==null) return false;
    	
    	String evalValue = null;
    	if (!isUnary()) {
    		if (value==null) return false;
        	evalValue = getValue().getEvalContent(propsMap);
    	} 

    	String prop = property.getEvalContent(propsMap);
    	if (prop==null) {
    		// A null property passes ISNULL, and passes EQUALS only when the value content is also
    		// null; every other operator fails.
    		if (operator == ISNULL) return true;
    		// if equality check both null
    		else if (operator == EQUALS && evalValue == null) return true;
    		return false;
    	}
    	
    	// check existance
    	if (operator == EXISTS) return true;
    	try {
        	switch (operator) {
        	case EQUALS: 
        		try {
	        		// Compares numerically first, so "1.0" equals "1". If either side is not a
	        		// number, or the value is null, plain string equality decides.
	        		if (Double.parseDouble(prop) == Double.parseDouble(evalValue)) return true;
	        		return false;
        		} catch (Exception e) {
	        		if (prop.equals(evalValue)) return true;
	        		return false;
        		}
        	case NOTEQUALS:
        		try {
	        		// Falls back to string inequality just as EQUALS falls back to equality.
	        		if (Double.parseDouble(prop) != Double.parseDouble(evalValue)) return true;
	        		return false;
        		} catch (Exception e) {
	        		if (prop.equals(evalValue)) return false;
	        		return true;
        		}
        	case GT:
        		// Ordering operators compare only numerically; non-numeric or null content throws
        		// and the outer catch returns false.
        		if (Double.parseDouble(prop) > Double.parseDouble(evalValue)) return true;
        		return false;
        	case GTE:
        		if (Double.parseDouble(prop) >= Double.parseDouble(evalValue)) return true;
        		return false;
        	case LT:
        		if (Double.parseDouble(prop) < Double.parseDouble(evalValue)) return true;
        		return false;
        	case LTE:
        		if (Double.parseDouble(prop) <= Double.parseDouble(evalValue)) return true;
        		return false;
    		// ISNULL with non-null content ends here and fails.
    		default:
    			return false;
        	}
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * Only the keys matter; every value is null.
     */
    public static Map<String, String> getValidNodeNames() {
    	Map<String, String> nameMap = new HashMap<String, String>();
    	nameMap.put(ReportCondition.NODENAME, null);
    	nameMap.put(ReportCondition.PROPNODENAME, null);
    	nameMap.put(ReportCondition.OPNODENAME, null);
    	nameMap.put(ReportCondition.VALUENODENAME, null);
    	
    	return nameMap;
    }
    
    public String asXML() {
    	return getElement().asXML();
    }
    
    
    /**
     * Return an XML Element representing ReportCondition XML. This function returns XML defined
     * by the Report schema, intended for persistent storage of Report definitions, 
     * not for rendering manipulations. The CONDITION_VALUE node is only included for binary operators.
     * @return a XML Element representing ReportCondition XML
     */
    public Element getElement() {
    	Element condElm = DocumentHelper.createElement(NODENAME);
    	
    	Element propElm = DocumentHelper.createElement(PROPNODENAME);
    	// The property must be set, or this throws NullPointerException.
    	propElm.add(property.getElement());
    	condElm.add(propElm);
   		
    	Element opElm = DocumentHelper.createElement(OPNODENAME);
    	opElm.addText(getOperatorString());
    	condElm.add(opElm);
    	
    	// TYPE is written from the operator, and CONDITION_VALUE only for binary operators, so a
    	// value set on a unary condition is not saved.
    	if (!isUnary()) {
    		opElm.addAttribute(TYPEATTRIBUTE, BINARY_ATTR_VAL);
        	Element valElm = DocumentHelper.createElement(VALUENODENAME);
        	valElm.add(value.getElement());
        	condElm.add(valElm);
    	} else {
    		opElm.addAttribute(TYPEATTRIBUTE, UNARY_ATTR_VAL);
    	}
		return condElm;
    }

}
