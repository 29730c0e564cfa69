/*
 * Combines the queries of the session's ChartConfig objects into one analytics query and attaches
 * it to the outgoing ENEQuery. Charts whose query fails validation are left out. Parse errors are
 * rethrown as ENEException.
 */
package com.midadex.ui.charts;

import com.midadex.navigation.ENEConnection;
import com.midadex.navigation.ENEException;
import com.midadex.navigation.ENEQuery;
import com.midadex.navigation.analytics.AnalyticsQuery;
import com.midadex.ui.ConsolidatedQueryResult;
import com.midadex.ui.ParamHandler;
import com.util.http.QueryHandler;

import java.util.Iterator;
import java.util.List;

public class ChartHandler implements ParamHandler{
  
  private List charts;
  
  public ChartHandler(List sessionCharts){
    this.charts = sessionCharts;
  }

  @Override
  public void handle(QueryHandler qh, ENEQuery query,
      ConsolidatedQueryResult result, ENEConnection conn) throws ENEException {
    if(this.charts == null || this.charts.isEmpty()){
      return;
    }
    Iterator i = this.charts.iterator();
    String queryString = "";
    // Each valid query is followed by "; ". For two charts this gives "Q1; Q2; ", and the trailing
    // separator is stripped below to leave "Q1; Q2".
    while(i.hasNext()){
      ChartConfig chart = (ChartConfig)i.next();
      if(chart.isValidQuery()){
        queryString += chart.getQueryAsString();
        queryString += "; ";
      }
    }
    queryString = queryString.replaceFirst("; $", "");
    try {
      // When no chart is valid the string is empty and the ENEQuery is left unchanged.
      if(!queryString.equals("")){
        query.setAnalyticsQuery(AnalyticsQuery.parseQuery(queryString));
      }
    } catch (Exception e) {
      throw (new ENEException(e.getMessage()));
    }
  }
}
