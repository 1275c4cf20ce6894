// Stands in for the MDEX presentation API: the record properties a query selects.
package com.midadex.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Names of the record properties that a query asks the engine to return.
 */
public class FieldList implements Serializable {

  private static final long serialVersionUID = 1L;

  private final List<String> mFields = new ArrayList<String>();

  /**
   * Creates an empty field list (all properties).
   */
  public FieldList() {
  }

  /**
   * Adds a property name.
   *
   * @param field the property name
   */
  public void addField(String field) {
    if (field != null && !mFields.contains(field)) {
      mFields.add(field);
    }
  }

  /**
   * @return the property names, in the order added
   */
  public List<String> getFields() {
    return Collections.unmodifiableList(mFields);
  }
}
