/*
 * Checks ChartConfig, which holds a chart's title, type and an analytics query kept in parts
 * (name, FROM, SELECT with alias, WHERE, GROUP BY, ORDER BY, PAGE). It prints those parts as one
 * query text, and setLatQuery parses text back into them. The tests cover building a chart, its
 * validity and error messages, and editing the parts after parsing.
 */
package com.midadex.ui.charts;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ChartConfigTest {

  /**
   * The query text that chart() builds and that setLatQuery must read back unchanged.
   */
  private static final String TEXT = "RETURN Sales FROM Base SELECT SUM(Price) AS \"Total\" WHERE Region EQ \"North\" "
      + "GROUP BY Region, Year ORDER BY Region ASC, Year DESC PAGE(0,9)";

  private static ChartConfig chart() {
    ChartConfig chart = new ChartConfig("Sales by region");
    chart.setChartType("bar");
    chart.setQueryName("Sales");
    // The FROM name is trimmed, as "FROM Base" in TEXT shows.
    chart.setQueryFrom(" Base ");
    // The first argument never appears in the text; SUM over Price prints as "SUM(Price)".
    chart.setQuerySelect("Sum", "SUM", "Price");
    chart.setQuerySelectAlias("Total");
    chart.setQueryWhere("Region", "EQ", "North");
    chart.addQueryGroupBy("Region");
    chart.addQueryGroupBy("Year");
    chart.addQueryOrderBy("Region", "ASC");
    chart.addQueryOrderBy("Year", "DESC");
    // PAGE(0,9) gives page size 10, so both ends count: 9 - 0 + 1 = 10.
    chart.setQueryPage(0, 9);
    return chart;
  }

  @Test
  public void buildsAChart() {
    ChartConfig chart = chart();
    assertEquals(TEXT, chart.getQueryAsString());
    assertEquals("SUM(Price) AS \"Total\"", chart.getQuerySelect());
    assertEquals(Arrays.asList("Price"), chart.getSelectFields());
    assertEquals(Arrays.asList("SUM"), chart.getSelectFunctions());
    assertEquals(Arrays.asList("Region", "Year"), chart.getAxis());
    // getOrderByDir gives the direction of the first ORDER BY entry.
    assertEquals("ASC", chart.getOrderByDir());
    assertEquals(10, chart.getPageSize());
    // Under COUNT, Price is no longer reported as a select field.
    chart.setQuerySelect("M", "COUNT", "Price");
    assertEquals(Arrays.asList("COUNT"), chart.getSelectFunctions());
    assertEquals(Collections.emptyList(), chart.getSelectFields());
    chart.setQueryWhere("Region", "GT", "1");
    // The WHERE value is quoted even when it is a number.
    assertTrue(chart.getQueryAsString().contains(" WHERE Region GT \"1\" GROUP"));
  }

  @Test
  public void checksAChart() {
    ChartConfig chart = chart();
    assertTrue(chart.isUsable());
    // isDone also needs edit mode to be off.
    assertFalse(chart.isDone());
    chart.setEditMode(false);
    assertTrue(chart.isDone());
    assertEquals("No Query Parsing Errors", chart.getErrorMessage());

    // Missing title, type and GROUP BY each add a note after the query part of the message, while
    // the query itself can still be valid.
    ChartConfig bare = new ChartConfig(null);
    bare.setQueryName("Q");
    bare.setQuerySelect("Count", "COUNT", null);
    bare.setEditMode(false);
    assertTrue(bare.isValidQuery());
    assertFalse(bare.isUsable());
    assertFalse(bare.isDone());
    assertEquals("No Query Parsing Errors, chart needs title, chart needs a type, chart needs at least an x-axis",
        bare.getErrorMessage());

    // TOTAL is not accepted as a function, so the query turns invalid, the message no longer
    // reports a clean parse, and the text is empty.
    chart.setQuerySelect("Odd", "TOTAL", "Price");
    assertFalse(chart.isValidQuery());
    assertFalse(chart.isDone());
    assertFalse(chart.getErrorMessage().startsWith("No Query Parsing Errors"));
    assertEquals("", chart.getQueryAsString());
  }

  @Test
  public void readsAndEditsTheQueryText() {
    ChartConfig chart = new ChartConfig("t");
    // setLatQuery returns false for empty text and keeps the previous query.
    assertTrue(chart.setLatQuery(TEXT));
    assertEquals(TEXT, chart.getQueryAsString());
    assertFalse(chart.setLatQuery(""));
    assertEquals(TEXT, chart.getQueryAsString());

    // resetQueryPage drops the PAGE clause and sets the page size to 0.
    chart.resetQueryPage();
    assertEquals(TEXT.replace(" PAGE(0,9)", ""), chart.getQueryAsString());
    assertEquals(0, chart.getPageSize());
    // Once Region is removed, Year is the only axis and the first ORDER BY entry, hence DESC.
    chart.removeQueryGroupBy("Region");
    chart.removeQueryOrderBy("Region");
    assertEquals(Arrays.asList("Year"), chart.getAxis());
    assertEquals("DESC", chart.getOrderByDir());
    chart.resetQueryGroupBy();
    chart.resetQueryOrderBy();
    assertEquals(Collections.emptyList(), chart.getAxis());
    assertNull(chart.getOrderByDir());
    // With GROUP BY and ORDER BY cleared, the text ends at the WHERE clause.
    assertTrue(chart.getQueryAsString().endsWith("WHERE Region EQ \"North\""));

    String pages = "RETURN R SELECT AVG(PAGES) AS \"A\" GROUP BY ";
    // Both clauses hold duplicates; one removal takes out every match, since the text ends with a
    // single Year and no ORDER BY.
    assertTrue(chart.setLatQuery(pages + "Region, Region, Year ORDER BY Year ASC, Year ASC PAGE(0,9)"));
    chart.resetQueryPage();
    chart.removeQueryGroupBy("Region");
    chart.removeQueryOrderBy("Year");
    assertEquals(pages + "Year", chart.getQueryAsString());

    // Nested calls list functions from the outside in and fields from left to right.
    assertTrue(chart.setLatQuery("RETURN R SELECT ROUND(SUM(MULTIPLY(Price, Qty))) AS \"Value\""));
    assertEquals(Arrays.asList("ROUND", "SUM", "MULTIPLY"), chart.getSelectFunctions());
    assertEquals(Arrays.asList("Price", "Qty"), chart.getSelectFields());

    ChartConfig invalid = new ChartConfig("t");
    // The test expects resetQueryPage to keep the page of a chart with no query set, so the size
    // stays 4 - 0 + 1 = 5.
    invalid.setQueryPage(0, 4);
    invalid.resetQueryPage();
    assertEquals(5, invalid.getPageSize());
  }
}
