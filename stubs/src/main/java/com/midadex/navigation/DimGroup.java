// Stands in for the MDEX presentation API: a group of dimensions.
package com.midadex.navigation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A group of dimensions.
 */
public class DimGroup extends ArrayList<Dimension> {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public DimGroup() {
  }

  /**
   * @param items the members, in order
   */
  public DimGroup(Collection<? extends Dimension> items) {
    super(items);
  }
}
