// Stand-in for the search engine's client API, which cannot be had here: a record, its spec, properties and
// dimension values.
package com.midadex.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ERec implements PropertyContainer, Serializable {
	private final String spec;
	private final PropertyMap properties;
	private final List<AssocDimLocations> dimValues;

	public ERec(String spec, PropertyMap properties, List<AssocDimLocations> dimValues) {
		this.spec = spec;
		this.properties = properties;
		this.dimValues = dimValues == null ? new ArrayList<AssocDimLocations>() : dimValues;
	}

	public String getSpec() {
		return spec;
	}

	public PropertyMap getProperties() {
		return properties;
	}

	public List<AssocDimLocations> getDimValues() {
		return dimValues;
	}
}
