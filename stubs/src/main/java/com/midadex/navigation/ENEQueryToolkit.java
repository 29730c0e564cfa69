// Stand-in for the search engine's client API, which cannot be had here: helpers on navigation states.
package com.midadex.navigation;

public class ENEQueryToolkit {
	/**
	 * The N value of the navigation without the given descriptor: the other selected ids, or "0" when none remain.
	 */
	public static String removeDescriptor(Navigation nav, DimVal descriptor) {
		StringBuilder n = new StringBuilder();
		for (Dimension dim : nav.getDescriptorDimensions()) {
			if (dim.getDescriptor().getId() != descriptor.getId()) {
				n.append(n.length() == 0 ? "" : " ").append(dim.getDescriptor().getId());
			}
		}
		return n.length() == 0 ? "0" : n.toString();
	}
}
