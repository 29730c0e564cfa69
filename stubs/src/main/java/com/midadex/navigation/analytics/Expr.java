// Stand-in for the engine's analytics expression type, which cannot be had here: the base of every select expression.
package com.midadex.navigation.analytics;

/**
 * A node of a select expression; each kind prints itself in the text that AnalyticsQuery.parseQuery reads.
 */
public abstract class Expr {
}
