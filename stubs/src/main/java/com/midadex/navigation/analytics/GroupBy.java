// Stand-in for the engine's analytics group-by item, which cannot be had here: one property to group records by.
package com.midadex.navigation.analytics;

public class GroupBy {

  private String fieldName;

  public GroupBy(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getFieldName() {
    return this.fieldName;
  }

  public String toString() {
    return String.valueOf(this.fieldName);
  }
}
