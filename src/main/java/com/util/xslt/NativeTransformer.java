package com.util.xslt;

import java.io.StringReader;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A Class for performing the transforms in C.
 * 
 * This class hands the work to the native "nativetransformer" library.
 * Results can be written to DOMResults, SAXResults and StreamResults.
 *
 * @see NativeTemplates
 * @see NativeTransformerFactory
 * @see javax.xml.transform.TransformerFactory
 * @see javax.xml.transform.Transformer
 **/
public class NativeTransformer extends Transformer {

	/** internal String transformSheet */
	String stylesheet = null;

	/** so it is singleton */
	private static NativeTransformer transformer = new NativeTransformer();

	/** Logger instance. */
	static final Logger log = Logger.getLogger("NativeTransformer");


	static {
		// This runs when the class initializes. If the library is missing, the first use fails
		// with UnsatisfiedLinkError and later uses fail with NoClassDefFoundError.
		System.loadLibrary("nativetransformer");
	}

	/**
	 * Default constructor for the NativeTransformer class
	 */
	private NativeTransformer() {
	}

	/**
	 * Get a single instance of this Transformer
	 *
	 * @return the single instance of the NativeTransformer
	 */
	public static NativeTransformer getInstance() {
		// All callers share this one instance, and its stylesheet is whatever compiled last.
		return transformer;
	}

	/**
	 * Registers the compiled stylesheet
	 *
	 * @param uncompiled the uncompiled stylesheet as a string
	 * @throws TransformerException on error
	 */
	public synchronized void setStylesheet(String uncompiled)
			throws TransformerException {
		// A non-null return is taken as the error message. On failure, stylesheet keeps its
		// previous value.
		String message = compileStylesheet( uncompiled );
		if (message != null) {
			throw new TransformerException(
					"Can't compile stylesheet, error: " + message);
		}
		else {
			this.stylesheet = uncompiled;
		}
	}

	/**
	 * Does the stylesheet compilation in C
	 *
	 * @param uncompiled the uncompiled stylesheet document
	 * @return null if successful, otherwise an error message
	 */
	private native String compileStylesheet(String uncompiled);

	/**
	 * Returns the stylesheet used for all transformations
	 */
	public synchronized String getStylesheetAsString() {
		return this.stylesheet;
	}

	/**
	 * overridden method in Transformer
	 *
	 * @see javax.xml.transform.Transformer#clearParameters
	 */
	public void clearParameters() {
	}

	/**
	 * overridden method in Transformer
	 *
	 * @see javax.xml.transform.Transformer#getOutputProperties
	 * @return null
	 */
	public Properties getOutputProperties() {
		// Output properties, parameters, the error listener and the URI resolver are not kept.
		// Setters ignore their input, and getters return null.
		return null;
	}

	/**
	 * overridden method in Transformer
	 *
	 * @see javax.xml.transform.Transformer#setOutputProperties
	 *
	 * @param oformat the format properties for the transformation
	 *
	 * @throws IllegalArgumentException on error
	 */
	public void setOutputProperties(Properties oformat)
			throws IllegalArgumentException {
	}

	/**
	 * overridden method in Transformer
	 *
	 * @see javax.xml.transform.Transformer#getErrorListener
	 */
	public ErrorListener getErrorListener() {
		return null;
	}

	/**
	 * overridden method in Transformer
	 *
	 * @see javax.xml.transform.Transformer#setErrorListener
	 *
	 * @param listener the error listener
	 * 
	 * @exception IllegalArgumentException on error
	 */
	public void setErrorListener(ErrorListener listener)
			throws IllegalArgumentException {
	}

	/**
	 * overridden method in Transformer
	 *
	 * @see javax.xml.transform.Transformer#getURIResolver
	 *
	 * @return null, since it is not used in here
	 */
	public URIResolver getURIResolver() {
		return null;
	}

	/**
	 * overridden method in Transformer
	 *
	 * @see javax.xml.transform.Transformer#setURIResolver
	 *
	 * @param resolver the URI resolver
	 */
	public void setURIResolver(URIResolver resolver) {
	}

	/**
	 * overriden method in Transformer
	 *
	 * @see javax.xml.transform.Transformer#getParameter
	 *
	 * @param name the name of the parameter
	 * @return null since it is not used in here
	 */
	public Object getParameter(String name) {
		return null;
	}

	/**
	 * overriden method in Transformer
	 *
	 * @see javax.xml.transform.Transformer#setParameter
	 *
	 * @param name the name of the parameter
	 * @param value the value of the parameter
	 */
	public void setParameter(String name, Object value) {
	}

	/**
	 * overriden method in Transformer
	 *
	 * @see javax.xml.transform.Transformer#getOutputProperty
	 *
	 * @exception IllegalArgumentException on error (returns null for now)
	 * @return null since we're not using it here
	 */
	public String getOutputProperty(String name) throws IllegalArgumentException {
		return null;
	}

	/**
	 * overridden method in Transformer
 	 *
 	 * @see javax.xml.transform.Transformer#setOutputProperty
 	 *
 	 * @param name the name of the output propert
     * @param value the value for the name
     * @throws IllegalArgumentException on error
     */
	public void setOutputProperty(String name, String value)
			throws IllegalArgumentException {
    }

	/**
	* Method to get a string and do the transform on it
	* with the compiled stylesheet.
    *
    * @see javax.xml.transform.Transformer#transform
	* @param input the input string to the transformer
	*
	* @return the transformed string
	*/
	private native String getTransform(String input);

	/**
	 * overridden method in Transformer
 	 *
 	 * @see javax.xml.transform.Transformer#transform
 	 *
 	 * @param xmlSource the XML source
     * @param outputTarget the target of the output
     * @throws TransformerException on error
     */
	public synchronized void transform(Source xmlSource,
			   Result outputTarget)
			throws TransformerException {
		//check to see if stylesheet is set
		if (this.stylesheet == null) {
			// stylesheet is set only after a successful compile, so null here means nothing has
			// compiled yet.
			throw new TransformerException("No compiled Stylesheet");
		} else {
			// A non-null system id is passed to the native transform instead of document text.
			// Only sources without one are serialized to a string first.
			String input = xmlSource.getSystemId();
			if (input == null) {
				input = NativeSource.getSourceAsString(xmlSource);
			}
			// setStylesheet and this method are synchronized on the same single instance, so a
			// transform never overlaps a stylesheet change.
			String output = getTransform(input);
			// The whole transform output is logged at INFO on every call.
			log.info("Transform is\n" + output + "\n");
			// Result types other than DOMResult, SAXResult and StreamResult receive no output and
			// raise no error.
			if (outputTarget instanceof DOMResult) {
				try {
					// The factory is not namespace-aware by default, so the resulting DOM carries
					// no namespace information.
					DocumentBuilder builder =
								DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = builder.parse(new InputSource(new StringReader(output)));
					((DOMResult) outputTarget).setNode(doc);
					return;
				}
				catch (Exception e) {
					throw new TransformerException(e);
				}
			}
			else if (outputTarget instanceof SAXResult) {
				try {
					XMLReader reader = null;
					if (reader == null) {
						try {
							SAXParserFactory factory = SAXParserFactory.newInstance();
							factory.setNamespaceAware(true);
							SAXParser jaxpParser = factory.newSAXParser();
							reader = jaxpParser.getXMLReader();
						} catch (ParserConfigurationException ex) {
							throw new SAXException(ex);
						} catch (FactoryConfigurationError ex1) {
							throw new SAXException(ex1.toString());
						} catch (NoSuchMethodError | AbstractMethodError e) {
						}
					}
					// This is the same fallback as in NativeSource, using XMLReaderFactory when
					// JAXP gives no reader.
					if (reader == null) {
						reader = XMLReaderFactory.createXMLReader();
					}
					// tell the reader where to output
					reader.setContentHandler(((SAXResult) outputTarget).getHandler());
					reader.parse(new InputSource(new StringReader(output)));
				}
				catch (Exception e) {
					throw new TransformerException(e);
				}
			}
			else if (outputTarget instanceof StreamResult) {
				try {
					// When both a writer and a stream are set, the output goes to both. The stream
					// gets bytes in the platform default charset.
					if (((StreamResult) outputTarget).getWriter() != null) {
						((StreamResult) outputTarget).getWriter().write(output);
					}
					if (((StreamResult) outputTarget).getOutputStream() != null) {
						((StreamResult) outputTarget).getOutputStream().write(output.getBytes(), 0, output.getBytes().length);
					}
					return;
				}
				catch (Exception e) {
					throw new TransformerException(e);
				}
			}
		}
	}
}
