// Stand-in for the search engine's client API, which cannot be had here: the navigation part of a result, the
// page of records or aggregated records, the bulk records, totals, search reports, selected dimensions and
// supplements. The lists are filled by the engine stand-in, or by a caller that builds one directly.
package com.midadex.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Navigation implements Serializable {
	long totalNumERecs;
	long eRecsOffset;
	long totalNumAggrERecs;
	long aggrERecsOffset;
	List<ERec> bulkERecs;
	List<AggrERec> bulkAggrERecs;
	private final ERecList eRecs = new ERecList();
	private final List<AggrERec> aggrERecs = new ArrayList<AggrERec>();
	private final List<String> rollupKeys = new ArrayList<String>();
	private final Map<String, ESearchReport> eSearchReports = new LinkedHashMap<String, ESearchReport>();
	private final DimensionList descriptorDimensions = new DimensionList();
	private final SupplementList supplements = new SupplementList();

	public long getTotalNumERecs() {
		return totalNumERecs;
	}

	public long getERecsOffset() {
		return eRecsOffset;
	}

	public ERecList getERecs() {
		return eRecs;
	}

	public long getTotalNumAggrERecs() {
		return totalNumAggrERecs;
	}

	public long getAggrERecsOffset() {
		return aggrERecsOffset;
	}

	public List<AggrERec> getAggrERecs() {
		return aggrERecs;
	}

	/**
	 * The records of the whole result, when the query asked for them in bulk; else null.
	 */
	public Iterator<ERec> getBulkERecIter() {
		return bulkERecs == null ? null : bulkERecs.iterator();
	}

	public Iterator<AggrERec> getBulkAggrERecIter() {
		return bulkAggrERecs == null ? null : bulkAggrERecs.iterator();
	}

	public List<String> getRollupKeys() {
		return rollupKeys;
	}

	public Map<String, ESearchReport> getESearchReports() {
		return eSearchReports;
	}

	public DimensionList getDescriptorDimensions() {
		return descriptorDimensions;
	}

	public SupplementList getSupplements() {
		return supplements;
	}
}
