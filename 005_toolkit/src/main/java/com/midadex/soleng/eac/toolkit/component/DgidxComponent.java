/*
 * Configures a Dgidx batch component and prepares its runs. It brings incoming data and
 * configuration into the input directory, clears its working directories, backs up its output, and
 * fills a DgidxComponentType stub from its settings. Directories held in fields are resolved
 * against the working directory before any file work, while the stub receives them as given, with
 * the data prefix appended. Host, directory, file-name, backup-count and group settings are read
 * from component properties on each call, not stored in fields. Transfers are handed to copy,
 * local-move and backup utilities built with this component's app name, EAC host, port and SSL
 * flag.
 */
package com.midadex.soleng.eac.toolkit.component;

import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.DgidxComponentType;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.utility.BackupUtility;
import com.midadex.soleng.eac.toolkit.utility.CopyUtility;
import com.midadex.soleng.eac.toolkit.utility.perl.LocalMoveUtility;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DgidxComponent extends BatchComponent {

    private static Logger log = Logger.getLogger(DgidxComponent.class.getName());

    /**
     * Names looked up with getProperty; each value is a string that may be missing or empty.
     */
    private static final String INCOMING_DATA_HOST = "incomingDataHost";
    private static final String INCOMING_DATA_DIR = "incomingDataDir";
    private static final String INCOMING_DATA_FILE_NAME = "incomingDataFileName";
    private static final String CONFIG_HOST = "configHost";
    private static final String CONFIG_DIR = "configDir";
    private static final String CONFIG_FILE_NAME = "configFileName";
    private static final String NUM_INDEX_BACKUPS = "numIndexBackups";
    private static final String DGIDX_GROUP = "dgidxGroup";

    /**
     * Starts as an empty list, so with no args configured the stub gets an empty argument array.
     */
    private List<String> args = new ArrayList<String>();
    private String inputDir;
    private String outputDir;
    private String appConfigDir;
    private String tempDir;
    private boolean runAspell;

    public DgidxComponent() {
        super();
    }

    /**
     * Resolves the input, output, app-config and temp directories against the working dir and
     * clears them in that order through the inherited cleanDir.
     */
    public void cleanDirs() throws AppConfigurationException, EacCommunicationException, EacComponentControlException, InterruptedException {
        String[] dirsToClean = new String[4];
        dirsToClean[0] = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());
        dirsToClean[1] = PathUtils.getAbsolutePath(getWorkingDir(), getOutputDir());
        dirsToClean[2] = PathUtils.getAbsolutePath(getWorkingDir(), getAppConfigDir());
		dirsToClean[3] = PathUtils.getAbsolutePath(getWorkingDir(), getTempDir());

        for (String dir : dirsToClean) {
            cleanDir(dir);
        }
    }

	/**
	 * Builds the copy of incoming data into the input directory but does not run it. A missing or
	 * empty incoming dir is a configuration error. An empty file name becomes a backslash-escaped
	 * wildcard so the whole directory is taken. An empty source host falls back to this
	 * component's own host.
	 */
	public CopyUtility createIncomingDataCopyUtility() throws AppConfigurationException, EacCommunicationException, EacComponentControlException, InterruptedException {
		CopyUtility dataCopy = null;
		// get incoming data input dir/file
		String incomingDir = getIncomingDataDir();
		if (incomingDir != null && !incomingDir.equals("")){
			// if there's a filename, use it, otherwise get all the files in the directory
			String incomingDataFileName = getIncomingDataFileName();
			if (incomingDataFileName == null || incomingDataFileName.equals("")) {
				incomingDataFileName = "\\*";
			}

			// build source path
			String src = PathUtils.getAbsolutePath(getWorkingDir(), incomingDir) + "/" + incomingDataFileName;

			// build destination path
        	String host = getHostId();
        	String dest = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());

			// get from host name: if no host is specified, use local
        	String incomingDataHost = getIncomingDataHost();
			if (incomingDataHost == null || incomingDataHost.equals("")){
				incomingDataHost = host;
			}

			// create utility for copying data object
        	String token = "fetch_incoming_data_to_input_for_dgidx_" + getElementId();
        	// The token joins a fixed prefix with the element id, so each Dgidx component hands
        	// its own token to init.
        	dataCopy = new CopyUtility(getAppName(), getEacHost(),
                    getEacPort(), isSslEnabled());
        	dataCopy.init(token, incomingDataHost, host, src, dest, true);
		} else {
			throw new AppConfigurationException("Unable to create copy utility from incoming data directory. No incoming dir specified.");
		}

		return dataCopy;
	}

	/**
	 * Picks the transfer by incoming host. With a host set, it runs the copy utility above, which
	 * works out source and destination again by itself. Without one, it runs LocalMoveUtility on
	 * this host, and the src and dest built here are used only in that branch.
	 */
	protected void getIncomingData() throws AppConfigurationException, EacCommunicationException, EacComponentControlException, InterruptedException {
		// get incoming data input dir/file
		String incomingDir = getIncomingDataDir();
		if (incomingDir != null && !incomingDir.equals("")) {
			// if there's a filename, use it, otherwise get all the files in the directory
			String incomingDataFileName = getIncomingDataFileName();
			if (incomingDataFileName == null || incomingDataFileName.equals("")) {
				incomingDataFileName = "\\*";
			}

			// build source path
			String src = PathUtils.getAbsolutePath(getWorkingDir(), incomingDir) + "/" + incomingDataFileName;

			// build destination path
        	String host = getHostId();
        	String dest = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());

			// get from host name: if no host is provided, can move locally
        	String incomingDataHost = getIncomingDataHost();

			if (incomingDataHost != null && !incomingDataHost.equals("")) {
				// create utility for copying data object
				 CopyUtility dataCopy = createIncomingDataCopyUtility();

				// run the copy
				dataCopy.run();						
			} else {
				LocalMoveUtility dataMove = new LocalMoveUtility(getAppName(), getEacHost(),
					getEacPort(), isSslEnabled());

				dataMove.init(host, src, dest, getWorkingDir());

				dataMove.run();
			}

		} else {
			throw new AppConfigurationException("Unable to fetch data from incoming data directory. No incoming dir specified.");
		}
	}

	/**
	 * Builds the copy of configuration files into the same input directory as the data. Unlike the
	 * incoming-data path, this method does not reject an unset config dir. An empty file name
	 * becomes the escaped wildcard, and an empty config host falls back to this host.
	 */
	public CopyUtility createConfigCopyUtility() throws EacCommunicationException, EacComponentControlException, InterruptedException, AppConfigurationException {
		// get config input dir/file
        String configFileName = getConfigFileName();
        if (configFileName == null || configFileName.equals("")) {
            configFileName = "\\*";
        }

		// build source path
        String srcDir = PathUtils.getAbsolutePath(getWorkingDir(), getConfigDir()) + "/" + configFileName;

		// build destination path
        String host = getHostId();
        String fromHost = getConfigHost();
        if (fromHost == null || fromHost.equals("")) {
            fromHost = host;
        }
        String destDir = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());

		// create utility for copying data object
        String token = "fetch_config_to_input_for_dgidx_" + getElementId();
        CopyUtility dataCopy = new CopyUtility(getAppName(), getEacHost(),
                getEacPort(), isSslEnabled());
        dataCopy.init(token, fromHost, host, srcDir, destDir, true);	                    	

		return dataCopy;
	}

    /**
     * Builds the config copy and runs it at once.
     */
    protected void getConfig() throws EacCommunicationException, EacComponentControlException, InterruptedException, AppConfigurationException {
		// create utility for copying data object
		createConfigCopyUtility().run();
    }

    public void archiveIndex() throws AppConfigurationException,
            EacCommunicationException, EacComponentControlException,
            InterruptedException {
        // Backs up the resolved output dir only when the count is positive; zero, negative or
        // unparseable settings skip the backup, and the count itself is passed to BackupUtility.
        if (getNumIndexBackups() > 0) {
            String outputDir = PathUtils.getAbsolutePath(getWorkingDir(), getOutputDir());

            String token = "backup_index_" + getElementId();
            BackupUtility indexBackup = new BackupUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
            indexBackup.init(token, getHostId(), outputDir, false, getNumIndexBackups());
            indexBackup.run();
        }
    }

    /**
     * Creates the Dgidx-specific stub and fills it through the overload below, which first applies
     * the settings shared by all components.
     */
    public ComponentType buildEacStub() {
        DgidxComponentType stub = new DgidxComponentType();
        initializeEacStub(stub);
        return stub;
    }

    protected void initializeEacStub(DgidxComponentType stub) {
        super.initializeEacStub(stub);
        // The app-config prefix is set only when an app-config dir is given. Each prefix is dir +
        // "/" + data prefix, e.g. output dir data/dgidx_output with prefix Discover gives
        // data/dgidx_output/Discover.
        if (getAppConfigDir() != null && ! getAppConfigDir().equals("")) {
            stub.setAppConfigPrefix(getAppConfigDir() + "/" + getDataPrefix());
        }

        stub.setArgs(getArgs().toArray(new String[getArgs().size()]));
        // Input and output dirs go to the stub as configured, not resolved against the working dir
        // as in cleanDirs.
        stub.setInputPrefix(getInputDir() + "/" + getDataPrefix());
        stub.setOutputPrefix(getOutputDir() + "/" + getDataPrefix());
        stub.setRunAspell(isRunAspell());
        stub.setTempDir(getTempDir());
    }

    /**
     * Parses the numIndexBackups property: missing or empty gives 0, "3" gives 3, "three" logs a
     * warning and gives 0, and negative numbers come back as parsed.
     */
    public int getNumIndexBackups() {
        int ret = 0;
        String numIndexBackupsStr = getProperty(NUM_INDEX_BACKUPS);
        if (numIndexBackupsStr != null && !numIndexBackupsStr.equals("")) {
            try {
                ret = Integer.parseInt(numIndexBackupsStr);
            } catch (NumberFormatException nfe) {
                log.warning("Unable to parse integer from '" + NUM_INDEX_BACKUPS + "' property with value '" + numIndexBackupsStr + "'.");
            }
        }
        return ret;
    }

    public String getDgidxGroup() {
        return getProperty(DGIDX_GROUP);
    }

    /**
     * Returns the raw property, which may be null or empty; the copy and fetch methods above treat
     * both cases as unset.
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
     * The settings from here on are plain fields filled through setters, not component properties.
     */
    public String getAppConfigDir() {
        return appConfigDir;
    }

    public void setAppConfigDir(String appConfigDir) {
        this.appConfigDir = appConfigDir;
    }

    public List<String> getArgs() {
        return args;
    }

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

    public boolean isRunAspell() {
        return runAspell;
    }

    public void setRunAspell(boolean runAspell) {
        this.runAspell = runAspell;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

}
