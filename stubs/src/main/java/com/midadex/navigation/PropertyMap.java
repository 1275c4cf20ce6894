// Stands in for the MDEX presentation API: the properties of a record or dimension value.
package com.midadex.navigation;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Properties by name. A property may hold several values: {@link #get(Object)} gives the first,
 * {@link #getValues(String)} all of them. Iteration gives one entry per name, with its first
 * value.
 */
public class PropertyMap extends AbstractMap<String, Object> implements Serializable {

  private static final long serialVersionUID = 1L;

  private final LinkedHashMap<String, ArrayList<String>> mValues =
      new LinkedHashMap<String, ArrayList<String>>();

  /**
   * Creates an empty property map.
   */
  public PropertyMap() {
  }

  /**
   * Adds one value to a property, after any values it already has.
   *
   * @param name the property name
   * @param value the value
   */
  public void addValue(String name, String value) {
    ArrayList<String> values = mValues.get(name);
    if (values == null) {
      values = new ArrayList<String>();
      mValues.put(name, values);
    }
    values.add(value);
  }

  /**
   * @param name the property name
   * @return all values of the property, or null when there is none
   */
  public Collection getValues(String name) {
    List<String> values = mValues.get(name);
    return values == null ? null : new ArrayList<String>(values);
  }

  @Override
  public Object get(Object name) {
    List<String> values = mValues.get(name);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  @Override
  public boolean containsKey(Object name) {
    return mValues.containsKey(name);
  }

  @Override
  public Set<Map.Entry<String, Object>> entrySet() {
    Set<Map.Entry<String, Object>> entries = new LinkedHashSet<Map.Entry<String, Object>>();
    for (Map.Entry<String, ArrayList<String>> e : mValues.entrySet()) {
      entries.add(new SimpleImmutableEntry<String, Object>(e.getKey(), e.getValue().get(0)));
    }
    return entries;
  }
}
