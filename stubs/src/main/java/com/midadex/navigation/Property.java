// Stand-in for the search engine's client API, which cannot be had here: one property value of a record.
package com.midadex.navigation;

import java.io.Serializable;
import java.util.AbstractMap;

public class Property extends AbstractMap.SimpleImmutableEntry<String, String> implements Serializable {
	public Property(String key, String value) {
		super(key, value);
	}
}
