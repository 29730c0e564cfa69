/*
 * Builds a JDOM document summarising one ENE query result: a Midadex_Response root holding a
 * Dimensions element, with one child per descriptor dimension, and a Records element that carries
 * result counts as attributes. The constructor builds the whole document, and getDocument returns
 * that same instance.
 */
package com.midadex.ui.export;

import com.midadex.navigation.Dimension;
import com.midadex.navigation.ENEQueryResults;

import org.jdom.Document;
import org.jdom.Element;

@SuppressWarnings("unused")
public class XmlENEResultsWriter {


	public XmlENEResultsWriter(ENEQueryResults qr) {
		Element resultsElement = new Element("Midadex_Response");
		resultDocument = new Document(resultsElement);		
		
		resultsElement.addContent(getDimensionsXML(qr));
		resultsElement.addContent(getRecordsXML(qr));
	}

	public Document getDocument() {
		return resultDocument;
	}

	private Element getDimensionsXML(ENEQueryResults qr) {
		Element dimsElement = new Element("Dimensions");
		
		for (Dimension dim : qr.getNavigation().getDescriptorDimensions()) {
			Element dimElement = new Element("Dimension");
			// Name and Id describe the dimension root; SelectedName and SelectedId describe the
			// descriptor chosen within it.
			dimElement.setAttribute("Name", dim.getRoot().getName());
			dimElement.setAttribute("Id", Long.toString(dim.getRoot().getId()));
			dimElement.setAttribute("SelectedName", dim.getDescriptor().getName());
			dimElement.setAttribute("SelectedId", Long.toString(dim.getDescriptor().getId()));
			dimsElement.addContent(dimElement);
		}
		return dimsElement;
	}
	
	private Element getRecordsXML(ENEQueryResults qr) {
		Element recsElement = new Element("Records");
		
		String totalnumerecs = Long.toString(qr.getNavigation().getTotalNumERecs());
		// TotalNumERecs always holds the raw record count, while TotalNumResults switches to the
		// aggregated count for rolled-up results.
		String totalnumresults = totalnumerecs;
		String offset = "";
		String page = "";
		
		// Any rollup key marks the result as aggregated, so offset and page size come from the
		// aggregated records.
		if (qr.getNavigation().getRollupKeys().size() > 0) {
			// Rolled up (aggregated) result
			totalnumresults = Long.toString(qr.getNavigation().getTotalNumAggrERecs());
			offset = Long.toString(qr.getNavigation().getAggrERecsOffset());
			// PageSize is the number of records actually on this page; for example, 10 aggregated
			// records returned at offset 20 give Offset="20" PageSize="10".
			page = Integer.toString(qr.getNavigation().getAggrERecs().size());
		} else {
			// Standard result
			totalnumresults= Long.toString(qr.getNavigation().getTotalNumERecs());
			offset = Long.toString(qr.getNavigation().getERecsOffset());
			page = Integer.toString(qr.getNavigation().getERecs().size());
		}
		
		recsElement.setAttribute("TotalNumResults", totalnumresults);
		recsElement.setAttribute("TotalNumERecs", totalnumerecs);
		recsElement.setAttribute("Offset", offset);
		recsElement.setAttribute("PageSize", page);
		
		return recsElement;
	}

	
	/**
	 * Set once, in the constructor.
	 */
	private Document resultDocument;
}
