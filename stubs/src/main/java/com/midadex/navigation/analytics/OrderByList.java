// Stand-in for the engine's analytics order-by list, which cannot be had here: an untyped list of OrderBy items.
package com.midadex.navigation.analytics;

import java.util.ArrayList;

/** Holds OrderBy items; like the callers expect, get() hands back a plain Object. */
public class OrderByList extends ArrayList<Object> {
}
