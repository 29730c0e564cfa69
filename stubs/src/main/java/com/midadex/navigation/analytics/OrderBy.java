// Stand-in for the engine's analytics order-by item, which cannot be had here: one property to sort results by.
package com.midadex.navigation.analytics;

public class OrderBy {

  private String fieldName;
  private boolean ascending;

  public OrderBy(String fieldName, boolean ascending) {
    this.fieldName = fieldName;
    this.ascending = ascending;
  }

  public String getFieldName() {
    return this.fieldName;
  }

  public boolean isAscending() {
    return this.ascending;
  }

  /** Prints as field ASC or field DESC. */
  public String toString() {
    return this.fieldName + (this.ascending ? " ASC" : " DESC");
  }
}
