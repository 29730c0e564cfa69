package com.util.datastructures;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

/**
 * Enumeration over the elements of a Set, in the set's iteration order.
 */
public class EnumeratedSet implements Enumeration {

	private Iterator iter;

	public EnumeratedSet(Set set) {
		iter = set.iterator();
	}

	public boolean hasMoreElements() {
		return iter.hasNext();
	}

	public Object nextElement() {
		return iter.next();
	}

}
