// Stand-in for the search engine's client API, which cannot be had here: a dimension value.
package com.midadex.navigation;

import java.io.Serializable;

public class DimVal implements Serializable {
	private final long id;
	private final String name;
	private final String dimensionName;
	private final boolean navigable;

	public DimVal(long id, String name, String dimensionName, boolean navigable) {
		this.id = id;
		this.name = name;
		this.dimensionName = dimensionName;
		this.navigable = navigable;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public boolean isNavigable() {
		return navigable;
	}
}
