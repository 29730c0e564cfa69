/*
 * A string-keyed, string-valued property map that can be filled from the children of an XML
 * record, edited, trimmed, filtered by regex, merged, renamed and turned into a Record of PVal
 * entries. Its main use beyond storage is ordering: compareTo either compares whole maps or, once
 * setCompareKeys has stored a key list, compares only those keys in list order, and
 * compareToDiffKeys pairs this store's keys with another list position by position. The stored key
 * list persists across calls, so the overloads that take keys change how later plain compareTo
 * calls behave.
 */
package com.util.datastructures;

import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.util.NonLazyDocumentFactory;

public class PropStore implements Comparable {

	/**
	 * Backing map; a key can hold null, and getProp cannot tell that apart from an absent key.
	 */
	private Map<String,String> allProps;
	/**
	 * Keys used by compareTo; null means compare the whole map.
	 */
	private List compareKeys;

	public PropStore() {
		allProps = new HashMap<String,String>();
		compareKeys = null;
	}

	public PropStore(Document propDoc) {
		allProps = new HashMap<String,String>();
		compareKeys = null;
		// Selects each child element of the root record element; each becomes one entry keyed by
		// its name attribute with its text as value, and a repeated name keeps the last one.
		org.dom4j.XPath propsXPath = new NonLazyDocumentFactory().createXPath("/record/*");
		List propNodes = propsXPath.selectNodes(propDoc);
		if(propNodes!=null) {
			Node tempnode;
			for(Iterator i = propNodes.iterator(); i.hasNext();) {
				tempnode = (Node)i.next();
				allProps.put(tempnode.valueOf("./@name"), tempnode.getText());
			}
		}
	}

	public String getProp(String key) {
		return allProps.get(key);
	}

	public void removeProp(String key) {
		allProps.remove(key);
	}
	/**
	 * Does nothing unless some value equals the argument exactly; only then is it applied as a
	 * regex, so a value such as "a.b" also removes "axb".
	 */
	public void removeAll(String value) {
		if(allProps.containsValue(value)) {
			removeMatches(value);
		}
	}
	/**
	 * Keys are collected first and removed after the loop because removing through the map while
	 * iterating its entry set would break the iterator. A null regex removes entries whose value
	 * is null.
	 */
	public void removeMatches(String regex) {
		Iterator<Map.Entry<String,String>> i = iterator();
		List<String> removekeys = new ArrayList<String>();
		String value;
		while(i.hasNext()) {
			Map.Entry<String,String> property = i.next();
			value = property.getValue();
			if(value != null) {
				if(regex != null) {
					if(value.matches(regex)) {
						removekeys.add(property.getKey());
					}
				}
			} 
			else {
				if(regex == null) {
					removekeys.add(property.getKey());
				}
			}
		}
		Iterator<String> iter = removekeys.iterator();
		while(iter.hasNext()) {
			allProps.remove(iter.next());
		}
	}
	public void trimVals() {
		Iterator<Map.Entry<String,String>> i = iterator();
		List<String> trimkeys = new ArrayList<String>();
		String value;

		while(i.hasNext()) {
			Map.Entry<String,String> property = i.next();
			value = property.getValue();
			if(value != null) {
				// leading or trailing whitespace
				if(value.matches("(?s)\\s.*|.*\\s")) {
					trimkeys.add(property.getKey());
				}
			} 
		}
		Iterator<String> iter = trimkeys.iterator();
		String key;
		while(iter.hasNext()) {
			key = iter.next();
			value = allProps.remove(key);
			allProps.put(key, value.trim());
		}
	}
	public void addProp(String key, String val) {
		allProps.put(key, val);
	}

	/**
	 * An absent key behaves as an empty old value, so appending "b" to missing gives "b" and to
	 * "a" gives "ab".
	 */
	public void appendProp(String key, String val) {
		String oldVal = getProp(key);
		String newVal;
		if(oldVal != null) {
			newVal = oldVal + val;
		}
		else {
			newVal = val;
		}
		removeProp(key);
		addProp(key, newVal);
	}

	/**
	 * Existing keys win: an entry is copied only where this store has no key or a null value for
	 * it.
	 */
	public void addAll(PropStore newStore) {
		for(Iterator i = newStore.iterator(); i.hasNext();) {
			Map.Entry property = (Map.Entry)i.next();
			if(getProp((String)property.getKey()) == null) {
				addProp((String)property.getKey(), (String)property.getValue());
			}
		}
	}

	/**
	 * A missing oldkey still creates newkey with a null value, and an existing newkey is
	 * overwritten.
	 */
	public void renameProp(String oldkey, String newkey) {
		String value = allProps.get(oldkey);
		allProps.remove(oldkey);
		allProps.put(newkey, value);
	}

	public void renameProps(Map renameMap) {
		for(Iterator i = renameMap.entrySet().iterator();i.hasNext();) {
			Map.Entry oldNewPair = (Map.Entry)i.next();
			renameProp((String)oldNewPair.getKey(), (String)oldNewPair.getValue());
		}
	}

	/**
	 * Keys absent here are copied with a null value, so the new store's size equals the number of
	 * distinct keys asked for.
	 */
	public PropStore getProps(List propKeys) {
		PropStore newStore = new PropStore();
		for(Iterator i = propKeys.iterator();i.hasNext();) {
			String key = (String)i.next();
			newStore.addProp(key, allProps.get(key));
		}
		return newStore;
	}

	/**
	 * For keys a=1, b=2 and delimiter "|", the loop builds "1|2|" and the replace below strips the
	 * last "|" to give "1|2"; an empty key list gives "".
	 */
	public String getDelimitedString(List propKeys, String delimiter) {
		String index = "";
		for(Iterator i = propKeys.iterator();i.hasNext();) {
			String key = (String)i.next();
			index = index + getProp(key) + delimiter;
		}
		// strip the trailing delimiter
		index = index.replaceFirst(java.util.regex.Pattern.quote(String.valueOf(delimiter)) + "$", "");
		return index;
	}

	public int size() {
		return allProps.size();
	}

	public Iterator<Map.Entry<String,String>> iterator() {
		return allProps.entrySet().iterator();
	}

	public Record toRecord() {
		Record rec = new Record();
		String propName;
		for(Iterator i = allProps.keySet().iterator();i.hasNext();) {
			propName = (String)i.next();
			rec.add(new PVal(propName, allProps.get(propName)));
		}
		return rec;
	}

	public void setCompareKeys(List keys) {
		compareKeys = keys;
	}

	/**
	 * Stores keys as this store's compareKeys before comparing, so the keys stay set afterwards.
	 */
	public int compareTo(Object anotherPropStore, List keys) throws ClassCastException {
		this.setCompareKeys(keys);
		return this.compareTo(anotherPropStore);
	}

	public int compareToDiffKeys(Object anotherPropStore, List thisKeys, List keys) throws ClassCastException {
		this.setCompareKeys(thisKeys);
		return this.compareToDiffKeys(anotherPropStore, keys);
	}

	/**
	 * This store's compareKeys and the given keys are paired by index: this value at
	 * compareKeys[i] is compared with the other store's value at keys[i]. A shorter key list sorts
	 * first, and with no compareKeys set the result is 2.
	 */
	public int compareToDiffKeys(Object anotherPropStore, List keys) throws ClassCastException {
		if(!(anotherPropStore instanceof PropStore)) throw 
		new ClassCastException("PropStore object expected in comparison.");
		PropStore testStore = (PropStore)anotherPropStore;
		if(compareKeys == null) {
			return 2;
		} else if(compareKeys.size() < keys.size()) {
			return -1;
		} else if(compareKeys.size() > keys.size()) {
			return 1;
		} else { //same number of arguments to compare on
			String testVal1, testVal2;
			Object tempA, tempB;
			for(int i = 0; i < compareKeys.size(); i++) {
				tempA = compareKeys.get(i);
				tempB = keys.get(i);
				if(tempA instanceof String && tempB instanceof String) {
					testVal1 = this.getProp((String)tempA);
					testVal2 = testStore.getProp((String)tempB);
					// A missing value on the other side puts this store first even when this side
					// is also missing.
					if(testVal2 == null) {
						return -1;
					} else if(testVal1 == null) {
						return 1;
					} else if(!testVal1.equals(testVal2)) {
						if(testVal1.compareTo(testVal2) < 0) {
							return -1;
						} else {
							return 1;
						}
					}
				} else {
					throw new ClassCastException("List of Strings required for multikey PropStore comparison.");
				}
			}
			return 0; //if match on all keys
		}
	}


	public int compareTo(Object anotherPropStore) throws ClassCastException {
		if(!(anotherPropStore instanceof PropStore)) throw new ClassCastException("PropStore object expected in comparison.");
		PropStore testStore = (PropStore)anotherPropStore;
		if(compareKeys == null) {
			// Without compare keys a smaller map sorts first; equal sizes then walk this map's
			// entries and stop at the first key whose values differ.
			if(this.allProps.size() < testStore.size()) {
				return -1;
			} else if(this.allProps.size() > testStore.size()) {
				return 1;
			} else {
				Map.Entry prop;
				String propName, propVal, testVal;
				for(Iterator i = this.iterator(); i.hasNext();) {
					prop = (Map.Entry)i.next();
					propName = (String)prop.getKey();
					propVal = (String)prop.getValue();
					testVal = testStore.getProp(propName);
					// A key this store has but the other lacks puts this store first.
					if(testVal == null) {
						return -1;
					} else if(propVal == null) {
						return 1;
					} else if (!propVal.equals(testVal)) {
						if(propVal.compareTo(testVal) < 0) {
							return -1;
						} else {
							return 1;
						}
					}
				}
				return 0; //if match on all keys
			}
		} else {
			Object tempi;
			String key, testVal1, testVal2;
			// Keys compare in list order. A value absent from the other store sorts this store
			// first, and a key both stores lack leaves the order to the next key.
			for(Iterator i = compareKeys.iterator(); i.hasNext();) {
				tempi = i.next();
				if(tempi instanceof String) {
					key = (String)tempi;
					testVal1 = this.getProp(key);
					testVal2 = testStore.getProp(key);
					if(testVal1 == null && testVal2 == null) {
						continue;
					} else if(testVal2 == null) {
						return -1;
					} else if(testVal1 == null) {
						return 1;
					} else if(!testVal1.equals(testVal2)) {
						if(testVal1.compareTo(testVal2) < 0) {
							return -1;
						} else {
							return 1;
						}
					}
				} else {
					throw new ClassCastException("List of Strings required for multikey PropStore comparison.");
				}
			}
			return 0; //if match on all keys
		}
	}

}
