/*
 * Content element holding a fixed string, read from a TEXT node or from a raw string, and written
 * back as a TEXT element. Its content is the same with or without a property map, and it reports
 * no render properties.
 */
package com.report;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ReportTextElement extends ReportContentElement
{
	public final static String NODENAME = "TEXT";
	
	private String text = "";
	
	public ReportTextElement(String newText)
	{	
		this.text = newText;
	}
	
	/**
	 * A null node leaves the text as the empty string set in the field.
	 */
	public ReportTextElement(Node textNode) throws ReportException
	{
		if(textNode == null)
		{
			return;
		}
		else
		{
			// A node with no name is accepted; only a different name raises ReportException.
			if(textNode.getName() != null && !NODENAME.equals(textNode.getName()))
			{
				throw new ReportException(textNode.getName() + " is not a " + NODENAME + " Node.");
			}
		}
		this.setText(textNode.getText());
	}

	/**
	 * Every <TEXT> and </TEXT> is removed, not only the outer pair. For example,
	 * "<TEXT><![CDATA[a<b]]></TEXT>" becomes "a<b".
	 */
	public static ReportTextElement parseText(String xmlStr) throws ReportException
	{
		xmlStr = xmlStr.replaceAll("<TEXT>", "");
		xmlStr = xmlStr.replaceAll("</TEXT>", "");
		
		//Take out any CDATA markers that may be present
		if(xmlStr.indexOf("<![CDATA[") != -1)
		{
			xmlStr = xmlStr.replace("<![CDATA[", "");
			xmlStr = xmlStr.replaceAll("]]>", "");
		}
		
		return new ReportTextElement(xmlStr);
	}
	
	public void setText(String newText)
	{
		this.text = newText;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public String getContent(ReportPropertyMap propsMap)
	{
		//There's no difference here between an evaluated and unevaluated element.
		return this.getText();
	}
	
	public String getEvalContent(ReportPropertyMap propsMap)
	{
		//There's no difference here between an evaluated and unevaluated element.
		return this.getText();
	}
	
	public Collection<String> getAllRenderProperties()
	{
		// A new empty set on each call, so callers may add to it.
		return new LinkedHashSet<String>();
	}
	
	public static String[] getValidNodeNames()
	{
		String[] names = {NODENAME};
		return names;
	}
	
	public Element getElement()
	{
		Element textElm = DocumentHelper.createElement(NODENAME);
		
		textElm.addText(this.getText());
		return textElm;
	}
	
	public static ReportContentElement parse(String s) throws ReportException
	{
		return ReportTextElement.parseText(s);
	}
	
}
