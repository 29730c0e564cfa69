/*
 * Orders PropStore objects by passing the key list given at construction to PropStore.compareTo.
 * Any other argument type raises ClassCastException.
 */
package com.util;

import com.util.datastructures.PropStore;

import java.util.Comparator;
import java.util.List;

public class MultiKeyComparator implements Comparator<Object> {
	
	private List compareKeys = null;
	
	public MultiKeyComparator(List keys) {
		compareKeys = keys;
	}
	
	public int compare(Object firstPropStore, Object secondPropStore) throws ClassCastException {
		
		if(firstPropStore instanceof PropStore && secondPropStore instanceof PropStore) {
			return ((PropStore) firstPropStore).compareTo(secondPropStore, this.compareKeys);
			
		} else {
			throw new ClassCastException("Two PropStore objects expected in comparison.");
		}
	}
	
	

}
