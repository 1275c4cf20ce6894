// Stands in for the MDEX presentation API: a list of dimensions.
package com.midadex.navigation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of dimensions.
 */
public class DimensionList extends ArrayList<Dimension> {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public DimensionList() {
  }

  /**
   * @param items the members, in order
   */
  public DimensionList(Collection<? extends Dimension> items) {
    super(items);
  }
}
