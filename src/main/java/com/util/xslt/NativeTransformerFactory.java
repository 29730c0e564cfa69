package com.util.xslt;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

/**
 *
 * <p>Implementation of javax.xml.transform.TransformerFactory
 * that will spawn native transformers rather then Java transforms 
 *
 * <p>This factory reports support for DOM, stream and SAX sources.</p>
 *
 * @see javax.xml.transform.dom.DOMSource
 * @see javax.xml.transform.stream.StreamSource
 * @see javax.xml.transform.sax.SAXSource
 * @see NativeTemplates
 * @see NativeSource
 * @see NativeTransformer
 */
public class NativeTransformerFactory 
	extends TransformerFactory {


	/**
	 * overridden method in TrasformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#getFeature
	 *
	 * @param name the name of the feature
	 *
	 * @return true for the DOM, stream and SAX source features
	 */
	public boolean getFeature(String name) {
		// Only these three source features report true. A null name throws NullPointerException.
		if(name.equals(DOMSource.FEATURE)||
		   name.equals(StreamSource.FEATURE)||
		   name.equals(SAXSource.FEATURE)) {
		   return true;
		}
		else {
			return false;
		}
	}

	/**
	 * overridden method in TransformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#setFeature
	 * @param name the name of the feature
	 * @param set the feature value
	 */
	public void setFeature(String name,
						   boolean set) {
	}

	/**
	 * overridden method in TransformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#getErrorListener
	 *
	 * @return null
	 */
	public ErrorListener getErrorListener() {
		// The error listener, URI resolver, attributes and features are not stored. Setters ignore
		// their input, and getters return null or false.
		return null;
	}

	/**
	 * overridden method in TransformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#setErrorListener
	 * @param listener the error listener
	 * 
	 * @exception IllegalArgumentException on error
	 */
	public void setErrorListener(ErrorListener listener) 
		throws IllegalArgumentException
	{}

	/**
	 * overridden method in TransformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#newTransformer
	 * 
	 * @return null
	 */
	public Transformer newTransformer() 
		throws TransformerConfigurationException {
		// Without a stylesheet source no transformer is created, and callers get null.
		return null;
	}

	/**
	 * overridden method in TransformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#getURIResolver
	 *
	 * @return null
	 */
	public URIResolver getURIResolver() {
		return null;
	}

	/**
	 * overridden method in TransformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#setURIResolver
	 *
	 * @param resolver the URI resolver
	 */
	public void setURIResolver(URIResolver resolver) {
	}

	/**
	 * overridden method in TransformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#getAttribute
	 *
	 * @param name the name of the attribute
	 * 
	 * @exception IllegalArgumentException on error
	 *
	 * @return null
	 */
	public Object getAttribute(String name) 
		throws IllegalArgumentException
	{
		return null;
	}

	/**
	 * overridden method in TransformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#setAttribute
	 *
	 * @param name the name of the attribute
	 * @param value the value for that attribute
	 * 
	 * @exception IllegalArgumentException on error
	 */
	public void setAttribute(String name,
							 Object value)
		throws IllegalArgumentException
	{
	}

	/**
	 * overridden method in TransformerFactory 
	 * that creates new templates in the form of a string
	 *
	 * @see javax.xml.transform.TransformerFactory#newTemplates
	 *
	 * @param source the source we will be doing the transform on
	 *
	 * @return the templates in the form of a native string 
	 *
	 * @exception TransformerConfigurationException on error
	 * @see NativeTemplates
	 */
	public Templates newTemplates(Source source)
		throws TransformerConfigurationException {
			// The stylesheet is only serialized to text here. Compilation happens when
			// newTransformer is called on the returned templates.
			return new NativeTemplates(NativeSource.getSourceAsString(source));
	}


	/**
	 * overridden method in TransformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#newTransformer
	 *
	 * @param source the source we will be transforming on
	 * 
	 * @return the native transformer itself (via NativeTemplates)
	 * @see NativeTemplates
	 * @see #newTemplates(Source)
	 */
	public Transformer newTransformer(Source source)
		throws TransformerConfigurationException {
			// Each call compiles source into the shared NativeTransformer, which replaces the
			// stylesheet of every transformer handed out before. A compile failure throws.
			return newTemplates(source).newTransformer();
	}

	/**
	 * overridden method in TransformerFactory
	 *
	 * @see javax.xml.transform.TransformerFactory#getAssociatedStylesheet
	 * @param source
	 * @param media
	 * @param title
	 * @param charset
	 *
	 * @return the AssociatedStylesheet (null in this case)
	 * @throws TransformerConfigurationException
	 */
	public Source getAssociatedStylesheet(Source source,
										  String media,
										  String title,
										  String charset)
		throws TransformerConfigurationException
	{
		// xml-stylesheet instructions in source are never looked up.
		return null;
	}
}
