// Stand-in for the engine's analytics comparison filter, which cannot be had here: the WHERE part of a statement.
package com.midadex.navigation.analytics;

public class FilterCompare {

  /** The compare operators; each prints as its name. IS_NULL and IS_NOT_NULL take no value. */
  public enum FilterCompareOp { EQ, NEQ, GT, GTE, LT, LTE, IS_NULL, IS_NOT_NULL, DVAL }

  public static final FilterCompareOp EQ = FilterCompareOp.EQ;
  public static final FilterCompareOp NEQ = FilterCompareOp.NEQ;
  public static final FilterCompareOp GT = FilterCompareOp.GT;
  public static final FilterCompareOp GTE = FilterCompareOp.GTE;
  public static final FilterCompareOp LT = FilterCompareOp.LT;
  public static final FilterCompareOp LTE = FilterCompareOp.LTE;
  public static final FilterCompareOp IS_NULL = FilterCompareOp.IS_NULL;
  public static final FilterCompareOp IS_NOT_NULL = FilterCompareOp.IS_NOT_NULL;
  public static final FilterCompareOp DVAL = FilterCompareOp.DVAL;

  String fieldName;
  FilterCompareOp op;
  String value;

  public FilterCompare(String fieldName, FilterCompareOp op, String value) {
    this.fieldName = fieldName;
    this.op = op;
    this.value = value;
  }

  /** Prints as field OP "value", e.g. Region EQ "North"; a null value is left out. */
  public String toString() {
    return this.fieldName + " " + this.op + (this.value == null ? "" : " " + AnalyticsQuery.quote(this.value));
  }
}
