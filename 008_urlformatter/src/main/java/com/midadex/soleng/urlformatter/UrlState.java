package com.midadex.soleng.urlformatter;

import com.midadex.navigation.AggrERec;
import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimLocationList;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.ERec;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state carried by a URL: its parameters, one per key, in the order they were first set.
 * Parameters are created by the state's {@link UrlFormatter}, and {@link #toString()} formats the
 * state through that formatter. The navigation state (key "N" by default), the record ("R") and
 * the aggregate record ("A") are held as typed parameters once they are set or
 * {@link #inform(ENEQueryResults) informed} from query results; a parsed URL holds them as plain
 * parameters until then.
 */
public class UrlState implements Cloneable {

  /** The formatter that parses, formats and creates the parameters of this state. */
  private final UrlFormatter mUrlFormatter;

  /** The character encoding of this state; never null. */
  private final String mEncoding;

  /** The parameters by key, in insertion order. */
  private final Map mParams = new LinkedHashMap();

  /**
   * Creates an empty state.
   *
   * @param pUrlFormatter the formatter of this state
   * @param pEncoding the character encoding; when null, the formatter's default encoding is used
   */
  public UrlState(UrlFormatter pUrlFormatter, String pEncoding) {
    // Checked here because every parameter, and toString, goes through the formatter.
    if (null == pUrlFormatter) {
      throw new IllegalArgumentException("pUrlFormatter cannot be null");
    }
    mUrlFormatter = pUrlFormatter;
    // The default is looked up once; a later change to the formatter's default does not reach an
    // existing state.
    mEncoding = (null != pEncoding) ? pEncoding : pUrlFormatter.getDefaultEncoding();
  }

  /**
   * Returns the character encoding used to encode and decode the parameters.
   *
   * @return the encoding, never null
   */
  public String getEncoding() {
    return mEncoding;
  }

  /**
   * Returns the parameters of this state, as {@link UrlParam}s in insertion order.
   *
   * @return a read-only view of the parameters
   */
  public Collection getParameters() {
    // A live view: it follows later changes to this state, and changing it through the view throws
    // UnsupportedOperationException.
    return Collections.unmodifiableCollection(mParams.values());
  }

  /**
   * Sets a plain parameter, replacing any parameter with the same key.
   *
   * @param pKey the key
   * @param pValue the value; null for a key-only parameter
   */
  public void setParam(String pKey, String pValue) {
    put(mUrlFormatter.createUrlParam(this, pKey, pValue));
  }

  /**
   * Returns the parameter with the given key.
   *
   * @param pKey the key
   * @return the parameter, or null if there is none
   */
  public UrlParam getUrlParam(String pKey) {
    return (UrlParam)mParams.get(pKey);
  }

  /**
   * Tells whether this state has a navigation state parameter, plain or typed.
   *
   * @return true if the navigation state key is present
   */
  public boolean containsNavState() {
    // Also true for a plain parameter from a parsed URL, while getNavState returns null until
    // inform is called.
    return mParams.containsKey(mUrlFormatter.getNavStateParamKey());
  }

  /**
   * Tells whether this state has a record parameter, plain or typed.
   *
   * @return true if the record key is present
   */
  public boolean containsERec() {
    return mParams.containsKey(mUrlFormatter.getERecParamKey());
  }

  /**
   * Tells whether this state has an aggregate record parameter, plain or typed.
   *
   * @return true if the aggregate record key is present
   */
  public boolean containsAggrERec() {
    return mParams.containsKey(mUrlFormatter.getAggrERecParamKey());
  }

  /**
   * Returns the selected dimension locations.
   *
   * @return the locations, or null if there is no navigation state or it is still plain
   */
  public DimLocationList getNavState() {
    UrlParam param = getUrlParam(mUrlFormatter.getNavStateParamKey());
    // A plain parameter gives null here; it is not parsed.
    return (param instanceof NavStateUrlParam)
        ? ((NavStateUrlParam)param).getDimLocationList() : null;
  }

  /**
   * Returns the record of this state.
   *
   * @return the record, or null if there is none or it is still plain
   */
  public ERec getERec() {
    UrlParam param = getUrlParam(mUrlFormatter.getERecParamKey());
    return (param instanceof ERecUrlParam) ? ((ERecUrlParam)param).getERec() : null;
  }

  /**
   * Returns the aggregate record of this state.
   *
   * @return the aggregate record, or null if there is none or it is still plain
   */
  public AggrERec getAggrERec() {
    UrlParam param = getUrlParam(mUrlFormatter.getAggrERecParamKey());
    return (param instanceof AggrERecUrlParam) ? ((AggrERecUrlParam)param).getAggrERec() : null;
  }

  /**
   * Sets the record of this state, replacing any record parameter.
   *
   * @param pERec the record
   */
  public void setERec(ERec pERec) {
    put(mUrlFormatter.createERecUrlParam(this, pERec));
  }

  /**
   * Sets the aggregate record of this state, replacing any aggregate record parameter.
   *
   * @param pAggrERec the aggregate record
   */
  public void setAggrERec(AggrERec pAggrERec) {
    put(mUrlFormatter.createAggrERecUrlParam(this, pAggrERec));
  }

  /**
   * Selects a refinement (see {@link NavStateUrlParam#selectRefinement(DimLocation)}). A plain
   * navigation parameter is replaced, so {@link #inform(ENEQueryResults)} a parsed state first.
   *
   * @param pRefinement the location of the refinement
   * @param pCopy true to change and return a copy of this state, false to change this state
   * @return the changed state
   */
  public UrlState selectRefinement(DimLocation pRefinement, boolean pCopy) {
    // The clone is taken before the change, so with pCopy the original keeps its selection.
    UrlState state = pCopy ? (UrlState)clone() : this;
    // On a plain parameter this starts from an empty typed one, so a parsed selection not yet
    // informed is lost.
    state.navStateParam().selectRefinement(pRefinement);
    return state;
  }

  /**
   * Replaces a selected descriptor by its ancestor (see
   * {@link NavStateUrlParam#selectAncestor(DimVal, DimVal)}).
   *
   * @param pAncestor the ancestor to select
   * @param pDescriptor the selected descriptor
   * @param pCopy true to change and return a copy of this state, false to change this state
   * @return the changed state
   */
  public UrlState selectAncestor(DimVal pAncestor, DimVal pDescriptor, boolean pCopy) {
    UrlState state = pCopy ? (UrlState)clone() : this;
    state.navStateParam().selectAncestor(pAncestor, pDescriptor);
    return state;
  }

  /**
   * Removes a descriptor from the navigation state (see
   * {@link NavStateUrlParam#removeDescriptor(DimVal)}).
   *
   * @param pDescriptor the descriptor to remove
   * @param pCopy true to change and return a copy of this state, false to change this state
   * @return the changed state
   */
  public UrlState removeDescriptor(DimVal pDescriptor, boolean pCopy) {
    UrlState state = pCopy ? (UrlState)clone() : this;
    state.navStateParam().removeDescriptor(pDescriptor);
    return state;
  }

  /**
   * Turns the plain navigation state, record and aggregate record parameters into typed ones
   * from the results of the query built from this state: the navigation results' descriptor
   * dimensions become the navigation state (even when this state had none), and the results'
   * record or aggregate record become the record or aggregate record parameter.
   *
   * @param pResults the query results
   */
  public void inform(ENEQueryResults pResults) {
    // Only results with navigation replace the navigation state; record-only results leave it as
    // it was.
    if (null != pResults.getNavigation()) {
      // A fresh parameter replaces the old one instead of editing it, so clones made earlier keep
      // their own state.
      NavStateUrlParam navState = mUrlFormatter.createNavStateUrlParam(this);
      navState.setDimLocationList(pResults.getNavigation().getDescriptorDimensions());
      put(navState);
    }
    if (null != pResults.getERec()) {
      setERec(pResults.getERec());
    }
    if (null != pResults.getAggrERec()) {
      setAggrERec(pResults.getAggrERec());
    }
  }

  /**
   * Returns an independent copy of this state: same formatter and encoding, and a clone of each
   * parameter in the same order.
   *
   * @return the copy
   */
  public Object clone() {
    // The constructor gets a non-null encoding here, so the formatter's default is not consulted
    // again.
    UrlState copy = new UrlState(mUrlFormatter, mEncoding);
    for (Iterator it = mParams.values().iterator(); it.hasNext();) {
      // Parameters are cloned in order, so the copy keeps the same order and edits to its
      // navigation state do not reach this state.
      copy.put((UrlParam)((UrlParam)it.next()).clone());
    }
    return copy;
  }

  /**
   * Formats this state through its formatter.
   *
   * @return the URL
   * @throws IllegalStateException wrapping the {@link UrlFormatException} if formatting fails
   */
  public String toString() {
    try {
      return mUrlFormatter.formatUrl(this);
    } catch (UrlFormatException e) {
      // toString cannot throw a checked exception, so the failure goes out unchecked.
      throw new IllegalStateException(e);
    }
  }

  /** Puts a parameter under its key, replacing (in place) any parameter with that key. */
  private void put(UrlParam pParam) {
    // Replacing a key keeps its first position in the LinkedHashMap, so a replaced parameter stays
    // where it was first set.
    mParams.put(pParam.getKey(), pParam);
  }

  /** Returns the typed navigation state parameter, creating it in place of a plain one. */
  private NavStateUrlParam navStateParam() {
    UrlParam param = getUrlParam(mUrlFormatter.getNavStateParamKey());
    if (param instanceof NavStateUrlParam) {
      return (NavStateUrlParam)param;
    }
    // Created empty: the plain parameter's value is dropped, not parsed into locations.
    NavStateUrlParam navState = mUrlFormatter.createNavStateUrlParam(this);
    put(navState);
    return navState;
  }
}
