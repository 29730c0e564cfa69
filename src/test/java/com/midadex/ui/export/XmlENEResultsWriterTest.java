/*
 * Builds XmlENEResultsWriter documents from TestEngine results, then checks the summary attributes
 * of the Records element and the Dimensions element listing each selected value with its
 * dimension.
 */
package com.midadex.ui.export;

import static org.junit.Assert.assertEquals;

import com.midadex.ui.TestEngine;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

public class XmlENEResultsWriterTest {

	/**
	 * Joins TotalNumResults, TotalNumERecs, Offset and PageSize with spaces, so that one string
	 * compares all four.
	 */
	private static String records(String query) throws Exception {
		Element recs = new XmlENEResultsWriter(TestEngine.results(query)).getDocument().getRootElement().getChild("Records");
		return recs.getAttributeValue("TotalNumResults") + " " + recs.getAttributeValue("TotalNumERecs") + " "
				+ recs.getAttributeValue("Offset") + " " + recs.getAttributeValue("PageSize");
	}

	@Test
	public void recordsSummaryOfPlainAndAggregatedResults() throws Exception {
		// No=2 sets the offset and the page size is 3; under Nu=AUTHOR, three aggregated results
		// are counted against five records.
		assertEquals("5 5 2 3", records("N=0&No=2"));
		assertEquals("3 5 0 3", records("N=0&Nu=AUTHOR"));
	}

	@Test
	public void dimensionsNameEachSelectedValue() throws Exception {
		Element dims = new XmlENEResultsWriter(TestEngine.results("N=111+201")).getDocument().getRootElement().getChild("Dimensions");
		assertEquals("<Dimensions><Dimension Name=\"Region\" Id=\"100\" SelectedName=\"France\" SelectedId=\"111\" />"
				+ "<Dimension Name=\"Category\" Id=\"200\" SelectedName=\"Books\" SelectedId=\"201\" /></Dimensions>",
				new XMLOutputter().outputString(dims));
	}
}
