// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * A data foundry (batch) component definition.
 */
public class ForgeComponentType extends ComponentType {

    private static final long serialVersionUID = 1L;

    private String[] args;
    private String inputDir;
    private String outputDir;
    private String outputPrefix;
    private String stateDir;
    private String tempDir;
    private int numPartitions;
    private String pipelineFile;
    private int webServicePort;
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
     * @return the input directory
     */
    public String getInputDir() {
        return inputDir;
    }

    /**
     * @param inputDir the input directory
     */
    public void setInputDir(String inputDir) {
        this.inputDir = inputDir;
    }

    /**
     * @return the output directory
     */
    public String getOutputDir() {
        return outputDir;
    }

    /**
     * @param outputDir the output directory
     */
    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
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
     * @return the state directory
     */
    public String getStateDir() {
        return stateDir;
    }

    /**
     * @param stateDir the state directory
     */
    public void setStateDir(String stateDir) {
        this.stateDir = stateDir;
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
     * @return the number of partitions
     */
    public int getNumPartitions() {
        return numPartitions;
    }

    /**
     * @param numPartitions the number of partitions
     */
    public void setNumPartitions(int numPartitions) {
        this.numPartitions = numPartitions;
    }

    /**
     * @return the pipeline file
     */
    public String getPipelineFile() {
        return pipelineFile;
    }

    /**
     * @param pipelineFile the pipeline file
     */
    public void setPipelineFile(String pipelineFile) {
        this.pipelineFile = pipelineFile;
    }

    /**
     * @return the web service port
     */
    public int getWebServicePort() {
        return webServicePort;
    }

    /**
     * @param webServicePort the web service port
     */
    public void setWebServicePort(int webServicePort) {
        this.webServicePort = webServicePort;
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
        ForgeComponentType other = (ForgeComponentType) o;
        return Values.sameList(args, other.args)
            && Values.same(inputDir, other.inputDir)
            && Values.same(outputDir, other.outputDir)
            && Values.same(outputPrefix, other.outputPrefix)
            && Values.same(stateDir, other.stateDir)
            && Values.same(tempDir, other.tempDir)
            && numPartitions == other.numPartitions
            && Values.same(pipelineFile, other.pipelineFile)
            && webServicePort == other.webServicePort
            && Values.same(sslConfiguration, other.sslConfiguration);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " args=" + java.util.Arrays.toString(args) + " inputDir=" + inputDir + " outputDir=" + outputDir + " outputPrefix=" + outputPrefix + " stateDir=" + stateDir + " tempDir=" + tempDir;
    }
}
