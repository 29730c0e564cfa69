// Stand-in for the search engine's client API, which cannot be had here: a selected dimension value with its
// dimension root and the ancestors between them, from the top down.
package com.midadex.navigation;

import java.io.Serializable;

public class Dimension implements Serializable {
	private final DimVal root;
	private final DimValList ancestors;
	private final DimVal descriptor;

	public Dimension(DimVal root, DimValList ancestors, DimVal descriptor) {
		this.root = root;
		this.ancestors = ancestors;
		this.descriptor = descriptor;
	}

	public DimVal getRoot() {
		return root;
	}

	public DimValList getAncestors() {
		return ancestors;
	}

	public DimVal getDescriptor() {
		return descriptor;
	}
}
