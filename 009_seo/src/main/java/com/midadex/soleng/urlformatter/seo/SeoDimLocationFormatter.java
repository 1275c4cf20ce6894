package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimVal;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

import java.util.ListIterator;

/**
 * Default implementation of a DimLocation formatting Object.
 */
public class SeoDimLocationFormatter implements DimLocationFormatter {
  /** StringFormatter that returns its input unchanged; used in place of null. */
  private static final StringFormatter NOOP_STRING_FORMATTER =
      new StringFormatter() {
        // Returns the input untouched, including null, which the callers then skip as an empty
        // field.
        public String format(UrlState pUrlState, String pInputString) {
          return pInputString;
        }
      };

  /** The key used to identify matching DimLocation */
  private Object mKey = null;

  /** Set to {@code true} when the root dimension should be appended */
  private boolean mAppendRoot = true;

  /**
   * Set to {@code true} when then dimension ancestors should be appended after
   * the root dimension
   */
  private boolean mAppendAncestors = true;

  /**
   * Set to {@code true} when then dimension descriptor should be appended after
   * its ancestors
   */
  private boolean mAppendDescriptor = true;

  /** The separator character used between fields */
  private char    mSeparator = '-';

  /** The StringFormatter used to format the root DimLocation.  **/
  private StringFormatter mRootStringFormatter = new UrlEncodedStringFormatter();

  /** The StringFormatter used to format the DimLocation descriptor fields. **/
  private StringFormatter mDimValStringFormatter = new UrlEncodedStringFormatter();

  /** Creates a new, empty instance of this class */
  public SeoDimLocationFormatter() { }

  /**
   * Creates a new instance of this class
   *
   * @param pKey               key used to identify the dimension values
   * @param pAppendRoot        append the root dimension when {@code true}
   * @param pAppendAncestors   append the dimension ancestors when {@code true}
   * @param pAppendDescriptor  append the dimension descriptor when {@code true}
   * @param pSeparator         character to use as separator
   */
  public SeoDimLocationFormatter(Object pKey, boolean pAppendRoot,
      boolean pAppendAncestors, boolean pAppendDescriptor, char pSeparator) {
    // Goes through setKey so a subclass override of setKey also applies during construction.
    setKey(pKey);
    mAppendRoot = pAppendRoot;
    mAppendAncestors = pAppendAncestors;
    mAppendDescriptor = pAppendDescriptor;
    mSeparator = pSeparator;
  }

  /**
   * Returns an object used to identify the dimension values to turn into a
   * string
   */
  public Object getKey() {
    return mKey;
  }

  /**
   * Sets an object used to identify the dimension values to turn into a
   * string.
   *
   * @param    pKey    the key to use to identify the dimension values
   */
  public void setKey(Object pKey) {
    mKey = pKey;
  }

  /**
   * Gets a flag indicating if this instance should format the root dimension.
   *
   * @return   {@code true} to format the root dimension
   */
  public boolean getAppendRoot() {
    return mAppendRoot;
  }

  /**
   * Sets a flag indicating if this instance should format the root dimension.
   *
   * @param    pAppendRoot    {@code true} to format the root dimension
   */
  public void setAppendRoot(boolean pAppendRoot) {
    mAppendRoot = pAppendRoot;
  }

  /**
   * Gets a flag indicating if this instance should format the ancestors of the
   * leaf dimension value.
   * @return {@code true} to format the ancestors
   */
  public boolean getAppendAncestors() {
    return mAppendAncestors;
  }

  /**
   * Sets a flag indicating if this instance should format the ancestors of the
   * leaf dimension value.
   *
   * @param pAppendAncestors   {@code true} to format the ancestors
   */
  public void setAppendAncestors(boolean pAppendAncestors) {
    mAppendAncestors = pAppendAncestors;
  }

  /**
   * Gets a flag indicating if this instance should format the leaf dimension
   * value.
   *
   * @return   {@code true} to format the leaf dimension value
   */
  public boolean getAppendDescriptor() {
    return mAppendDescriptor;
  }

  /**
   * Sets a flag indicating if this instance should format the leaf dimension
   * value.
   *
   * @param    pAppendDescriptor    {@code true} to format the leaf dimension value
   */
  public void setAppendDescriptor(boolean pAppendDescriptor) {
    mAppendDescriptor = pAppendDescriptor;
  }

  /**
   * Gets the separator character to place between the fields in this
   * DimLocation.
   */
  public char getSeparator() {
    return mSeparator;
  }

  /**
   * Sets the separator character to place between the fields in this
   * DimLocation.
   *
   * @param   pSeparator    the separator character
   */
  public void setSeparator(char pSeparator) {
    mSeparator = pSeparator;
  }

  /** Returns the StringFormatter used to format the root DimLocation. */
  public StringFormatter getRootStringFormatter() {
    return mRootStringFormatter;
  }

  /**
   * Sets the StringFormatter used to format the root DimLocation.
   *
   * @param pRootStringFormatter
   */
  public void setRootStringFormatter(StringFormatter pRootStringFormatter) {
    // Null becomes the pass-through formatter, so formatDimLocation never has to check for a null
    // formatter.
    if (null == pRootStringFormatter)
      mRootStringFormatter = NOOP_STRING_FORMATTER;
    else
      mRootStringFormatter = pRootStringFormatter;
  }

  /**
   * Returns the StringFormatter used to format the DimLocation descriptor
   * fields.
   */
  public StringFormatter getDimValStringFormatter() {
    return mDimValStringFormatter;
  }

  /**
   * Sets the StringFormatter used to format the DimLocaton descriptor fields.
   *
   * @param pDimValStringFormatter
   */
  public void setDimValStringFormatter(StringFormatter pDimValStringFormatter) {
    // As with the root formatter, null becomes pass-through rather than being stored.
    if (null == pDimValStringFormatter)
      mDimValStringFormatter = NOOP_STRING_FORMATTER;
    else
      mDimValStringFormatter = pDimValStringFormatter;
  }

  /**
   * Format a DimLocation as a string.  Apply the formatting criteria specified
   * by the member variables of this class.
   *
   * @param pUrlState         the current UrlState
   * @param pDimLocation      the DimLocation to format
   * @throws UrlFormatException
   */
  public String formatDimLocation(UrlState pUrlState,
      DimLocation pDimLocation) throws UrlFormatException {
    // Tracks whether anything has been written yet, so a separator only goes between non-empty
    // fields and never at the start.
    boolean isFirst = true;
    DimVal dimVal = pDimLocation.getDimValue();
    StringBuffer buff = new StringBuffer();

    // root dimension
    if (mAppendRoot) {
      // The root is the dimension name, not a dimension value name.
      String rootString = mRootStringFormatter.format(pUrlState,
          dimVal.getDimensionName());
      // Empty or null results are dropped together with their separator; for example, an empty
      // root followed by ancestor "a" and leaf "b" gives "a-b", not "-a-b".
      if (null != rootString && !("".equals(rootString))) {
        buff.append(rootString);
        isFirst = false;
      }
    }

    // ancestor dimension values
    if (mAppendAncestors) {
      // Ancestors are appended in list order, so the order of the path is the order getAncestors
      // returns.
      ListIterator iter = pDimLocation.getAncestors().listIterator();
      while (iter.hasNext()) {
        DimVal ancestorDimVal = (DimVal)iter.next();
        String ancestorString = mDimValStringFormatter.format(pUrlState,
            ancestorDimVal.getName());
        if (null != ancestorString && !("".equals(ancestorString))) {
          // Because a separator is only added before a non-empty field, blank fields never produce
          // doubled separators such as "a--b".
          if (!isFirst)
            buff.append(mSeparator);

          buff.append(ancestorString);
          isFirst = false;
        }

      }
    }

    // leaf node dimension value
    if (mAppendDescriptor) {
      // The leaf uses the same formatter as the ancestors; only the root has its own formatter.
      String valString = mDimValStringFormatter.format(pUrlState,
          dimVal.getName());
      if (null != valString && !("".equals(valString))) {
        if (!isFirst)
          buff.append(mSeparator);

        buff.append(valString);
        isFirst = false;
      }
    }

    // Returns an empty string, never null, when every field was disabled or came out empty.
    return buff.toString();
  }
}
