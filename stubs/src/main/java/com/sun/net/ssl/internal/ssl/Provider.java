// Stand-in for the JDK's old TLS provider class com.sun.net.ssl.internal.ssl.Provider, which is gone from Java 17: it takes the name of the JDK's own TLS provider, so adding it neither replaces nor breaks that provider.
package com.sun.net.ssl.internal.ssl;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * A provider that carries the name, version and description of the provider the JDK serves TLS
 * from. Security.addProvider keeps the first provider of a name, so adding this one leaves the
 * JDK's own provider in place and doing the work.
 */
public final class Provider extends java.security.Provider {

	public Provider() {
		this(jdkTlsProvider());
	}

	private Provider(java.security.Provider jdk) {
		super(jdk.getName(), jdk.getVersionStr(), jdk.getInfo());
	}

	private static java.security.Provider jdkTlsProvider() {
		try {
			return SSLContext.getInstance("TLS").getProvider();
		} catch(NoSuchAlgorithmException e) {
			throw new IllegalStateException("The JDK offers no TLS provider", e);
		}
	}
}
