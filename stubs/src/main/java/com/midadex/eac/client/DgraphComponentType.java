// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * An engine (server) component definition.
 */
public class DgraphComponentType extends ComponentType {

    private static final long serialVersionUID = 1L;

    private String appConfigPrefix;
    private String[] args;
    private String inputPrefix;
    private int port;
    private String reqLogFile;
    private String spellDir;
    private SSLConfigurationType sslConfiguration;
    private long startupTimeout;
    private String tempDir;
    private String updateDir;
    private String updateLogFile;

    /**
     * @return the app config prefix
     */
    public String getAppConfigPrefix() {
        return appConfigPrefix;
    }

    /**
     * @param appConfigPrefix the app config prefix
     */
    public void setAppConfigPrefix(String appConfigPrefix) {
        this.appConfigPrefix = appConfigPrefix;
    }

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
     * @return the index prefix
     */
    public String getInputPrefix() {
        return inputPrefix;
    }

    /**
     * @param inputPrefix the index prefix
     */
    public void setInputPrefix(String inputPrefix) {
        this.inputPrefix = inputPrefix;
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
     * @return the request log
     */
    public String getReqLogFile() {
        return reqLogFile;
    }

    /**
     * @param reqLogFile the request log
     */
    public void setReqLogFile(String reqLogFile) {
        this.reqLogFile = reqLogFile;
    }

    /**
     * @return the spelling directory
     */
    public String getSpellDir() {
        return spellDir;
    }

    /**
     * @param spellDir the spelling directory
     */
    public void setSpellDir(String spellDir) {
        this.spellDir = spellDir;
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
     * @return the temp directory
     */
    public String getTempDir() {
        return tempDir;
    }

    /**
     * @param tempDir the temp directory
     */
    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    /**
     * @return the update directory
     */
    public String getUpdateDir() {
        return updateDir;
    }

    /**
     * @param updateDir the update directory
     */
    public void setUpdateDir(String updateDir) {
        this.updateDir = updateDir;
    }

    /**
     * @return the update log
     */
    public String getUpdateLogFile() {
        return updateLogFile;
    }

    /**
     * @param updateLogFile the update log
     */
    public void setUpdateLogFile(String updateLogFile) {
        this.updateLogFile = updateLogFile;
    }

    /**
     * Compares by value; property and directory arrays in any order.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        DgraphComponentType other = (DgraphComponentType) o;
        return Values.same(appConfigPrefix, other.appConfigPrefix)
            && Values.sameList(args, other.args)
            && Values.same(inputPrefix, other.inputPrefix)
            && port == other.port
            && Values.same(reqLogFile, other.reqLogFile)
            && Values.same(spellDir, other.spellDir)
            && Values.same(sslConfiguration, other.sslConfiguration)
            && startupTimeout == other.startupTimeout
            && Values.same(tempDir, other.tempDir)
            && Values.same(updateDir, other.updateDir)
            && Values.same(updateLogFile, other.updateLogFile);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " appConfigPrefix=" + appConfigPrefix + " args=" + java.util.Arrays.toString(args) + " inputPrefix=" + inputPrefix + " port=" + port + " reqLogFile=" + reqLogFile + " spellDir=" + spellDir;
    }
}
