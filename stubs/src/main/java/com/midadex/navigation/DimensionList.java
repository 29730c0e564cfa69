// Stand-in for the search engine's client API, which cannot be had here: a list of dimensions.
package com.midadex.navigation;

import java.util.ArrayList;

public class DimensionList extends ArrayList<Dimension> {
}
