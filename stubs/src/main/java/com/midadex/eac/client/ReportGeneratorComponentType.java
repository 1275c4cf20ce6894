// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * A report generator (batch) component definition.
 */
public class ReportGeneratorComponentType extends ComponentType {

    private static final long serialVersionUID = 1L;

    private String[] args;
    private String javaBinary;
    private String[] javaOptions;
    private String[] classpath;
    private String inputDir;
    private String inputFileName;
    private String outputFile;
    private String stylesheetFile;
    private String settingsFile;
    private String startDate;
    private String stopDate;
    private String timeRange;
    private String timeSeries;
    private boolean chartsEnabled;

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
     * @return the java binary
     */
    public String getJavaBinary() {
        return javaBinary;
    }

    /**
     * @param javaBinary the java binary
     */
    public void setJavaBinary(String javaBinary) {
        this.javaBinary = javaBinary;
    }

    /**
     * @return the java options
     */
    public String[] getJavaOptions() {
        return javaOptions == null ? new String[0] : javaOptions;
    }

    /**
     * @param javaOptions the java options
     */
    public void setJavaOptions(String[] javaOptions) {
        this.javaOptions = javaOptions;
    }

    /**
     * @return the classpath entries
     */
    public String[] getClasspath() {
        return classpath == null ? new String[0] : classpath;
    }

    /**
     * @param classpath the classpath entries
     */
    public void setClasspath(String[] classpath) {
        this.classpath = classpath;
    }

    /**
     * @return the log input directory
     */
    public String getInputDir() {
        return inputDir;
    }

    /**
     * @param inputDir the log input directory
     */
    public void setInputDir(String inputDir) {
        this.inputDir = inputDir;
    }

    /**
     * @return the log input file name
     */
    public String getInputFileName() {
        return inputFileName;
    }

    /**
     * @param inputFileName the log input file name
     */
    public void setInputFileName(String inputFileName) {
        this.inputFileName = inputFileName;
    }

    /**
     * @return the report file
     */
    public String getOutputFile() {
        return outputFile;
    }

    /**
     * @param outputFile the report file
     */
    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * @return the report stylesheet
     */
    public String getStylesheetFile() {
        return stylesheetFile;
    }

    /**
     * @param stylesheetFile the report stylesheet
     */
    public void setStylesheetFile(String stylesheetFile) {
        this.stylesheetFile = stylesheetFile;
    }

    /**
     * @return the report settings
     */
    public String getSettingsFile() {
        return settingsFile;
    }

    /**
     * @param settingsFile the report settings
     */
    public void setSettingsFile(String settingsFile) {
        this.settingsFile = settingsFile;
    }

    /**
     * @return the start date
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * @param startDate the start date
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * @return the stop date
     */
    public String getStopDate() {
        return stopDate;
    }

    /**
     * @param stopDate the stop date
     */
    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    /**
     * @return the time range
     */
    public String getTimeRange() {
        return timeRange;
    }

    /**
     * @param timeRange the time range
     */
    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    /**
     * @return the time series
     */
    public String getTimeSeries() {
        return timeSeries;
    }

    /**
     * @param timeSeries the time series
     */
    public void setTimeSeries(String timeSeries) {
        this.timeSeries = timeSeries;
    }

    /**
     * @return whether charts are drawn
     */
    public boolean isChartsEnabled() {
        return chartsEnabled;
    }

    /**
     * @param chartsEnabled whether charts are drawn
     */
    public void setChartsEnabled(boolean chartsEnabled) {
        this.chartsEnabled = chartsEnabled;
    }

    /**
     * Compares by value; property and directory arrays in any order.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        ReportGeneratorComponentType other = (ReportGeneratorComponentType) o;
        return Values.sameList(args, other.args)
            && Values.same(javaBinary, other.javaBinary)
            && Values.sameList(javaOptions, other.javaOptions)
            && Values.sameList(classpath, other.classpath)
            && Values.same(inputDir, other.inputDir)
            && Values.same(inputFileName, other.inputFileName)
            && Values.same(outputFile, other.outputFile)
            && Values.same(stylesheetFile, other.stylesheetFile)
            && Values.same(settingsFile, other.settingsFile)
            && Values.same(startDate, other.startDate)
            && Values.same(stopDate, other.stopDate)
            && Values.same(timeRange, other.timeRange)
            && Values.same(timeSeries, other.timeSeries)
            && chartsEnabled == other.chartsEnabled;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " args=" + java.util.Arrays.toString(args) + " javaBinary=" + javaBinary + " javaOptions=" + java.util.Arrays.toString(javaOptions) + " classpath=" + java.util.Arrays.toString(classpath) + " inputDir=" + inputDir + " inputFileName=" + inputFileName;
    }
}
