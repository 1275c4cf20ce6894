/*
 * Describes one Forge batch component and prepares the work around its runs. Directory paths,
 * arguments and credential store settings live in fields set by the caller, while hosts, file
 * names and the backup count are looked up through getProperty on each call rather than cached.
 * cleanDirs empties the working directories, the two copy factories return configured but unrun
 * CopyUtility objects that fill the input dir, and archiveState runs a state backup straight away.
 * buildEacStub turns the fields into a ForgeComponentType stub, appending the credential store
 * flags to a copy of the arguments.
 */
package com.midadex.soleng.eac.toolkit.component;

import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.ForgeComponentType;
import com.midadex.eac.client.SSLConfigurationType;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.utility.BackupUtility;
import com.midadex.soleng.eac.toolkit.utility.CopyUtility;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Batch component for Forge. Directories are set through setters, while incoming data, config,
 * state backup and forge group settings are read from element properties.
 */
public class ForgeComponent extends BatchComponent {

    private static Logger log = Logger.getLogger(ForgeComponent.class.getName());

    /**
     * Keys of the element properties behind the property-backed getters; because each getter reads
     * the property again, a changed property is seen on the next call.
     */
    private static final String INCOMING_DATA_HOST = "incomingDataHost";
    private static final String INCOMING_DATA_DIR = "incomingDataDir";
    private static final String INCOMING_DATA_FILE_NAME = "incomingDataFileName";
    private static final String CONFIG_HOST = "configHost";
    private static final String CONFIG_DIR = "configDir";
    private static final String CONFIG_FILE_NAME = "configFileName";
    private static final String NUM_STATE_BACKUPS = "numStateBackups";
    private static final String FORGE_GROUP = "forgeGroup";

    /* Arguments that pass the credential store settings on to Forge. */
    private static final String CREDENTIALS_MAP_ARG = "--credentialsMap";
    private static final String JPS_CONFIG_PATH_ARG = "--jpsConfigPath";
    private static final String OPSS_JARS_DIR_ARG = "--opssJarsDir";

    /**
     * Caller-supplied Forge arguments; initializeEacStub copies this list before appending the
     * credential store flags, so the flags never accumulate here across repeated stub builds.
     */
    private List<String> args = new ArrayList<String>();
    private String inputDir;
    private String outputDir;
    private String stateDir;
    private String tempDir;
    /**
     * Left at 0 when never set, and passed to the stub unchanged.
     */
    private int numPartitions;
    private String pipelineFile;
    private int webServicePort;
    /**
     * Credential store settings; each becomes a flag/value pair in the stub's arguments only when
     * it is neither null nor empty, see addArg.
     */
    private String credentialsMap;
    private String jpsConfigPath;
    private String opssJarsDir;

    public ForgeComponent() {
        super();
    }

    /**
     * Cleans the input, output and temp directories, each resolved against the working dir. The
     * state dir is kept, since Forge reads its state back on the next run; see archiveState.
     */
    public void cleanDirs() throws AppConfigurationException, EacCommunicationException,
            EacComponentControlException, InterruptedException {
        // Order is input, output, temp; each setting is resolved against the working dir first, so
        // relative paths in the configuration work.
        String[] dirsToClean = new String[3];
        dirsToClean[0] = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());
        dirsToClean[1] = PathUtils.getAbsolutePath(getWorkingDir(), getOutputDir());
        dirsToClean[2] = PathUtils.getAbsolutePath(getWorkingDir(), getTempDir());

        // There is no catch here, so an exception from cleanDir ends the loop and any later dirs
        // are left as they are.
        for (String dir : dirsToClean) {
            cleanDir(dir);
        }
    }

    /**
     * Creates the utility that copies the incoming data (every file of the incoming data dir, or
     * only the incoming data file name if set) into the input dir. With no incoming data host the
     * copy runs from this forge's own host.
     *
     * @throws AppConfigurationException if no incoming data dir is set
     */
    public CopyUtility createIncomingDataCopyUtility() throws AppConfigurationException,
            EacCommunicationException, EacComponentControlException, InterruptedException {
        String incomingDir = getIncomingDataDir();
        // This check comes before any path is built, so a missing dir is reported as a
        // configuration error rather than producing a bad source path.
        if (incomingDir == null || incomingDir.equals("")) {
            throw new AppConfigurationException("Unable to create copy utility from incoming data directory. No incoming dir specified.");
        }

        String incomingDataFileName = getIncomingDataFileName();
        if (incomingDataFileName == null || incomingDataFileName.equals("")) {
            // A backslash-escaped asterisk is used as the file part, so with no file name set the
            // copy takes every file; for example, file name "items.xml" gives the resolved dir
            // plus "/items.xml".
            incomingDataFileName = "\\*";
        }
        String src = PathUtils.getAbsolutePath(getWorkingDir(), incomingDir) + "/" + incomingDataFileName;

        // The destination host is always this forge's own host; only the source host can come from
        // a property.
        String host = getHostId();
        String dest = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());

        String incomingDataHost = getIncomingDataHost();
        if (incomingDataHost == null || incomingDataHost.equals("")) {
            incomingDataHost = host;
        }

        // The token carries the element id, so an element with id "Forge" gets
        // "fetch_incoming_data_to_input_for_forge_Forge" and forges with different ids get
        // distinct tokens.
        String token = "fetch_incoming_data_to_input_for_forge_" + getElementId();
        CopyUtility dataCopy = new CopyUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        // The utility is only initialised here, not run; the caller decides when the copy happens.
        dataCopy.init(token, incomingDataHost, host, src, dest, true);
        return dataCopy;
    }

    /**
     * Creates the utility that copies the pipeline config (every file of the config dir, or only
     * the config file name if set) into the input dir. With no config host the copy runs from this
     * forge's own host.
     */
    public CopyUtility createConfigCopyUtility() throws EacCommunicationException,
            EacComponentControlException, InterruptedException, AppConfigurationException {
        String configFileName = getConfigFileName();
        if (configFileName == null || configFileName.equals("")) {
            // Same default as the incoming data copy: with no config file name, every file in the
            // config dir is copied.
            configFileName = "\\*";
        }
        String srcDir = PathUtils.getAbsolutePath(getWorkingDir(), getConfigDir()) + "/" + configFileName;

        String host = getHostId();
        // Empty or missing config host falls back to this forge's host, so a local copy needs no
        // property.
        String fromHost = getConfigHost();
        if (fromHost == null || fromHost.equals("")) {
            fromHost = host;
        }
        String destDir = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());

        // Token is distinct from the incoming data token for the same element, so both copies can
        // be registered together.
        String token = "fetch_config_to_input_for_forge_" + getElementId();
        CopyUtility configCopy = new CopyUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        configCopy.init(token, fromHost, host, srcDir, destDir, true);
        return configCopy;
    }

    /**
     * Backs up the state dir by copy, keeping numStateBackups archives. Nothing is done unless
     * numStateBackups is a positive number.
     */
    public void archiveState() throws AppConfigurationException, EacCommunicationException,
            EacComponentControlException, InterruptedException {
        // Zero, unset, unparsable or negative counts all skip the backup; for example, property
        // "3" passes 3 to init, while "-1" or "x" does nothing.
        if (getNumStateBackups() > 0) {
            String absStateDir = PathUtils.getAbsolutePath(getWorkingDir(), getStateDir());

            String token = "backup_state_" + getElementId();
            BackupUtility stateBackup = new BackupUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
            // The backup runs on this forge's host and completes within this call, unlike the copy
            // factories, which return utilities unrun.
            stateBackup.init(token, getHostId(), absStateDir, false, getNumStateBackups());
            stateBackup.run();
        }
    }

    /**
     * A new stub is built on each call, so changes made to this component afterwards do not reach
     * an earlier stub.
     */
    public ComponentType buildEacStub() {
        ForgeComponentType stub = new ForgeComponentType();
        initializeEacStub(stub);
        return stub;
    }

    protected void initializeEacStub(ForgeComponentType stub) {
        // The parent's fields are filled first, then the Forge-specific ones.
        super.initializeEacStub(stub);

        // Copy of the caller's arguments; the flags below are appended after them in a fixed
        // order, for example args ["-v"] with credentials map "m" give ["-v", "--credentialsMap",
        // "m"].
        List<String> forgeArgs = new ArrayList<String>(getArgs());
        addArg(forgeArgs, CREDENTIALS_MAP_ARG, getCredentialsMap());
        addArg(forgeArgs, JPS_CONFIG_PATH_ARG, getJpsConfigPath());
        addArg(forgeArgs, OPSS_JARS_DIR_ARG, getOpssJarsDir());
        stub.setArgs(forgeArgs.toArray(new String[forgeArgs.size()]));

        // The directories go to the stub as configured, not resolved against the working dir as
        // cleanDirs and the copy factories do.
        stub.setInputDir(getInputDir());
        stub.setOutputDir(getOutputDir());
        // For example, output dir "data/processing" and data prefix "Demo" give
        // "data/processing/Demo".
        stub.setOutputPrefix(getOutputDir() + "/" + getDataPrefix());
        stub.setStateDir(getStateDir());
        stub.setTempDir(getTempDir());
        stub.setNumPartitions(getNumPartitions());
        stub.setPipelineFile(getPipelineFile());
        stub.setWebServicePort(getWebServicePort());

        // SSL settings are attached only when both files are set; the cipher is copied whatever
        // its value.
        if (getCaFile() != null && getCertFile() != null) {
            SSLConfigurationType sslConfigurationType = new SSLConfigurationType();
            sslConfigurationType.setCaFile(getCaFile());
            sslConfigurationType.setCertFile(getCertFile());
            sslConfigurationType.setCipher(getCipher());
            stub.setSslConfiguration(sslConfigurationType);
        } else if (getCaFile() == null && getCertFile() != null
                || getCaFile() != null && getCertFile() == null) {
            // Reached only when exactly one of the two files is set; with neither set, nothing is
            // logged and no SSL configuration is attached.
            log.warning("SSLConfiguration for " + getElementId()
                    + " is incomplete. Ignoring given SSLConfiguration");
        }
    }

    /**
     * Name and value are added as two separate list entries, and nothing is added for a null or
     * empty value.
     */
    private static void addArg(List<String> forgeArgs, String name, String value) {
        if (value != null && !value.equals("")) {
            forgeArgs.add(name);
            forgeArgs.add(value);
        }
    }

    public int getNumStateBackups() {
        // Zero is the result for a missing, empty or unparsable property, so archiveState then
        // does nothing.
        int ret = 0;
        String numStateBackupsStr = getProperty(NUM_STATE_BACKUPS);
        if (numStateBackupsStr != null && !numStateBackupsStr.equals("")) {
            try {
                ret = Integer.parseInt(numStateBackupsStr);
            } catch (NumberFormatException nfe) {
                // A bad value is only logged, not thrown, so a typo in the property silently turns
                // backups off apart from this warning.
                log.warning("Unable to parse integer from '" + NUM_STATE_BACKUPS + "' property with value '" + numStateBackupsStr + "'.");
            }
        }
        return ret;
    }

    public String getForgeGroup() {
        return getProperty(FORGE_GROUP);
    }

    /**
     * Raw property value; the copy factories treat null and empty the same and fall back to this
     * forge's host.
     */
    public String getIncomingDataHost() {
        return getProperty(INCOMING_DATA_HOST);
    }

    public String getIncomingDataDir() {
        return getProperty(INCOMING_DATA_DIR);
    }

    public String getIncomingDataFileName() {
        return getProperty(INCOMING_DATA_FILE_NAME);
    }

    public String getConfigHost() {
        return getProperty(CONFIG_HOST);
    }

    public String getConfigDir() {
        return getProperty(CONFIG_DIR);
    }

    public String getConfigFileName() {
        return getProperty(CONFIG_FILE_NAME);
    }

    /**
     * Returns the live list, so a caller's edits show up in the next stub built.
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

    public String getInputDir() {
        return inputDir;
    }

    public void setInputDir(String inputDir) {
        this.inputDir = inputDir;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public String getStateDir() {
        return stateDir;
    }

    public void setStateDir(String stateDir) {
        this.stateDir = stateDir;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    public int getNumPartitions() {
        return numPartitions;
    }

    public void setNumPartitions(int numPartitions) {
        this.numPartitions = numPartitions;
    }

    public String getPipelineFile() {
        return pipelineFile;
    }

    public void setPipelineFile(String pipelineFile) {
        this.pipelineFile = pipelineFile;
    }

    public int getWebServicePort() {
        return webServicePort;
    }

    public void setWebServicePort(int webServicePort) {
        this.webServicePort = webServicePort;
    }

    public String getCredentialsMap() {
        return credentialsMap;
    }

    public void setCredentialsMap(String credentialsMap) {
        this.credentialsMap = credentialsMap;
    }

    public String getJpsConfigPath() {
        return jpsConfigPath;
    }

    public void setJpsConfigPath(String jpsConfigPath) {
        this.jpsConfigPath = jpsConfigPath;
    }

    public String getOpssJarsDir() {
        return opssJarsDir;
    }

    public void setOpssJarsDir(String opssJarsDir) {
        this.opssJarsDir = opssJarsDir;
    }
}
