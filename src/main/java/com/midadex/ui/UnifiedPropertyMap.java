/*
 * Builds a multi-valued lookup over one record's properties and dimension locations. Each item is
 * wrapped as a UnifiedProperty and grouped by key into a list kept sorted by UnifiedProperty's own
 * ordering. Both constructors fill the map first through processProperties and then through
 * processDimLocations. Each of these passes every item to add, which skips duplicates and re-sorts
 * the list. Single lookups read the first, smallest element of a key's list, list lookups convert
 * the whole list, and entrySet flattens every list into one set.
 */
package com.midadex.ui;

import com.midadex.navigation.AggrERec;
import com.midadex.navigation.AssocDimLocations;
import com.midadex.navigation.DimLocation;
import com.midadex.navigation.ERec;
import com.midadex.navigation.Property;
import com.midadex.navigation.PropertyContainer;

import java.net.URL;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A Map class that collects UnifiedProperty objects, grouped by key into sorted
 * lists, so that we can easily access the properties through direct access in a
 * templating system.
 */
public class UnifiedPropertyMap extends AbstractMap implements Map {
 
    /**
     * Maps a key to its property list. A list is created by add and is never dropped, so after
     * remove a key can map to an empty list. Hashtable rejects null keys, so a lookup or add with
     * a null key throws NullPointerException.
     */
    private Hashtable<String, List<UnifiedProperty>> multiMap;
    /**
     * Only the one-argument constructor assigns this; the two-argument constructor leaves it null.
     */
    private String spec;

    /**
     * Initializes the backing map; used by the public constructors
     */
    private UnifiedPropertyMap(){
        multiMap = new Hashtable<String, List<UnifiedProperty>>();
    }

    /**
     * Builds the map from the record, including the properties of rolled-up records
     */
    public UnifiedPropertyMap(PropertyContainer propContainer) {
        this();
        // Any container that is neither an ERec nor an AggrERec fails the cast below with
        // ClassCastException.
        if(propContainer instanceof ERec){
            spec = ((ERec)propContainer).getSpec();
        } else {
            spec = ((AggrERec)propContainer).getSpec();
        }
        processProperties(propContainer, true);
        processDimLocations(propContainer, true);
    }

    /**
     * Builds the map from the record; rollup controls whether rolled-up records are included
     */
    public UnifiedPropertyMap(PropertyContainer propContainer, boolean rollup) {
        this();
        processProperties(propContainer, rollup);
        processDimLocations(propContainer, rollup);
    }
    
    /**
     * Retrieves the spec of the attached erec
     */
    public String getSpec(){
        return this.spec;
    }
    
    /**
     * Retrieves just the first property value of a given name
     *
     * @param key the String key of the UnifiedProperty in the map
     * @return UnifiedProperty the found object; null if not found
     */
    public UnifiedProperty getUnifiedProperty(String key){
        if(key == null){
            return null;
        }
        // The list can exist but be empty after remove, so both cases return null.
        List props = this.multiMap.get(key);
        if(props == null || props.isEmpty()){
            return null;
        }
        return (UnifiedProperty)props.get(0);
    }

    private void processProperties(PropertyContainer propContainer, boolean rollup){
        // Each element of the entry set is cast to Property, so the container must supply Property
        // objects there.
        Iterator x = propContainer.getProperties().entrySet().iterator();
        while (x.hasNext()) {
            UnifiedProperty prop = new UnifiedProperty((Property)x.next());
            add(prop);
        }
        // An aggregate contributes its own properties first, then each child ERec's, and only when
        // rollup is true.
        if(propContainer instanceof AggrERec && rollup){
            Iterator aIter = ((AggrERec)propContainer).getERecs().iterator();
            while(aIter.hasNext()){
                x = ((ERec)aIter.next()).getProperties().entrySet().iterator();
                while (x.hasNext()) {
                    UnifiedProperty prop = new UnifiedProperty((Property)x.next());
                    add(prop);
                }
            }
        }
    }

    /**
     * Only a plain ERec's own dimension values are read; an AggrERec contributes dimension
     * locations only through its child records, so with rollup false it adds none.
     */
    private void processDimLocations(PropertyContainer record, boolean rollup){
        Iterator x;
        if(record instanceof ERec){
            x = ((ERec)record).getDimValues().iterator();
            while(x.hasNext()){
                AssocDimLocations adl = (AssocDimLocations)x.next();
                Iterator y = adl.iterator();
                while(y.hasNext()){
                    UnifiedProperty prop = new UnifiedProperty((DimLocation)y.next());
                    add(prop);
                }
            }
        }

        if(record instanceof AggrERec && rollup){
            Iterator aIter = ((AggrERec)record).getERecs().iterator();
            while(aIter.hasNext()){
                x = ((ERec)aIter.next()).getDimValues().iterator();
                while(x.hasNext()){
                    AssocDimLocations adl = (AssocDimLocations)x.next();
                    Iterator y = adl.iterator();
                    while(y.hasNext()){
                        UnifiedProperty prop = new UnifiedProperty((DimLocation)y.next());
                        add(prop);
                    }
                }
            }
        }
    }

    /**
     * A null prop is ignored and a prop equal to one already listed is skipped. The list is
     * re-sorted after every insertion, so it always stays ascending. The put stores a newly
     * created list and leaves an existing one in place.
     */
    private void add(UnifiedProperty prop){
        if(prop == null){
            return;
        }
        List<UnifiedProperty> al = this.multiMap.get(prop.getKey());
        if(al == null){
            al = new ArrayList<UnifiedProperty>();
        } else if (al.contains(prop)){
            return;
        }
        al.add(prop);
        Collections.sort(al);
        this.multiMap.put((String)prop.getKey(), al);
    }

    /**
     * Unlike add, a null prop throws NullPointerException at getKey. Removing the last item leaves
     * an empty list under the key, which getUnifiedProperty treats as absent and getValues returns
     * as empty.
     */
    public void remove(UnifiedProperty prop){
        List<UnifiedProperty> al = this.multiMap.get(prop.getKey());
        if(al == null){
            return;
        }
        al.remove(prop);
        this.multiMap.put((String)prop.getKey(), al);
    }

    /**
     * Returns defaultDisplay when the key is null, missing or has an empty list.
     */
    public String getDisplay(String key, URL curUrl, String defaultDisplay){
        UnifiedProperty prop = getUnifiedProperty(key);
        if(prop == null){
            return defaultDisplay;
        }
        return prop.getDisplay(curUrl);
    }

    public String getValue(String key){
        UnifiedProperty prop = getUnifiedProperty(key);
        if(prop == null){
            return null;
        }
        return (String)prop.getValue();
    }

    public String getValue(String key, String defaultDisplay){
        UnifiedProperty prop = getUnifiedProperty(key);
        if(prop == null){
            return defaultDisplay;
        }
        return (String)prop.getValue();
    }


    /**
     * Unlike getUnifiedProperty, a null key reaches Hashtable.get and throws. Values come back in
     * the list's ascending order.
     */
    public Collection getValues(String key){
        List props = this.multiMap.get(key);
        if(props == null){
            return new ArrayList<String>();
        }
        List<String> propVals = new ArrayList(props.size());
        Iterator iter = props.iterator();
        while(iter.hasNext()){
            UnifiedProperty prop = (UnifiedProperty)iter.next();
            propVals.add((String)prop.getValue());
        }
        return propVals;
    }

    public Collection getDisplayValues(String key, URL curUrl){
        List<UnifiedProperty> props = this.multiMap.get(key);
        List<String> htmlprops = new ArrayList();
        if(props == null){
            return new ArrayList<String>();
        }
        Iterator iter = props.iterator();
        while(iter.hasNext()){
            UnifiedProperty prop = (UnifiedProperty)iter.next();
            htmlprops.add(prop.getDisplay(curUrl));
        }
        return htmlprops;
    }

    /**
     * With sort 0 the list is read backwards (descending); any other value reads it forwards. For
     * a sorted list [a, b, c], sort 0 visits i = 2, 1, 0 and gives c, b, a, while sort 1 gives a,
     * b, c. The loop ends once i leaves the range 0 to size-1.
     */
    public Collection getDisplayValues(String key, URL curUrl, int sort){
        List<UnifiedProperty> props = this.multiMap.get(key);
        List<String> htmlprops = new ArrayList();
        if(props == null){
            return new ArrayList<String>();
        }

        // Sorts the stored list in place, so the map itself keeps the result.
        Collections.sort(props); // Ascending
        // sort == 0 walks the list from the end (descending)
        int i = 0;
        if(sort == 0){
            i = props.size()-1;
        }
        while(i < props.size() && i >= 0){
            UnifiedProperty prop = props.get(i);
            htmlprops.add(prop.getDisplay(curUrl));
            if(sort == 0){
                i--;
            } else {
                i++;
            }
        }
        return htmlprops;
    }

    /**
     * Collects the properties of all keys into a new TreeSet ordered by UnifiedProperty's
     * compareTo. Items that compare as equal collapse into one, even across keys, and changes to
     * the returned set do not reach multiMap.
     */
    @Override
    public Set entrySet() {
        Iterator listIter = this.multiMap.values().iterator();
        Set<UnifiedProperty> pairSet = new TreeSet<UnifiedProperty>();
        while (listIter.hasNext()){
            Iterator propIter = ((List)listIter.next()).iterator();
            while(propIter.hasNext()){
                pairSet.add((UnifiedProperty)propIter.next());
            }
        }
        return pairSet;
    }
}
