package com.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

public class MapsList
{
	/** This is a list of Maps with a built in API to add/remove objects.
	 * It offers list-like methods but does not implement the List interface.
	 * 
	 */
	List<Map> mapList = new ArrayList<Map>();
	
	public Map[] toArray()
	{
		return mapList.toArray(new Map[0]);
	}
	
	public Map[] toArray(Map[] mapArray)
	{
		return mapList.toArray(mapArray);
	}
	
	public boolean contains(Map posMap)
	{
		return mapList.contains(posMap);
	}
	
	public int indexOf(Map posMap)
	{
		return mapList.indexOf(posMap);
	}
	
	/** This is implemented in lieu of the contractually declared methods in the List class.
	 * 
	 */
	public List getList()
	{
		return mapList;
	}
	
	public boolean containsAll(MapsList c)
	{
		return mapList.containsAll(c.getList());
		//equals method of maps used
	}
	
	public boolean retainAll(MapsList c)
	{
		return mapList.retainAll(c.getList());
		//equals method of maps used
	}
	
	public boolean removeAll(MapsList c)
	{
		return mapList.removeAll(c.getList());
		//equals method of maps used
	}
	
	public List subList(int fromIndex, int toIndex)
	{
	    return mapList.subList(fromIndex, toIndex);
	}
	
	public ListIterator<Map> listIterator()
	{
	    return mapList.listIterator();
	}

	public ListIterator<Map> listIterator(int index)
	{
	    return mapList.listIterator(index);
	}
	
	public void clear()
	{
	    mapList.clear();
	}
	
	public int lastIndexOf(Map posMap)
	{
		return mapList.lastIndexOf(posMap);
	}
	
	public boolean addAll(MapsList c)
	{
		return this.addAll(mapList.size(),c);
	}
	
	public boolean addAll(int pos,MapsList c)
	{
		Iterator iter = c.iterator();
		int currentpos = pos;
		boolean changes = iter.hasNext();
		while(iter.hasNext())
		{
			Object next = iter.next();
			mapList.add(currentpos,(Map)next);
			currentpos++;
		}
		return changes;
	}
	
	
	public boolean isEmpty()
	{
		return mapList.isEmpty();
	}
	
	public void add(Object key, Object value)
	{
		this.initNext();
		this.put(key,value);
	}
	
	public boolean add(Map newPosMap)
	{
		 return mapList.add(newPosMap);
	}
	
	public void add(int pos,Map newPosMap)
	{
		mapList.add(pos,newPosMap);
	}
	
	public void put(Object key,Object value)
	{
		Map posMap  = mapList.get(mapList.size()-1);
		posMap.put(key,value);
	}
	
	public void put(int pos,Object key,Object value)
	{
		Map posMap  = this.get(pos);
		posMap.put(key,value);
	}
	
	public Map set(int pos, Map newPosMap)
	{
		return mapList.set(pos, newPosMap);
	}
	
	public Map remove(int pos)
	{
		return mapList.remove(pos);
	}
	
	public boolean remove(Map remMap)
	{
		return mapList.remove(remMap);
	}
	
	public void initNext()
	{
		Map posMap = new TreeMap();
		mapList.add(posMap);
	}

	
	public int size()
	{
		return mapList.size();
	}
	
	public Iterator<Map> iterator()
	{
		return mapList.iterator();
	}
	
	public Map get(int pos)
	{
		return mapList.get(pos);
	}
	
	public Map get(Object key,Object value)
	{
		Map posMap = null;
		
		for(int i = 0; i < mapList.size(); i++)
		{
			posMap = mapList.get(i);
			Object found = posMap.get(key);
			if(found != null && found.equals(value))
			{
				return posMap;
			}
		}
		
		return null;
	}
	
	public Object getValue(int pos,Object key)
	{
		Map posMap = this.get(pos);
		return posMap.get(key);
	}
	
	/** Sort directions for sort.
	 */
	public static final int ASCENDING = 0;
	public static final int DESCENDING = 1;
	/** Insertion sort on the values under comparisonKey. Strings, Dates and Integers
	 * are compared; maps that cannot be positioned are appended at the end.
	 * 
	 * @param comparisonKey
	 * @param dir
	 */
	public void sort(Object comparisonKey, int dir)
	{
		List<Map> newList = new ArrayList<Map>(mapList.size());
		Iterator<Map> iter = mapList.iterator();
		Map posMap = null;
		Map compMap = null;
		Object posO = null;
		Object compO = null;
		boolean isOK = false;
		boolean inserted = false;
		
		while(iter.hasNext())
		{
			posMap = iter.next();
			posO = posMap.get(comparisonKey);
			inserted = false;
			
			for(int i = 0; i < newList.size() && !inserted; i++)
			{
				compMap = newList.get(i);
				compO = compMap.get(comparisonKey);
				
				switch(dir)
				{
					case ASCENDING:
						//If the number is larger(positive result), position is found. 
						if(compO instanceof String && posO instanceof String)
						{
							isOK = ((String)compO).compareTo((String)posO) > 0;
							if(isOK)
							{
								newList.add(i,posMap);
								inserted = true;
							}
						}
						if(compO instanceof java.util.Date && posO instanceof java.util.Date)
						{
							isOK = ((java.util.Date)compO).compareTo((java.util.Date)posO) > 0;
							if(isOK)
							{
								newList.add(i,posMap);
								inserted = true;
							}
						}
						if(compO instanceof Integer && posO instanceof Integer)
						{
							isOK = ((Integer)compO).compareTo((Integer)posO) > 0;
							if(isOK)
							{
								newList.add(i,posMap);
								inserted = true;
							}
						}
						
					break;
					
					case DESCENDING:
						//If the number is smaller(negative result), position is found. 
						if(compO instanceof String && posO instanceof String)
						{
							isOK = ((String)compO).compareTo((String)posO) < 0;
							if(isOK)
							{
								newList.add(i,posMap);
								inserted = true;
							}
						}
						if(compO instanceof java.util.Date && posO instanceof java.util.Date)
						{
							isOK = ((java.util.Date)compO).compareTo((java.util.Date)posO) < 0;
							if(isOK)
							{
								newList.add(i,posMap);
								inserted = true;
							}
						}
						if(compO instanceof Integer && posO instanceof Integer)
						{
							isOK = ((Integer)compO).compareTo((Integer)posO) < 0;
							if(isOK)
							{
								newList.add(i,posMap);
								inserted = true;
							}
						}
					break;
				}
				
				
				
			}
			
			//if it wasnt found that this one needs to be positioned, lop it on the end
			//as we were unable to correctly position it
			if(!inserted)
			{
				newList.add(posMap);
			}
			
		}
		
		//set new list as this list
		mapList = newList;
	}
	
	
	
}
