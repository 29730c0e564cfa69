// Stand-in for the search engine's client API, which cannot be had here: anything that holds record properties.
package com.midadex.navigation;

public interface PropertyContainer {
	PropertyMap getProperties();
}
