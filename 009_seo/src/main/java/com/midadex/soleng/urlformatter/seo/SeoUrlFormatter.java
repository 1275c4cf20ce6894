package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.AggrERec;
import com.midadex.navigation.DimLocationList;
import com.midadex.navigation.ERec;
import com.midadex.soleng.urlformatter.AggrERecUrlParam;
import com.midadex.soleng.urlformatter.ERecUrlParam;
import com.midadex.soleng.urlformatter.NavStateUrlParam;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicUrlFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * An SEO URL formatter.
 * <br/><br/>
 * The URL format is as follows:
 * <code><em>pathkeywords</em>/<em>token</em><em>pathparams</em>?<em>queryParams</em></code>
 * <br/><br/>
 * The <em>pathkeywords</em>, <em>pathparams</em>, and <em>queryParams</em> are built using the following rules:
 * <ol>
 * <li>
 * The path params section (<em>pathparams</em>) consists of parameters whose keys match the keys
 * specified in {@link #setPathParamKeys}.
 * </li>
 * <li>
 * The query section (<em>queryParams</em>) includes all other parameters not included in the path section.
 * </li>
 * <li>
 * The <em>pathkeywords</em> section holds the formatted nav state, or, if there is none, the e-rec,
 * or, if there is none, the agg-rec.
 * The <em>pathparams</em> section is preceded by the {@link #PATH_SEPARATOR} and the path separator token.
 * </li>
 * <li>
 * Path parameters are separated by the {@link #PATH_SEPARATOR}.
 * For example:
 * <code><em>param1</em>/<em>param2</em>/<em>param3</em>/<em>param4</em></code>
 * </li>
 * <li>
 * The key and value of path params are separated by the {@link #getPathKeyValueSeparator}.
 * Similarly for query params, the key and value are separated by an equals sign (&quot;=&quot;).
 * For example:
 * <code><em>param1</em>/<em>key2</em>-<em>value</em>/<em>param3</em>/<em>param4</em></code>
 * </li>
 * <li>
 * Parameter values are encoded by the {@link UrlParamEncoder} registered for their key, or by a default
 * encoder that URL-encodes them with the URL state's encoding.
 * </li>
 * <li>
 * When an individual param's value is null, only the param key is included in the URL without the
 * value and without any separator.
 * </li>
 * </ol>
 * The <b><em>parseRequest</em></b> methods for parsing the URL
 * into a {@link UrlState} operate according to the following rules.
 * <ol>
 * <li>
 * The text after the path separator token (e.g. "/_") is treated as containing path parameters.
 * The path keywords before it are not parsed.
 * </li>
 * <li>
 * The query part of the URL is parsed as keys and values, separated by an "=" sign. The value for each parameter is
 * decoded by the corresponding {@link UrlParamEncoder}, or by the default one, which URL-decodes it.
 * </li>
 * </ol>
 */
public class SeoUrlFormatter extends BasicUrlFormatter {

    /** The default path separator. */
    public static final char PATH_SEPARATOR = '/';

    /**
     * Marks where path keywords end and path params begin in both formatting and parsing. It must
     * not be a string that can appear as a keyword segment.
     */
    private String mPathSeparatorToken = "_";
    private char mPathKeyValueSeparator = '-';

    private NavStateFormatter mNavStateFormatter = null;
    private ERecFormatter mERecFormatter = null;
    private AggrERecFormatter mAggrERecFormatter = null;

    private String[] mPathParamKeys;
    private final Set mPathParamKeySet = new HashSet();

    /**
     * One stateless instance is shared by all keys that have no registered encoder.
     */
    private static final UrlParamEncoder DEFAULT_PARAM_ENCODER = new UrlParamEncoder();
    private UrlParamEncoder[] mUrlParamEncoders;
    private final Map mUrlParamEncoderMap = new HashMap();

    private NavStateCanonicalizer mNavStateCanonicalizer = null;

    // setters and getters for bean properties

    /**
     * Returns the string to use to distinguish the path section of the URL from the query section of the URL.
     * See the class comments for more information.
     */
    public String getPathSeparatorToken() {
        return mPathSeparatorToken;
    }

    /**
     * Sets the string to use to distinguish the path section of the URL from the query section of the URL.
     * See the class comments for more information.
     * <br/><br/>
     * Must be a non-null and non-empty string. Throws IllegalArgumentException otherwise.
     */
    public void setPathSeparatorToken(String pPathSeparatorToken) {
        // An empty token would give URLs like "kw/" + params that parsing could not find.
        if (null == pPathSeparatorToken || pPathSeparatorToken.length() <= 0) {
            throw new IllegalArgumentException(
                    "pPathSeparatorToken cannot be null or an empty string");
        }
        mPathSeparatorToken = pPathSeparatorToken;
    }


    /**
     * Returns the character to use to separate keys from values for parameters that are to be included in the
     * path section of the URL.
     * <br/><br/>
     * For parameters included in the path section of the URL,
     * the key and value are separated in the URL by this character.
     * <br/><br/>
     * Returns the <em>single</em> character to use to separate keys from values in the path section of the URL.
     */
    public char getPathKeyValueSeparator() {
        return mPathKeyValueSeparator;
    }

    /**
     * Sets the character to use to separate keys from values for parameters that are to be included in the
     * path section of the URL.
     * <br/><br/>
     * For parameters included in the path section of the URL,
     * the key and value are separated in the URL by this character.
     */
    public void setPathKeyValueSeparator(char pKeyValueSeparator) {
        mPathKeyValueSeparator = pKeyValueSeparator;
    }

    /**
     * Returns the {@link NavStateFormatter} to use for formatting nav states.
     * If this is null, then nav states are ignored.
     */
    public NavStateFormatter getNavStateFormatter() {
        return mNavStateFormatter;
    }

    /**
     * Sets the {@link NavStateFormatter} to use for formatting nav states.
     * If this is null, then nav states are ignored.
     */
    public void setNavStateFormatter(NavStateFormatter pNavStateFormatter) {
        mNavStateFormatter = pNavStateFormatter;
    }

    /**
     * Returns the {@link ERecFormatter} to use for formatting e-recs.
     * If this is null, then e-recs are ignored.
     */
    public ERecFormatter getERecFormatter() {
        return mERecFormatter;
    }

    /**
     * Sets the {@link ERecFormatter} to use for formatting e-recs.
     * If this is null, then e-recs are ignored.
     */
    public void setERecFormatter(ERecFormatter pERecFormatter) {
        mERecFormatter = pERecFormatter;
    }

    /**
     * Returns the {@link AggrERecFormatter} to use for formatting agg-recs.
     * If this is null, then agg-recs are ignored.
     */
    public AggrERecFormatter getAggrERecFormatter() {
        return mAggrERecFormatter;
    }

    /**
     * Sets the {@link AggrERecFormatter} to use for formatting agg-recs.
     * If this is null, then agg-recs are ignored.
     */
    public void setAggrERecFormatter(AggrERecFormatter pAggrERecFormatter) {
        mAggrERecFormatter = pAggrERecFormatter;
    }

    /** Returns the names of all keys for parameters that are to be included in the path section of the URL. */
    public String[] getPathParamKeys() {
        return mPathParamKeys;
    }

    /**
     * Sets the names of all keys for the parameters that are to be included in the path section of the URL.
     * <br/><br/>
     * Individual keys should be appropriately encoded before they are passed into this method, if necessary.
     * This class does not do any encoding of param keys.
     */
    public void setPathParamKeys(String[] pPathParamKeys) {
        mPathParamKeys = pPathParamKeys;

        // build map of path keys
        mPathParamKeySet.clear();

        if (null != mPathParamKeys) {
            for (int i = 0; i < mPathParamKeys.length; i++) {
                String key = mPathParamKeys[i];
                mPathParamKeySet.add(key);
            }
        }
    }

    /** Determines whether the key-value pair is to be included in the path section or query section of the URL. */
    private boolean isPathParam(String pKey) {
        return mPathParamKeySet.contains(pKey);
    }

    /** Returns an array of {@link UrlParamEncoder} objects. */
    public UrlParamEncoder[] mUrlParamEncoders() {
        return mUrlParamEncoders;
    }

    /**
     * Sets an array of {@link UrlParamEncoder} objects.
     * Parameters without a specific {@link UrlParamEncoder} use a default one that URL-encodes
     * and URL-decodes their values.
     */
    public void setUrlParamEncoders(UrlParamEncoder[] pUrlParamEncoders) {
        mUrlParamEncoders = pUrlParamEncoders;

        // build map of param key to URL param encoder
        mUrlParamEncoderMap.clear();

        if (null != mUrlParamEncoders) {
            for (int i = 0; i < mUrlParamEncoders.length; i++) {
                UrlParamEncoder urlParamEncoder = mUrlParamEncoders[i];
                // Encoders are keyed by getParamKey(); a later encoder with the same key replaces
                // an earlier one.
                mUrlParamEncoderMap.put(urlParamEncoder.getParamKey(), urlParamEncoder);
            }
        }
    }

    /** Returns URL param encoder to use for formatting individual parameter. */
    private UrlParamEncoder getUrlParamEncoder(String pKey) {
        // look up encoder in map
        UrlParamEncoder urlParamEncoder = (UrlParamEncoder) mUrlParamEncoderMap.get(pKey);
        // if no encoder was found with the given key, return the default encoder
        return (null == urlParamEncoder)
                ? DEFAULT_PARAM_ENCODER
                : urlParamEncoder;
    }

    /**
     * Give the {@link NavStateCanonicalizer} that should be used to ensure reproducable urls.
     */
    public NavStateCanonicalizer getNavStateCanonicalizer() {
        return mNavStateCanonicalizer;
    }

    /**
     * Give the {@link NavStateCanonicalizer} that should be used to ensure reproducable urls.
     * If none is given (null), the nav state is not canonicalized.
     */
    public void setNavStateCanonicalizer(NavStateCanonicalizer pNavStateCanonicalizer) {
        mNavStateCanonicalizer = pNavStateCanonicalizer;
    }

    // override and implement UrlFormatter interface

    /**
     * Parses the specified request, looking for <em>path parameters</em>
     * and <em>query parameters</em> to include in the returned {@link UrlState}.
     */
    public UrlState parseRequest(HttpServletRequest pRequest) throws UrlFormatException {

        String queryString = pRequest.getQueryString();
        String pathInfo = pRequest.getPathInfo();

        String characterEncoding = pRequest.getCharacterEncoding();

        return parseRequest(queryString, pathInfo, characterEncoding);
    }

    /**
     * Parses the specified queryString, pathInfo, and characterEncoding
     * looking for <em>path parameters</em>
     * and <em>query parameters</em> to include in the returned {@link UrlState}.
     */
    public UrlState parseRequest(String pQueryString, String pPathInfo, String pCharacterEncoding)
            throws UrlFormatException {

        // Query params are set before path params, so a path param with the same key is applied
        // last.
        UrlState urlState = new UrlState(this, pCharacterEncoding);

        // parse query string params
        parseQueryString(urlState, pQueryString);

        // parse path info params
        parsePathInfo(urlState, pPathInfo);

        return urlState;
    }

    /** Formats the specified Url state in path/queryString format. */
    public String formatUrl(UrlState pUrlState) throws UrlFormatException {

        // if this isn't null, we might make modifications to the nav state parameter,
        // and these modifications should be reflected the rest of this method.
        if (null != mNavStateCanonicalizer) {
            // Canonicalizing must come first, because formatPathKeywords and the param formatters
            // below read the nav state it changes.
            UrlParam urlParam = pUrlState.getUrlParam(getNavStateParamKey());
            if (urlParam instanceof NavStateUrlParam) {
                NavStateUrlParam navStateUrlParam = (NavStateUrlParam) urlParam;
                mNavStateCanonicalizer.canonicalize(navStateUrlParam);
            }
        }

        // format path keywords: nav state/e-rec/agg-rec
        String pathKeywords = formatPathKeywords(pUrlState);
        // format path parameters
        String pathParams = formatPathParams(pUrlState);
        // format query params
        String queryString = formatQueryString(pUrlState);

        // estimate string size
        int pathLength = pathKeywords.length()
                + 1 // '/'
                + mPathSeparatorToken.length()
                + pathParams.length();

        // Only sizes the buffer, since the separators may not be appended. E.g. keywords "/red"
        // (4), token "_" (1), params "/p-2" (4) and query "q=x" (3) give 4+1+1+4+1+3 = 14.
        int capacity = pathLength
                + 1 // '?'
                + queryString.length();

        StringBuffer urlString = new StringBuffer(capacity);

        if (pathKeywords.length() > 0) {
            urlString.append(pathKeywords);
        }

        // pathParams already starts with '/', so the path reads "/red/_/p-2".
        if (pathParams.length() > 0) {
            urlString.append(PATH_SEPARATOR);
            urlString.append(mPathSeparatorToken);
            urlString.append(pathParams);
        }

        if (queryString.length() > 0) {
            urlString.append('?');
            urlString.append(queryString);
        }

        return urlString.toString();
    }

    // factory methods for URL params

    /**
     * Creates an SEO url param.
     * This will either go in the path section of the URL or the query section of the URL.
     */
    public UrlParam createUrlParam(UrlState pUrlState, String pKey, String pStringValue) {
        SeoBaseUrlParam urlParam = new SeoBaseUrlParam(pUrlState, pKey, pStringValue);
        urlParam.setIsPathParam(isPathParam(pKey));
        urlParam.setUrlParamEncoder(getUrlParamEncoder(pKey));
        return urlParam;
    }

    /** Creates an SEO url param from the specified e-record. */
    public ERecUrlParam createERecUrlParam(UrlState pUrlState, ERec pERec) {
        String key = getERecParamKey();
        SeoERecUrlParam urlParam = new SeoERecUrlParam(pUrlState, key, pERec);
        urlParam.setIsPathParam(isPathParam(key));
        urlParam.setUrlParamEncoder(getUrlParamEncoder(key));
        return urlParam;
    }

    /** Creates an SEO url param from the specified agg-record. */
    public AggrERecUrlParam createAggrERecUrlParam(UrlState pUrlState, AggrERec pAggrERec) {
        String key = getAggrERecParamKey();
        SeoAggrERecUrlParam urlParam = new SeoAggrERecUrlParam(pUrlState, key, pAggrERec);
        urlParam.setIsPathParam(isPathParam(key));
        urlParam.setUrlParamEncoder(getUrlParamEncoder(key));
        return urlParam;
    }

    /** Creates an SEO nav state url param. */
    public NavStateUrlParam createNavStateUrlParam(UrlState pUrlState) {
        String key = getNavStateParamKey();
        SeoNavStateUrlParam urlParam = new SeoNavStateUrlParam(pUrlState, key);
        urlParam.setIsPathParam(isPathParam(key));
        urlParam.setUrlParamEncoder(getUrlParamEncoder(key));
        return urlParam;
    }

    // methods for formatting url

    /** Formats the specified UrlState's path keywords (nav state, e-rec, or agg-rec). */
    protected String formatPathKeywords(UrlState pUrlState)
            throws UrlFormatException {

        String result;

        // try nav state first
        result = formatNavState(pUrlState);
        // Nav state wins over e-rec and agg-rec. An empty but present nav state returns "" and
        // still stops the fallback.
        if (null != result) {
            return result;
        }

        // then e-rec
        result = formatERec(pUrlState);
        if (null != result) {
            return result;
        }

        // then agg-rec
        result = formatAggrERec(pUrlState);
        if (null != result) {
            return result;
        }

        // otherwise, there are no path keywords
        return "";
    }

    /** Returns a formatted Nav State, or null if none is present in the given urlState. */
    protected String formatNavState(UrlState pUrlState)
            throws UrlFormatException {

        DimLocationList dimLocationList = pUrlState.getNavState();
        if (null == dimLocationList) {
            return null;
        }

        // if no nav state object defined
        if (null == mNavStateFormatter) {
            // Returns "" and not null, so a present nav state with no formatter still blocks e-rec
            // and agg-rec keywords.
            return "";
        }

        return mNavStateFormatter.formatNavState(pUrlState, dimLocationList);
    }

    /** Returns a formatted E-Rec, or null if none is present in the given urlState. */
    protected String formatERec(UrlState pUrlState)
            throws UrlFormatException {

        ERec eRec = pUrlState.getERec();
        if (null == eRec) {
            return null;
        }

        // if no e-rec object defined
        if (null == mERecFormatter) {
            // Returns "" rather than null so that agg-rec keywords are not tried.
            return "";
        }

        return mERecFormatter.formatERec(pUrlState, eRec);
    }

    /** Returns a formatted Agg-Rec, or null if none is present in the given urlState. */
    protected String formatAggrERec(UrlState pUrlState)
            throws UrlFormatException {

        AggrERec aggrERec = pUrlState.getAggrERec();
        if (null == aggrERec) {
            return null;
        }

        // if no agg-rec formatter
        if (null == mAggrERecFormatter) {
            return "";
        }

        return mAggrERecFormatter.formatAggrERec(pUrlState, aggrERec);
    }

    /**
     * Formats path parameters.
     * The parameters can be one of two different types...
     * A path parameter with just a key: "&lt;key&gt;"
     * A path parameter with both a key-value pair: "&lt;key&gt;&lt;valSep&gt;&lt;value&gt;"
     */
    protected String formatPathParams(UrlState pUrlState)
            throws UrlFormatException {

        StringBuffer pathParams = new StringBuffer();
        Collection urlParams = pUrlState.getParameters();

        if (urlParams.size() > 0) {
            // iterate over all url params
            for (Iterator i = urlParams.iterator(); i.hasNext(); ) {

                UrlParam urlParam = (UrlParam) i.next();
                // Every parameter in the URL state must implement SeoUrlParam, or this cast throws
                // ClassCastException.
                SeoUrlParam seoUrlParam = (SeoUrlParam) urlParam;

                // if param is for the path, add param to path string
                if (seoUrlParam.getIsPathParam()) {
                    // key
                    pathParams.append(PATH_SEPARATOR);
                    pathParams.append(urlParam.getEncodedKey());
                    // value
                    String value = urlParam.getEncodedValue();
                    // A null value writes the key alone, with no key-value separator.
                    if (null != value) {
                        pathParams.append(mPathKeyValueSeparator);
                        pathParams.append(value);
                    }
                }
            }
        }

        return pathParams.toString();
    }

    /**
     * Formats query string parameters.
     * The parameters can be one of two different types...
     * A query string parameter with just a key: "&lt;key&gt;"
     * A query string parameter with key-value pair: "&lt;key&gt;=&lt;value&gt;"
     */
    protected String formatQueryString(UrlState pUrlState)
            throws UrlFormatException {

        StringBuffer queryBuffer = new StringBuffer();
        Collection urlParams = pUrlState.getParameters();

        if (urlParams.size() > 0) {
            // iterate over all url params
            boolean isFirst = true;
            for (Iterator i = urlParams.iterator(); i.hasNext(); ) {
                UrlParam urlParam = (UrlParam) i.next();
                // Same cast rule as for path params; path and query sections together hold every
                // parameter exactly once.
                SeoUrlParam seoUrlParam = (SeoUrlParam) urlParam;
                // if param is not for the path, add it to the query string
                if (!seoUrlParam.getIsPathParam()) {
                    // append '&'(after the first key-value pair) and key
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        // The '&' is only written between query params, so skipping path params
                        // leaves no stray '&'.
                        queryBuffer.append('&');
                    }
                    queryBuffer.append(urlParam.getEncodedKey());

                    // append '=' and value
                    String value = urlParam.getEncodedValue();
                    if (null != value) {
                        queryBuffer.append('=');
                        queryBuffer.append(value);
                    }
                }
            }
        }

        return queryBuffer.toString();
    }

    // methods for parsing url

    /**
     * Parses pathInfo and adds the path parameters it contains to pUrlState.
     * Only path parameters will be parsed, not pathkeywords.
     * If decoding is necessary, the URL state's encoding will be used.
     */
    protected void parsePathInfo(UrlState pUrlState, String pPathInfo) throws UrlFormatException {

        try {

            // if no path info set, return state
            if (null == pPathInfo) {
                return;
            }

            // break path info into parts
            String[] pathTokens = pPathInfo.split("" + PATH_SEPARATOR);

            // Skip past the path keywords
            int index = 0;
            // If the token never appears, index ends at pathTokens.length and no path params are
            // parsed.
            for (; index < pathTokens.length; index++) {
                String pathToken = pathTokens[index];
                // Skip empty tokens
                if (!"".equals(pathToken)) {
                    if (mPathSeparatorToken.equals(pathToken)) {
                        // The mPathSeparatorToken is there, now skip this token and go on to parsing the params
                        index++;
                        // Moving past the token here is needed because break skips the loop's own
                        // increment.
                        break;
                    }
                }
            }

            // create map
            String characterEncoding = pUrlState.getEncoding();
            for (; index < pathTokens.length; index++) {

                String paramString = pathTokens[index];

                // Get the <key><keyValueSeparator><value> delimiters
                int pos = paramString.indexOf(mPathKeyValueSeparator);

                String key = paramString;
                String val = null;

                // With no separator, or with it at position 0, the whole segment is used as the
                // key without URL-decoding, and its value is null.
                if (pos > 0) {
                    // get the key by un-encoding the key string
                    key = URLDecoder.decode(paramString.substring(0, pos), characterEncoding);
                    // get the corresponding url param encoder for the key
                    UrlParamEncoder urlParamEncoder = getUrlParamEncoder(key);
                    // set the value by un-encoding the value string
                    val = urlParamEncoder.decodeValue(pUrlState, paramString.substring(pos + 1));
                }
                // for key-only params, val should be null, which we get from val's initialization above

                // set the param in the url state
                pUrlState.setParam(key, val);
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // IllegalArgumentException: URLDecoder rejects an invalid or incomplete '%' escape
            throw new UrlFormatException(e);
        }
    }

    /**
     * Parses queryString and sets the search params into the given pUrlState.
     * Only query parameters will be parsed, not pathkeywords or path params.
     * Keys are decoded with the URL state's encoding,
     * values with the corresponding URL param encoder.
     */
    protected void parseQueryString(UrlState pUrlState, String pQueryString) throws UrlFormatException {

        try {

            // if no query string set, return state
            if (null == pQueryString) {
                return;
            }

            // if query string empty, return state
            if ("".equals(pQueryString)) {
                return;
            }

            // break query string into parts
            String characterEncoding = pUrlState.getEncoding();
            // Empty segments such as in "a=1&&b=2" produce an empty key.
            String[] queryParams = pQueryString.split("&");

            for (int i = 0; i < queryParams.length; i++) {

                // "k=" splits to ["k", ""] and gets the empty value. "=v" gives the key "".
                String[] keyValuePairs = queryParams[i].split("=", -1);

                // check there isn't more than one equals sign
                if (keyValuePairs.length > 2) {
                    throw new UrlFormatException(
                            "Request query string is improperly encoded: parameter field contains multiple '=' signs: "
                                    + queryParams[i]);
                }

                // get the key by un-encoding the key string
                String key = URLDecoder.decode(keyValuePairs[0], characterEncoding);
                // get the corresponding url param encoder for the key
                UrlParamEncoder urlParamEncoder = getUrlParamEncoder(key);
                // set the value by un-encoding the value string
                String val = null;
                if (keyValuePairs.length == 2) {
                    val = urlParamEncoder.decodeValue(pUrlState, keyValuePairs[1]);
                }
                // for key-only params, val should be null, which we get from val's initialization above

                // set the param in the url state
                pUrlState.setParam(key, val);
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // IllegalArgumentException: URLDecoder rejects an invalid or incomplete '%' escape
            throw new UrlFormatException(e);
        }
    }
}
