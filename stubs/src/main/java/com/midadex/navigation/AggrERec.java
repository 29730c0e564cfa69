// Stand-in for the search engine's client API, which cannot be had here: an aggregated record, the records that
// share one rollup value.
package com.midadex.navigation;

import java.io.Serializable;

public class AggrERec implements PropertyContainer, Serializable {
	private final String spec;
	private final PropertyMap properties;
	private final ERecList erecs;

	public AggrERec(String spec, PropertyMap properties, ERecList erecs) {
		this.spec = spec;
		this.properties = properties;
		this.erecs = erecs;
	}

	public String getSpec() {
		return spec;
	}

	public PropertyMap getProperties() {
		return properties;
	}

	public ERecList getERecs() {
		return erecs;
	}
}
