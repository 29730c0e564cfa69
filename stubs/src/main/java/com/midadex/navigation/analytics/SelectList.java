// Stand-in for the engine's analytics select list, which cannot be had here: an untyped list of Select items.
package com.midadex.navigation.analytics;

import java.util.ArrayList;

/** Holds Select items; like the callers expect, get() hands back a plain Object. */
public class SelectList extends ArrayList<Object> {
}
