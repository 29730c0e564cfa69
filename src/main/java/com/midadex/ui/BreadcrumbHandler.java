package com.midadex.ui;

import com.midadex.navigation.DimVal;
import com.midadex.navigation.DimValList;
import com.midadex.navigation.Dimension;
import com.midadex.navigation.DimensionList;
import com.midadex.navigation.ENEQueryToolkit;
import com.midadex.navigation.ESearchAutoSuggestion;
import com.midadex.navigation.ESearchDYMSuggestion;
import com.midadex.navigation.ESearchReport;
import com.midadex.navigation.Navigation;
import com.midadex.navigation.UrlGen;
import com.util.MapsList;
import com.util.format.GeoFormat;
import com.util.http.QueryHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Every crumb row is a map keyed by the constants below. Each row's remove query is the current
 * query string with only that crumb's constraint taken out.
 */
public class BreadcrumbHandler {
	
	// Key for breadcrumb label.  Points to String object.
	public static final String LABEL = "Label";
	
	// Key for breadcrumb filter specification.  Points to String Object.
	public static final String FILTER = "Filter";
	
	// Key for breadcrumb remove filter query.  Points to String object.
	public static final String REMOVE_QUERY = "RemoveQuery";
	
	// Key for Search breadcrumb mode. Points to String object.
	public static final String MODE = "Mode";	
	
	// Key for breadcrumb DYM suggestion list. Points to List object.
	public static final String DYM_LIST = "DYM";
	
	// Key for breadcrumb DYM suggestion terms. Points to String object.
	public static final String DYM_TERMS = "DYM_TERMS" ;
	
	// Key for breadcrumb DYM suggestion matches. Points to String object.
	public static final String DYM_MATCHES = "DYM_MATCHES" ;
	
	// Key for breadcrumb DYM suggestion URL. Points to String object.
	public static final String DYM_URL = "DYM_URL" ;
		
	
	// Maps a search mode to the appropriate query parameter for the query URL 
	public static String getMode(ESearchReport.Mode mode) {

		if (mode.equals(ESearchReport.MODE_ALL)) {
			return "mode matchall";
		}
		if (mode.equals(ESearchReport.MODE_ALL_ANY)) {
			return "mode matchallany";
		}
		if (mode.equals(ESearchReport.MODE_ALL_PARTIAL)) {
			return "mode matchallpartial";
		}   
		if (mode.equals(ESearchReport.MODE_ANY)) {
			return "mode matchany";
		}
		if (mode.equals(ESearchReport.MODE_BOOLEAN)) {
			return "mode matchboolean";
		}
		if (mode.equals(ESearchReport.MODE_PARTIAL)) {
			return "mode matchpartial";
		}
		if (mode.equals(ESearchReport.MODE_PARTIAL_MAX)) {
			return "mode matchpartialmax";
		}

		// A mode not listed above gives an empty string, which still fills its slot in the
		// pipe-joined Ntx list.
		return "";
	}

	
	/**
	 * Creates a list of breadcrumbs for the current navigation state.
	 *
	 * @param nav          The navigation object of the current result.
	 * @param queryString  The query string of the current page.
	 * @return      A MapsList object, with each entry being a single breadcrumb
	 *              element.  Each element will have at least the following elements:
	 *                Label - A human readable name for the breadcrumb
	 *                Filter - The filter specification
	 *                RemoveQuery - The query that removes this filter
	 */
	public static MapsList getBreadcrumbs(Navigation nav, String queryString) {

		// Save the breadcrumbs as we go
		MapsList crumbs = new MapsList();

		// Parse out the query parameters to determine the breadcrumbs.
		QueryHandler qh  = new QueryHandler(queryString, "UTF-8");
		
		// Base query for the search breadcrumb URLs.
		QueryHandler urlq = new QueryHandler(queryString, "UTF-8");

		// Remove the search and paging parameters:
		urlq.removeParam("Ntt");
		urlq.removeParam("Ntk");
		urlq.removeParam("Ntx");
		urlq.removeParam("Nty");
		urlq.removeParam("No");
		urlq.removeParam("Nao");
		urlq.removeParam("D");
		urlq.removeParam("Dx");
		urlq.removeParam("Dl");
		
		// Get breadcrumbs for any Search Terms in the query results
		Map searchReports = nav.getESearchReports();
		// There is one search crumb per report. Its remove query re-adds the terms, keys and modes
		// of every other report, so only this report's search is dropped.
		Iterator sriter = searchReports.entrySet().iterator();
		while (sriter.hasNext()) {
			Map.Entry cpair = (Map.Entry)sriter.next();
			ESearchReport searchReport = (ESearchReport) cpair.getValue();   
			String prop = (String) searchReport.getKey();
			String terms = (String) searchReport.getTerms();
			String mode = getMode(searchReport.getMode()) ;
			
			//Check for auto correct suggestions
		 	List autoCorrectList = searchReport.getAutoSuggestions();
		 	// Auto-correct suggestions are appended to the shown terms. For example, terms "x"
		 	// with suggestions "a" and "b" become "x (autocorrected to a, b)". With no suggestions
		 	// the terms stay unchanged.
		 	for (int i = 0; i < autoCorrectList.size(); i++ ){
		 		if (i == 0) {
		 			terms += " (autocorrected to ";
		 		} else{
		 			terms += ", ";
		 		}
		 		ESearchAutoSuggestion autoSug = (ESearchAutoSuggestion) autoCorrectList.get(i);
		 		terms += autoSug.getTerms();
		 		if (i == (autoCorrectList.size() - 1 )){
		 			terms += ")";
		 		}
		 	}
		 	
		 	String ntt = "";
		 	String ntk = "";
		 	String ntx = "";
		 	
		 	// Builds parallel pipe-separated lists of the other reports, so position n in Ntt, Ntk
		 	// and Ntx always describes the same report.
		 	Iterator ksriter = searchReports.entrySet().iterator();
			while (ksriter.hasNext()) {
				Map.Entry pair = (Map.Entry) ksriter.next();
				ESearchReport ksr = (ESearchReport) pair.getValue();   
				if (! ksr.equals(searchReport)) {
					
					// Add the separator if we have seen some constraints:
					if (!("".equals(ntt))) {
						ntt += "|";
						ntk += "|";
						ntx += "|";
					}

					ntt += ksr.getTerms();
					ntk += ksr.getKey();
					ntx += getMode(ksr.getMode());
				}
			}
			
			// When this is the only report nothing is re-added, so its remove query carries no
			// search at all.
			if ( ! ("".equals(ntt)) ) {
				urlq.addParam("Ntt", ntt);
				urlq.addParam("Ntk", ntk);
				urlq.addParam("Ntx", ntx);
				urlq.addParam("D", ntt);
				urlq.addParam("Dx", ntx);
			}
		 	// add() starts a new row and the following puts fill that row, so add must come first.
		 	crumbs.add(LABEL, "Search " + prop);
			crumbs.put(FILTER, terms);
			crumbs.put(REMOVE_QUERY, urlq.toString());
			crumbs.put(MODE, mode);
			
			List<Map> dymList = new ArrayList<Map>(); 
			// The remove query was already captured as a string, so changing urlq here only
			// affects the DYM URLs. The separator is added once, before the suggestions.
			if ( ! ("".equals(ntt)) ) {
				ntt += "|";
				ntk += "|";
				ntx += "|";
			}
			// Check to see if there are any DYM suggestions to add too
			Iterator dymIter = searchReport.getDYMSuggestions().iterator();
			while (dymIter.hasNext()) {
				ESearchDYMSuggestion dymSug = (ESearchDYMSuggestion) dymIter.next();
				String sug_val = dymSug.getTerms();
				String sug_num = String.valueOf(dymSug.getNumMatchingResults());
				
				// A suggestion is appended with this report's key and mode. For example, other
				// terms "a" and suggestion "b" give Ntt "a|b".
				urlq.addParam("Ntt", ntt + sug_val);
				urlq.addParam("Ntk", ntk + prop);
				urlq.addParam("Ntx", ntx + mode);
				urlq.addParam("D", ntt + sug_val);
				urlq.addParam("Dx", ntx + mode);
				
				Map<String, String> dymMap = new HashMap<String, String>();
				dymMap.put(BreadcrumbHandler.DYM_TERMS,sug_val);
				dymMap.put(BreadcrumbHandler.DYM_MATCHES, sug_num);
				dymMap.put(BreadcrumbHandler.DYM_URL, urlq.toString());
				dymList.add(dymMap);
			}
			
			// The DYM list is stored even when empty.
			crumbs.put(DYM_LIST, dymList);
		}

		// Range filters in Nf are separated by "||", and each gets its own crumb. Removing "b"
		// from "a||b||c" leaves "a||c". With a single filter, Nf is dropped entirely.
		String rfilter = qh.getParam("Nf");
		if (rfilter != null) {
			String[] rfl = rfilter.split("\\|\\|");
			for (int i = 0; i<rfl.length; i++) {
				UrlGen urlf = new UrlGen(queryString, "UTF-8");
				urlf.removeParam("Nf");
				if (rfl.length > 1) {
					String newNf = "";
					for(int j=0; j<rfl.length; j++) {
						if (j!=i) {
							newNf += "||" + rfl[j];
						}
					}
					// Every kept filter was prefixed with "||", so the first one is stripped.
					newNf = newNf.replaceFirst("\\|\\|", "");
					urlf.addParam("Nf", newNf);
				}

				urlf.removeParam("No");
				urlf.removeParam("Nao");
				urlf.removeParam("D");
				urlf.removeParam("Dx");
				urlf.removeParam("Dl");

				String rprop = "";
				String rfunc = "";
				String rval1 = "";
				String rval2 = "";
				String reference = "";

				// Each filter must read "property|FUNC args", with args separated by spaces. If
				// tokens are missing, nextToken throws NoSuchElementException.
				StringTokenizer tokens1 = new StringTokenizer(rfl[i], "|");
				rprop = tokens1.nextToken();
				StringTokenizer tokens2 = new StringTokenizer(tokens1.nextToken(), " ");
				rfunc = tokens2.nextToken();
				// A function name not listed here passes through as it is, with empty values.
				if (rfunc.equals("GT")) {
					rfunc = ">";
					rval1 = tokens2.nextToken();
				}  else if (rfunc.equals("GTEQ")) {
					rfunc = ">=";
					rval1 = tokens2.nextToken();
				}  else if (rfunc.equals("LT")) {
					rfunc = "<";
					rval1 = tokens2.nextToken();
				} else if (rfunc.equals("LTEQ")) {
					rfunc = "<=";
					rval1 = tokens2.nextToken();
				} else if (rfunc.equals("BTWN")) {
					rfunc = "between";
					rval1 = tokens2.nextToken();
					rval2 = tokens2.nextToken();
				} else if (rfunc.equals("GCLT")) {
					rfunc = "<";
					rprop += ": Distance from ";
					reference = tokens2.nextToken();
					rval1 = tokens2.nextToken() + " km";
				} else if (rfunc.equals("GCGT")) {
					rfunc = ">";
					rprop += ": Distance from ";
					reference = tokens2.nextToken();
					rval1 = tokens2.nextToken() + " km";
				} else if (rfunc.equals("GCBTWN")) {
					rfunc = "between";
					rprop += ": Distance from ";
					reference = tokens2.nextToken();
					rval1 = tokens2.nextToken();
					rval2 = tokens2.nextToken() + " km";
				} else if (rfunc.equals("DAYS_FROM_TODAY")) {
					Date today = new Date();
					Calendar endCal = new GregorianCalendar();
					endCal.setTimeInMillis(today.getTime());
					int numDays = Integer.parseInt(tokens2.nextToken());
					endCal.add(Calendar.DATE, -numDays);
					Date oldDate = new Date(endCal.getTimeInMillis());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

					rfunc = "between";
					rval1 = sdf.format(oldDate);
					rval2 = sdf.format(today);
				} 

				// Special processing for IP addresses
				if (rprop.indexOf("IP") >= 0 && rval1.length() == 12) {
					rval1 = rval1.substring(0,3) + "." + rval1.substring(3,6) + "." + rval1.substring(6,9) + "." + rval1.substring(9,12);
					if (rval2 != "" && rval2.length() == 12) {
						rval2 = rval2.substring(0,3) + "." + rval2.substring(3,6) + "." + rval2.substring(6,9) + "." + rval2.substring(9,12);
					}
				}

				// Special processing for Date fields 
				if (rprop.indexOf("Date") >= 0 || rprop.indexOf("DATE") >= 0 || rprop.indexOf("DTG") >= 0 || rprop.indexOf("Date Time Group") >= 0) {
					try {
						String inputFmt = "yyyyMMdd";
						String outputFmt = "dd MMM yyyy";

						// A 12-character first value switches both patterns to minute precision.
						// The second value is read with the same pattern as the first.
						if (rval1.length() == 12) {
							inputFmt = "yyyyMMddHHmm";
							outputFmt = "dd MMM yyyy, HH:mm";
						}

						SimpleDateFormat sdf = new SimpleDateFormat(inputFmt);
						Date tempDate = sdf.parse(rval1);
						sdf.applyPattern(outputFmt);
						rval1 = sdf.format(tempDate);

						if (rval2 != "") {
							sdf.applyPattern(inputFmt);
							tempDate = sdf.parse(rval2);
							sdf.applyPattern(outputFmt);
							rval2 = sdf.format(tempDate);
						}

					} catch (ParseException e) {
						// Leave formatting alone
					}

				}

				// Format the geo coordinates
				GeoFormat gf = new GeoFormat("%da.%ma%sa %al, %do.%mo%so %ol");
				reference = gf.parse(reference);

				crumbs.add(LABEL, "Range Filter");
				crumbs.put(REMOVE_QUERY, urlf.toString());

				// The filter reads as "prop reference func val1", with " and val2" added for
				// ranges.
				if (rfunc.equals("between")) {
					crumbs.put(FILTER, rprop + reference + " " + rfunc + " " + rval1 + " and " + rval2);
				} else {
					crumbs.put(FILTER, rprop + reference + " " + rfunc + " " + rval1);
				}
			}
		}

		// Get the current query descriptor dimensions
		DimensionList descDimensionsBCr = nav.getDescriptorDimensions();

		// Process each descriptor dimension and create a breadcrumb for it
		for(int i=0; i<descDimensionsBCr.size();i++){
			Dimension dim = (Dimension) descDimensionsBCr.get(i);
			DimVal root = dim.getRoot();

			// Skip dimensions whose root is "Midadex"
			if( ! "Midadex".equals(root.getName())) {
				DimValList path = dim.getAncestors();
				DimVal desc = dim.getDescriptor();
				UrlGen urln = new UrlGen(queryString, "UTF-8");
				// N is rebuilt without this descriptor, so the other selections survive removal of
				// this crumb.
				urln.addParam("N", ENEQueryToolkit.removeDescriptor(nav,desc).toString());
				urln.removeParam("Ne");
				urln.removeParam("No");
				urln.removeParam("Nao");
				urln.removeParam("D");
				urln.removeParam("Dx");
				urln.removeParam("Dl");
				crumbs.add(REMOVE_QUERY, urln.toString());    // Do this first, since add() always adds a new row

				// The label is the root name followed by each ancestor, joined by " : ". For
				// example, root "Region" with ancestor "Europe" gives "Region : Europe".
				String text = root.getName();
				for(int j=0; j<path.size(); j++){
					DimVal ancestor = (DimVal) path.get(j);
					text += " : " + ancestor.getName();
				}
				crumbs.put(LABEL, text);
				crumbs.put(FILTER, desc.getName());
			}
		}

		// Handle NOT breadcrumbs:
		if (qh.getParam("Nn") != null) {
			// urln is shared by all NOT crumbs. Each iteration overwrites or removes Nn before
			// taking its string.
			UrlGen urln = new UrlGen(queryString, "UTF-8");
			urln.removeParam("Ne");
			urln.removeParam("No");
			urln.removeParam("Nao");
			urln.removeParam("D");
			urln.removeParam("Dx");
			urln.removeParam("Dl");

			// Entries are separated by "||", and each entry's own fields are separated by "|". An
			// entry needs at least three fields, or parts[2] throws
			// ArrayIndexOutOfBoundsException.
			String[] ids = qh.getParam("Nn").split("\\|\\|");

			for(int i=0; i<ids.length; i++) {
				// The entry is matched literally. Removing "b" from "a||b||c" leaves "a||||c",
				// which is then collapsed.
				String newNn = qh.getParam("Nn").replace(ids[i], "");

				newNn = newNn.replaceAll("\\|\\|\\|\\|", "||");
				// Removing the first or last entry leaves a leading or trailing "||", which is
				// dropped here.
				if (newNn.startsWith("||")) {
					newNn = newNn.replaceFirst("\\|\\|", "");
				}
				if (newNn.endsWith("||")) {
					newNn = newNn.substring(0, newNn.length() - 2);
				}

				// Drop the Nn parameter entirely when nothing is left
				if (! newNn.matches("^\\|*$")) {
					urln.addParam("Nn", newNn);
				} else {
					urln.removeParam("Nn");
				}
				crumbs.add(REMOVE_QUERY, urln.toString());
				String[] parts = ids[i].split("\\|");
				crumbs.put(LABEL, parts[1]);
				crumbs.put(FILTER, "Not " + parts[2]);
			}
		}

		return crumbs;
	}
}
