/*
 * Checks UnifiedPropertyMap, which gives one view of a record's or aggregated record's properties
 * and dimension values. It also checks UnifiedReportMap, which wraps that view for report
 * rendering with a page URL, a separator and single-value mode. The last test applies a
 * ReportConfig parsed from XML to live records, checking which template each record matches and
 * what its column renders.
 */
package com.midadex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.midadex.navigation.AggrERec;
import com.midadex.navigation.ERec;

import com.report.ReportColumn;
import com.report.ReportConfig;
import com.report.ReportContentElement;
import com.report.ReportTable;
import com.report.ReportTemplate;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UnifiedPropertyMapTest {

	@Test
	public void liveRecordValuesAreSortedAndDimensionValuesLinkToARefinement() throws Exception {
		// With No=4 the test expects the first returned record to be the one with spec 5.
		ERec rec = TestEngine.results("N=0&No=4").getNavigation().getERecs().get(0);
		UnifiedPropertyMap map = new UnifiedPropertyMap(rec);
		assertEquals("5", map.getSpec());
		// getValues returns the values sorted, getValue returns the first of them, and a property
		// the record lacks gives null.
		assertEquals("[Klein, Weber]", map.getValues("AUTHOR").toString());
		assertEquals("Klein", map.getValue("AUTHOR"));
		assertNull(map.getValue("MISSING"));
		URL page = new URL("http://localhost/search?N=110&No=4");
		// A dimension value links to the page's path with its id appended to the page's N after a
		// "+"; other parameters such as No are dropped, and a page without N links with the id
		// alone.
		assertEquals("<a href=\"/search?N=110+112\">Germany</a>", map.getDisplay("Region", page, "-"));
		assertEquals("<a href=\"/s?N=1120+112\">Germany</a>", map.getDisplay("Region", new URL("http://localhost/s?N=1120"), "-"));
		assertEquals("<a href=\"/s?N=112\">Germany</a>", map.getDisplay("Region", new URL("http://localhost/s"), "-"));
		assertEquals("Books", map.getValue("Category"));
		// The default text is returned for a property the record lacks.
		assertEquals("-", map.getDisplay("MISSING", page, "-"));
		// getDisplayValues keeps the record's own value order, unlike the sorted getValues.
		assertEquals("[Weber, Klein]", map.getDisplayValues("AUTHOR", page, 0).toString());

		UnifiedReportMap report = new UnifiedReportMap(map, page);
		report.setSeparator(" / ");
		// Several values are joined with the separator; after setReturnSingle(true) only one
		// value, Klein, is returned.
		assertEquals("Klein / Weber", report.getValue("AUTHOR"));
		assertEquals("<a href=\"/search?N=110+112\">Germany</a>", report.getDisplayValue("Region"));
		report.setReturnSingle(true);
		assertEquals("Klein", report.getDisplayValue("AUTHOR"));
	}

	@Test
	public void aggregatedRecordsRollUpTheirRecordsOnlyWhenAsked() throws Exception {
		// Nu=AUTHOR groups records by author; the test expects aggregate 1 to be the Weber group
		// with two records.
		AggrERec weber = TestEngine.results("N=0&Nu=AUTHOR").getNavigation().getAggrERecs().get(1);
		assertEquals("[Berlin Songs, Munich Guide]", new UnifiedPropertyMap(weber).getValues("NAME").toString());
		assertEquals("[Germany]", new UnifiedPropertyMap(weber).getValues("Region").toString());
		// Passing false stops the roll-up: only one record's NAME is seen and no Region value at
		// all.
		assertEquals("[Berlin Songs]", new UnifiedPropertyMap(weber, false).getValues("NAME").toString());
		assertEquals("[]", new UnifiedPropertyMap(weber, false).getValues("Region").toString());
	}

	@Test
	public void reportDefinitionRendersLiveRecordsThroughUnifiedReportMap() throws Exception {
		// The report has a default template that shows NAME, and a "Music" template, chosen when
		// Category equals Music, that shows NAME, the text " from " and Region.
		ReportConfig config = new ReportConfig("<REPORT TITLE=\"Records\"><RECORD><DEFAULT_TEMPLATE><TABLE><ROW><COLUMN ALIGN=\"LEFT\">"
				+ "<PROPERTY>NAME</PROPERTY></COLUMN></ROW></TABLE></DEFAULT_TEMPLATE><TEMPLATE NAME=\"Music\"><CONDITIONS><CONDITION>"
				+ "<CONDITION_PROPERTY><PROPERTY>Category</PROPERTY></CONDITION_PROPERTY><OPERATOR>==</OPERATOR><CONDITION_VALUE>"
				+ "<TEXT>Music</TEXT></CONDITION_VALUE></CONDITION></CONDITIONS><TABLE><ROW><COLUMN ALIGN=\"LEFT\"><PROPERTY>NAME"
				+ "</PROPERTY><TEXT> from </TEXT><PROPERTY>Region</PROPERTY></COLUMN></ROW></TABLE></TEMPLATE></RECORD></REPORT>");
		URL page = new URL("http://localhost/search?N=0");
		List<String> rendered = new ArrayList<String>();
		for (ERec rec : TestEngine.results("N=110").getNavigation().getERecs()) {
			UnifiedReportMap map = new UnifiedReportMap(new UnifiedPropertyMap(rec), page);
			// The map's values are tested against each template's conditions; a record matching
			// none gets the default template, named "Default".
			ReportTemplate template = config.getRecord().getMatchingTemplate(map);
			// The first render element is the table; its first row's first column holds content
			// elements, which are rendered in order against the map.
			ReportColumn column = ((ReportTable) template.getRenderElements().get(0)).getRows().get(0).get(0);
			String text = template.getName() + ":";
			for (Object content : column.getContents()) {
				text += ((ReportContentElement) content).getContent(map);
			}
			rendered.add(text);
		}
		// Region renders as a refinement link built from the page's N=0.
		assertEquals("[Default:Paris Guide, Music:Berlin Songs from <a href=\"/search?N=0+112\">Germany</a>,"
				+ " Music:Lyon Jazz from <a href=\"/search?N=0+111\">France</a>, Default:Munich Guide]",
				rendered.toString());
	}
}
