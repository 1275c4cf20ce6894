/*
 * Describes a report generator batch run and turns it into a ReportGeneratorComponentType stub.
 * Every setting is a plain field filled through a setter; buildEacStub creates a new stub and
 * initializeEacStub fills the parent's fields first, then copies each setting across unchanged,
 * turning the three lists into arrays.
 */
package com.midadex.soleng.eac.toolkit.component;

import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.ReportGeneratorComponentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch component for the report generator, which reads the log server's output and writes a
 * report. Dates, time range and time series are passed on as written in the configuration.
 */
public class ReportGeneratorComponent extends BatchComponent {

    /**
     * The lists start empty, so a list that is never set becomes a zero-length array in the stub
     * rather than null.
     */
    private List<String> args = new ArrayList<String>();
    private List<String> javaOptions = new ArrayList<String>();
    private List<String> classpath = new ArrayList<String>();
    /**
     * Strings stay null until set and go to the stub as they are, with no checks and no resolving
     * against the working dir.
     */
    private String javaBinary;
    private String inputDir;
    private String inputFileName;
    private String outputFile;
    private String stylesheetFile;
    private String settingsFile;
    private String startDate;
    private String stopDate;
    private String timeRange;
    private String timeSeries;
    /**
     * False unless set.
     */
    private boolean chartsEnabled;

    public ReportGeneratorComponent() {
        super();
    }

    /**
     * A new stub is built on each call, so later changes to this component do not reach a stub
     * already returned.
     */
    public ComponentType buildEacStub() {
        ReportGeneratorComponentType stub = new ReportGeneratorComponentType();
        initializeEacStub(stub);
        return stub;
    }

    /**
     * Initialize the stub component object
     * @param stub a ReportGeneratorComponentType object
     */
    protected void initializeEacStub(ReportGeneratorComponentType stub) {
        // The parent's fields are filled before the report-specific ones.
        super.initializeEacStub(stub);

        // toArray builds new arrays, so editing the lists after the stub is built does not change
        // the stub.
        stub.setArgs(getArgs().toArray(new String[getArgs().size()]));
        stub.setJavaBinary(getJavaBinary());
        stub.setJavaOptions(getJavaOptions().toArray(new String[getJavaOptions().size()]));
        stub.setClasspath(getClasspath().toArray(new String[getClasspath().size()]));
        stub.setInputDir(getInputDir());
        stub.setInputFileName(getInputFileName());
        stub.setOutputFile(getOutputFile());
        stub.setStylesheetFile(getStylesheetFile());
        stub.setSettingsFile(getSettingsFile());
        // Dates, time range and time series are passed as plain strings and are neither parsed nor
        // checked here.
        stub.setStartDate(getStartDate());
        stub.setStopDate(getStopDate());
        stub.setTimeRange(getTimeRange());
        stub.setTimeSeries(getTimeSeries());
        stub.setChartsEnabled(isChartsEnabled());
    }

    /**
     * Returns the live list; a caller's edits appear in the next stub built.
     */
    public List<String> getArgs() {
        return args;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setArgs(List<String> args) {
        this.args = args;
    }

    public List<String> getJavaOptions() {
        return javaOptions;
    }

    public void setJavaOptions(List<String> javaOptions) {
        this.javaOptions = javaOptions;
    }

    public List<String> getClasspath() {
        return classpath;
    }

    public void setClasspath(List<String> classpath) {
        this.classpath = classpath;
    }

    public String getJavaBinary() {
        return javaBinary;
    }

    public void setJavaBinary(String javaBinary) {
        this.javaBinary = javaBinary;
    }

    public String getInputDir() {
        return inputDir;
    }

    public void setInputDir(String inputDir) {
        this.inputDir = inputDir;
    }

    public String getInputFileName() {
        return inputFileName;
    }

    public void setInputFileName(String inputFileName) {
        this.inputFileName = inputFileName;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public String getStylesheetFile() {
        return stylesheetFile;
    }

    public void setStylesheetFile(String stylesheetFile) {
        this.stylesheetFile = stylesheetFile;
    }

    public String getSettingsFile() {
        return settingsFile;
    }

    public void setSettingsFile(String settingsFile) {
        this.settingsFile = settingsFile;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStopDate() {
        return stopDate;
    }

    public void setStopDate(String stopDate) {
        this.stopDate = stopDate;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public String getTimeSeries() {
        return timeSeries;
    }

    public void setTimeSeries(String timeSeries) {
        this.timeSeries = timeSeries;
    }

    public boolean isChartsEnabled() {
        return chartsEnabled;
    }

    /**
     * Only this flag decides the value given to the stub's setChartsEnabled.
     */
    public void setChartsEnabled(boolean chartsEnabled) {
        this.chartsEnabled = chartsEnabled;
    }
}
