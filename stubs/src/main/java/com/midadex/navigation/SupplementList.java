// Stand-in for the search engine's client API, which cannot be had here: a list of supplements.
package com.midadex.navigation;

import java.util.ArrayList;

public class SupplementList extends ArrayList<Supplement> {
}
