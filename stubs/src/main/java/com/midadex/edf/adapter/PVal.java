// Stand-in for the feed adapter API's property value, which cannot be had here: PropStore.toRecord makes one per property.
package com.midadex.edf.adapter;

/**
 * One named property value of a record.
 */
public class PVal {

	public final String name;
	public final String value;

	public PVal(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
