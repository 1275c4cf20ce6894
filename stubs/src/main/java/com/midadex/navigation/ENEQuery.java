// Stands in for the MDEX presentation API: a query to the engine.
package com.midadex.navigation;

import java.io.Serializable;

/**
 * A query to the engine. It may hold a navigation part (the selected values, the bulk records
 * and aggregate records wanted), a dimension search, a record spec and an aggregate record spec;
 * the engine answers each part that is set.
 */
public class ENEQuery implements Serializable {

  private static final long serialVersionUID = 1L;

  private DimValIdList mNavDescriptors;
  private DimValIdList mNavExposedRefinements;
  private long mNavERecsOffset;
  private long mNavAggrERecsOffset;
  private String mNavRollupKey;
  private int mNavNumBulkERecs;
  private int mNavNumBulkAggrERecs;
  private int mNavERecsPerAggrERec = -1;
  private FieldList mSelection;

  private String mERecSpec;
  private String mAggrERecSpec;
  private String mAggrERecRollupKey;
  private DimValIdList mAggrERecNavDescriptors;

  private String mDimSearchTerms;
  private boolean mDimSearchCompound;
  private DimValIdList mDimSearchNavDescriptors;
  private int mDimSearchNumDimValues = -1;
  private long mDimSearchDimension = -1;

  /**
   * Creates an empty query.
   */
  public ENEQuery() {
  }

  /**
   * @return the selected value ids (0 is the root), or null when the query has no navigation
   *         part
   */
  public DimValIdList getNavDescriptors() {
    return mNavDescriptors;
  }

  /**
   * @param navDescriptors the selected value ids (0 is the root); null removes the navigation
   *        part
   */
  public void setNavDescriptors(DimValIdList navDescriptors) {
    mNavDescriptors = navDescriptors;
  }

  /**
   * @return the value ids whose refinements are exposed, or null
   */
  public DimValIdList getNavExposedRefinements() {
    return mNavExposedRefinements;
  }

  void setNavExposedRefinements(DimValIdList navExposedRefinements) {
    mNavExposedRefinements = navExposedRefinements;
  }

  /**
   * @return the offset of the first bulk record returned
   */
  public long getNavERecsOffset() {
    return mNavERecsOffset;
  }

  void setNavERecsOffset(long navERecsOffset) {
    mNavERecsOffset = navERecsOffset;
  }

  /**
   * @return the offset of the first bulk aggregate record returned
   */
  public long getNavAggrERecsOffset() {
    return mNavAggrERecsOffset;
  }

  void setNavAggrERecsOffset(long navAggrERecsOffset) {
    mNavAggrERecsOffset = navAggrERecsOffset;
  }

  /**
   * @return the property by which records are rolled up into aggregate records, or null
   */
  public String getNavRollupKey() {
    return mNavRollupKey;
  }

  /**
   * @param navRollupKey the property by which records are rolled up, or null
   */
  public void setNavRollupKey(String navRollupKey) {
    mNavRollupKey = navRollupKey;
  }

  /**
   * @return how many bulk records are asked for: 0 none, -1 all
   */
  public int getNavNumBulkERecs() {
    return mNavNumBulkERecs;
  }

  /**
   * @param navNumBulkERecs how many bulk records to return: 0 none, -1 all
   */
  public void setNavNumBulkERecs(int navNumBulkERecs) {
    mNavNumBulkERecs = navNumBulkERecs;
  }

  /**
   * @return how many bulk aggregate records are asked for: 0 none, -1 all
   */
  public int getNavNumBulkAggrERecs() {
    return mNavNumBulkAggrERecs;
  }

  /**
   * @param navNumBulkAggrERecs how many bulk aggregate records to return: 0 none, -1 all
   */
  public void setNavNumBulkAggrERecs(int navNumBulkAggrERecs) {
    mNavNumBulkAggrERecs = navNumBulkAggrERecs;
  }

  /**
   * @return how many member records each aggregate record carries: -1 all (the default)
   */
  public int getNavERecsPerAggrERec() {
    return mNavERecsPerAggrERec;
  }

  /**
   * @param navERecsPerAggrERec how many member records each aggregate record carries: -1 all
   */
  public void setNavERecsPerAggrERec(int navERecsPerAggrERec) {
    mNavERecsPerAggrERec = navERecsPerAggrERec;
  }

  /**
   * @return the record properties to return, or null for all
   */
  public FieldList getSelection() {
    return mSelection;
  }

  /**
   * @param selection the record properties to return, or null for all
   */
  public void setSelection(FieldList selection) {
    mSelection = selection;
  }

  /**
   * @return the spec of the record asked for, or null
   */
  public String getERecSpec() {
    return mERecSpec;
  }

  void setERecSpec(String eRecSpec) {
    mERecSpec = eRecSpec;
  }

  /**
   * @return the spec of the aggregate record asked for, or null
   */
  public String getAggrERecSpec() {
    return mAggrERecSpec;
  }

  void setAggrERecSpec(String aggrERecSpec) {
    mAggrERecSpec = aggrERecSpec;
  }

  /**
   * @return the rollup key of the aggregate record asked for, or null
   */
  public String getAggrERecRollupKey() {
    return mAggrERecRollupKey;
  }

  void setAggrERecRollupKey(String aggrERecRollupKey) {
    mAggrERecRollupKey = aggrERecRollupKey;
  }

  /**
   * @return the navigation state of the aggregate record asked for, or null
   */
  public DimValIdList getAggrERecNavDescriptors() {
    return mAggrERecNavDescriptors;
  }

  void setAggrERecNavDescriptors(DimValIdList aggrERecNavDescriptors) {
    mAggrERecNavDescriptors = aggrERecNavDescriptors;
  }

  /**
   * @return the dimension search terms ("*" matches every value), or null when the query has no
   *         dimension search
   */
  public String getDimSearchTerms() {
    return mDimSearchTerms;
  }

  /**
   * @param dimSearchTerms the dimension search terms ("*" matches every value); null removes
   *        the dimension search
   */
  public void setDimSearchTerms(String dimSearchTerms) {
    mDimSearchTerms = dimSearchTerms;
  }

  /**
   * @return whether the dimension search is compound
   */
  public boolean getDimSearchCompound() {
    return mDimSearchCompound;
  }

  /**
   * @param dimSearchCompound whether the dimension search is compound
   */
  public void setDimSearchCompound(boolean dimSearchCompound) {
    mDimSearchCompound = dimSearchCompound;
  }

  /**
   * @return the navigation state the dimension search runs in, or null for the root
   */
  public DimValIdList getDimSearchNavDescriptors() {
    return mDimSearchNavDescriptors;
  }

  /**
   * @param dimSearchNavDescriptors the navigation state the dimension search runs in
   */
  public void setDimSearchNavDescriptors(DimValIdList dimSearchNavDescriptors) {
    mDimSearchNavDescriptors = dimSearchNavDescriptors;
  }

  /**
   * @return how many values per dimension the dimension search returns: -1 all (the default)
   */
  public int getDimSearchNumDimValues() {
    return mDimSearchNumDimValues;
  }

  /**
   * @param dimSearchNumDimValues how many values per dimension to return: -1 all
   */
  public void setDimSearchNumDimValues(int dimSearchNumDimValues) {
    mDimSearchNumDimValues = dimSearchNumDimValues;
  }

  /**
   * @return the only dimension the dimension search looks in, or -1 for all (the default)
   */
  public long getDimSearchDimension() {
    return mDimSearchDimension;
  }

  /**
   * @param dimSearchDimension the only dimension to search, or -1 for all
   */
  public void setDimSearchDimension(long dimSearchDimension) {
    mDimSearchDimension = dimSearchDimension;
  }
}
