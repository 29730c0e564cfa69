// Stand-in for the log server's client API, which cannot be had here: one log entry, string and list values by
// key. It travels as one line of URL-encoded key=value pairs joined by '&', a list as one pair per value and a
// null value as its key alone.
package com.midadex.logging;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogEntry {
	private final Map<String, List<?>> values = new LinkedHashMap<String, List<?>>();

	public void putString(String key, String value) {
		values.put(key, Collections.singletonList(value));
	}

	public void putList(String key, List<?> list) {
		values.put(key, new ArrayList<Object>(list));
	}

	String toLine() {
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, List<?>> e : values.entrySet()) {
			for (Object value : e.getValue()) {
				line.append(line.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8));
				if (value != null) {
					line.append('=').append(URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
				}
			}
		}
		return line.toString();
	}
}
