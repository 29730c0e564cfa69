// Stand-in for the search engine's client API, which cannot be had here: the properties of a record, a key may
// hold several values; entrySet lists each value as a Property and get gives a key's first value.
package com.midadex.navigation;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class PropertyMap extends AbstractMap<String, String> implements Serializable {
	private final LinkedHashSet<Entry<String, String>> properties = new LinkedHashSet<Entry<String, String>>();

	public void add(String key, String value) {
		properties.add(new Property(key, value));
	}

	@Override
	public Set<Entry<String, String>> entrySet() {
		return properties;
	}
}
