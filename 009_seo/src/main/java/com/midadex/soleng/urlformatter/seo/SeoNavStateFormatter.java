package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimLocationList;
import com.midadex.navigation.DimVal;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * An SEO nav state formatter.
 * <br/><br/>
 * Supports the notion of a path separator ('/' by default).
 * Allows for custom formatting of individual dimension locations.
 */
public class SeoNavStateFormatter implements NavStateFormatter {

    /**
     * False means formatter keys are matched against dimension ids boxed as Long, so keys from
     * getKey() must then be Long values.
     */
    private boolean mUseDimensionNameAsKey = false;
    private char mSeparator = SeoUrlFormatter.PATH_SEPARATOR;

    private DimLocationFormatter[] mDimLocationFormatters;
    /**
     * Rebuilt by setDimLocationFormatters; keys are either dimension names (String) or dimension
     * ids (Long), depending on mUseDimensionNameAsKey.
     */
    private final Map mDimLocationFormatterMap = new HashMap();

    // this is a do-nothing formatter
    private final DimLocationFormatter mDefaultDimLocationFormatter = new DimLocationFormatter() {
        public Object getKey() {
            return null;
        }

        public String formatDimLocation(UrlState pUrlState, DimLocation pDimLocation) {
            // An empty result makes formatNavState drop the location and add no separator for it.
            return "";
        }
    };

    /**
     * Returns true if dimension names should be used as keys for looking up dimension location formatters from the
     * dimension location formatter map.
     * Returns false if dimension ids (longs) should be used.
     */
    public boolean getUseDimensionNameAsKey() {
        return mUseDimensionNameAsKey;
    }

    /**
     * If true, dimension names (strings) are used as keys for looking up dimension location formatters from the
     * dimension location formatter map.
     * <br/><br/>
     * If false, dimension ids (longs) are used.
     * <br/><br/>
     * Default value is false.
     */
    public void setUseDimensionNameAsKey(boolean pUseDimensionNameAsKey) {
        mUseDimensionNameAsKey = pUseDimensionNameAsKey;
    }

    /** Returns the separator character. */
    public char getSeparator() {
        return mSeparator;
    }

    /**
     * Sets the separator character.
     * <br/><br/>
     * Default value is {@link SeoUrlFormatter#PATH_SEPARATOR '/'}.
     */
    public void setSeparator(char pSeparator) {
        mSeparator = pSeparator;
    }

    /** Returns an array of DimLocationFormatter objects. */
    public DimLocationFormatter[] getDimLocationFormatters() {
        return mDimLocationFormatters;
    }

    /**
     * Sets an array of DimLocationFormatter objects.
     */
    public void setDimLocationFormatters(DimLocationFormatter[] pDimLocationFormatters) {
        mDimLocationFormatters = pDimLocationFormatters;

        // build map of dimension to dim location formatter
        mDimLocationFormatterMap.clear();

        if (null != mDimLocationFormatters) {
            for (int i = 0; i < mDimLocationFormatters.length; i++) {
                DimLocationFormatter dimLocationFormatter = mDimLocationFormatters[i];
                // A later formatter with the same key replaces an earlier one. A key of the wrong
                // type (e.g. Integer instead of Long) is stored but never found.
                mDimLocationFormatterMap.put(dimLocationFormatter.getKey(), dimLocationFormatter);
            }
        }
    }

    /** Returns DimLocationFormatter to use for formatting individual dimension location. */
    private DimLocationFormatter getDimLocationFormatter(DimLocation pDimLocation) {
        // The key is built on every call, so flipping mUseDimensionNameAsKey takes effect right
        // away without rebuilding the map.
        DimVal dimVal = pDimLocation.getDimValue();

        // get key based on dimension name or id
        Object key = (mUseDimensionNameAsKey)
                ? (Object) dimVal.getDimensionName()
                : (Object) new Long(dimVal.getDimensionId());

        // look up formatter in map
        DimLocationFormatter dimLocationFormatter = (DimLocationFormatter) mDimLocationFormatterMap.get(key);
        // Dimensions with no registered formatter fall back to the do-nothing formatter and so are
        // left out of the URL.
        return (null == dimLocationFormatter)
                ? mDefaultDimLocationFormatter
                : dimLocationFormatter;
    }

    // override and implement NavStateFormatter interface

    /**
     * Formats the specified nav state.
     * <br/><br/>
     * If pNavState is null, returns null.
     * <br/><br/>
     * If pNavState is an empty dim location list, returns "".
     * <br/><br/>
     * Otherwise, formats each non-empty location in the nav state using the appropriate DimLocationFormatter.
     * Empty dimension locations return "" and do not include a separator.
     */
    public String formatNavState(UrlState pUrlState, DimLocationList pDimLocationList) throws UrlFormatException {

        // Null means no nav state. The caller uses null to try the e-rec and then the agg-rec.
        if (null == pDimLocationList) {
            return null;
        }

        StringBuffer result = new StringBuffer();

        // print out each dimension
        boolean isFirst = true;
        ListIterator dimLocationListIterator = pDimLocationList.listIterator();

        while (dimLocationListIterator.hasNext()) {

            DimLocation dimLocation = (DimLocation) dimLocationListIterator.next();
            DimLocationFormatter dimLocationFormatter = getDimLocationFormatter(dimLocation);

            String locationStr = dimLocationFormatter.formatDimLocation(pUrlState, dimLocation);

            // only include in separator if string has length
            if (null != locationStr && 0 != locationStr.length()) {
                if (isFirst) {
                    isFirst = false;
                    // The first segment is always led by PATH_SEPARATOR, and only later ones use
                    // mSeparator. With mSeparator '-', locations "red" and "shoes" give
                    // "/red-shoes".
                    result.append(SeoUrlFormatter.PATH_SEPARATOR);
                } else {
                    result.append(mSeparator);
                }
                result.append(locationStr);
            }
        }

        // If every location formats to null or "", the result is "" and not null.
        return result.toString();
    }
}
