/*
 * Holds a URL parameter whose value is a navigation state: an ordered list of dimension locations,
 * each pairing a selected dimension value with its ancestors. The text written to the URL is the
 * ids of those selected values joined by single spaces, then URL-encoded with the owning state's
 * encoding. The setters load the list from another list, from dimensions, or from a record plus
 * values. selectAncestor, removeDescriptor and selectRefinement never alter the current list; each
 * builds a new one and swaps it into the field.
 */
package com.midadex.soleng.urlformatter.support;

import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimLocationList;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.DimValHelper;
import com.midadex.navigation.DimValList;
import com.midadex.navigation.Dimension;
import com.midadex.navigation.DimensionList;
import com.midadex.navigation.ERec;
import com.midadex.navigation.MutableDimLocation;
import com.midadex.navigation.MutableDimLocationList;
import com.midadex.navigation.MutableDimValList;
import com.midadex.soleng.urlformatter.NavStateUrlParam;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ListIterator;

/**
 * Interface of implementation for <code>MidadexUrlParam</code> specific to
 * parameters that have <code>DimLocationList</code> values.<p>
 */
public class NavStateUrlParamImpl extends UrlParamImpl
                                  implements NavStateUrlParam {

  /**
   * The <code>DimLocationList</code> value.
   */
  private MutableDimLocationList mDimLocationList;

  /**
   * Creates a <code>NavStateUrlParamImpl</code>.
   * @param pUrlState the <code>UrlState</code> to which this parameter
   *                      belongs.
   * @param pKey the parameter key.
   */
  public NavStateUrlParamImpl(UrlState pUrlState, String pKey) {
    // The base value is passed as null because getValue is overridden to derive the text from the
    // location list instead.
    super(pUrlState, pKey, null);
    // Starting with an empty list makes getValue return "" rather than null before any setter
    // runs.
    mDimLocationList = new MutableDimLocationList();
  }

  /**
   * Returns space-delimited string of the dimension value ids in a
   * <code>DimLocationList</code>
   * @param pDimLocationList the <code>DimLocationList</code> to be converted
   * @return String representation of the <code>DimLocationList</code>
   */
  private String encodeNavState(DimLocationList  pDimLocationList) {
    // A null list yields null and an empty list yields "", so callers can tell the two apart.
    if (null == pDimLocationList) {
      return null;
    }

    if (pDimLocationList.size() == 0) {
      return "";
    }

    // Sixteen characters per entry is only a starting capacity; the buffer grows if the ids are
    // longer.
    StringBuffer lStringBuffer = new StringBuffer(16 * pDimLocationList.size());
    boolean      lIsFirst = true;
    long         lDimValueId;

    // Each location contributes the id of its selected value, with a space before every entry but
    // the first, so ids 101 and 2043 give "101 2043".
    for (ListIterator lListIter = pDimLocationList.listIterator(); lListIter.hasNext();) {
      lDimValueId = ((DimLocation)lListIter.next()).getDimValue().getId();

      if (lIsFirst) {
        lIsFirst = false;
      } else {
        lStringBuffer.append(' ');
      }

      lStringBuffer.append(Long.toString(lDimValueId));
    }

    return lStringBuffer.toString();
  }

  /**
   * @inheritDoc
   */
  public String getValue() {
    return encodeNavState(mDimLocationList);
  }

  /**
   * @inheritDoc
   */
  public String getEncodedValue() throws UrlFormatException {
    try {
      // URLEncoder turns the separating space into '+', so "101 2043" is written as "101+2043".
      return URLEncoder.encode(getValue(), getUrlState().getEncoding());
    } catch (UnsupportedEncodingException e)  {
      throw new UrlFormatException(e);
    }
  }

  /**
   * @inheritDoc
   */
  public void setDimLocationList(DimLocationList pDimLocationList) {
    if (null == pDimLocationList) {
      throw new IllegalArgumentException("pDimLocationList cannot be null");
    }

    // A mutable list is kept by reference, so the caller and this parameter share it until a
    // select or remove call swaps in a new list; any other list type is wrapped in a new
    // MutableDimLocationList.
    if (pDimLocationList instanceof MutableDimLocationList) {
      mDimLocationList = (MutableDimLocationList)pDimLocationList;
    } else {
      mDimLocationList = new MutableDimLocationList(pDimLocationList);
    }
  }

  /**
   * @inheritDoc
   */
  public void setDimLocationList(DimensionList pDimensionList) {
    if (null == pDimensionList) {
      throw new IllegalArgumentException("pDescriptorDimensionList cannot be null");
    }

    mDimLocationList = new MutableDimLocationList(pDimensionList);
  }

  /**
   * @inheritDoc
   */
  public void setDimLocationList(ERec pERec,
                                 DimValList pDimValList) {
    if (null == pERec) {
      throw new IllegalArgumentException("pERec cannot be null");
    }

    if (null == pDimValList) {
      throw new IllegalArgumentException("pDimValList cannot be null");
    }

    mDimLocationList = new MutableDimLocationList(pERec, pDimValList);
  }

  /**
   * @inheritDoc
   */
  public DimLocationList getDimLocationList() {
    // The stored list itself is returned, so changing it changes this parameter's value.
    return mDimLocationList;
  }

  /**
   * @inheritDoc
   */
  public void selectAncestor(DimVal pAncestor, DimVal pDescriptor) {

    if (null == pAncestor) {
      throw new IllegalArgumentException("pAncestor cannot be null");
    }

    if (null == pDescriptor) {
      throw new IllegalArgumentException("pDescriptor cannot be null");
    }

    // Both values must come from the same dimension; when they are the same value, the call
    // returns with the list untouched.
    if (pAncestor.getDimensionId() != pDescriptor.getDimensionId()) {
      throw new IllegalArgumentException(
          "pAncestor and pDescriptor are not from the same dimension");
    }

    // do nothing if pAncestor and pDescriptor refer to the same DimVal
    if (pAncestor.getId() == pDescriptor.getId()) {
      return;
    }

    MutableDimLocationList  lMutableDimLocationList = new MutableDimLocationList();

    ListIterator lListIter = mDimLocationList.listIterator();
    while (lListIter.hasNext()) {
      DimLocation lSelectedDimLocation = (DimLocation)lListIter.next();
      DimVal      lSelectedDescriptor = lSelectedDimLocation.getDimValue();

      // Every location whose selected value has the descriptor's id is rewritten; locations with
      // other ids are carried over as the same objects.
      if (pDescriptor.getId() == lSelectedDescriptor.getId()) {
        MutableDimLocation  lMutableDimLocation = new MutableDimLocation();
        MutableDimValList   lMutableDimValList = new MutableDimValList();
        DimValList          lSelectedDimValList = lSelectedDimLocation.getAncestors();

        // Only the ancestors before the first one that is pAncestor or pDescriptor are kept. With
        // ancestors [A1, A2, A3] and pAncestor A2, the new location selects A2 with ancestors
        // [A1]; if neither value appears, the whole chain is kept.
        ListIterator lAncestorListIter = lSelectedDimValList.listIterator();
        while (lAncestorListIter.hasNext()) {
          DimVal      lSelectedAncestor = (DimVal)lAncestorListIter.next();
          if ((lSelectedAncestor.getId() == pAncestor.getId()) ||
              (lSelectedAncestor.getId() == pDescriptor.getId())) {
            break;
          }
          lMutableDimValList.appendDimVal(lSelectedAncestor);
        }

        // add pAncestor to the DimLocation
        lMutableDimLocation.setDimValue(pAncestor);
        lMutableDimLocation.setAncestors(lMutableDimValList);
        lMutableDimLocationList.appendDimLocation(lMutableDimLocation);
      } else {
        lMutableDimLocationList.appendDimLocation(lSelectedDimLocation);
      }
    }

    mDimLocationList = lMutableDimLocationList;
  }

  /**
   * @inheritDoc
   */
  public void removeDescriptor(DimVal pDescriptor) {
    if (null == pDescriptor) {
      throw new IllegalArgumentException("pDescriptor cannot be null");
    }

    MutableDimLocationList  lMutableDimLocationList = new MutableDimLocationList();

    ListIterator lListIter = mDimLocationList.listIterator();
    while (lListIter.hasNext()) {
      DimLocation lNavDimLocation = (DimLocation)lListIter.next();
      // Every location whose selected value matches the id is dropped; if none matches, the new
      // list has the same entries as before.
      if (lNavDimLocation.getDimValue().getId() != pDescriptor.getId()) {
        lMutableDimLocationList.appendDimLocation(lNavDimLocation);
      }
    }

    mDimLocationList = lMutableDimLocationList;
  }

  /**
   * @inheritDoc
   */
  public void selectRefinement(Dimension pRefinementDimension,
                               DimVal pRefinement) {
    if (null == pRefinementDimension) {
      throw new IllegalArgumentException(
              "pRefinementDimension cannot be null");
    }

    if (null == pRefinement) {
      throw new IllegalArgumentException("pRefinement cannot be null");
    }

    if (pRefinementDimension.getId() != pRefinement.getDimensionId()) {
      throw new IllegalArgumentException( 
              "pRefinementDimension and pRefinement are not " +
              "from the same dimension");
    }

    // The dimension and value are wrapped in one location, so both overloads share the replacement
    // rules below.
    selectRefinement(new MutableDimLocation(pRefinementDimension, pRefinement));
  }

  /**
   * @inheritDoc
   */
  public void selectRefinement(DimLocation pRefinement) {
    if (null == pRefinement) {
      throw new IllegalArgumentException("pRefinement cannot be null");
    }

    boolean lSelectedRefinement = false;
    DimVal lRefinement = pRefinement.getDimValue();
    MutableDimLocationList lMutableDimLocationList = new MutableDimLocationList();

    ListIterator lListIter = mDimLocationList.listIterator();
    while (lListIter.hasNext()) {
      DimLocation lNavDimLocation = (DimLocation)lListIter.next();
      DimVal lNavDimVal = lNavDimLocation.getDimValue();

      if (lNavDimVal.getDimensionId() == lRefinement.getDimensionId()) {
        // Two multi-select values from the same dimension coexist. With [red, M] where red is
        // multi-select, refining to multi-select blue keeps red and appends blue at the end,
        // giving [red, M, blue].
        if (DimValHelper.isMultiSelect(lRefinement) &&
            DimValHelper.isMultiSelect(lNavDimVal)) {
          lMutableDimLocationList.appendDimLocation(lNavDimLocation);
        } else {
          // Otherwise the first same-dimension entry is replaced in place by the refinement, and
          // later same-dimension entries are dropped. With [red, M] where red is single-select,
          // refining to blue gives [blue, M]. A non-navigable refinement removes those entries and
          // inserts nothing.
          if (!lSelectedRefinement && lRefinement.isNavigable()) {
            lMutableDimLocationList.appendDimLocation(pRefinement);
            lSelectedRefinement = true;
          }
        }
      } else {
        lMutableDimLocationList.appendDimLocation(lNavDimLocation);
      }
    }

    // When no entry was replaced, a navigable refinement is appended after all kept entries.
    if (!lSelectedRefinement && lRefinement.isNavigable()) {
      lMutableDimLocationList.appendDimLocation(pRefinement);
    }

    mDimLocationList = lMutableDimLocationList;
  }

  /**
   * @inheritDoc
   */
  @Override
  public Object clone() {
    NavStateUrlParamImpl lClonedNavStateUrlParamImpl =
            new NavStateUrlParamImpl(getUrlState(), getKey());

    // The empty list made by the constructor is replaced by the result of this list's own clone,
    // so the copy does not hold this parameter's list object.
    lClonedNavStateUrlParamImpl.mDimLocationList =
            (MutableDimLocationList) mDimLocationList.clone();

    return lClonedNavStateUrlParamImpl;
  }
}
