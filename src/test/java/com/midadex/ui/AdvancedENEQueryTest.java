package com.midadex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.midadex.navigation.ENEException;
import com.midadex.navigation.ENEQueryException;
import com.midadex.navigation.ERec;
import com.midadex.navigation.Navigation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class AdvancedENEQueryTest {

	private static String specs(Iterator<ERec> recs) {
		List<String> specs = new ArrayList<String>();
		while (recs.hasNext()) {
			specs.add(recs.next().getSpec());
		}
		return String.join(",", specs);
	}

	@Test
	public void processRunsHandlersThenTheRecordQueryWithBulkAndReturnedProps() throws Exception {
		AdvancedENEQuery query = TestEngine.query("N=110");
		List<String> seen = new ArrayList<String>();
		query.addParamHandler((params, recordQuery, cqr, conn) -> {
			seen.add(params.getParam("N"));
			cqr.addResult(null, null);
		});
		query.setBulkThreshold(3);
		query.setReturnProps("NAME||PRICE");
		ConsolidatedQueryResult cqr = query.process();
		assertEquals("[110]", seen.toString());
		Navigation nav = cqr.getResult(0).getNavigation();
		assertNotNull(cqr.getQuery(0));
		assertNull(cqr.getResult(1));
		assertEquals(4, nav.getTotalNumERecs());
		assertEquals("1,2,4,5", specs(nav.getBulkERecIter()));
		assertEquals("{NAME=Paris Guide, PRICE=12}", nav.getERecs().get(0).getProperties().toString());

		query = TestEngine.query("N=111");
		query.setBulkThreshold(3);
		assertNull(query.process().getResult(0).getNavigation().getBulkERecIter());
	}

	@Test
	public void unreadableQueriesAndFailingHandlersReachTheCaller() throws Exception {
		try {
			TestEngine.query("N=abc");
			fail();
		} catch (ENEException expected) {
		}
		AdvancedENEQuery query = TestEngine.query("N=0");
		query.addParamHandler((params, recordQuery, cqr, conn) -> {
			throw new ENEException("bad chart");
		});
		try {
			query.process();
			fail();
		} catch (ENEQueryException e) {
			assertEquals("bad chart", e.getMessage());
		}
		for (String bad : new String[] {"N=0&Nf=PRICE|ABOUT+3", "N=0&Nf=PRICE|GT", "N=999"}) {
			try {
				TestEngine.results(bad);
				fail(bad);
			} catch (ENEQueryException expected) {
			}
		}
	}

	@Test
	public void engineAppliesNavigationSearchFiltersExclusionsAndPaging() throws Exception {
		String[][] cases = {
			{"N=0", "1,2,3,4,5"},
			{"N=120", "3"},
			{"N=110+201", "1,5"},
			{"N=0&Nn=111|Region|France||202|Category|Music", "3,5"},
			{"N=0&Ntt=guide+paris&Ntk=NAME", "1"},
			{"N=0&Ntt=guide+paris&Ntk=NAME&Ntx=mode+matchany", "1,3,5"},
			{"N=0&Ntt=&Ntk=NAME", "1,2,3,4,5"},
			{"N=0&Ntt=weber|guide&Ntk=AUTHOR|NAME", "5"},
			{"N=0&Nf=PRICE|GT+12", "2,3,4"},
			{"N=0&Nf=PRICE|GTEQ+12", "1,2,3,4"},
			{"N=0&Nf=PRICE|LT+12", "5"},
			{"N=0&Nf=PRICE|LTE+12", "1,5"},
			{"N=0&Nf=PRICE|BTWN+10+20||PRICE|GT+12", "2,3"},
			{"N=0&No=3", "4,5"},
		};
		for (String[] c : cases) {
			assertEquals(c[0], c[1], specs(TestEngine.results(c[0]).getNavigation().getERecs().iterator()));
		}
		assertEquals(2, TestEngine.results("N=0&Ntt=weber|guide&Ntk=AUTHOR|NAME").getNavigation().getESearchReports().size());
		assertEquals("Tokyo Guide", TestEngine.results("R=3").getERecs().get(0).getProperties().get("NAME"));
		assertNull(TestEngine.results("R=3").getNavigation());

		Navigation rollup = TestEngine.results("N=0&Nu=AUTHOR").getNavigation();
		assertEquals("[AUTHOR]", rollup.getRollupKeys().toString());
		assertEquals(3, rollup.getTotalNumAggrERecs());
		assertEquals("Weber", rollup.getAggrERecs().get(1).getSpec());
		assertEquals("2,5", specs(rollup.getAggrERecs().get(1).getERecs().iterator()));
		assertNull(rollup.getBulkAggrERecIter());
		assertTrue(rollup.getERecs().isEmpty());
	}
}
