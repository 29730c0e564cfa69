package com.midadex.ui;

import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.Property;
import com.midadex.navigation.UrlGen;

import java.net.URL;
import java.util.Map;

/**
 * Wraps either a Property or a DimLocation as a read-only entry. The key is the property key or
 * dimension name.
 */
public class UnifiedProperty implements Map.Entry, Comparable<Object> {

	private String key, value;
	private Object sourceObject;

	public UnifiedProperty(Property prop) {
		sourceObject = prop;
		key = (String)prop.getKey();
		value = (String)prop.getValue();
	}

	public UnifiedProperty(DimLocation dimLoc) {
		sourceObject = dimLoc;
		key = dimLoc.getDimValue().getDimensionName();
		value = dimLoc.getDimValue().getName();
	}

	public boolean isProperty() {
		return (sourceObject instanceof Property);
	}

	public Object getSourceObject() {
		return sourceObject;
	}
	public boolean isDimension() {
		return (sourceObject instanceof DimLocation);
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Returns null for plain properties. For dimensions, it adds this value's id to N and clears
	 * the listed parameters.
	 */
	public UrlGen getRefinementQuery(String oldQueryString) {
		if (isProperty()) {
			return null;
		} else {
			DimVal dimVal = ((DimLocation)sourceObject).getDimValue();
			UrlGen url = new UrlGen(oldQueryString, "UTF-8");

			url.addParam("N",getRefinementDescriptors(oldQueryString, dimVal));
			url.removeParam("Ne");
			url.removeParam("No");
			url.removeParam("Nao");
			url.removeParam("D");
			url.removeParam("Dx");
			url.removeParam("R");

			url.removeParam("An");
			url.removeParam("Ar");
			url.removeParam("Au");

			return url;
		}
	}

	private String getRefinementDescriptors(String oldQry, DimVal dVal) {

		String nString = "";
		// N is read from the first "N=" up to the next '&'. For example, "N=0+123&No=10" with id
		// 456 gives "0 123 456". A missing query string gives just the id.
		if (oldQry != null && oldQry.indexOf("N=")>=0) {
			nString = oldQry.substring(oldQry.indexOf("N=")+2);
			if (nString.indexOf("&")>0) {
				nString = nString.substring(0,nString.indexOf("&"));
			}
		}

		nString = nString.replaceAll("\\+", " ");
		// An id already present leaves N unchanged, so refining twice adds no duplicate. Whole
		// ids are compared, so 10 is not found in 1001.
		if ((" " + nString + " ").indexOf(" " + dVal.getId() + " ")<0) {
			if (!nString.equals("")) {
				nString += " ";
			}
			nString += Long.toString(dVal.getId());
		}
		return nString;
	}

	public String getDisplay(URL currentURL) {
		if (isProperty()) {
			return (String)getValue();
		} else {
			String html = "<a href=\"";
			
			// Both the link and its text are escaped, because they sit inside an attribute and
			// element body.
			html += escapeHtml(currentURL.getPath() + "?" + getRefinementQuery(currentURL.getQuery()));
			
			html += "\">" + escapeHtml(String.valueOf(getValue())) + "</a>";
			return html;
		}
	}

	/**
	 * Replaces the five HTML-significant characters, e.g. a&b becomes a&amp;b.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Entries are read-only.
	 */
	public Object setValue(Object value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Checks to see if two map entries are equal.
	 * @param o The Object to compare to.
	 * @return True if o is a map.Entry and has the same key and value. False if o is not a map.Entry.
	 */
	public boolean equals(Object o) {
		// A non-Map.Entry argument fails the cast and returns false.
		try {

			Map.Entry e = (Map.Entry)o;
			if (e.getKey().equals(getKey()) && e.getValue().equals(getValue())) {
				return true;
			}

		} catch (ClassCastException c) {
			return false;
		}

		return false;
	}

	/**
	 * Equal entries share a key, so hashing on the key alone stays consistent with equals.
	 */
	public int hashCode() {
		return key.hashCode();
	}

	/**
	 * Orders by key, then by value, as strings. Only Property or UnifiedProperty is accepted;
	 * anything else throws ClassCastException.
	 */
	public int compareTo(Object o) {
		if (o instanceof Property) {
			Property other = (Property)o;
			if (this.getKey().equals(other.getKey())) {
				if (!this.getValue().equals(other.getValue())) {
					return ((String)this.getValue()).compareTo((String)other.getValue());
				}
				return 0;
			}
			return ((String)this.getKey()).compareTo((String)other.getKey());
		} else if (o instanceof UnifiedProperty) {
			UnifiedProperty other = (UnifiedProperty)o;
			if (this.getKey().equals(other.getKey())) {
				if (!this.getValue().equals(other.getValue())) {
					return ((String)this.getValue()).compareTo((String)other.getValue());	
				}
				return 0;
			}
			return ((String)this.getKey()).compareTo((String)other.getKey());	
		} else {
			throw new ClassCastException();
		}
	}
}
