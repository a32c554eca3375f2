package com.torrovo.nxj.bpm.designer.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
*
* OrderedMap
*
* Extends HashMap to return members in order
*/

public class OrderedMap extends HashMap implements Serializable {

    /**
     * Keys in first-put order. Every put, remove and clear must update this list along with the
     * HashMap, or ordered views and lookups disagree.
     */
    private ListSet _keySet = new ListSet();


    /**
     * Read-only entry built by entrySet(). It holds the value read at iteration time, so a later
     * put() is not reflected in it.
     */
    class Entry implements java.util.Map.Entry {
        Object _key, _value;

        Entry (Object key, Object value) {
            _key = key;
            _value = value;
        }

        public Object getKey()   { return _key; }
        public Object getValue() { return _value; }

        /**
         * You can only modify values on the actual map.
         */
        public Object setValue(Object value) {
            throw new UnsupportedOperationException();
        }
    }


    /**
     * Clears out our key list.
     *
     * Specified by:
     * clear in interface Map
     * Overrides:
     * clear in class HashMap
     *
     */
    public void clear() {
        _keySet.clear();
        super.clear();
    }



    /**
     * Returns an ordered Set of Map.Entry objects.
     *
     * Specified by:
     * entrySet in interface Map
     * Overrides:
     * entrySet in class HashMap
     *
     */
    public Set entrySet() {
        ListSet set = new ListSet();
        Iterator i = _keySet.iterator();
        while ( i.hasNext() ) {
            Object key = i.next();
            // The set is rebuilt on every call, in key-list order, with each value fetched now.
            set.add( new Entry( key, get(key) ) );
        }
        return set;
    }



    /**
     * Returns an ordered Set of keys.
     *
     * Specified by:
     * keySet in interface Map
     * Overrides:
     * keySet in class HashMap
     *
     */
    public Set keySet() {
        return new ListSet(_keySet);
    }



    /**
     * Adds the key to our key list and then performs the put().
     *
     * Specified by:
     * put in interface Map
     * Overrides:
     * put in class HashMap
     *
     * @param key Object
     * @param value Object
     */
    public Object put(Object key, Object value) {
        // Putting an existing key again keeps its original position; only the value is replaced.
        if ( _keySet.size() == 0 || !_keySet.contains(key) ) {
            _keySet.add(key);
        }
        return super.put( key, value );
    }



    /**
     * Adds every entry of the given map through put() so that each key
     * enters our key list.
     *
     * Specified by:
     * putAll in interface Map
     * Overrides:
     * putAll in class HashMap
     *
     * @param map java.util.Map
     */
    public void putAll(java.util.Map map) {
        Iterator i = map.entrySet().iterator();
        while ( i.hasNext() ) {
            java.util.Map.Entry e = (java.util.Map.Entry) i.next();
            // Going through put() keeps the key list in step. New keys are appended in the source
            // map's entry iteration order.
            put( e.getKey(), e.getValue() );
        }
    }



    /**
     * Removes the key from our key list and then performs the remove().
     *
     * Specified by:
     * remove in interface Map
     * Overrides:
     * remove in class HashMap
     *
     * @param key Object
     */
    public Object remove(Object key) {
        _keySet.remove(key);
        return super.remove( key );
    }



    /**
     * Returns an ordered Collection of the values held in this collection
     * in the order determined by the key ordering established by previous
     * put() and remove() calls.
     *
     * Specified by:
     * values in interface Map
     * Overrides:
     * values in class HashMap
     *
     */
    public Collection values() {
        List values = new ArrayList();
        Iterator i = _keySet.iterator();
        while ( i.hasNext() ) {
            // Values follow key order; a key mapped to null contributes a null here.
            values.add( get(i.next()) );
        }
        return values;
    }


}
