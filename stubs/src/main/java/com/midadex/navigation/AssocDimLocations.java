// Stand-in for the search engine's client API, which cannot be had here: a record's values of one dimension.
package com.midadex.navigation;

import java.util.ArrayList;

public class AssocDimLocations extends ArrayList<DimLocation> {
}
