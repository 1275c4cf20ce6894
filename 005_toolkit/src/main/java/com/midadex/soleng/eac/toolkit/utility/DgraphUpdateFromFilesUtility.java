/*
 * Posts one XML file to a Dgraph config web service and logs the outcome. The constructor builds
 * the endpoint URL from host and port; updateDGraph opens the file and passes its stream to
 * sendRequest, which sends it as the request body and returns the HTTP status. On a 5xx status,
 * the error body is parsed as a SOAP fault by createMessageFromErrorStream and logged.
 * updateDGraph logs failures instead of throwing them and returns 0 when no status was obtained.
 */
package com.midadex.soleng.eac.toolkit.utility;

import com.midadex.soleng.eac.toolkit.base.EacElement;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.writers.SOAPResponseWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

public class DgraphUpdateFromFilesUtility
        extends EacElement
{

    private static final String DGRAPH_UPDATE_SERVICE_PATH = "/ws/config";

    private static final Logger logger = Logger.getLogger(DgraphUpdateFromFilesUtility.class.getName());

    private URL url;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Stays null when the constructor receives a null file, because the setter ignores null.
     */
    private File xmlFileForUpdate = null;
    private String jobId;

    public File getXmlFilesForUpdate() {
        return xmlFileForUpdate;
    }

    public void setXmlFilesForUpdate(File xmlFileForUpdate) {
        // A null argument keeps whatever file was set before.
        if (xmlFileForUpdate != null) {
            this.xmlFileForUpdate = xmlFileForUpdate;
        }
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public DgraphUpdateFromFilesUtility(String appName, String dgraphHost, int dgraphPort, File updateFile, String certFile, String jobId) throws AppConfigurationException {
        // Only appName and host are checked; the port is a primitive and is taken as given.
        if (appName == null || dgraphHost == null) {
            throw new AppConfigurationException("Utilities must be instantiated with an application name, Dgraph hostname and Dgraph port.");
        }

        this.setAppName(appName);
        this.setXmlFilesForUpdate(updateFile);
        this.setJobId(jobId);

        try {
            // certFile only picks the scheme and is not read here: a blank or null value gives
            // http, any other value gives https.
            boolean sslEnabled = StringUtils.isNotBlank(certFile);
            this.setUrl(new URL(sslEnabled ? "https" : "http", dgraphHost, dgraphPort, DGRAPH_UPDATE_SERVICE_PATH));
        } catch (MalformedURLException e) {
            throw new AppConfigurationException("Unable to create a valid URL from the given parameters");
        }
    }

    private String generateUpdateMessage(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("Job #: ").append(jobId).append(" ");
        stringBuilder.append("Sending update to server ");
        stringBuilder.append(" - ");
        stringBuilder.append("file: ").append(fileName);

        return stringBuilder.toString();
    }

    /**
     * Returns 0 if any exception is caught; otherwise returns the status from sendRequest, which
     * can itself be an error code.
     */
    public int updateDGraph() {
        InputStream contentXMLInputStream = null;
        int responseCode = 0;

        try {
            // getCanonicalPath can throw IOException, which falls to the last catch.
            logger.info(generateUpdateMessage(xmlFileForUpdate.getCanonicalPath()));
            contentXMLInputStream = new FileInputStream(xmlFileForUpdate);
            responseCode = this.sendRequest(contentXMLInputStream);
        } catch (EacCommunicationException e) {
            logger.severe("Failed to update dgraph: " + e);
        } catch (FileNotFoundException e) {
            logger.severe(new StringBuilder("Unable to find the file ").append(xmlFileForUpdate.toString()).toString());
        } catch (IOException e) {
            logger.severe("There was a problem creating the input stream from the file");
        } finally {
            // closeQuietly accepts null, for the case where the stream was never opened.
            // sendRequest also closes this stream, and closing it a second time has no effect.
            IOUtils.closeQuietly(contentXMLInputStream);
        }

        return responseCode;
    }


    /**
     * The data stream is always closed in finally, so callers cannot reuse it after this call.
     */
    public int sendRequest(InputStream data) throws EacCommunicationException {
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream err = null;
        int responseCode = 0;

        try {
            conn = (HttpURLConnection)getUrl().openConnection();

            // Only true when the URL was built with https; the JVM default SSL socket factory is
            // applied.
            if (conn instanceof HttpsURLConnection) {
                SSLSocketFactory sslsocketfactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
                ((HttpsURLConnection)conn).setSSLSocketFactory(sslsocketfactory);
            }

            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            // Must come before getOutputStream, which refuses to open without it; it also makes
            // the request a POST.
            conn.setDoOutput(true);

            out = conn.getOutputStream();
            IOUtils.copy(data, out);
            out.flush();

            // getResponseCode does not throw an exception if there's a 5xx from
            // the web service, so the error stream is checked below
            responseCode = conn.getResponseCode();
            // Logged for every status, including error codes.
            logger.info("The request to the Dgraph at " + url.getHost() + ":" + url.getPort() + " was " +
                    "successfully sent. The return code was : " + String.valueOf(responseCode));
            // Below 500, such as a 4xx, the status is returned without reading the error body.
            if (responseCode >= 500) {
                err = conn.getErrorStream();
                logger.severe(createMessageFromErrorStream(err));
            }
        } catch (IOException e) {
            // Covers failures to connect, to write the body or to read the status.
            throw new EacCommunicationException("There was a problem making the request to " + getUrl().toString(), e);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(err);
            IOUtils.closeQuietly(data);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseCode;
    }

    /**
     * For fault "Bad config" with details a and b, the message is "Config service error: Bad
     * config [a, b]". Any failure, including a null parser from createSAXParser, yields the fixed
     * fallback message instead.
     */
    public String createMessageFromErrorStream(InputStream is) {
        SOAPResponseWriter responseHandler = new SOAPResponseWriter();
        StringBuilder message = new StringBuilder();
        try {
            createSAXParser().parse(is, responseHandler);
            String faultString = responseHandler.getFaultString();
            List<String> faultDetails = responseHandler.getFaultDetails();
            if (faultString != null) {
                message.append("Config service error: ");
                message.append(faultString);
            } else {
                message.append("Unknown config service error");
            }
            if (faultDetails != null) {
                message.append(" [");
                // A separator is added only when another detail follows, so no trailing comma
                // appears.
                for (final Iterator<String> iter = faultDetails.iterator(); iter.hasNext();) {
                    message.append(iter.next());
                    if (iter.hasNext()) {
                        message.append(", ");
                    }
                }
                message.append("]");
            }
        } catch (Exception e) {
            logger.severe(e.getMessage());
            message.append("A 5xx occurred, but there was an error parsing the service response");
        }
        return message.toString();
    }

    /**
     * Returns null if the feature or the parser cannot be configured; the caller's catch then
     * handles the resulting exception.
     */
    private SAXParser createSAXParser() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser = null;
        try {
            // A service response never needs a DOCTYPE; refusing it blocks external entities
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            parser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            logger.log(Level.SEVERE, "Unable to create SAXParser for config service response", e);
        } catch (SAXException e) {
            logger.log(Level.SEVERE, "Unable to create SAXParser for config service response", e);
        }
        return parser;
    }
}
