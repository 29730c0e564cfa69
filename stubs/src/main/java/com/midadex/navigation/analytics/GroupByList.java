// Stand-in for the engine's analytics group-by list, which cannot be had here: an untyped list of GroupBy items.
package com.midadex.navigation.analytics;

import java.util.ArrayList;

/** Holds GroupBy items; like the callers expect, get() hands back a plain Object. */
public class GroupByList extends ArrayList<Object> {
}
