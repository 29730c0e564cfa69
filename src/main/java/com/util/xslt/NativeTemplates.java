package com.util.xslt;

import java.util.Properties;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Implementation of javax.xml.transform.Templates that 
 * will create NativeTransfomer objects when called on.
 *
 * @see javax.xml.transform.Templates
 * @see NativeTransformer
 **/
public class NativeTemplates implements Templates {

	/** the XSL document we have to get */
	private String xmlDoc = null;

	/** 
	 * NativeTemplates constructor
	 *
	 * @param xmlDoc the xmlDocument for this Template as a string
	 */
	public NativeTemplates( String xmlDoc ) {
		this.xmlDoc = xmlDoc;
	}

	/**
	 * Return the properties for this object, currently returns NULL
	 *
	 * @see javax.xml.transform.Templates#getOutputProperties 
	 * @return null
	 */
	public Properties getOutputProperties() {
		return null;
	}

	/**
	 * Get a NativeTransfomer object as a Transformer
	 *
	 * @see javax.xml.transform.Templates#newTransformer
	 * @see NativeTransformer
	 */
	public Transformer newTransformer() throws TransformerConfigurationException {
		try {
			// All templates hand out the same shared NativeTransformer, and this call replaces its
			// stylesheet. The last call therefore decides the stylesheet for every holder.
			NativeTransformer transformer = NativeTransformer.getInstance();
			transformer.setStylesheet(xmlDoc);
			return transformer;
		}
		catch(TransformerException e) {
			// A stylesheet that fails to compile is reported with the compiler's message.
			throw new TransformerConfigurationException(e.getMessage(), e);
		}
	}

	/**
	 * Return the internal document as a string
	 *
	 * @return the xmlDoc
	 */
	public String getDocumentAsString() {
		return xmlDoc;
	}
}
