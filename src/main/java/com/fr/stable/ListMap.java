/*
 * Keeps the key order in a list beside a hash map of the values, so every change must update both
 * together.
 */
package com.fr.stable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A map that keeps its keys in insertion order and can be read and replaced by index.
 */
public class ListMap implements Cloneable {
    private ArrayList keys = new ArrayList();
    private HashMap values = new HashMap();

    public Object get(Object key) {
        return values.get(key);
    }

    public Object put(Object key, Object value) {
        // Only a new key is appended, so replacing a value keeps the key's position; returns the
        // previous value.
        if (!values.containsKey(key)) {
            keys.add(key);
        }
        return values.put(key, value);
    }

    /**
     * Replaces the entry at index, key and value, in place.
     */
    public void put(int index, Object key, Object value) {
        // keys.set returns the old key at that index, and its value is dropped; for example, keys
        // a, b with put(1, c, v) become a, c.
        values.remove(keys.set(index, key));
        values.put(key, value);
    }

    public Object remove(Object key) {
        // Removing from the list takes time that grows with the number of keys.
        keys.remove(key);
        return values.remove(key);
    }

    public boolean containsKey(Object key) {
        return values.containsKey(key);
    }

    public int size() {
        return keys.size();
    }

    public void clear() {
        keys.clear();
        values.clear();
    }

    public Set keySet() {
        // A copy in insertion order, so changes to it do not reach the map.
        return new LinkedHashSet(keys);
    }

    public Object getKeyByIndex(int index) {
        return keys.get(index);
    }

    public Object getByIndex(int index) {
        return values.get(keys.get(index));
    }

    public int indexOf(Object key) {
        return keys.indexOf(key);
    }

    public Object clone() {
        ListMap cloned = new ListMap();
        cloned.keys = new ArrayList(keys);
        cloned.values = new HashMap(values);
        return cloned;
    }
}
