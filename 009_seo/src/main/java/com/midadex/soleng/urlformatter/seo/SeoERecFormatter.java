package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.AssocDimLocations;
import com.midadex.navigation.AssocDimLocationsList;
import com.midadex.navigation.DimLocation;
import com.midadex.navigation.ERec;
import com.midadex.navigation.PropertyMap;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Default implementation of an {@link ERecFormatter}.  Formats {@link ERec}
 * objects for rendering as a per-record URL parameter in an SEO-compliant URL.
 * Intended to be used by an {@link AggrERecFormatter} during the generation
 * of an SEO-compliant URL in {@link com.midadex.soleng.urlformatter.UrlFormatter}.
 */
public class SeoERecFormatter implements ERecFormatter {
  /** StringFormatter that returns its input unchanged; used in place of null. **/
  private static final StringFormatter NOOP_STRING_FORMATTER =
      new StringFormatter() {
        // A null or empty result from this pass-through formatter is skipped by formatERec.
        public String format(UrlState pUrlState, String pInputString) {
          return pInputString;
        }
      };

  /**
   * Flag indicating whether to use Dimension name or Dimension ID to
   * retrieve matching DimLocations.
   */
  private boolean mUseDimensionNameAsKey = false;

  /** The DimLocation formatters used by this instance. */
  private DimLocationFormatter[] mDimLocationFormatters = null;

  /** The property keys used by this instance. */
  private String[] mPropertyKeys = null;

  /** The String formatter to format the ERec properties */
  private StringFormatter mPropertyFormatter = NOOP_STRING_FORMATTER;

  /** Creates a new, empty instance of this class. */
  public SeoERecFormatter() { }

  /**
   * Returns the flag indicating whether to lookup ERec values using the
   * Dimension name or Dimension ID.
   */
  public boolean getUseDimensionNameAsKey() {
    return mUseDimensionNameAsKey;
  }

  /**
   * Sets the flag indicating whether to lookup ERec values using the Dimension
   * name or Dimension ID.
   *
   * @param pUseDimensionNameAsKey   {@code true} to use Dimension names as keys
   */
  public void setUseDimensionNameAsKey(boolean pUseDimensionNameAsKey) {
    mUseDimensionNameAsKey = pUseDimensionNameAsKey;
  }

  /** Returns an array of DimLocationFormatter used to format DimLocation. */
  public DimLocationFormatter[] getDimLocationFormatters() {
    return mDimLocationFormatters;
  }

  /**
   * Sets an array of DimLocationFormatter used to format DimLocation.
   *
   * @param pDimLocationFormatters
   */
  public void setDimLocationFormatters(
      DimLocationFormatter[] pDimLocationFormatters) {
    mDimLocationFormatters = pDimLocationFormatters;
  }

  /**
   * Returns an array of Strings that contains the properties keys to use when
   * looking up the properties in an ERec.
   */
  public String[] getPropertyKeys() {
    return mPropertyKeys;
  }

  /**
   * Sets an array of Strings that contains the properties keys to use when
   * looking up the properties in an ERec.
   *
   * @param pPropertyKeys
   */
  public void setPropertyKeys(String[] pPropertyKeys) {
    mPropertyKeys = pPropertyKeys;
  }

  /** Returns a StringFormatter to format the ERec properties. */
  public StringFormatter getPropertyFormatter() {
    return mPropertyFormatter;
  }

  /**
   * Sets a StringFormatter to format the ERec properties.
   *
   * @param pPropertyFormatter   StringFormatter to use
   */
  public void setPropertyFormatter(StringFormatter pPropertyFormatter) {
    // Null becomes pass-through, so the property loop can call mPropertyFormatter without a null
    // check.
    if (null == pPropertyFormatter)
      mPropertyFormatter = NOOP_STRING_FORMATTER;
    else
      mPropertyFormatter = pPropertyFormatter;
  }

  /**
   * Returns a String representation of the specified {@link ERec}.
   *
   * @param pUrlState   the current UrlState
   * @param pERec       the record to format
   * @throws UrlFormatException
   */
  public String formatERec(UrlState pUrlState, ERec pERec)
      throws UrlFormatException {
    StringBuffer eRecString = new StringBuffer();

    // Apply the DimLocationFormatters
    if (null != mDimLocationFormatters) {
      // Only read when formatters are configured; a record with no dimension formatters skips
      // dimension lookup entirely.
      AssocDimLocationsList dimLocList = pERec.getDimValues();

      boolean isFirst = true;
      for (int i = 0; i < mDimLocationFormatters.length; i++) {
        // Determine the DimLocations to format
        DimLocationFormatter formatter = mDimLocationFormatters[i];
        // The key type must agree with mUseDimensionNameAsKey: a String for names, a Long for ids.
        // Anything else throws ClassCastException.
        Object key = formatter.getKey();
        AssocDimLocations dimLocs = null;
        if (mUseDimensionNameAsKey) {
          dimLocs = dimLocList.getAssocDimLocations((String)key);
        } else {
          // A null key with ids in use throws NullPointerException on longValue.
          Long id = (Long)key;
          dimLocs = dimLocList.getAssocDimLocations(id.longValue());
        }

        // Format the DimLocations
        if (null != dimLocs) {
          ListIterator dimLocIter = dimLocs.listIterator();
          while (dimLocIter.hasNext()) {
            DimLocation dimLoc = (DimLocation)dimLocIter.next();
            String dimLocString = formatter.formatDimLocation(pUrlState,
                dimLoc);

            // Insert a field delimiter before every field, even an empty one.
            if (isFirst) {
              // Both branches append '/', so every DimLocation found adds a delimiter even when
              // its text is empty; two found locations with empty text give "//".
              isFirst = false;
              eRecString.append('/');
            } else
              eRecString.append('/');

            // An empty location keeps its slash, so the positions of the fields in the path stay
            // fixed.
            if (null != dimLocString && !("".equals(dimLocString)))
              eRecString.append(dimLocString);
          }
        }
      }
    }

    // Apply the PropertyFormatters
    if (null != mPropertyKeys) {
      // Unlike dimension fields, empty property values are skipped along with their slash, so
      // property fields have no fixed positions.
      PropertyMap properties = pERec.getProperties();
      for (int i = 0; i < mPropertyKeys.length; i++) {
        String propKey = mPropertyKeys[i];
        Collection valColl = properties.getValues(propKey);
        if (null != valColl) {
          Iterator valIter = valColl.iterator();
          while (valIter.hasNext()) {
            // Every property value must be a String; any other type throws ClassCastException
            // here.
            String valString = mPropertyFormatter.format(pUrlState,
                (String)valIter.next());

            // Insert a field delimiter and format the field if necessary:
            // - skip if the field is empty.
            if (null != valString && !("".equals(valString))) {
              // All values of a multi-valued property are appended in collection order, each after
              // its own '/'.
              eRecString.append('/');
              eRecString.append(valString);
            }
          }
        }
      }
    }

    // The result starts with '/' whenever any field was written; it is empty if nothing was.
    return eRecString.toString();
  }
}
