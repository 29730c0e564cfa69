// Stand-in for the engine's analytics query, which cannot be had here: a list of statements read from and printed as one line of text.
package com.midadex.navigation.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Statements in the text form that Statement prints, separated by ";". Names are plain
 * (letters, digits, "_" and "."), numbers are bare and other values are double-quoted, with
 * backslash escapes for quotes, backslashes and line breaks.
 */
public class AnalyticsQuery extends ArrayList<Statement> {

  static final String NAME = "[A-Za-z_][A-Za-z0-9_.]*";
  static final String NUMBER = "-?[0-9]+(\\.[0-9]+)?";
  private static final String PUNCTUATION = "(),;";

  /**
   * Reads statements from text; throws IllegalArgumentException, saying where, on text it cannot
   * read. Whether each statement can run is left to Statement.validateSyntax.
   */
  public static AnalyticsQuery parseQuery(String text) {
    Parser parser = new Parser(text);
    AnalyticsQuery query = new AnalyticsQuery();
    do {
      query.add(parser.statement());
    } while (parser.accept(";"));
    if (parser.pos < parser.tokens.size()) {
      throw parser.error("';' or end of text");
    }
    return query;
  }

  /** The statements' texts joined by "; ". */
  public String toString() {
    StringBuilder text = new StringBuilder();
    for (Statement statement : this) {
      text.append(text.length() == 0 ? "" : "; ").append(statement);
    }
    return text.toString();
  }

  static String quote(String value) {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
  }

  /** Reads tokens: names and numbers as they stand, quoted strings as '"' plus their value, and punctuation. */
  private static class Parser {

    private final List<String> tokens = new ArrayList<String>();
    private int pos;

    Parser(String text) {
      int i = 0;
      while (i < text.length()) {
        char c = text.charAt(i);
        if (Character.isWhitespace(c)) {
          i++;
        } else if (PUNCTUATION.indexOf(c) >= 0) {
          this.tokens.add(String.valueOf(c));
          i++;
        } else if (c == '"') {
          StringBuilder value = new StringBuilder("\"");
          for (i++; i < text.length() && text.charAt(i) != '"'; i++) {
            if (text.charAt(i) == '\\' && ++i < text.length()) {
              char e = text.charAt(i);
              value.append(e == 'n' ? '\n' : e == 'r' ? '\r' : e);
            } else if (i < text.length()) {
              value.append(text.charAt(i));
            }
          }
          if (i++ >= text.length()) {
            throw new IllegalArgumentException("Unclosed quote in analytics query: " + text);
          }
          this.tokens.add(value.toString());
        } else {
          int start = i;
          while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || "_.-".indexOf(text.charAt(i)) >= 0)) {
            i++;
          }
          if (i == start) {
            throw new IllegalArgumentException("Unexpected '" + c + "' at " + i + " in analytics query: " + text);
          }
          this.tokens.add(text.substring(start, i));
        }
      }
    }

    Statement statement() {
      Statement statement = new Statement();
      int start = this.pos;
      if (accept("RETURN")) {
        statement.setName(word());
      }
      if (accept("FROM")) {
        statement.setFromStatementName(word());
      }
      if (accept("SELECT")) {
        SelectList selects = new SelectList();
        do {
          Expr expr = expr();
          selects.add(new Select(accept("AS") ? string() : null, expr));
        } while (accept(","));
        statement.setSelectList(selects);
      }
      if (accept("WHERE")) {
        String field = word();
        FilterCompare.FilterCompareOp op = op(FilterCompare.FilterCompareOp.class, word());
        if (op == null) {
          this.pos--;
          throw error("a compare operator");
        }
        String value = peek().startsWith("\"") ? string() : null;
        statement.setWhereFilter(new FilterCompare(field, op, value));
      }
      if (accept("GROUP")) {
        expect("BY");
        GroupByList groups = new GroupByList();
        do {
          groups.add(new GroupBy(word()));
        } while (accept(","));
        statement.setGroupByList(groups);
      }
      if (accept("ORDER")) {
        expect("BY");
        OrderByList orders = new OrderByList();
        do {
          String field = word();
          if (!accept("ASC") && !accept("DESC")) {
            throw error("ASC or DESC");
          }
          orders.add(new OrderBy(field, this.tokens.get(this.pos - 1).equals("ASC")));
        } while (accept(","));
        statement.setOrderByList(orders);
      }
      if (accept("PAGE")) {
        expect("(");
        int first = number();
        expect(",");
        int last = number();
        expect(")");
        statement.setReturnRows(first, last);
      }
      if (this.pos == start) {
        throw error("a statement");
      }
      return statement;
    }

    private Expr expr() {
      if (peek().startsWith("\"")) {
        return new ExprConstant(string());
      }
      String name = word();
      if (name.matches(NUMBER)) {
        return new ExprConstant(name);
      }
      if (!accept("(")) {
        return new ExprKey(name);
      }
      Expr expr;
      ExprAggregate.ExprAggregateOp aggregate = op(ExprAggregate.ExprAggregateOp.class, name);
      ExprFunction.ExprFunctionOp function = op(ExprFunction.ExprFunctionOp.class, name);
      ExprBinary.ExprBinaryOp binary = op(ExprBinary.ExprBinaryOp.class, name);
      if (aggregate != null) {
        expr = new ExprAggregate(aggregate, expr());
      } else if (function != null) {
        expr = new ExprFunction(function, expr());
      } else if (binary != null) {
        Expr lhs = expr();
        expect(",");
        expr = new ExprBinary(binary, lhs, expr());
      } else {
        this.pos -= 2;
        throw error("a known function");
      }
      expect(")");
      return expr;
    }

    private static <E extends Enum<E>> E op(Class<E> type, String name) {
      for (E op : type.getEnumConstants()) {
        if (op.name().equals(name)) {
          return op;
        }
      }
      return null;
    }

    private String peek() {
      return this.pos < this.tokens.size() ? this.tokens.get(this.pos) : "";
    }

    boolean accept(String token) {
      if (peek().equals(token)) {
        this.pos++;
        return true;
      }
      return false;
    }

    private void expect(String token) {
      if (!accept(token)) {
        throw error("'" + token + "'");
      }
    }

    private String word() {
      String token = peek();
      if (token.isEmpty() || token.startsWith("\"") || PUNCTUATION.contains(token)) {
        throw error("a name");
      }
      this.pos++;
      return token;
    }

    private String string() {
      if (!peek().startsWith("\"")) {
        throw error("a quoted string");
      }
      return this.tokens.get(this.pos++).substring(1);
    }

    private int number() {
      try {
        return Integer.parseInt(peek());
      } catch (NumberFormatException e) {
        throw error("a whole number");
      } finally {
        this.pos++;
      }
    }

    IllegalArgumentException error(String expected) {
      String found = this.pos < this.tokens.size() ? "'" + this.tokens.get(this.pos) + "'" : "the end";
      return new IllegalArgumentException("Analytics query: expected " + expected + " but found " + found + " at token " + (this.pos + 1));
    }
  }
}
