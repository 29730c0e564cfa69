package com.midadex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.midadex.navigation.AggrERec;
import com.midadex.navigation.ERec;

import java.net.URL;

import org.junit.Test;

public class UnifiedPropertyMapTest {

	@Test
	public void liveRecordValuesAreSortedAndDimensionValuesLinkToARefinement() throws Exception {
		ERec rec = TestEngine.results("N=0&No=4").getNavigation().getERecs().get(0);
		UnifiedPropertyMap map = new UnifiedPropertyMap(rec);
		assertEquals("5", map.getSpec());
		assertEquals("[Klein, Weber]", map.getValues("AUTHOR").toString());
		assertEquals("Klein", map.getValue("AUTHOR"));
		assertNull(map.getValue("MISSING"));
		URL page = new URL("http://localhost/search?N=110&No=4");
		assertEquals("<a href=\"/search?N=110+112\">Germany</a>", map.getDisplay("Region", page, "-"));
		assertEquals("Books", map.getValue("Category"));
		assertEquals("-", map.getDisplay("MISSING", page, "-"));
		assertEquals("[Weber, Klein]", map.getDisplayValues("AUTHOR", page, 0).toString());

		UnifiedReportMap report = new UnifiedReportMap(map, page);
		report.setSeparator(" / ");
		assertEquals("Klein / Weber", report.getValue("AUTHOR"));
		assertEquals("<a href=\"/search?N=110+112\">Germany</a>", report.getDisplayValue("Region"));
		report.setReturnSingle(true);
		assertEquals("Klein", report.getDisplayValue("AUTHOR"));
	}

	@Test
	public void aggregatedRecordsRollUpTheirRecordsOnlyWhenAsked() throws Exception {
		AggrERec weber = TestEngine.results("N=0&Nu=AUTHOR").getNavigation().getAggrERecs().get(1);
		assertEquals("[Berlin Songs, Munich Guide]", new UnifiedPropertyMap(weber).getValues("NAME").toString());
		assertEquals("[Germany]", new UnifiedPropertyMap(weber).getValues("Region").toString());
		assertEquals("[Berlin Songs]", new UnifiedPropertyMap(weber, false).getValues("NAME").toString());
		assertEquals("[]", new UnifiedPropertyMap(weber, false).getValues("Region").toString());
	}
}
