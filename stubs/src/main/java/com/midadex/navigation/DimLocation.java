// Stand-in for the search engine's client API, which cannot be had here: a dimension value tagged on a record.
package com.midadex.navigation;

import java.io.Serializable;

public class DimLocation implements Serializable {
	private final DimVal dimValue;

	public DimLocation(DimVal dimValue) {
		this.dimValue = dimValue;
	}

	public DimVal getDimValue() {
		return dimValue;
	}
}
