// Stand-in for the feed adapter API's record, which cannot be had here: PropStore.toRecord fills one with PVals.
package com.midadex.edf.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A record of property values, kept in the order they were added.
 */
public class Record {

	public final List<PVal> pvals = new ArrayList<PVal>();

	public void add(PVal pval) {
		pvals.add(pval);
	}
}
