// Stands in for the MDEX presentation API: a list of dimension groups.
package com.midadex.navigation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of dimension groups.
 */
public class DimGroupList extends ArrayList<DimGroup> {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public DimGroupList() {
  }

  /**
   * @param items the members, in order
   */
  public DimGroupList(Collection<? extends DimGroup> items) {
    super(items);
  }
}
