// Stand-in for the engine's analytics binary expression, which cannot be had here: arithmetic on two expressions.
package com.midadex.navigation.analytics;

public class ExprBinary extends Expr {

  /** The arithmetic operators; each prints as its name. */
  public enum ExprBinaryOp { ADD, SUBTRACT, MULTIPLY, DIVIDE }

  private ExprBinaryOp function;
  private Expr lhs;
  private Expr rhs;

  ExprBinary(ExprBinaryOp function, Expr lhs, Expr rhs) {
    this.function = function;
    this.lhs = lhs;
    this.rhs = rhs;
  }

  public ExprBinaryOp getFunction() {
    return this.function;
  }

  public Expr getLhs() {
    return this.lhs;
  }

  public Expr getRhs() {
    return this.rhs;
  }

  /** Prints as OPERATOR(lhs, rhs), e.g. MULTIPLY(Price, Quantity). */
  public String toString() {
    return this.function + "(" + this.lhs + ", " + this.rhs + ")";
  }
}
