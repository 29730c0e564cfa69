package com.util.xslt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;

import org.apache.xml.serializer.DOMSerializer;
import org.apache.xml.serializer.OutputPropertiesFactory;
import org.apache.xml.serializer.Serializer;
import org.apache.xml.serializer.SerializerFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A source that holds a system identifier, with a helper that
 * serializes any <code>Source</code> to an XML string.
 *
 * @see javax.xml.transform.dom.DOMSource
 * @see javax.xml.transform.sax.SAXSource
 * @see NativeTemplates
 * @see NativeTransformerFactory
 */
public class NativeSource implements Source {

	/** the systemId for the source */
	private String systemId = null;

	/**
	 * Set the system identifier for this <code>Source</code>.
	 *
	 * <p/>If an input source can be specified in a format other than a URI,
	 * the behavior of the method is undefined.<p/>
	 *
	 * @param systemId The system identifier as a URI String
	 */
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	/**
	 * Get the system identifier that was set with setSystemId.
	 *
	 * @return The system identifier that was set with setSystemId,
	 *         or null if setSystemId was not called.
	 */
	public String getSystemId() {
		return systemId;
	}

	/**
	 * Return the XML doc referenced as a  
	 * string
	 *
	 * @param source the Source we are requesting as a string
	 * @return the Source document referenced by returned as a string
	 */
	public static String getSourceAsString(Source source)
			throws TransformerConfigurationException {
		// get a SerializationHandler for string output
		Properties props =
				OutputPropertiesFactory.getDefaultMethodProperties("xml");
		Serializer ser = SerializerFactory.getSerializer(props);
		// A DOMSource is written straight from its node. Every other Source is parsed, and its SAX
		// events are fed to the serializer.
		if (source instanceof DOMSource) {
			try {
				StringWriter owriter = new StringWriter();
				ser.setWriter(owriter);
				DOMSource dsource = (DOMSource) source;
				DOMSerializer dser = ser.asDOMSerializer();
				dser.serialize(dsource.getNode());
				return owriter.toString();
			} catch (IOException ioe) {
				throw new TransformerConfigurationException(
						ioe.getMessage(), ioe);
			}
		}
		// convert source to a InputSource
		try {
			InputSource isource = SAXSource.sourceToInputSource(source);
			XMLReader reader = null;
			ByteArrayOutputStream ostream =
					new ByteArrayOutputStream();
			ser.setOutputStream(ostream);
			ContentHandler handler = ser.asContentHandler();

			if (source instanceof SAXSource) {
				reader = ((SAXSource) source).getXMLReader();
			}

			// A reader supplied with a SAXSource is used as it is. Only a reader created here gets
			// the validation feature.
			boolean isUserReader = (reader != null);

			// A NoSuchMethodError or AbstractMethodError from the JAXP route leaves reader null,
			// so XMLReaderFactory is tried next.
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
			if (reader == null) {
				reader = XMLReaderFactory.createXMLReader();
			}

			try {
				if (!isUserReader) {
					// Dynamic validation validates only documents that declare a grammar. A parser
					// that does not know the feature throws, and that is ignored.
					reader.setFeature("http://apache.org/xml/features/validation/dynamic", true);
				}
			} catch (SAXException e) {
			}

			// tell the reader where to output
			reader.setContentHandler(handler);
			// get the source input stream and run the Source through the Serializer
			reader.parse(isource);
			// The serializer writes UTF-8, the encoding its XML declaration names.
			return ostream.toString("UTF-8");
		} catch (SAXException se) {
			throw new TransformerConfigurationException(
					se.getMessage(), se);
		} catch (Exception e) {
			// Every failure, I/O included, is reported as a TransformerConfigurationException.
			throw new TransformerConfigurationException(
					e.getMessage(), e);
		}
	}
}
