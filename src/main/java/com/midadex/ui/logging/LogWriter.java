package com.midadex.ui.logging;

import com.midadex.logging.LogConnection;
import com.midadex.logging.LogEntry;
import com.midadex.logging.LogException;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.DimValList;
import com.midadex.navigation.Dimension;
import com.midadex.navigation.DimensionList;
import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.ERec;
import com.midadex.navigation.ERecList;
import com.midadex.navigation.Navigation;
import com.midadex.navigation.PropertyMap;
import com.midadex.navigation.Supplement;
import com.midadex.navigation.SupplementList;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

/** 
 * <code>LogWriter</code> provides static methods that record a log entry for a
 * navigation request at a log server, based on the attributes and parameters of the request.
 */
public class LogWriter {
	
	// some reserved attribute names expected to be set in the request
	public static final String STARTTIME_ATTRIBUTE = "starttime";
	public static final String ENEQUERYRESULTS_ATTRIBUTE = "eneQueryResults";
	public static final String HOST_ATTRIBUTE = "logserverHost";
	public static final String PORT_ATTRIBUTE = "logserverPort";
	
	/**
	 * Records the wall-clock start in milliseconds; finishLogging reads this attribute back to
	 * compute PAGE_TIME.
	 */
	public static void startLogging(HttpServletRequest request) {
		long start = Calendar.getInstance().getTime().getTime();
		request.setAttribute(STARTTIME_ATTRIBUTE, new Long(start));
	}
	
    /**
     * This method records a log entry from the information in the log request
     * information.
     */
    public static void finishLogging(HttpServletRequest request) throws LogException {
    	// startLogging must have run on this request first, since a missing attribute cannot be
    	// unboxed to a long.
    	long startTime = (Long)request.getAttribute(STARTTIME_ATTRIBUTE);
    	String logserverHost = (String)request.getAttribute(HOST_ATTRIBUTE);
    	String logserverPort = (String)request.getAttribute(PORT_ATTRIBUTE);

    	// Host and port are checked before the connection is built; the port must also parse as an
    	// int.
    	if ( logserverHost == null)	throw new LogException("logserverHost not set in request");
    	if ( logserverPort == null)	throw new LogException("logserverPort not set in request");

    	// TODO: how do we make the LogConnection persist across page loads?
		LogConnection conn = new LogConnection(logserverHost, Integer.parseInt(logserverPort));

		LogEntry entry = new LogEntry();

		// A: record the session id
		ENEQueryResults qr = (ENEQueryResults)request.getAttribute(ENEQUERYRESULTS_ATTRIBUTE);
		// Without query results nothing is logged, even though host and port were present.
		if (qr == null) return;
		
		Navigation navi = qr.getNavigation();
		
    	String sid = request.getParameter("sid");		// session id
		if (sid != null) entry.putString("SESSION_ID", sid);
		
		// record the number of records in the database
        if (qr != null && qr.containsNavigation())
            entry.putString("NUM_RECORDS",Long.toString(qr.getNavigation().getTotalNumERecs()));
        
		// B: record the type
    	// N=Navigate, R=Record, S=Search, SN=Search and Navigate, T=Top-Level Page
		String actionCode = InterpretActionCode(request, qr);
		// TYPE is always written, as "UNKNOWN" when InterpretActionCode finds no match.
		entry.putString("TYPE", actionCode);
		
		// C: record the search data, if any
        if (actionCode.equals("S")) {
    		// Only plain searches ("S") record search data; "S" is only chosen when Ntt is
    		// present, so Ntt is non-null here.
    		entry.putString("SEARCH_KEY",request.getParameter("Ntk"));
    		entry.putString("SEARCH_TERMS", request.getParameter("Ntt").replace('+',' '));
    		String matchmode = request.getParameter("Ntx");
    		// Keeps the text after the first space, e.g. "mode matchany" gives "matchany"; with no
    		// space the whole value is kept.
    		if (matchmode != null && matchmode.indexOf("mode") != -1) {
    			matchmode = matchmode.substring(matchmode.indexOf(" ")+1);
    			entry.putString("SEARCH_MODE",matchmode);
    		}
    		else { // default match mode is _matchall_
    			entry.putString("SEARCH_MODE","matchall");
    		}
        }
		
        // For each N-Request, also get the sort order
        if ( request.getParameter("Ns") != null) {
        	String sortKey = request.getParameter("Ns");
        	// Keeps the part before the first '|', e.g. "price|1" gives "price".
        	if (sortKey.indexOf("|") != -1) sortKey = sortKey.substring(0,sortKey.indexOf("|"));
        	entry.putString("SORT_KEY",sortKey);
        }
        
        // D: record refinements and dimensions associated with each
        if (qr != null && qr.containsNavigation()) {
        	Navigation nav = qr.getNavigation();

            // Get the list of refinements present in this ENE Query Result.
            DimensionList descDimensionsBC = nav.getDescriptorDimensions();
        	ArrayList<String> refinementsList = new ArrayList<String>();
            ArrayList<String> dimensionList = new ArrayList<String>();
            
            // Builds one path per descriptor dimension, e.g. root "Color", navigable ancestor
            // "Warm" and descriptor "Red" give "/Color/Warm/Red". Non-navigable ancestors are left
            // out.
            for (int i=0;i<descDimensionsBC.size();i++) {
            	Dimension dim = (Dimension)descDimensionsBC.get(i);
            	DimVal root = dim.getRoot(); 
            	DimVal desc = dim.getDescriptor();
            	DimValList path = dim.getAncestors();
            	
            	// Go through to path to construct text representation
                StringBuffer refinementpath = new StringBuffer();
                refinementpath.append("/"); refinementpath.append(root.getName());
                refinementpath.append("/"); 
            	
                // DIMS and DVALS grow together, so index i in both lists refers to the same
                // dimension.
                dimensionList.add(root.getName());
                for (int j=0;j<path.size();j++) {
                	DimVal anc = (DimVal)path.get(j);
                	if (anc.isNavigable()) {
                		refinementpath.append(anc.getName());
                		refinementpath.append("/");
                	}
                }
            	refinementpath.append(desc.getName());
            	refinementsList.add(refinementpath.toString());
            }
            
            // Nothing is written when no dimension is selected, so NUMREFINEMENTS is never "0".
            if (refinementsList.size() > 0) {
				entry.putList("DVALS", refinementsList);
				entry.putList("DIMS", dimensionList);
				entry.putString("NUMREFINEMENTS",
						Long.toString(descDimensionsBC.size()));
            }
        }
        
		// E: 
		// the values of the properties that contain the names of the records
		// for now, just use the "displayKey" to determine the record name
		// if the display key is not present, just record a name
		
		if (qr.containsERecs()) {
			ERecList recs = qr.getERecs();
			ArrayList<String> recnames = new ArrayList<String>();
			String propName = "";
			if (request.getParameter("displayKey") != null)
				propName = request.getParameter("displayKey");
			for (int i=0; i < recs.size(); i++) {
				ERec rec = (ERec)recs.get(i);
				PropertyMap propsMap = rec.getProperties();
				// A record without the displayKey property, or any record when displayKey is
				// absent, is named "Record" followed by its spec.
				if (propsMap.get(propName) != null) {
					recnames.add((String)propsMap.get(propName));
				}
				else {
					recnames.add("Record" + rec.getSpec());
				}
			}
			entry.putList("RECORD_NAMES", recnames);
		}
		
		// F: Merchandising Rules and Did-You-Mean/Autocorrect information
		if (qr.containsNavigation()) {
			// navi is the same Navigation as qr.getNavigation(), fetched before the early return.
			SupplementList sups = navi.getSupplements();
			// F.1: Merchandising Rules
			ArrayList<Object> merchRuleNames = new ArrayList<Object>();
			for (int i=0; i < sups.size(); i++) {
				Supplement sup = (Supplement)sups.get(i);
				PropertyMap propsMap = sup.getProperties();
				// Only supplements carrying a merchandising id count; their Title is added as is,
				// even if null.
				if (propsMap.get("DGraph.SeeAlsoMerchId") != null) { 
					merchRuleNames.add(propsMap.get("Title"));
				}
				// Did-you-mean and autocorrect suggestions are read only for plain searches, and
				// only from the first suggestion property.
				if (actionCode.equals("S")) { // Only Search Operations have this information.
					if (propsMap.get("DGraph.saType") != null && propsMap.get("DGraph.saType").equals("didYouMean")) {
			    		entry.putString("DYM_TO", (String)propsMap.get("DGraph.suggestion1"));
					}
					if (propsMap.get("DGraph.saType") != null && propsMap.get("DGraph.saType").equals("autoSuggestions")) {
			    		entry.putString("AUTOCORRECT_TO", (String)propsMap.get("DGraph.suggestion1"));
					}
				}
			}
			if (merchRuleNames.size() > 0) {
				entry.putList("MERCH_RULES", merchRuleNames);
			}
		}
		
		// G: record timings
		// between servlet and record view page load
    	long finishTime = Calendar.getInstance().getTime().getTime();
    	// Milliseconds between startLogging and this point.
    	entry.putString("PAGE_TIME",Long.toString((finishTime - startTime)));

		// Calculate the ENE Response Time
		final double eneTime = qr.getTotalNetworkAndComputeTime() * 1000;
		
		// Uses the default locale and no fraction digits, so 12.3 gives "12" and, in an English
		// locale, 1234.6 gives "1,235".
		NumberFormat fmt = NumberFormat.getNumberInstance();
		fmt.setMaximumFractionDigits(0);
		entry.putString("ENE_TIME",fmt.format(eneTime));
		
		// Log and record; failures to write the entry are ignored
		try {
			// Only failures while writing the entry are ignored; exceptions raised earlier in this
			// method reach the caller.
			conn.log(entry);
		}
		catch (LogException e) {
			;
		}
	}	

	/**
	 * Interprets the HTTP Request to calculate the logging action code.
	 */
    private static String InterpretActionCode(HttpServletRequest request, ENEQueryResults qr) {
    	// N takes precedence over R. With N, any Nf or No gives "UNKNOWN". N=0 gives "SN" with Ne
    	// and Ntt, "N" with Ne only, "S" with Ntt only and "T" with neither. Any other N gives
    	// "SN" with Ntt, else "N". R alone gives "R", and no N and no R give "UNKNOWN".
    	String actionCode = "UNKNOWN";
    	
    	if ( request.getParameter("N") != null) {
    		if ( request.getParameter("Nf") != null) {
    			actionCode = "UNKNOWN";
    			// TODO: Should really try for a different ACTION Code like DGRequest
    		} else { // ( request.getParameter("Nf") == null) 
    			if ( request.getParameter("No") != null) {
        			actionCode = "UNKNOWN";
        			// TODO: Should really try for a different ACTION Code like DGRequest
    			} else { // ( request.getParameter("No") == null) 
    				// Exact string comparison, so "00" counts as a non-zero N.
    				if ( request.getParameter("N").equals("0")) {
        				if ( request.getParameter("Ne") != null) {
        					// N=0 & Ne are present
            				if ( request.getParameter("Ntt") != null) {
            					// N=0, Ne, and Ntt are present
            					actionCode = "SN";				// Results with Search Combined with Exclusion	
            				} // No Ntt
            				else { // no Ntt
            					actionCode = "N";				// Results without Search
            				}
        				} else { // No Ne 
        					// N=0 is present, but no Ne
            				if ( request.getParameter("Ntt") != null) {
        					// N=0, but no Ne, Ntt is present
            					actionCode = "S";				// Results with Search
            				} else {
        				    // neither Ne nor Ntt are present
        					actionCode = "T";					// Top-Level Page
            				}
        				}
    				} else { // ("N").equals("0") is false
    					// N does not equal 0
        				if ( request.getParameter("Ntt") != null) {
    					// N != 0, Ntt is present
            				actionCode = "SN";				// Results with Search Combined with Navigation	
        				} // No Ntt
        				else { // no Ntt
        					actionCode = "N";				// Results without Search
        				}
    				}
    			}
    		}
    	} else { // no N
    		if (request.getParameter("R") != null) {
    			// N is not present, but R is
    			actionCode = "R";
    		}	
    	}
		return actionCode;
	}
}
