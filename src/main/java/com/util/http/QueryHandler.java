/*
 * Keeps query parameters as a map from each name to an ordered list of stored values. The map is
 * filled by parse in the constructor and changed later by the append, add and remove methods.
 * Reads decode the stored form, while toString and getParams emit it unchanged, so their output
 * parses back into the same map.
 */
package com.util.http;

import com.util.datastructures.EnumeratedSet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds query parameters as a map from name to a list of values. Values added through appendParam
 * and addParam are URL-encoded with the given encoding. Parsed values and pair-list values are
 * kept as given. getParamValues decodes every stored value with the given encoding.
 */
public class QueryHandler {

    /**
     * An empty list means the name appeared without a value, such as "flag" or "flag=" in a query.
     */
    private HashMap<String, List<String>> nameMultiMap;
    /**
     * Charset name used for encoding in appendParam and addParam and for decoding in
     * getParamValues.
     */
    private String encoding;

    /**
     * Constructs a QueryHandler from the specified query string, and sets the
     * character encoding to be used
     *
     * @param query The query portion of the URI string, that is, everything
     * after the "?", or null if there is no query string.
     */
    public QueryHandler(String query, String encoding) {
        this.encoding = encoding;
        this.nameMultiMap = parse(query);
    }

    /**
     * For "a=1&a=2&b", getParam("a") is "1", getParam("b") is "" and getParam("c") is null. A
     * present name also yields "" when the encoding is unsupported, because getParamValues then
     * returns an empty array.
     */
    public String getParam(String name) {
        String[] vals = getParamValues(name);
        if (vals.length == 0) {
            if (containsParam(name)) {
                return "";
            } else {
                return null;
            }
        }
        return vals[0];
    }

    /**
     * Returns the internal map itself, so changes made through it alter this handler; its values
     * are in stored, undecoded form.
     */
    public Map getParamMap() {
        return nameMultiMap;
    }

    public Enumeration getParamNames() {
        return new EnumeratedSet(nameMultiMap.keySet());
    }

    public boolean containsParam(String key) {
        return nameMultiMap.containsKey(key);
    }

    /**
     * Decodes each stored value in order, so "a+b%21" becomes "a b!". An absent name and an
     * unsupported encoding both give an empty array.
     */
    public String[] getParamValues(String name) {
        List vals = (ArrayList) nameMultiMap.get(name);
        List<String> unencodedVals = new ArrayList<String>();
        if (vals == null) {
            return unencodedVals.toArray(new String[0]);
        } else {
            try {
                Iterator iter = vals.iterator();
                while (iter.hasNext()) {
                    unencodedVals.add(URLDecoder.decode((String) iter.next(), encoding));
                }
                return unencodedVals.toArray(new String[0]);
            } catch (UnsupportedEncodingException ue) {
                return new String[0];
            }
        }
    }

    /**
     * Appends one URL-encoded value, so "a b" is stored as "a+b". A null or all-whitespace value
     * adds nothing but still records the name, which makes getParam return "". Returns false for a
     * null or empty name or an unsupported encoding.
     */
    public boolean appendParam(String name, String value) {
        try {
            if (name == null || name.equals("")) {
                return false;
            }
            List<String> insertVec = nameMultiMap.get(name);
            if (insertVec == null) {
                insertVec = new ArrayList<String>();
            }
            if (value != null && !value.matches("^\\s*$")) {
                insertVec.add(URLEncoder.encode(value, encoding));
            }
            nameMultiMap.put(name, insertVec);
            return true;
        } catch (UnsupportedEncodingException ue) {
            return false;
        }
    }

    /**
     * Values go in as given, without URL-encoding. StringTokenizer skips empty tokens, so "=x" is
     * read as name "x" with no value, and "a=b=c" as name "a" with value "b", the rest dropped. An
     * empty or all-'=' element is ignored.
     */
    public void appendParams(Collection c) {
        Iterator i = c.iterator();
        while (i.hasNext()) {
            String pair = (String) i.next();
            String key = null, value = null;
            StringTokenizer pairTok = new StringTokenizer(pair, "=");
            if (pairTok.hasMoreTokens()) {
                key = pairTok.nextToken();
            }
            if (pairTok.hasMoreTokens()) {
                value = pairTok.nextToken();
            }
            if (!(key == null && value == null)) {
                List<String> insertVec = nameMultiMap.get(key);
                if (insertVec == null) {
                    insertVec = new ArrayList<String>();
                }
                if (value != null && !value.matches("^\\s*$")) {
                    insertVec.add(value);
                }
                nameMultiMap.put(key, insertVec);
            }
        }
    }

    /**
     * Unlike appendParam, replaces all existing values of the name with at most one encoded value;
     * a blank value leaves the name with an empty list.
     */
    public boolean addParam(String name, String value) {
        try {
            if (name == null || name.equals("")) {
                return false;
            }
            ArrayList<String> insertVec = new ArrayList<String>(1);
            if (value != null && !value.matches("^\\s*$")) {
                insertVec.add(URLEncoder.encode(value, encoding));
            }
            nameMultiMap.put(name, insertVec);
            return true;
        } catch (UnsupportedEncodingException ue) {
            return false;
        }
    }

    /**
     * Collects the pairs into a separate map first, so repeated names within the collection
     * accumulate, and then each collected name replaces its whole list here. With a=[1,2] and
     * b=[5] stored, addParams(["a=3", "a=4"]) leaves a=[3,4] and b=[5].
     */
    public void addParams(Collection<String> c) {
        Iterator i = c.iterator();
        HashMap<String, List<String>> newMultiMap = new HashMap<String, List<String>>();
        while (i.hasNext()) {
            String pair = (String) i.next();
            String key = null, value = null;
            StringTokenizer pairTok = new StringTokenizer(pair, "=");
            if (pairTok.hasMoreTokens()) {
                key = pairTok.nextToken();
            }
            if (pairTok.hasMoreTokens()) {
                value = pairTok.nextToken();
            }
            if (!(key == null && value == null)) {
                List<String> insertVec = newMultiMap.get(key);
                if (insertVec == null) {
                    insertVec = new ArrayList<String>();
                }
                if (value != null && !value.matches("^\\s*$")) {
                    insertVec.add(value);
                }
                newMultiMap.put(key, insertVec);
            }
        }
        Iterator<Map.Entry<String, List<String>>> iter = newMultiMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<String>> param = iter.next();
            nameMultiMap.put(param.getKey(), param.getValue());
        }
    }

    public void removeParam(String name) {
        nameMultiMap.remove(name);
    }

    public void removeParams(Collection c) {
        Iterator i = c.iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            nameMultiMap.remove(key);
        }
    }

    /**
     * Empty segments, as in "a=1&&b=2", are skipped, and repeated names collect their values in
     * order. Values keep their URL-encoding, only the first token after the name is kept, and a
     * segment "=x" yields name "x" with no value.
     */
    private static HashMap<String, List<String>> parse(String url) {
        HashMap<String, List<String>> ret = new HashMap<String, List<String>>();
        if (url == null) {
            return ret;
        }
        StringTokenizer tok = new StringTokenizer(url, "&");
        while (tok.hasMoreTokens()) {
            String pair = tok.nextToken();
            String key = null, value;
            StringTokenizer pairTok = new StringTokenizer(pair, "=");
            if (pairTok.hasMoreTokens()) {
                key = pairTok.nextToken();
                List<String> insertVec = ret.get(key);
                if (insertVec == null) {
                    insertVec = new ArrayList<String>();
                }
                if (pairTok.hasMoreTokens()) {
                    value = pairTok.nextToken();
                    insertVec.add(value);
                }
                ret.put(key, insertVec);
            }
        }
        return ret;
    }

    /**
     * A name with no values is written bare. Names follow HashMap order, so {a:[1,2], b:[]} may
     * render as "a=1&a=2&b" or as "b&a=1&a=2".
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();
        Collection c = nameMultiMap.entrySet();
        Iterator i = c.iterator();
        boolean first = true;
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            String key = (String) me.getKey();
            Collection values = (Collection) me.getValue();
            Iterator iv = values.iterator();
            if (!iv.hasNext()) {
                if (first) {
                    first = false;
                } else {
                    ret.append("&");
                }
                ret.append(key);
            }
            while (iv.hasNext()) {
                String value = (String) iv.next();
                if (first) {
                    first = false;
                } else {
                    ret.append("&");
                }
                ret.append(key);
                ret.append("=");
                ret.append(value);
            }
        }
        return ret.toString();
    }

    /**
     * Same pairs as toString, one string each, in the form that appendParams and addParams accept.
     */
    public Collection<String> getParams() {
        Collection<String> ret = new ArrayList<String>();
        Collection c = nameMultiMap.entrySet();
        Iterator i = c.iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            String key = (String) me.getKey();
            Collection values = (Collection) me.getValue();
            Iterator iv = values.iterator();
            if (!iv.hasNext()) {
                ret.add(key);
            }
            while (iv.hasNext()) {
                String value = (String) iv.next();
                ret.add(key + "=" + value);
            }
        }
        return ret;
    }
}
