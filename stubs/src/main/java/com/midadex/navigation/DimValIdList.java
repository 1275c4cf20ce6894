// Stands in for the MDEX presentation API: a list of dimension value ids.
package com.midadex.navigation;

import java.util.ArrayList;

/**
 * Dimension value ids ({@code Long}), written as the ids separated by single spaces, e.g. a
 * navigation state {@code "4 17"}.
 */
public class DimValIdList extends ArrayList<Long> {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an empty list.
   */
  public DimValIdList() {
  }

  /**
   * Parses ids separated by spaces or '+'.
   *
   * @param ids the ids; null or blank gives an empty list
   * @throws NumberFormatException when an id is not a number
   */
  public DimValIdList(String ids) {
    if (ids != null) {
      for (String id : ids.trim().split("[ +]+")) {
        if (id.length() > 0) {
          add(Long.valueOf(id));
        }
      }
    }
  }

  /**
   * Appends an id.
   *
   * @param id the dimension value id
   */
  public void addDimValueId(long id) {
    add(Long.valueOf(id));
  }

  /**
   * Appends the id of a value.
   *
   * @param dimVal the dimension value
   */
  public void addDimValue(DimVal dimVal) {
    addDimValueId(dimVal.getId());
  }

  /**
   * @return the ids separated by single spaces; empty for an empty list
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Long id : this) {
      if (sb.length() > 0) {
        sb.append(' ');
      }
      sb.append(id);
    }
    return sb.toString();
  }
}
