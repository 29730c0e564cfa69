package com.util.xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXWriter;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XMLHandler {
	
	/**
	 * Writes the document pretty-printed to the given file,
	 * creating parent directories as needed.
	 * 
	 * @param path the target file
	 * @param doc the document to write
	 * @throws IOException
	 */
	public static void writeToFile( File path, Document doc ) throws IOException {		
		try {
	        OutputFormat format = OutputFormat.createPrettyPrint();
			// Text is not trimmed, so whitespace inside text nodes survives pretty-printing.
			format.setTrimText(false);
					
			// A bare file name has no parent of its own, so the parent comes from the absolute path.
			path.getAbsoluteFile().getParentFile().mkdirs();
			
	        // lets write to a file
	        XMLWriter writer = new XMLWriter( 
	        	new BufferedOutputStream(new FileOutputStream(path)),
	        	format);
	        
	        try {
	        	SAXWriter docwriter = new SAXWriter(writer);
	        	docwriter.write(doc);
	        } finally {
	        	writer.close();
	        }
		} 
		catch(SAXException e) { throw new IOException(e); }
	}
	

	/**
	 * Writes the element as a new document to the given file.
	 * 
	 * @param path the target file
	 * @param elm the root element to write
	 * @throws IOException
	 */
	public static void writeToFile( File path, Element elm ) throws IOException {
		writeToFile(path, DocumentHelper.createDocument(elm));
	}

	
	
	 /**
	 * This method will handle nested iterations of the 
	 * provided xml element to find the correct ending.
	 * 
	 * @param xmlStr: the overall xmlString
	 * @param startIndex: the index of the <element> tag
	 * @return the string index of the corresponding end tag, or -1 if startIndex is -1 or no end tag is found
	 */
	public static int findEndTag( String xmlStr, int startIndex ) {
		if( xmlStr==null || startIndex<0 )
			return -1;
		
		Pattern p = null;
		Matcher m = null;
		
		// Group 1 captures the tag name. For example, "<item id="1">" gives "item".
		p = Pattern.compile("<\\s*(.+?)(?: [^>]+?)*>");
		m = p.matcher( xmlStr );
		
		String element = "";
		// find(startIndex) resets the matcher and searches from startIndex, so the first tag at or
		// after it is taken as the element.
		if( m.find(startIndex) ) {
			element = m.group(1);
			startIndex = m.end();
		}
		else
			return -1;
			
		//found the start tag
		String endTag = "</" + element + ">";
		
		//compile to see if this tag has opening tag AFTER closing tag
		p = Pattern.compile("<\\s*"+ element +"(?: [^>]+?)*>.*?"+ endTag, Pattern.DOTALL );
		// Each later opening tag of the same name found before the current end tag means nesting,
		// so the end tag moves on to the next occurrence. For example, in "<a><a></a></a>" from
		// index 0 the result is 10, the start of the outer "</a>".
		m = p.matcher( xmlStr );
		
		boolean foundRightEnd = false;
		// This is -1 if the end tag never appears. No opening tag can lie before -1, so the loop
		// then stops and returns -1.
		int endIndex = xmlStr.indexOf(endTag, startIndex);
		while( !foundRightEnd ) {
			if( m.find(startIndex) ) {
				int startOfNextTag = m.start();
				
				//if no closeTag before next start Tag
				//  find next closeTag
				if( startOfNextTag < endIndex ) {
					//find next closeTag
					endIndex = xmlStr.indexOf(endTag, m.end());
					startIndex = m.end();
				}
				else {
					foundRightEnd = true;
					break;
				}
			}
			else{
				foundRightEnd = true;
				break;
			}
		}
	
		return endIndex;
	}
}
