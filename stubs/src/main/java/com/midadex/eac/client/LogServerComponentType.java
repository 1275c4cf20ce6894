// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * A log server (server) component definition.
 */
public class LogServerComponentType extends ComponentType {

    private static final long serialVersionUID = 1L;

    private String[] args;
    private int port;
    private String outputPrefix;
    private boolean gzip;
    private long startupTimeout;
    private SSLConfigurationType sslConfiguration;

    /**
     * @return extra arguments
     */
    public String[] getArgs() {
        return args == null ? new String[0] : args;
    }

    /**
     * @param args extra arguments
     */
    public void setArgs(String[] args) {
        this.args = args;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port the port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the output prefix
     */
    public String getOutputPrefix() {
        return outputPrefix;
    }

    /**
     * @param outputPrefix the output prefix
     */
    public void setOutputPrefix(String outputPrefix) {
        this.outputPrefix = outputPrefix;
    }

    /**
     * @return whether to gzip the logs
     */
    public boolean isGzip() {
        return gzip;
    }

    /**
     * @param gzip whether to gzip the logs
     */
    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    /**
     * @return the startup timeout
     */
    public long getStartupTimeout() {
        return startupTimeout;
    }

    /**
     * @param startupTimeout the startup timeout
     */
    public void setStartupTimeout(long startupTimeout) {
        this.startupTimeout = startupTimeout;
    }

    /**
     * @return the SSL settings
     */
    public SSLConfigurationType getSslConfiguration() {
        return sslConfiguration;
    }

    /**
     * @param sslConfiguration the SSL settings
     */
    public void setSslConfiguration(SSLConfigurationType sslConfiguration) {
        this.sslConfiguration = sslConfiguration;
    }

    /**
     * Compares by value; property and directory arrays in any order.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        LogServerComponentType other = (LogServerComponentType) o;
        return Values.sameList(args, other.args)
            && port == other.port
            && Values.same(outputPrefix, other.outputPrefix)
            && gzip == other.gzip
            && startupTimeout == other.startupTimeout
            && Values.same(sslConfiguration, other.sslConfiguration);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " args=" + java.util.Arrays.toString(args) + " port=" + port + " outputPrefix=" + outputPrefix + " gzip=" + gzip + " startupTimeout=" + startupTimeout + " sslConfiguration=" + sslConfiguration;
    }
}
