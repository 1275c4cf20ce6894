// Stands in for the MDEX presentation API: the navigation part of query results.
package com.midadex.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The navigation part of query results: bulk records or aggregate records, the selected
 * (descriptor) dimensions and every dimension group with its refinements.
 */
public class Navigation implements Serializable {

  private static final long serialVersionUID = 1L;

  private final ArrayList<ERec> mBulkERecs;
  private final ArrayList<AggrERec> mBulkAggrERecs;
  private final DimensionList mDescriptorDimensions;
  private final DimGroupList mCompleteDimGroups;

  /**
   * @param bulkERecs the bulk records, or null when the query asked for none
   * @param bulkAggrERecs the bulk aggregate records, or null when the query asked for none
   * @param descriptorDimensions the dimensions with a selected value; null means none
   * @param completeDimGroups every dimension, in groups; null means none
   */
  public Navigation(List<ERec> bulkERecs, List<AggrERec> bulkAggrERecs,
      DimensionList descriptorDimensions, DimGroupList completeDimGroups) {
    mBulkERecs = bulkERecs == null ? null : new ArrayList<ERec>(bulkERecs);
    mBulkAggrERecs = bulkAggrERecs == null ? null : new ArrayList<AggrERec>(bulkAggrERecs);
    mDescriptorDimensions =
        descriptorDimensions == null ? new DimensionList() : descriptorDimensions;
    mCompleteDimGroups = completeDimGroups == null ? new DimGroupList() : completeDimGroups;
  }

  /**
   * @return an iterator over the bulk records ({@link ERec}), or null when none were asked for
   */
  public Iterator getBulkERecIter() {
    return mBulkERecs == null ? null : mBulkERecs.iterator();
  }

  /**
   * @return an iterator over the bulk aggregate records ({@link AggrERec}), or null when none
   *         were asked for
   */
  public Iterator getBulkAggrERecIter() {
    return mBulkAggrERecs == null ? null : mBulkAggrERecs.iterator();
  }

  /**
   * @return the dimensions with a selected value, never null
   */
  public DimensionList getDescriptorDimensions() {
    return mDescriptorDimensions;
  }

  /**
   * @return every dimension in its group, refined or not; never null
   */
  public DimGroupList getCompleteDimGroups() {
    return mCompleteDimGroups;
  }
}
