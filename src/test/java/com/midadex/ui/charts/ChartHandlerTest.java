/*
 * Checks ChartHandler as a parameter handler of AdvancedENEQuery. It merges the analytics queries
 * of valid charts into the record query and leaves an earlier analytics query alone when no chart
 * is valid. Query text that cannot be parsed is reported as ENEException.
 */
package com.midadex.ui.charts;

import static org.junit.Assert.*;

import com.midadex.navigation.ENEException;
import com.midadex.navigation.analytics.AnalyticsQuery;
import com.midadex.ui.AdvancedENEQuery;
import com.midadex.ui.ConsolidatedQueryResult;
import com.midadex.ui.TestEngine;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChartHandlerTest {

  /**
   * A COUNT chart grouped by NAME; the tests expect a null name to make it invalid.
   */
  private static ChartConfig chart(String name) {
    ChartConfig chart = new ChartConfig(name);
    chart.setQueryName(name);
    chart.setQuerySelect("Count", "COUNT", null);
    chart.addQueryGroupBy("NAME");
    return chart;
  }

  private static ConsolidatedQueryResult process(List charts, AnalyticsQuery preset) throws Exception {
    AdvancedENEQuery query = TestEngine.query("N=0");
    // Handlers run in the order they were added, so the preset analytics query is in place before
    // ChartHandler runs.
    query.addParamHandler((params, recordQuery, cqr, conn) -> recordQuery.setAnalyticsQuery(preset));
    query.addParamHandler(new ChartHandler(charts));
    return query.process();
  }

  @Test
  public void mergesTheValidChartsIntoTheRecordQuery() throws Exception {
    ConsolidatedQueryResult cqr = process(Arrays.asList(chart("A"), chart(null), chart("B")), null);
    AnalyticsQuery analytics = cqr.getQuery(0).getAnalyticsQuery();
    // The null-named chart is skipped; the other two are joined with "; " in list order.
    assertEquals(2, analytics.size());
    assertEquals(chart("A").getQueryAsString() + "; " + chart("B").getQueryAsString(), analytics.toString());
    assertEquals(5, cqr.getResult(0).getNavigation().getTotalNumERecs());
  }

  @Test
  public void leavesTheAnalyticsAloneWithoutValidChartsAndReportsUnreadableText() throws Exception {
    AnalyticsQuery preset = AnalyticsQuery.parseQuery("RETURN Old SELECT COUNT(1)");
    for (List charts : Arrays.asList(null, Arrays.asList(chart(null)))) {
      // A null list and a list holding only invalid charts both leave the very same preset object.
      assertSame(preset, process(charts, preset).getQuery(0).getAnalyticsQuery());
    }
    // Overriding getQueryAsString gives text that ends right after AS, so parsing fails and asks
    // for the quoted alias.
    ChartConfig unreadable = new ChartConfig("t") {
      public String getQueryAsString() {
        return "RETURN A SELECT COUNT(1) AS";
      }
    };
    unreadable.setQueryName("A");
    unreadable.setQuerySelect("Count", "COUNT", null);
    try {
      process(Arrays.asList(chart("B"), unreadable), null);
      fail();
    } catch (ENEException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("expected a quoted string but found the end"));
    }
  }
}
