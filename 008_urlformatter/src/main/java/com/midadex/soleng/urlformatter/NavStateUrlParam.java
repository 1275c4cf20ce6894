package com.midadex.soleng.urlformatter;

import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimLocationList;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.DimValList;
import com.midadex.navigation.Dimension;
import com.midadex.navigation.DimensionList;
import com.midadex.navigation.ERec;

/**
 * A {@link UrlParam} that holds a navigation state as a list of dimension locations, and edits
 * it. The URL value is the ids of the selected dimension values.
 */
public interface NavStateUrlParam extends UrlParam {

  /**
   * Returns the selected dimension locations.
   *
   * @return the list of locations, never null
   */
  DimLocationList getDimLocationList();

  /**
   * Replaces the navigation state with the given locations.
   *
   * @param pDimLocationList the new locations
   */
  void setDimLocationList(DimLocationList pDimLocationList);

  /**
   * Replaces the navigation state with the descriptors of the given dimensions, as found in
   * navigation results.
   *
   * @param pDimensionList the descriptor dimensions
   */
  void setDimLocationList(DimensionList pDimensionList);

  /**
   * Replaces the navigation state with the record's locations of the given dimension values.
   *
   * @param pERec the record
   * @param pDimValList the dimension values to look up in the record
   */
  void setDimLocationList(ERec pERec, DimValList pDimValList);

  /**
   * Adds a refinement to the navigation state, replacing the selection in the same dimension
   * unless both are multi-select.
   *
   * @param pRefinement the location of the refinement
   */
  void selectRefinement(DimLocation pRefinement);

  /**
   * Adds a refinement of the given dimension to the navigation state.
   *
   * @param pRefinementDimension the dimension of the refinement
   * @param pRefinement the refinement
   */
  void selectRefinement(Dimension pRefinementDimension, DimVal pRefinement);

  /**
   * Replaces a selected descriptor by one of its ancestors.
   *
   * @param pAncestor the ancestor to select
   * @param pDescriptor the selected descriptor
   */
  void selectAncestor(DimVal pAncestor, DimVal pDescriptor);

  /**
   * Removes a descriptor from the navigation state.
   *
   * @param pDescriptor the descriptor to remove
   */
  void removeDescriptor(DimVal pDescriptor);
}
