package com.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads properties files from the classpath.
 */
public class PropertyLoader {

	/**
	 * Loads the named properties file from the classpath, for example "app.properties".
	 * @param  name  The resource name of the properties file.
	 * @return  The loaded properties.
	 * @throws IllegalArgumentException if the file is not on the classpath or cannot be read.
	 */
	public static Properties loadProperties(String name) {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new IllegalArgumentException(name + " not found on the classpath.");
		}
		Properties props = new Properties();
		try {
			props.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalArgumentException(name + " could not be read.", e);
		}
		return props;
	}

}
