// Stand-in for the engine's analytics statement, which cannot be had here: one named query that selects, filters, groups, orders and pages records.
package com.midadex.navigation.analytics;

import java.util.List;

/**
 * Prints as one line of clauses in this order, each only when set:
 * RETURN name FROM other SELECT expr AS "alias", ... WHERE field OP "value" GROUP BY f, ... ORDER BY f ASC|DESC, ... PAGE(first,last)
 */
public class Statement {

  private String name;
  private String fromStatementName;
  private SelectList selectList;
  private FilterCompare whereFilter;
  private GroupByList groupByList;
  private OrderByList orderByList;
  private boolean paged;
  private int firstRow;
  private int lastRow;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setFromStatementName(String fromStatementName) {
    this.fromStatementName = fromStatementName;
  }

  public SelectList getSelectList() {
    return this.selectList;
  }

  public void setSelectList(SelectList selectList) {
    this.selectList = selectList;
  }

  public void setWhereFilter(FilterCompare whereFilter) {
    this.whereFilter = whereFilter;
  }

  public GroupByList getGroupByList() {
    return this.groupByList;
  }

  public void setGroupByList(GroupByList groupByList) {
    this.groupByList = groupByList;
  }

  public OrderByList getOrderByList() {
    return this.orderByList;
  }

  public void setOrderByList(OrderByList orderByList) {
    this.orderByList = orderByList;
  }

  /** Returns only rows first to last, both counted from 0 and included. */
  public void setReturnRows(int first, int last) {
    this.paged = true;
    this.firstRow = first;
    this.lastRow = last;
  }

  /** The number of rows the PAGE clause asks for, or 0 when there is none. */
  public int getPagesRequested() {
    return this.paged ? this.lastRow - this.firstRow + 1 : 0;
  }

  /**
   * Throws IllegalStateException, saying what is wrong, unless the statement can run: it needs a
   * plain name, at least one select with a complete expression, complete filter, group-by and
   * order-by parts and a page range from 0 upwards.
   */
  public void validateSyntax() {
    checkName(this.name, "Statement name");
    if (this.fromStatementName != null) {
      checkName(this.fromStatementName, "FROM statement name");
    }
    if (this.selectList == null || this.selectList.isEmpty()) {
      throw new IllegalStateException("Statement " + this.name + " has no SELECT");
    }
    for (Object item : this.selectList) {
      checkExpr(((Select) item).getExpr(), "SELECT " + item);
    }
    FilterCompare where = this.whereFilter;
    if (where != null) {
      checkName(where.fieldName, "WHERE field");
      if (where.op == null) {
        throw new IllegalStateException("WHERE on " + where.fieldName + " has no compare operator");
      }
      boolean takesNoValue = where.op == FilterCompare.IS_NULL || where.op == FilterCompare.IS_NOT_NULL;
      if ((where.value == null) != takesNoValue) {
        throw new IllegalStateException("WHERE " + where + ": " + where.op + (takesNoValue ? " takes no value" : " needs a value"));
      }
    }
    if (this.groupByList != null) {
      for (Object item : this.groupByList) {
        checkName(((GroupBy) item).getFieldName(), "GROUP BY field");
      }
    }
    if (this.orderByList != null) {
      for (Object item : this.orderByList) {
        checkName(((OrderBy) item).getFieldName(), "ORDER BY field");
      }
    }
    if (this.paged && (this.firstRow < 0 || this.lastRow < this.firstRow)) {
      throw new IllegalStateException("PAGE(" + this.firstRow + "," + this.lastRow + ") is not a row range");
    }
  }

  private static void checkName(String name, String what) {
    if (name == null) {
      throw new IllegalStateException(what + " is missing");
    }
    if (!name.matches(AnalyticsQuery.NAME)) {
      throw new IllegalStateException(what + " '" + name + "' is not a plain name");
    }
  }

  private static void checkExpr(Expr expr, String where) {
    if (expr == null) {
      throw new IllegalStateException(where + ": expression is missing");
    } else if (expr instanceof ExprAggregate) {
      if (((ExprAggregate) expr).getFunction() == null) {
        throw new IllegalStateException(where + ": aggregate has no function");
      }
      checkExpr(((ExprAggregate) expr).getExpr(), where);
    } else if (expr instanceof ExprFunction) {
      checkExpr(((ExprFunction) expr).getExpr(), where);
    } else if (expr instanceof ExprBinary) {
      checkExpr(((ExprBinary) expr).getLhs(), where);
      checkExpr(((ExprBinary) expr).getRhs(), where);
    } else if (expr instanceof ExprKey) {
      checkName(((ExprKey) expr).getFieldName(), where + ": property");
    } else if (((ExprConstant) expr).getValue() == null) {
      throw new IllegalStateException(where + ": constant has no value");
    }
  }

  public String toString() {
    StringBuilder text = new StringBuilder();
    clause(text, "RETURN", this.name);
    clause(text, "FROM", this.fromStatementName);
    clause(text, "SELECT", this.selectList);
    clause(text, "WHERE", this.whereFilter);
    clause(text, "GROUP BY", this.groupByList);
    clause(text, "ORDER BY", this.orderByList);
    if (this.paged) {
      text.append(text.length() == 0 ? "" : " ").append("PAGE(" + this.firstRow + "," + this.lastRow + ")");
    }
    return text.toString();
  }

  private static void clause(StringBuilder text, String keyword, Object part) {
    if (part == null || (part instanceof List && ((List) part).isEmpty())) {
      return;
    }
    String body = part.toString();
    if (part instanceof List) {
      body = body.substring(1, body.length() - 1);
    }
    text.append(text.length() == 0 ? "" : " ").append(keyword).append(' ').append(body);
  }

  /** Two statements are equal when they print the same text. */
  public boolean equals(Object other) {
    return other instanceof Statement && other.toString().equals(this.toString());
  }

  public int hashCode() {
    return this.toString().hashCode();
  }
}
