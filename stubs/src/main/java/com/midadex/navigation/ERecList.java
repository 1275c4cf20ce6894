// Stands in for the MDEX presentation API: a list of records.
package com.midadex.navigation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of records.
 */
public class ERecList extends ArrayList<ERec> {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public ERecList() {
  }

  /**
   * @param items the members, in order
   */
  public ERecList(Collection<? extends ERec> items) {
    super(items);
  }
}
