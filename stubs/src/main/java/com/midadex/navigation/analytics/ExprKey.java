// Stand-in for the engine's analytics property-key expression, which cannot be had here: names a record property.
package com.midadex.navigation.analytics;

public class ExprKey extends Expr {

  private String fieldName;

  public ExprKey(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getFieldName() {
    return this.fieldName;
  }

  /** Prints the bare property name, e.g. Price. */
  public String toString() {
    return String.valueOf(this.fieldName);
  }
}
