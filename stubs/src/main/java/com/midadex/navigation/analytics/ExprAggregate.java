// Stand-in for the engine's analytics aggregate expression, which cannot be had here: a rollup function over one expression.
package com.midadex.navigation.analytics;

public class ExprAggregate extends Expr {

  /** The rollup functions; each prints as its name. */
  public enum ExprAggregateOp { ARB, COUNT, COUNTDISTINCT, SUM, AVG, MEDIAN, STDDEV, VARIANCE, MIN, MAX }

  public static final ExprAggregateOp ARB = ExprAggregateOp.ARB;
  public static final ExprAggregateOp COUNT = ExprAggregateOp.COUNT;
  public static final ExprAggregateOp COUNTDISTINCT = ExprAggregateOp.COUNTDISTINCT;
  public static final ExprAggregateOp SUM = ExprAggregateOp.SUM;
  public static final ExprAggregateOp AVG = ExprAggregateOp.AVG;
  public static final ExprAggregateOp MEDIAN = ExprAggregateOp.MEDIAN;
  public static final ExprAggregateOp STDDEV = ExprAggregateOp.STDDEV;
  public static final ExprAggregateOp VARIANCE = ExprAggregateOp.VARIANCE;
  public static final ExprAggregateOp MIN = ExprAggregateOp.MIN;
  public static final ExprAggregateOp MAX = ExprAggregateOp.MAX;

  private ExprAggregateOp function;
  private Expr expr;

  public ExprAggregate(ExprAggregateOp function, Expr expr) {
    this.function = function;
    this.expr = expr;
  }

  public ExprAggregateOp getFunction() {
    return this.function;
  }

  public Expr getExpr() {
    return this.expr;
  }

  /** Prints as FUNCTION(expr), e.g. SUM(Price). */
  public String toString() {
    return this.function + "(" + this.expr + ")";
  }
}
