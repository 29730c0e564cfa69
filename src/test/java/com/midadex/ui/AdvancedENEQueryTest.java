/*
 * Checks AdvancedENEQuery.process against the HTTP engine that TestEngine starts. Handlers run
 * first with the parsed parameters, then the record query runs with the bulk threshold and
 * returned properties applied. Handler failures and unreadable queries reach the caller as
 * ENEQueryException.
 */
package com.midadex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

	/**
	 * Drains the iterator and joins the record specs with commas, so a bulk result can be compared
	 * as one string.
	 */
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
		// The handler records the N value it is given and adds a second row with no result;
		// process fills only row 0, so row 1 stays null.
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
		// Four records exceed the threshold of 3, so the bulk iterator is set; for N=111 the test
		// expects no bulk iterator.
		assertEquals(4, nav.getTotalNumERecs());
		assertEquals("1,2,4,5", specs(nav.getBulkERecIter()));
		// Only NAME and PRICE come back, because setReturnProps split "NAME||PRICE" into the
		// selection.
		assertEquals("{NAME=Paris Guide, PRICE=12}", nav.getERecs().get(0).getProperties().toString());

		query = TestEngine.query("N=111");
		query.setBulkThreshold(3);
		assertNull(query.process().getResult(0).getNavigation().getBulkERecIter());
	}

	@Test
	public void unreadableQueriesAndFailingHandlersReachTheCaller() throws Exception {
		AdvancedENEQuery query = TestEngine.query("N=0");
		// process rewraps an ENEException thrown by a handler as ENEQueryException and keeps its
		// message.
		query.addParamHandler((params, recordQuery, cqr, conn) -> {
			throw new ENEException("bad chart");
		});
		try {
			query.process();
			fail();
		} catch (ENEQueryException e) {
			assertEquals("bad chart", e.getMessage());
		}
		try {
			// The test expects N=999 to end in ENEQueryException; results calls process, so the
			// error comes from running the query.
			TestEngine.results("N=999");
			fail();
		} catch (ENEQueryException expected) {
		}
	}
}
