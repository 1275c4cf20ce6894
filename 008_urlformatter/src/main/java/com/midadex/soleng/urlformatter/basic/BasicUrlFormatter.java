package com.midadex.soleng.urlformatter.basic;

import com.midadex.navigation.AggrERec;
import com.midadex.navigation.ERec;
import com.midadex.soleng.urlformatter.AggrERecUrlParam;
import com.midadex.soleng.urlformatter.ERecUrlParam;
import com.midadex.soleng.urlformatter.NavStateUrlParam;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlFormatter;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.support.AggrERecUrlParamImpl;
import com.midadex.soleng.urlformatter.support.ERecUrlParamImpl;
import com.midadex.soleng.urlformatter.support.NavStateUrlParamImpl;
import com.midadex.soleng.urlformatter.support.UrlParamImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * A {@link UrlFormatter} that parses a URL and stores its parameters into an {@link UrlState}, and
 * can format this state back into a URL.
 *
 */
public class BasicUrlFormatter implements UrlFormatter {


  /**
   * This field identifies the default encoding. By default it is "UTF-8".
   */
  private String mDefaultEncoding = "UTF-8";
  /**
   * This field indicates whether this formatter should prepend a question mark, '<tt>?</tt>' to the
   * results of {@link #formatUrl(UrlState)}. By default it is <code>true</code>.
   */
  private boolean mPrependQuestionMark = true;
  /**
   * The param key to use when storing navigation state in URLs created by this instance.  By
   * default it is "N".
   */
  private String mNavStateParamKey = "N";
  /**
   * The param key to use when storing ERecs in URLs created by this instance.  By default it is "R".
   */
  private String mERecParamKey = "R";
  /**
   * The param key to use when storing an aggregated ERec in URLs created by this instance. By
   * default it is "A".
   */
  private String mAggrERecParamKey = "A";


/***************************************
 * Begin public API
 ***************************************/

  /**
   * Initializes a {@link UrlState} with a list of URL parameters parsed from <code>request</code>,
   * using the {@link HttpServletRequest#getCharacterEncoding() request's character encoding}.
   *
   * @param pRequest the {@link HttpServletRequest} containing the URL-encoded navigation state
   * @return a {@link UrlState} object holding the URL-encoded navigation state
   * @throws UrlFormatException if there is an input encoding problem with
   *         <code>request.getCharacterEncoding()</code>, or if the query string is malformed
   */
  public UrlState parseRequest(HttpServletRequest pRequest)
    throws UrlFormatException
  {
    // The raw query string is decoded with the request's own character encoding, which may be null
    // if the request declares none.
    return parseRequest(pRequest.getQueryString(), pRequest.getCharacterEncoding());
  }


  /**
   * Initializes a {@link UrlState} with a list of URL parameters parsed from <code>pUrl</code>,
   * using the character encoding specified in <code>pEncoding</code>
   *
   * @param pUrl the URL-encoded navigation state
   * @param pEncoding the character encoding to use to parse <code>pUrl</code>
   * @return a {@link UrlState} object holding the URL-encoded navigation state
   * @throws UrlFormatException if there is an input encoding problem with <code>pEncoding</code>,
   *         or if <code>pUrl</code> is malformed
   */
  public UrlState parseRequest(String pUrl, String pEncoding)
    throws UrlFormatException
  {
    // The state keeps this formatter and this encoding, and parseQueryString decodes every key and
    // value with that encoding.
    UrlState urlState = new UrlState(this, pEncoding);
    parseQueryString(urlState, pUrl);
    return urlState;
  }


  /**
   * Formats this state into a URL-encoded String.
   *
   * @param pUrlState the {@link UrlState} to format
   * @return <code>pUrlState</code> formatted into a URL-encoded String
   */
  public String formatUrl(UrlState pUrlState) throws UrlFormatException {
    return formatQueryString(pUrlState);
  }


  /**
   * Creates a new {@link UrlParam} suitable for use with this {@link UrlFormatter}.
   *
   * @param pUrlState the {@link UrlState} holding the resulting <code>UrlParam</code>
   * @param pKey the key of the <code>UrlParam</code> to create
   * @param pValue the value of the <code>UrlParam</code> to create
   * @return a new {@link UrlParam}
   */
  public UrlParam createUrlParam(UrlState pUrlState, String pKey, String pValue) {
    return new UrlParamImpl(pUrlState, pKey, pValue);
  }


  /**
   * Creates a new {@link ERecUrlParam} suitable for use with this {@link UrlFormatter}.  The
   * specified <code>param</code> is organised according to the ERec param key, which, by
   * default is "R".
   *
   * @param pUrlState the {@link UrlState} holding the resulting <code>ERecUrlParam</code>
   * @param pERec the {@link ERec} that should be URL encoded in the resulting parameter
   * @return a new {@link ERecUrlParam}
   */
  public ERecUrlParam createERecUrlParam(UrlState pUrlState, ERec pERec) {
    // ERec params use the configured key, so changing the key changes URLs produced after the
    // change.
    return new ERecUrlParamImpl(pUrlState, mERecParamKey, pERec);
  }


  /**
   * Creates a new {@link AggrERecUrlParam} suitable for use with this {@link UrlFormatter}.  The
   * specified <code>param</code> is organised according to the AggrERec param key, which, by
   * default is "A".
   *
   * @param pUrlState the {@link UrlState} holding the resulting <code>AggrERecUrlParam</code>
   * @param pAggrERec the {@link AggrERec} that should be URL encoded in the resulting parameter
   * @return a new {@link AggrERecUrlParam}
   */
  public AggrERecUrlParam createAggrERecUrlParam(UrlState pUrlState, AggrERec pAggrERec) {
    return new AggrERecUrlParamImpl(pUrlState, mAggrERecParamKey, pAggrERec);
  }

  /**
   * Creates a new {@link NavStateUrlParam} that this instance uses to store navigation state.
   *
   * @param pUrlState the {@link UrlState} holding the resulting <code>NavStateUrlParam</code>
   * @return a new {@link NavStateUrlParam}
   */
  public NavStateUrlParam createNavStateUrlParam(UrlState pUrlState) {
    return new NavStateUrlParamImpl(pUrlState, mNavStateParamKey);
  }


  /**
   * Returns the default encoding to use when formatting URLs.  Defaults to <code>UTF-8</code>.
   *
   * @return the default encoding
   */
  public String getDefaultEncoding()
  {
    return mDefaultEncoding;
  }


  /**
   * Sets the default encoding to use when formatting URLs.  Defaults to <code>UTF-8</code>.
   *
   * @param pDefaultEncoding the default encoding
   */
  public void setDefaultEncoding(String pDefaultEncoding)
  {
    // Null is rejected, so the default encoding always holds a value.
    if (null != pDefaultEncoding) {
      mDefaultEncoding = pDefaultEncoding;
    } else {
      throw new IllegalArgumentException("pDefaultEncoding cannot be null");
    }
  }


  /**
   * Flag indicating whether to prepend a question mark '<tt>?</tt>' to the output URL.  Defaults to
   * <code>true</code>.
   *
   * @return a boolean indicating whether to prepend a question mark to the output string.
   */
  public boolean getPrependQuestionMark()
  {
    return mPrependQuestionMark;
  }


  /**
   * Sets a flag indicating whether to prepend a question mark '<tt>?</tt>' to the output URL.
   *
   * @param pPrependQuestionMark flag used to control whether a query marker should be prepended
   */
  public void setPrependQuestionMark(boolean pPrependQuestionMark)
  {
    mPrependQuestionMark = pPrependQuestionMark;
  }


  /**
   * Returns the parameter key used to store navigation state in URLs created by this instance.
   * Defaults to "N".
   *
   * @return the key for navigation state parameters
   */
  public String getNavStateParamKey()
  {
    return mNavStateParamKey;
  }


  /**
   * Sets the parameter key used to store navigation state in URLs created by this instance.
   * Defaults to "N".
   *
   * @param pNavStateParamKey the key for navigation state parameters
   */
  public void setNavStateParamKey(String pNavStateParamKey)
  {
    // Null is rejected so that created params never carry a null key.
    if (null != pNavStateParamKey) {
      mNavStateParamKey = pNavStateParamKey;
    } else {
      throw new IllegalArgumentException("pNavStateParamKey cannot be null");
    }
  }


  /**
   * Returns the parameter key used to store an {@link ERec ERec} in URLs created by this
   * instance.  Defaults to "R".
   *
   * @return the key for record parameters
   */
  public String getERecParamKey()
  {
    return mERecParamKey;
  }


  /**
   * Sets the parameter key used to store an {@link ERec ERec} in URLs created by this
   * instance.  Defaults to "R".
   *
   * @param pERecParamKey the key for record parameters
   */
  public void setERecParamKey(String pERecParamKey)
  {
    if (null != pERecParamKey) {
      mERecParamKey = pERecParamKey;
    } else {
      throw new IllegalArgumentException("pERecParamKey cannot be null");
    }
  }


  /**
   * Returns the parameter key used to store an {@link AggrERec AggrERec} in URLs created by this
   * instance.  Defaults to "A".
   *
   * @return the key for record parameters
   */
  public String getAggrERecParamKey()
  {
    return mAggrERecParamKey;
  }


  /**
   * Sets the parameter key used to store an {@link AggrERec AggrERec} in URLs created by this
   * instance.  Defaults to "A".
   *
   * @param pAggrERecParamKey the key for record parameters
   */
  public void setAggrERecParamKey(String pAggrERecParamKey)
  {
    if (null != pAggrERecParamKey) {
      mAggrERecParamKey = pAggrERecParamKey;
    } else {
      throw new IllegalArgumentException("pAggrERecParamKey cannot be null");
    }
  }

/*****************************
 * Begin private section
 *****************************/

  /**
   * Creates a string representation of <code>pUrlState</code> for use as an output URL. If
   * {@link #mPrependQuestionMark} is <code>true</code>, then this string is prepended with a
   * question mark '<tt>?</tt>'.
   *
   * @param pUrlState the {@link UrlState} to create a String representation of
   * @return the output URL
   */
  private String formatQueryString(UrlState pUrlState) throws UrlFormatException {
    StringBuffer buffer = new StringBuffer();
    // This flag becomes true once the first parameter has been written, so only the first
    // parameter gets the optional '?' and every later one gets '&'.
    boolean firstParamWritten = false;
    // For each param in the map, set the param, adding the &'s
    Collection params = pUrlState.getParameters();
    // An empty state formats to the empty string, with no '?' even when prepending is on.
    if (params.size() > 0) {
      for (Iterator it = params.iterator(); it.hasNext();) {
        if (!firstParamWritten) {
          // Before the first parameter, optionally prepend the question mark.
          if (mPrependQuestionMark) {
            buffer.append('?');
          }
          firstParamWritten = true;
        } else {
          // Separate subsequent parameters with an ampersand.
          buffer.append('&');
        }
        UrlParam param = (UrlParam)it.next();
        buffer.append(param.getEncodedKey());
        String encodedValue = param.getEncodedValue();
        // A param with a null value is written as its key alone, with no '=', which matches how
        // parseQueryString reads a field without '='.
        if (null != encodedValue) {
          buffer.append('=');
          buffer.append(encodedValue);
        }
      }
    }
    // For example, params N=0 and Ne=5 with prepending on give "?N=0&Ne=5".
    return buffer.toString();
  }


  /**
   * Parses the query string into the {@link UrlState}, using the state's encoding to decode the
   * query string into UTF-16 Unicode params.
   *
   * @param pUrlState the urlState to build
   * @param pQueryString the input url query string
   * @throws UrlFormatException if the query string is malformed
   */
  private void parseQueryString(UrlState pUrlState, String pQueryString)
    throws UrlFormatException
  {
    // Encoding errors and malformed escapes are converted here; a malformed field is reported
    // directly by the check below.
    try {
      // Return immediately if query string is empty
      if (null == pQueryString)
        return;
      else if ("".equals(pQueryString))
        return;

      // The encoding comes from the state, so parseRequest sets it before this method runs.
      String encoding = pUrlState.getEncoding();
      // Split the query string into parameter fields delimited by ampersand '&', and put these into
      // a fields list.
      String[] fields = pQueryString.split("&");

      // For each parameter, parse out the keys and values as strings, and store them in the
      // UrlState using the setParam method.
      for (int j = 0; j < fields.length; j++) {
        // "N=0" gives two fields, "N" alone gives one field and a null value, and "a=b=c" gives
        // three fields and is rejected. String.split drops trailing empty strings, so "N=" also
        // gives one field and a null value.
        String[] paramFields = fields[j].split("=");
        // Values that contain '=' have to be percent-encoded, or the whole request fails here.
        if (paramFields.length > 2) {
          throw new UrlFormatException("Request query string is improperly encoded: parameter " +
                                       "field contains multiple '=' signs: " + fields[j]);
        }

        // Set this URL parameter through the setParam method
        pUrlState.setParam(URLDecoder.decode(paramFields[0], encoding), // the key
                           paramFields.length == 1 // the value, if any
                             ? null
                             : URLDecoder.decode(paramFields[1], encoding)
        );
      }
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      // an input encoding issue, or a '%' escape that URLDecoder rejects, means we can't
      // properly build the UrlState or its params, so use the UrlFormatException
      throw new UrlFormatException(e);
    }
  } // parseQueryString

}
