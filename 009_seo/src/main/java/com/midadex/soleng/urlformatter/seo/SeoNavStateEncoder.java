package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimLocationList;
import com.midadex.navigation.DimValIdList;
import com.midadex.soleng.urlformatter.NavStateUrlParam;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;

import java.util.ListIterator;

/**
 * Default implementation of an encoder for a NavState URL parameter.
 */
public class SeoNavStateEncoder extends UrlParamEncoder {
  /** Radix-36 used when encoding the dimension value IDs */
  final static int   RADIX = 36;
  /** Character used to separate encoded dimension value IDs */
  final static char  SEPARATOR_CHAR = 'Z';
  /** Escape REGEX {@code String} for {@link #SEPARATOR_CHAR} */
  final static String SEPARATOR_CHAR_REGEX = new String(
      new char[] { SEPARATOR_CHAR });
  /**
   * Character used to indicate a negative value when encoding dimension value
   * IDs
   */
  final static char NEGATIVE_CHAR = 'Y';


  public SeoNavStateEncoder() { }

  /**
   * Encode the value of a navigation state parameter using a custom encoding
   * scheme.
   *
   * @param pUrlState    the current UrlState
   * @param pUrlParam    the UrlParam to encode
   * @see #decodeValue(UrlState, String)
   */
  public String encodeValue(UrlState pUrlState, UrlParam pUrlParam) {
    DimValIdList dimValIdList;
    // A NavState parameter is encoded from its DimLocations; any other parameter has its raw value
    // parsed as a DimValIdList.
    if (pUrlParam instanceof NavStateUrlParam) {
      DimLocationList dimLocList = ((NavStateUrlParam)pUrlParam).getDimLocationList();

      dimValIdList = new DimValIdList();
      ListIterator iter = dimLocList.listIterator();
      while (iter.hasNext()) {
        DimLocation dimLoc = (DimLocation)iter.next();
        dimValIdList.addDimValue(dimLoc.getDimValue());
      }
    } else {
      // Parsing is left to DimValIdList; the format of the raw value must be whatever that
      // constructor accepts.
      dimValIdList = new DimValIdList(pUrlParam.getValue());
    }

    return formatDimValIdList(dimValIdList);
  }

  /**
   * Decode the value of a navigation state parameter using the custom encoding
   * scheme.
   *
   * @param pUrlState    the current UrlState
   * @param pValue       the encoded UrlParam value
   * @throws UrlFormatException parsing errors
   * @see #encodeValue(UrlState, UrlParam)
   */
  public String decodeValue(UrlState pUrlState, String pValue)
      throws UrlFormatException {
    return parseDimValIdList(pValue).toString();
  }

  /** Formats a {@link DimValIdList} for use as part of a navigation state. */
  private String formatDimValIdList(DimValIdList pDimValIdList) {
    boolean isFirst = true;
    // Assumes about 16 characters per id; this only sizes the buffer, and longer output still
    // grows it.
    StringBuffer buf = new StringBuffer(16 * pDimValIdList.size());
    ListIterator iter = pDimValIdList.listIterator();
    while (iter.hasNext()) {
      long id = ((Long)iter.next()).longValue();
      if (isFirst) {
        isFirst = false;
      } else {
        buf.append(SEPARATOR_CHAR);
      }

      // Base 36 uses letters up to 'z' in lowercase, so uppercase 'Z' and 'Y' cannot occur inside
      // an encoded id.
      if (id < 0) {
        int startPos = buf.length();
        buf.append(Long.toString(id, RADIX));
        // Replaces the leading '-' with 'Y'; for example, -10 becomes "-a" and then "Ya".
        buf.setCharAt(startPos, NEGATIVE_CHAR);
      } else {
        // For example, ids 35 and 36 encode as "z" and "10", so the list becomes "zZ10".
        buf.append(Long.toString(id, RADIX));
      }
    }

    return buf.toString();
  }

  /**
   * Parse the base-36 encoded string to a {@link DimValIdList}.
   * The encoded string is expected to be a series of DimVal IDs.
   * Conventions:
   * <ul>
   *   <li>The input String is null, return null
   *   <li>The input String is empty, return the empty NavState
   * </ul>
   *
   * @param pUrlEncodedDimValIdList
   *                    encoded representation of a DimValIdList
   * @return            unencoded DimValIdList
   * @throws UrlFormatException
   */
  private DimValIdList parseDimValIdList(String pUrlEncodedDimValIdList)
      throws UrlFormatException {
    try {
      // Analyze the input String and determine what should be returned.
      if (null == pUrlEncodedDimValIdList)
        return null;

      else if (0 == pUrlEncodedDimValIdList.length())
        return new DimValIdList();

      DimValIdList returnValue = new DimValIdList();
      // Splitting on 'Z' drops trailing empty strings, but an empty piece at the start or in the
      // middle, as in "aZZb", fails in parseLong and becomes a UrlFormatException.
      String[] dimValIdStrs = pUrlEncodedDimValIdList.split(SEPARATOR_CHAR_REGEX);
      for (int i = 0; i < dimValIdStrs.length; i++) {
        String idStr = dimValIdStrs[i];
        // Every 'Y' is replaced, but only a leading one is valid, so "YaY" fails in parseLong and
        // becomes a UrlFormatException.
        if (idStr.length() > 0 && NEGATIVE_CHAR == idStr.charAt(0))
          idStr = idStr.replace(NEGATIVE_CHAR, '-');

        // Long.parseLong accepts uppercase digits, so "A" parses the same as "a".
        returnValue.addDimValueId(Long.parseLong(idStr, RADIX));
      }

      return returnValue;

    } catch (NumberFormatException e) {
      // Number errors are wrapped so that callers only have to handle UrlFormatException.
      throw new UrlFormatException(e);
    }
  }
}
