package com.midadex.ui.feedback;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Update document builder
 * 
 * Builds XML documents in the proper format to support MDEX update functionality
 * 
 *
 */

@SuppressWarnings("unused")
public class UpdateBuilder {

	private static UpdateBuilder builder = null;
	private static Document configDoc = null;

	/**
	 * Create a update builder for use persisting updates.
	 * 
	 * UpdateBuilder requires a Dimension_Config.xml file to initialize dimension values for its use
	 * in the new update document. It will search the dimension configuration file for the highest ID
	 * and then disseminate consecutive integers starting at one greater than that maximal ID found in
	 * the configuration file. 
	 * 
	 * It also requires the ID of the dimension valued for this update. If the ID is not found, a
	 * DocumentException will be thrown.
	 * 
	 * UpdateBuilder uses a Singleton pattern and will throw a
	 * NotThreadsafeException if it is executed more than once.
	 * 
	 * @param persistPath path used for persisting updates
	 * @param dimensionID ID of the dimension value for this update
	 * @param dimensionFile Dimension_Config.xml file read when no readable state file is given
	 * @param stateFile configuration state file (gzipped or plain) storing the Dimension_Config.xml data
	 * @throws com.midadex.ui.feedback.UpdateBuilder.NotThreadsafeException
	 * @throws DocumentException
	 */
	public static void create(String persistPath,
						String dimensionID,
		                File dimensionFile,
		                File stateFile)
			throws com.midadex.ui.feedback.UpdateBuilder.NotThreadsafeException, DocumentException {

		if (builder != null) {
			throw new NotThreadsafeException();
		}

		long startID = 0;

		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}

		configDoc = null;

		if (stateFile != null && stateFile.canRead()) {
			// A state file exists, possibly gzipped
			try (FileInputStream stateIn = new FileInputStream(stateFile)) {
				GZIPInputStream zipFile = 
					new GZIPInputStream(stateIn);
				configDoc = reader.read(zipFile);
			} catch (Exception e){
				configDoc = reader.read(stateFile);
			}

		} else {
			// Brand new document
			configDoc = reader.read(dimensionFile);
		}

		Iterator i = configDoc.selectNodes("//DVAL_ID").iterator();
		while (i.hasNext()) {
			Node idNode = (Node)i.next();
			long id = Long.parseLong(idNode.valueOf("@ID"));
			if (id >= startID) {
				startID = id + 1;
			}
		}

		Node dimNode = 
			configDoc.selectSingleNode("//DIMENSION_ID[@ID='" + dimensionID + "']");
		
		if (dimNode == null) {
			throw new DocumentException("DIMENSION_ID " + dimensionID + " not found.");
		}

		builder = new UpdateBuilder(persistPath, dimensionID, startID);

	}

	/**
	 * Create a UpdateBuilder for use persisting updates.
	 * 
	 * UpdateBuilder can be started with a non-existent state. The builder will start
	 * numbering dimension ID values with the submitted value of startID
	 * 
	 * UpdateBuilder uses a Singleton pattern and will throw a
	 * NotThreadsafeException if it is executed more than once.
	 * 
	 * @param persistPath path used for persisting updates
	 * @param dimensionID ID of the dimension value for this update
	 * @param startID ID that should be used as the starting count for new dimension values
	 * @throws NotThreadsafeException
	 */
	public static void create(String persistPath,
			String dimensionID,
			long startID) throws NotThreadsafeException {

		if (builder != null) {
			throw new NotThreadsafeException();
		}
		
		builder = new UpdateBuilder(persistPath, dimensionID, startID);
	}

	/**
	 * Private constructor for UpdateBuilder. All calls must come through the singleton create.
	 * 
	 * @param persistPath path used for persisting updates
	 * @param dimensionID dimension submitted for the update
	 * @param startID Start ID for new dimension value creation
	 */
	private UpdateBuilder(String persistPath,
						String dimensionID,
						long startID) {
		
	}
	
	/**
	 * Checks that the UpdateBuilder has been initialized already through a call to
	 * <code>UpdateBuilder.create()</code>
	 *
	 * @throws NotInitializedException if no builder has been created
	 */
	public static void getBuilder() {
		if (builder == null) {
			throw new NotInitializedException();
		}

	}
	
	/**
	 * Returns the XML document representing the tag operation for the submitted record specification.
	 *  
	 * @param tagName tag to apply
	 * @param recSpec record spec to be tagged.
	 * @return document containing tag data for persisting.
	 */
	public Document getUpdate(String tagName,
			String recSpec) {
		
		return DocumentFactory.getInstance().createDocument();
	}
	
	/**
	 * Thrown exception when getBuilder is called on a builder that has not been 
	 * initialized through create.
	 */
	public static class NotInitializedException extends RuntimeException {}

	/**
	 * Thrown when a subsequent call to <code>UpdateBuilder.create()</code> is attempted 
	 * without a shutdown.
	 */
	public static class NotThreadsafeException extends RuntimeException {}
	
}
