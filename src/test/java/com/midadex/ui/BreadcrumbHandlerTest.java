/*
 * Checks BreadcrumbHandler.getBreadcrumbs, which turns a query string and its Navigation into
 * crumbs for search terms, range filters and dimension constraints. Each crumb has a label, filter
 * text and a RemoveQuery that drops only that one constraint. The first test uses a live
 * navigation from TestEngine. The other two build a Navigation by hand: one for range filter
 * formats and Nn entries, one for spelling suggestions.
 */
package com.midadex.ui;

import static org.junit.Assert.assertEquals;

import com.midadex.navigation.ESearchAutoSuggestion;
import com.midadex.navigation.ESearchDYMSuggestion;
import com.midadex.navigation.ESearchReport;
import com.midadex.navigation.Navigation;
import com.util.MapsList;
import com.util.http.QueryHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class BreadcrumbHandlerTest {

	/**
	 * A query's parameters in name order, e.g. {N=[0], Ntt=[a]}.
	 */
	static String params(Object query) {
		// A TreeMap prints the parameters in name order, so whole queries compare as strings
		// whatever order the handler writes them in.
		QueryHandler qh = new QueryHandler((String) query, "UTF-8");
		Map<Object, List<String>> params = new TreeMap<Object, List<String>>();
		for (Object name : qh.getParamMap().keySet()) {
			params.put(name, Arrays.asList(qh.getParamValues((String) name)));
		}
		return params.toString();
	}

	private static String crumb(MapsList crumbs, int i) {
		// Renders a crumb as "Label = Filter -> sorted parameters of its RemoveQuery".
		return crumbs.getValue(i, "Label") + " = " + crumbs.getValue(i, "Filter") + " -> " + params(crumbs.getValue(i, "RemoveQuery"));
	}

	@Test
	public void liveNavigationGivesACrumbPerConstraintEachRemovingOnlyItself() throws Exception {
		String query = "N=111&Ntt=guide&Ntk=NAME&Nf=PRICE|GT+10&Nn=202|Category|Music";
		// The query holds a search, a range filter, descriptor 111 and an Nn entry; the expected
		// crumb order is search, range filter, dimension, then negation.
		MapsList crumbs = BreadcrumbHandler.getBreadcrumbs(TestEngine.results(query).getNavigation(), query);
		assertEquals(4, crumbs.size());
		assertEquals("Search NAME = guide -> {N=[111], Nf=[PRICE|GT 10], Nn=[202|Category|Music]}", crumb(crumbs, 0));
		assertEquals("mode matchall", crumbs.getValue(0, "Mode"));
		assertEquals("Range Filter = PRICE > 10 -> {N=[111], Nn=[202|Category|Music], Ntk=[NAME], Ntt=[guide]}", crumb(crumbs, 1));
		// Removing the Region crumb sets N to 0 instead of dropping N, while the other crumbs keep
		// N=111.
		assertEquals("Region : Europe = France -> {N=[0], Nf=[PRICE|GT 10], Nn=[202|Category|Music], Ntk=[NAME], Ntt=[guide]}",
				crumb(crumbs, 2));
		assertEquals("Category = Not Music -> {N=[111], Nf=[PRICE|GT 10], Ntk=[NAME], Ntt=[guide]}", crumb(crumbs, 3));
	}

	@Test
	public void rangeFilterFormsAndNotEntries() {
		String query = "N=0&Nf=PRICE|BTWN+10+20||PRICE|GTEQ+5||DATE|LTEQ+20240131||IP|LT+192168001001||DATE|GT+201901151430"
				+ "&Nn=111|Region|France||202|Format|Audio+(CD)";
		// An empty Navigation is enough here, since these crumbs are expected to come from the
		// query string alone.
		MapsList crumbs = BreadcrumbHandler.getBreadcrumbs(new Navigation(), query);
		// BTWN reads as "between A and B"; removing it keeps the other four filters, still joined
		// by "||", and leaves Nn as it was.
		assertEquals("PRICE between 10 and 20", crumbs.getValue(0, "Filter"));
		assertEquals("{N=[0], Nf=[PRICE|GTEQ 5||DATE|LTEQ 20240131||IP|LT 192168001001||DATE|GT 201901151430],"
				+ " Nn=[111|Region|France||202|Format|Audio (CD)]}", params(crumbs.getValue(0, "RemoveQuery")));
		assertEquals("PRICE >= 5", crumbs.getValue(1, "Filter"));
		// The test expects each DATE value shown as day, month name and year, the longer one with
		// hours and minutes too, and the IP value split into dotted groups of three digits.
		assertEquals("DATE <= 31 Jan 2024", crumbs.getValue(2, "Filter"));
		assertEquals("IP < 192.168.001.001", crumbs.getValue(3, "Filter"));
		assertEquals("DATE > 15 Jan 2019, 14:30", crumbs.getValue(4, "Filter"));
		// An Nn entry becomes a "Not" crumb labelled with its dimension name; removing it leaves
		// only the other Nn entry, and the "+" in "Audio+(CD)" decodes to a space.
		assertEquals("Region = Not France -> {N=[0], Nf=[PRICE|BTWN 10 20||PRICE|GTEQ 5||DATE|LTEQ 20240131||IP|LT 192168001001"
				+ "||DATE|GT 201901151430], Nn=[202|Format|Audio (CD)]}", crumb(crumbs, 5));
		// Crumb 6 is the second Nn entry, so its RemoveQuery keeps only the first one.
		assertEquals("111|Region|France", new QueryHandler((String) crumbs.getValue(6, "RemoveQuery"), "UTF-8").getParam("Nn"));
	}

	@Test
	public void searchCrumbsCarrySpellingSuggestionsAndKeepOtherSearches() {
		Navigation nav = new Navigation();
		// A NAME search with one autocorrection and two did-you-mean suggestions, next to an
		// AUTHOR search that every generated query must keep.
		ESearchReport misspelt = new ESearchReport("NAME", "gide", ESearchReport.MODE_ALL);
		misspelt.getAutoSuggestions().add(new ESearchAutoSuggestion("guide"));
		misspelt.getDYMSuggestions().add(new ESearchDYMSuggestion("glide", 2));
		misspelt.getDYMSuggestions().add(new ESearchDYMSuggestion("gild", 1));
		nav.getESearchReports().put("NAME", misspelt);
		nav.getESearchReports().put("AUTHOR", new ESearchReport("AUTHOR", "weber", ESearchReport.MODE_ANY));
		MapsList crumbs = BreadcrumbHandler.getBreadcrumbs(nav, "N=0&Ntt=gide|weber&Ntk=NAME|AUTHOR");
		// The label names the autocorrection; removing the NAME search keeps the AUTHOR search in
		// Ntt, Ntk and Ntx, and also in D and Dx.
		assertEquals("Search NAME = gide (autocorrected to guide) -> {D=[weber], Dx=[mode matchany], N=[0], Ntk=[AUTHOR],"
				+ " Ntt=[weber], Ntx=[mode matchany]}", crumb(crumbs, 0));
		// Each DYM entry holds the suggested terms, the match count as a string, and a URL that
		// appends the suggestion after the kept AUTHOR search.
		Map dym = (Map) ((List) crumbs.getValue(0, "DYM")).get(0);
		assertEquals("glide", dym.get("DYM_TERMS"));
		assertEquals("2", dym.get("DYM_MATCHES"));
		assertEquals("{D=[weber|glide], Dx=[mode matchany|mode matchall], N=[0], Ntk=[AUTHOR|NAME], Ntt=[weber|glide],"
				+ " Ntx=[mode matchany|mode matchall]}", params(dym.get("DYM_URL")));
		Map second = (Map) ((List) crumbs.getValue(0, "DYM")).get(1);
		// The second suggestion's URL differs from the first only in its term, and the list keeps
		// the order the suggestions were added in.
		assertEquals(params(dym.get("DYM_URL")).replace("glide", "gild"), params(second.get("DYM_URL")));
	}
}
