package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimLocationList;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.MutableDimLocationList;
import com.midadex.soleng.urlformatter.NavStateUrlParam;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Canonicalizes a NavState parameter.
 * <p>Algorithm:
 * <ul>
 *   <li>sort dimVals by name and/or dimensionName, or by id and/or dimensionId
 *   <li>sort ascending or descending
 * </ul>
 * <p><b>Warning:</b> Sorting in descending order is not recommended,
 * because it is theoretically possible that a dimvals alias
 * could sort higher than the aliased dimval. As an example, consider sorting
 * in descending order the following dimvals sharing the same dimension: A, C,
 * and B. Assuming that B is an alias to A and follows C, the resulting
 * collection will be sorted as: C, B, A.
 */
public class SeoNavStateCanonicalizer
    implements Comparator, NavStateCanonicalizer {

  /** Flag indicating the dimension value name is used for sorting */
  private boolean mSortByName   = true;
  /** Flag indicating the dimension is used for sorting */
  private boolean mSortByDimension  = true;
  /** Flag indicating the sort order is ascending */
  private boolean mAscending    = true;
  /** Integer representation of the sort order; 1 is ascending, -1 is
   * descending */
  private int     mOrder        = 1;
  /** Flag indicating that case is ignored when sorting; used only when
   * sorting by name */
  private boolean mIgnoreCase   = false;

  /** Creates a new, empty instance of this class */
  public SeoNavStateCanonicalizer() {
  }

  /**
   * Returns the flag indicating if dimension value names are used for
   * sorting
   */
  public boolean getSortByName() {
    return mSortByName;
  }

  /**
   * Sets the flag indicating if dimension value names are used for
   * sorting
   *
   * @param pSortByName   {@code true} if dimension value names are used for
   *                      sorting
   */
  public void setSortByName(boolean pSortByName) {
    mSortByName = pSortByName;
  }

  /**
   * Returns the flag indicating if dimension names are used for
   * sorting
   */
  public boolean getSortByDimension() {
    return mSortByDimension;
  }

  /**
   * Sets the flag indicating if dimension names are used for
   * sorting
   *
   * @param pSortByDimension   {@code true} if dimension names are used for
   *                           sorting
   */
  public void setSortByDimension(boolean pSortByDimension) {
    mSortByDimension = pSortByDimension;
  }

  /** Returns the flag indicating if the sorting is performed in ascending */
  public boolean getAscending() {
    return mAscending;
  }

  /**
   * Sets the flag indicating if the sorting is performed in ascending order
   *
   * @param  pAscending     {@code true} if the sort order is ascending
   */
  public void setAscending(boolean pAscending) {
    mAscending = pAscending;
    // mOrder is kept in step with mAscending, so compare can flip the sign by multiplying instead
    // of testing the flag.
    mOrder = (mAscending ? 1 : -1);
  }

  /**
   * Returns the flag indicating if the sorting ignores case; used only when
   * sorting by name
   */
  public boolean getIgnoreCase() {
    return mIgnoreCase;
  }

  /**
   * Sets the flag indicating if sorting ignores case.  Used only when sorting
   * by name.
   *
   * @param pIgnoreCase     {@code true} to sort ignoring case
   */
  public void setIgnoreCase(boolean pIgnoreCase) {
    mIgnoreCase = pIgnoreCase;
  }

  /**
   * Canonicalize the contents of a NavState URL parameter.  The provided
   * NavState UrlParam object will be modified by this method.
   */
  public void canonicalize(NavStateUrlParam pNavState) {
    // Obtain a mutable copy of the DimLocations if necessary.
    DimLocationList dimLocList = pNavState.getDimLocationList();
    MutableDimLocationList mutableList;
    // An existing mutable list is sorted in place, so that list object itself is reordered.
    if (dimLocList instanceof MutableDimLocationList) {
      mutableList = (MutableDimLocationList)dimLocList;
    } else {
      // A copy is made when the list is not mutable; setDimLocationList below then installs the
      // sorted copy.
      mutableList = new MutableDimLocationList(dimLocList);
    }

    // Sort the DimLocations.
    Collections.sort((List)mutableList, this);

    // Update the NavState URL parameter
    pNavState.setDimLocationList(mutableList);
  }

  /**
   * Performs the sorting of DimLocations.
   *
   * @param  pObject1   the first object to compare
   * @param  pObject2   the second object to compare
   * @throws IllegalArgumentException if the objects aren't DimLocations
   */
  public int compare(Object pObject1, Object pObject2) {
    // Null or non-DimLocation elements go to the exception below, which aborts the whole sort.
    if (pObject1 instanceof DimLocation &&
        pObject2 instanceof DimLocation) {
      // With sort by name, ids are never compared, so ties on name keep their order because
      // Collections.sort is stable.
      if (mSortByName) {
        String name1 = getNameSortKey((DimLocation)pObject1);
        String name2 = getNameSortKey((DimLocation)pObject2);
        // Sorting by name needs non-null names; a null name1 throws NullPointerException.
        if (mIgnoreCase)
          return mOrder * name1.compareToIgnoreCase(name2);
        else
          return mOrder * name1.compareTo(name2);
      }

      // Ids are used only when mSortByName is false; by default dimensions are ordered by
      // dimension name.
      Long id1 = getIdSortKey((DimLocation)pObject1);
      Long id2 = getIdSortKey((DimLocation)pObject2);
      // Multiplying by -1 reverses the order; compareTo returns a sign-based value, so negating it
      // cannot overflow as negating Integer.MIN_VALUE would.
      return mOrder * id1.compareTo(id2);
    }

    String name1 = (null == pObject1)
        ? "null" : pObject1.getClass().getName();
    String name2 = (null == pObject2)
        ? "null" : pObject2.getClass().getName();
    throw new IllegalArgumentException(
        "Cannot compare objects that aren't DimLocation: " +
        "pObject1.class=" + name1 +
        "; pObject2.class=" + name2);
  }

  /**
   * Determines whether some other object is "equal to" this one.
   *
   * @param  pObject   the reference object with which to compare
   */
  public boolean equals(Object pObject) {
    // Equal only to the same instance, so two instances with identical settings are still not
    // equal.
    if (pObject instanceof SeoNavStateCanonicalizer)
      return (pObject == this);
    else
      return false;
  }

  /**
   * Returns the name sort key of a DimLocation.
   *
   * @param     pDimLoc   the DimLocation to retrieve the sort key from
   * @return    the dimension name if sorting by dimension, otherwise the
   *            dimension value name
   */
  private String getNameSortKey(DimLocation pDimLoc) {
    DimVal dimVal = pDimLoc.getDimValue();
    // When mSortByDimension is true, all values of one dimension share one key and keep their
    // input order relative to each other.
    return (mSortByDimension ?
        dimVal.getDimensionName() : dimVal.getName());
  }

  /**
   * Returns the id sort key of a DimLocation.
   *
   * @param     pDimLoc   the DimLocation to retrieve sort key from
   * @return    the dimension id if sorting by dimension, otherwise the
   *            dimension value id
   */
  private Long getIdSortKey(DimLocation pDimLoc) {
    DimVal dimVal = pDimLoc.getDimValue();
    // The dimension id or the value id, depending on the same flag that chooses the name key.
    return (mSortByDimension ?
        new Long(dimVal.getDimensionId()) : new Long(dimVal.getId()));
  }
}
