// Stand-in for the search engine's client API, which cannot be had here: a supplement (merchandising or
// spelling) with its properties.
package com.midadex.navigation;

import java.io.Serializable;

public class Supplement implements Serializable {
	private final PropertyMap properties;

	public Supplement(PropertyMap properties) {
		this.properties = properties;
	}

	public PropertyMap getProperties() {
		return properties;
	}
}
