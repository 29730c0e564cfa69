// Stand-in for the engine's analytics scalar-function expression, which cannot be had here: a one-argument function.
package com.midadex.navigation.analytics;

public class ExprFunction extends Expr {

  /** The scalar functions this stand-in reads; each prints as its name. */
  public enum ExprFunctionOp { ABS, CEIL, FLOOR, ROUND, SQRT }

  private ExprFunctionOp function;
  private Expr expr;

  ExprFunction(ExprFunctionOp function, Expr expr) {
    this.function = function;
    this.expr = expr;
  }

  public ExprFunctionOp getFunction() {
    return this.function;
  }

  public Expr getExpr() {
    return this.expr;
  }

  /** Prints as FUNCTION(expr), e.g. ROUND(Price). */
  public String toString() {
    return this.function + "(" + this.expr + ")";
  }
}
