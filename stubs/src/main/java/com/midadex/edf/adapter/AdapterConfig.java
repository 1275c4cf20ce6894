// Stand-in for Forge's Java adapter API: the pass-through settings given to an adapter.
package com.midadex.edf.adapter;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The pass-through settings of an adapter: each name has a set of values, kept in the order they
 * were given. {@link #map} is the one store that every method reads.
 */
public class AdapterConfig {

    /** Pass-through values by name, both in the order given. */
    public Map<String, Set<String>> map = new LinkedHashMap<String, Set<String>>();

    /**
     * Creates an empty configuration.
     */
    public AdapterConfig() {
    }

    /**
     * Adds one value to a name; a value the name already has is not added twice.
     *
     * @param name the pass-through name
     * @param value the value to add
     */
    public void put(String name, String value) {
        Set<String> values = map.get(name);
        if (values == null) {
            values = new LinkedHashSet<String>();
            map.put(name, values);
        }
        values.add(value);
    }

    /**
     * @param name the pass-through name
     * @return its first value, or null if it has none
     */
    public String first(String name) {
        Set<String> values = map.get(name);
        return (values == null || values.isEmpty()) ? null : values.iterator().next();
    }

    /**
     * @param name the pass-through name
     * @param defaultValue what to return when the name has no value
     * @return its first value, or the default
     */
    public String firstOrDefault(String name, String defaultValue) {
        String value = first(name);
        return value == null ? defaultValue : value;
    }

    /**
     * @param name the pass-through name
     * @return its first value
     * @throws AdapterException if the name has no value
     */
    public String requiredFirst(String name) throws AdapterException {
        String value = first(name);
        if (value == null) {
            throw new AdapterException("Required pass-through " + name + " not found.");
        }
        return value;
    }

    /**
     * @param key the pass-through name
     * @param defaultVal what to return when the name has no value
     * @return its first value as an int, or the default
     * @throws AdapterException if the value is not an integer
     */
    public int firstIntOrDefault(String key, int defaultVal) throws AdapterException {
        String value = first(key);
        if (value == null) {
            return defaultVal;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new AdapterException("Pass-through " + key + " is not an integer: " + value, e);
        }
    }

    /**
     * @param key the pass-through name
     * @param defaultVal what to return when the name has no value
     * @return its first value as a double, or the default
     * @throws AdapterException if the value is not a number
     */
    public double firstDoubleOrDefault(String key, double defaultVal) throws AdapterException {
        String value = first(key);
        if (value == null) {
            return defaultVal;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new AdapterException("Pass-through " + key + " is not a number: " + value, e);
        }
    }

    /**
     * @return all pass-through names, in the order given
     */
    public Set<String> nameSet() {
        return map.keySet();
    }

    /**
     * @param name the pass-through name
     * @return all its values in the order given; empty if it has none
     */
    public String[] get(String name) {
        Set<String> values = map.get(name);
        return values == null ? new String[0] : values.toArray(new String[values.size()]);
    }
}
