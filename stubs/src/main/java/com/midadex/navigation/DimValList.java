// Stands in for the MDEX presentation API: a list of dimension values.
package com.midadex.navigation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of dimension values.
 */
public class DimValList extends ArrayList<DimVal> {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public DimValList() {
  }

  /**
   * @param items the members, in order
   */
  public DimValList(Collection<? extends DimVal> items) {
    super(items);
  }
}
