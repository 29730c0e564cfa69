package com.midadex.ui;

import static org.junit.Assert.assertEquals;

import com.midadex.navigation.ESearchAutoSuggestion;
import com.midadex.navigation.ESearchDYMSuggestion;
import com.midadex.navigation.ESearchReport;
import com.midadex.navigation.Navigation;
import com.util.MapsList;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BreadcrumbHandlerTest {

	private static String crumb(MapsList crumbs, int i) {
		return crumbs.getValue(i, "Label") + " = " + crumbs.getValue(i, "Filter") + " -> " + crumbs.getValue(i, "RemoveQuery");
	}

	@Test
	public void liveNavigationGivesACrumbPerConstraintEachRemovingOnlyItself() throws Exception {
		String query = "N=111&Ntt=guide&Ntk=NAME&Nf=PRICE|GT+10&Nn=202|Category|Music";
		MapsList crumbs = BreadcrumbHandler.getBreadcrumbs(TestEngine.results(query).getNavigation(), query);
		assertEquals(4, crumbs.size());
		assertEquals("Search NAME = guide -> N=111&Nf=PRICE%7CGT+10&Nn=202%7CCategory%7CMusic", crumb(crumbs, 0));
		assertEquals("mode matchall", crumbs.getValue(0, "Mode"));
		assertEquals("Range Filter = PRICE > 10 -> N=111&Ntt=guide&Ntk=NAME&Nn=202%7CCategory%7CMusic", crumb(crumbs, 1));
		assertEquals("Region : Europe = France -> N=0&Ntt=guide&Ntk=NAME&Nf=PRICE%7CGT+10&Nn=202%7CCategory%7CMusic", crumb(crumbs, 2));
		assertEquals("Category = Not Music -> N=111&Ntt=guide&Ntk=NAME&Nf=PRICE%7CGT+10", crumb(crumbs, 3));
	}

	@Test
	public void rangeFilterFormsAndNotEntries() {
		String query = "N=0&Nf=PRICE|BTWN+10+20||PRICE|GTEQ+5||DATE|LTEQ+20240131||IP|LT+192168001001"
				+ "&Nn=111|Region|France||202|Category|Music";
		MapsList crumbs = BreadcrumbHandler.getBreadcrumbs(new Navigation(), query);
		assertEquals("PRICE between 10 and 20", crumbs.getValue(0, "Filter"));
		assertEquals("N=0&Nf=PRICE%7CGTEQ+5%7C%7CDATE%7CLTEQ+20240131%7C%7CIP%7CLT+192168001001"
				+ "&Nn=111%7CRegion%7CFrance%7C%7C202%7CCategory%7CMusic", crumbs.getValue(0, "RemoveQuery"));
		assertEquals("PRICE >= 5", crumbs.getValue(1, "Filter"));
		assertEquals("DATE <= 31 Jan 2024", crumbs.getValue(2, "Filter"));
		assertEquals("IP < 192.168.001.001", crumbs.getValue(3, "Filter"));
		assertEquals("Region = Not France -> N=0&Nf=PRICE%7CBTWN+10+20%7C%7CPRICE%7CGTEQ+5%7C%7CDATE%7CLTEQ+20240131"
				+ "%7C%7CIP%7CLT+192168001001&Nn=202%7CCategory%7CMusic", crumb(crumbs, 4));
		assertEquals("Nn=111%7CRegion%7CFrance", crumbs.getValue(5, "RemoveQuery").toString().replaceAll(".*&", ""));
	}

	@Test
	public void searchCrumbsCarrySpellingSuggestionsAndKeepOtherSearches() {
		Navigation nav = new Navigation();
		ESearchReport misspelt = new ESearchReport("NAME", "gide", ESearchReport.MODE_ALL);
		misspelt.getAutoSuggestions().add(new ESearchAutoSuggestion("guide"));
		misspelt.getDYMSuggestions().add(new ESearchDYMSuggestion("glide", 2));
		nav.getESearchReports().put("NAME", misspelt);
		nav.getESearchReports().put("AUTHOR", new ESearchReport("AUTHOR", "weber", ESearchReport.MODE_ANY));
		MapsList crumbs = BreadcrumbHandler.getBreadcrumbs(nav, "N=0&Ntt=gide|weber&Ntk=NAME|AUTHOR");
		assertEquals("Search NAME = gide (autocorrected to guide) -> N=0&Ntt=weber&Ntk=AUTHOR&Ntx=mode+matchany"
				+ "&D=weber&Dx=mode+matchany", crumb(crumbs, 0));
		Map dym = (Map) ((List) crumbs.getValue(0, "DYM")).get(0);
		assertEquals("glide", dym.get("DYM_TERMS"));
		assertEquals("2", dym.get("DYM_MATCHES"));
		assertEquals("N=0&Ntt=weber%7Cglide&Ntk=AUTHOR%7CNAME&Ntx=mode+matchany%7Cmode+matchall"
				+ "&D=weber%7Cglide&Dx=mode+matchany%7Cmode+matchall", dym.get("DYM_URL"));
	}
}
