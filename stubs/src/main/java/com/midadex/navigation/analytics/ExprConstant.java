// Stand-in for the engine's analytics constant expression, which cannot be had here: a literal value kept as text.
package com.midadex.navigation.analytics;

public class ExprConstant extends Expr {

  private String value;

  public ExprConstant(String value) {
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

  /** Numbers print bare, e.g. 1; any other value prints as a quoted string. */
  public String toString() {
    if (this.value != null && this.value.matches(AnalyticsQuery.NUMBER)) {
      return this.value;
    }
    return AnalyticsQuery.quote(this.value);
  }
}
