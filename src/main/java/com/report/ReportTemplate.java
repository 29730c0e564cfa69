/*
 * Holds a report template: a name, an ordered list of conditions and an ordered list of render
 * elements (tables and lines). It is built either empty or from a dom4j node, and getElement
 * writes it back out. A default template is named "Default", drops any condition added to it and
 * is written as DEFAULT_TEMPLATE with no CONDITIONS child. Any other template is written as
 * TEMPLATE with a CONDITIONS child. getAllRenderProperties merges the property names used by the
 * conditions and render elements into one set.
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

public class ReportTemplate
{
	public static final String DEFAULT_NODENAME = "DEFAULT_TEMPLATE";
	public static final String NODENAME = "TEMPLATE";
	public static final String CONDITIONS_NODENAME = "CONDITIONS";
	public static final String NAME_ATTRIBUTE = "NAME";
	public static final String DEFAULT_NAME_VALUE = "Default";
	
	private String name = null;
	private List<ReportCondition> conditions = new ArrayList();
	private List<ReportRenderElement> renderElements = new ArrayList();
	private boolean isDefault = false;
	
	public ReportTemplate(boolean isDefault)
	{
		this.isDefault = isDefault;
		if(this.isDefault())
		{
			this.setName(DEFAULT_NAME_VALUE);
		}
	}
	
	/**
	 * A null node leaves an unnamed, non-default template with empty lists. Any node not named
	 * DEFAULT_TEMPLATE is read as a regular template, with conditions taken from
	 * CONDITIONS/CONDITION below it.
	 */
	public ReportTemplate(Node templateNode) throws ReportException
	{
		Iterator iter = null;
		Node renderNode = null; //temporary node variable
		
		if(templateNode == null)
		{
			return;
		}
		
		//basic setup and property definitions
		if(!DEFAULT_NODENAME.equals(templateNode.getName()))
		{
			this.setName(templateNode.valueOf("@" + NAME_ATTRIBUTE));
			

			iter = templateNode.selectNodes("CONDITIONS/CONDITION").iterator();
			while(iter.hasNext())
			{
				this.addCondition(new ReportCondition((Node)iter.next()));
			}
		}
		else
		{
			// isDefault is set here because the boolean constructor is not used on this path.
			this.isDefault = true;
			this.setName(DEFAULT_NAME_VALUE);
		}
		
		
		//render elements are tables and lines
		iter = templateNode.selectNodes("TABLE|LINE").iterator();
		while(iter.hasNext())
		{
			renderNode = (Node)iter.next();
			// A child that is neither TABLE nor LINE matches no branch and is skipped.
			if("TABLE".equals(renderNode.getName()))
			{
				this.addRenderElement(new ReportTable(renderNode));
			}
			else if("LINE".equals(renderNode.getName()))
			{
				this.addRenderElement(new ReportLine(renderNode));
			}
		}
	}
	
	public boolean isDefault()
	{
		return this.isDefault;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String newName)
	{
		name = newName;
	}
	
	//The template will define if a particular report type applies when being rendered
	public void addCondition(ReportCondition newCondition)
	{
		// For a default template the condition is dropped without error, so its condition list
		// stays empty.
		if(!isDefault)
		{
			conditions.add(newCondition);
		}
	}
	
	public void addCondition(int pos,ReportCondition newCondition)
	{
		if(!isDefault)
		{
			conditions.add(pos,newCondition);
		}
	}
	
	/**
	 * A default template returns null here rather than throwing on an empty list.
	 */
	public ReportCondition getCondition(int pos)
	{
		if(!isDefault)
		{
			return conditions.get(pos);
		}
		else
		{
			return null;
		}
	}
	
	public void removeCondition(int pos)
	{
		conditions.remove(pos);
	}
	
	public void setCondition(int pos,ReportCondition newCondition)
	{
		conditions.set(pos, newCondition);
	}
	
	/**
	 * Returns the live list, so changes made by a caller change this template.
	 */
	public List getConditions()
	{
		return conditions;
	}
	
	public void addRenderElement(ReportRenderElement elm)
	{
		renderElements.add(elm);
	}
	
	public void addRenderElement(int pos,ReportRenderElement elm)
	{
		renderElements.add(pos,elm);
	}
	
	public ReportRenderElement getRenderElement(int pos)
	{
		return renderElements.get(pos);
	}
	
	public List getRenderElements()
	{
		return renderElements;
	}
	
	public void removeRenderElement(int pos)
	{
		renderElements.remove(pos);
	}
	
	public void setRenderElement(int pos,ReportRenderElement elm)
	{
		renderElements.set(pos, elm);
	}
	
	public Collection<String> getAllRenderProperties()
	{
		// LinkedHashSet drops duplicates and keeps first-seen order, with condition properties
		// first. For example, a condition using a,b and a table using b,c give [a,b,c].
		Collection<String> props = new LinkedHashSet<String>();
		Iterator iter = null;
		
		iter = this.getConditions().iterator();
		while(iter.hasNext())
		{
			props.addAll(((ReportCondition)iter.next()).getAllEvalProperties());
		}
		
		iter = this.getRenderElements().iterator();
		while(iter.hasNext())
			{
				props.addAll(((ReportRenderElement)iter.next()).getAllRenderProperties());
			}
		
		return props;
	}
		
	public String asXML()  
	{
		return this.getElement().asXML();
	}
	
	public Element getElement()
	{
		
		Element templateElm = null;
		Element condsElm = null;
		Iterator iter = null;
		
		if(!this.isDefault())
		{
			templateElm = DocumentHelper.createElement(NODENAME);
			condsElm = DocumentHelper.createElement(CONDITIONS_NODENAME);
		
			iter = conditions.iterator();
			while(iter.hasNext())
			{
				condsElm.add(((ReportCondition)iter.next()).getElement());
			}
			// CONDITIONS is added even when empty, so a non-default template always has the
			// element that the node constructor reads back.
			templateElm.add(condsElm);
		
		}
		else
		{
			templateElm = DocumentHelper.createElement(DEFAULT_NODENAME);
		}
		
		templateElm.addAttribute(NAME_ATTRIBUTE,this.name);
		
		iter = renderElements.iterator();
		while(iter.hasNext())
		{
			// Render elements come after CONDITIONS in child order, in list order.
			templateElm.add(((ReportRenderElement)iter.next()).getElement());
		}
		
		
		return templateElm;
	}
}
