// Stand-in for the engine's analytics select item, which cannot be had here: one expression and the name of its result column.
package com.midadex.navigation.analytics;

public class Select {

  private String fieldName;
  private Expr expr;

  public Select(String fieldName, Expr expr) {
    this.fieldName = fieldName;
    this.expr = expr;
  }

  public String getFieldName() {
    return this.fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public Expr getExpr() {
    return this.expr;
  }

  /** Prints as expr AS "name", e.g. SUM(Price) AS "Total"; without a name only the expression. */
  public String toString() {
    return this.expr + (this.fieldName == null ? "" : " AS " + AnalyticsQuery.quote(this.fieldName));
  }
}
