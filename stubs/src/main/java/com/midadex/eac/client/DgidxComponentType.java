// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * An indexer (batch) component definition.
 */
public class DgidxComponentType extends ComponentType {

    private static final long serialVersionUID = 1L;

    private String appConfigPrefix;
    private String[] args;
    private String inputPrefix;
    private String outputPrefix;
    private boolean runAspell;
    private String tempDir;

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
     * @return the input prefix
     */
    public String getInputPrefix() {
        return inputPrefix;
    }

    /**
     * @param inputPrefix the input prefix
     */
    public void setInputPrefix(String inputPrefix) {
        this.inputPrefix = inputPrefix;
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
     * @return whether to build the spelling dictionary
     */
    public boolean isRunAspell() {
        return runAspell;
    }

    /**
     * @param runAspell whether to build the spelling dictionary
     */
    public void setRunAspell(boolean runAspell) {
        this.runAspell = runAspell;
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
     * Compares by value; property and directory arrays in any order.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        DgidxComponentType other = (DgidxComponentType) o;
        return Values.same(appConfigPrefix, other.appConfigPrefix)
            && Values.sameList(args, other.args)
            && Values.same(inputPrefix, other.inputPrefix)
            && Values.same(outputPrefix, other.outputPrefix)
            && runAspell == other.runAspell
            && Values.same(tempDir, other.tempDir);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " appConfigPrefix=" + appConfigPrefix + " args=" + java.util.Arrays.toString(args) + " inputPrefix=" + inputPrefix + " outputPrefix=" + outputPrefix + " runAspell=" + runAspell + " tempDir=" + tempDir;
    }
}
