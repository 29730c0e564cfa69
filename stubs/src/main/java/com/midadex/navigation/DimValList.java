// Stand-in for the search engine's client API, which cannot be had here: a list of dimension values.
package com.midadex.navigation;

import java.util.ArrayList;

public class DimValList extends ArrayList<DimVal> {
}
