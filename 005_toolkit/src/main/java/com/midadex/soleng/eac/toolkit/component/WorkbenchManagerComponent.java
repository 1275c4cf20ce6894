package com.midadex.soleng.eac.toolkit.component;

import com.midadex.eac.client.SSLConfigurationType;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.utility.FileUtility;
import com.midadex.soleng.eac.toolkit.utility.perl.CleanDirUtility;
import com.midadex.soleng.eac.toolkit.utility.webstudio.RemoveAllConfigUtility;
import com.midadex.soleng.eac.toolkit.utility.webstudio.SetInstanceConfigUtility;
import com.midadex.soleng.eac.toolkit.utility.webstudio.SetPostForgeDimsUtility;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  The WorkbenchManagerComponent provides a representation of a Workbench application that can be leveraged with other
 * tools in provisioning and managing applications.
 *
 */
public class WorkbenchManagerComponent extends CustomComponent {
	
    private static Logger log = Logger.getLogger(WorkbenchManagerComponent.class.getName());
	
    /**
     * Component property keys read through getProperty.
     */
    private static final String WORKBENCH_HOST = "workbenchHost";
    private static final String WORKBENCH_PORT = "workbenchPort";
    private static final String WORKBENCH_TEMP_DIR = "workbenchTempDir";
    private static final String CONFIG_DIR = "configDir";
    private static final String SKIP_FILE_CHECK_FOR_CLEAN_DIRS = "skipTestingForFilesDuringCleanup";
    
    /**
     * Cipher applied by setSslConfig when the supplied config has none.
     */
    private final String DEFAULT_CIPHER = "AES128-SHA";     

    private String certFile = null;   
   
    private String caFile = null;
    
	private String cipher = DEFAULT_CIPHER;
   
    
    /**
     * Set as a side effect of the truststore check in updateWsConfig and updateWsDimensions.
     */
    private File caFileLocation;
    
    /**
     * Set only when a keystore path is configured, during the same checks.
     */
    private File certFileLocation;

    private SSLConfigurationType sslConfig = null;
    
    /*
     * Utility/Task Methods
     */
    
    /**
     *  Performs clean dir utility. Performs clean dirs utility to remove unwanted files and empty directories; and files that should not be present.
     * 
     * @throws AppConfigurationException A configuration error with the Workbench Manager component.
     * @throws EacCommunicationException Could not successfully communicate with the EAC Agent to execute the utility.
     * @throws EacComponentControlException Error encountered attempting to execute the utility. Check Workbench component's
     *            log file.
     */
    public void cleanDirs()
        throws AppConfigurationException, EacCommunicationException, EacComponentControlException {

        // The temp dir property is optional. Without it, or when the resolved path is empty, no
        // cleanup runs.
        if (getWorkbenchTempDir() != null) {
            // Get the Workbench temp directory.
            String dirToClean = PathUtils.getAbsolutePath(getWorkingDir(), getWorkbenchTempDir());
            if (dirToClean != null && !dirToClean.equals("")) {
                CleanDirUtility cleanDir = new CleanDirUtility(getAppName(), getEacHost(), getEacPort(),isSslEnabled());
                cleanDir.init(getHostId(), dirToClean, getWorkingDir(),isSkipTestingForFilesDuringCleanup());
                cleanDir.run();
            }
        }
    }
    
    /**
     *  Updates the Workbench configuration. Runs the SetInstanceConfiguration Workbench utility.
     *
     * @throws AppConfigurationException A configuration error with the Workbench Manager component.
     * @throws EacCommunicationException Could not successfully communicate with the EAC Agent to execute the utility.
     * @throws EacComponentControlException Error encountered attempting to execute the utility. Check component's log file.
     */
    public void updateWsConfig()
        throws EacCommunicationException, EacComponentControlException, AppConfigurationException {

        // All three properties must be set. If any is missing, the call only logs and returns
        // without error.
        if (getConfigDir() != null && getWorkbenchHost() != null && getWorkbenchPort() != null) {
            log.info("Uploading config files to Workbench.");

            String absConfigDir = PathUtils.getAbsolutePath(getWorkingDir(), getConfigDir());

            SetInstanceConfigUtility setInstanceConfig =
                new SetInstanceConfigUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled(),getDataPrefix());
            if (getSslConfig() != null) {
                // SSL needs both a truststore and a cipher, while the keystore is optional.
                // setSslConfig fills in a missing cipher when the config is set, so this check
                // mostly catches a missing truststore.
                if ((getSslConfig().getCaFile() == null || getSslConfig().getCipher() == null)) {
                    throw new AppConfigurationException(
                        "Either truststore or cipher is not passed for ssl communication." +
                    		"Please verify the ssl configuration for the WorkbenchManager component. ");

                }
                // The keystore path is checked only when one is given. Both checks use
                // java.io.File, so they test the file system of this process, not the host the
                // utility runs on.
                if (getSslConfig().getCertFile() != null) {
                     certFileLocation = new File(getSslConfig().getCertFile());
                    if (!certFileLocation.exists()) {
                        throw new AppConfigurationException("Unable to load the keystore from" + certFileLocation);

                    }  
                }

                caFileLocation = new File(getSslConfig().getCaFile());
                if (!caFileLocation.exists()) {
                    throw new AppConfigurationException("Unable to load the truststore from" + caFileLocation);
                }

                setInstanceConfig.init(getHostId(), getWorkbenchHost(), getWorkbenchPort(), absConfigDir, 
                                       getWorkingDir(), getSslConfig().getCaFile(), getSslConfig().getCertFile(), 
                                       getSslConfig().getCipher());
            } else {
                setInstanceConfig.init(getHostId(), getWorkbenchHost(), getWorkbenchPort(), absConfigDir,
                                       getWorkingDir());
            }

            // The failure is rethrown after the warning, so callers still see it.
            try {
                setInstanceConfig.run();
                log.info("Finished uploading config files to Workbench.");
            } catch (EacComponentControlException ecce) {
                log.warning("An error occurred while attempting to set instance configuration in Workbench. " +
                            "This action requires all locks in Workbench to be available. If the utility log includes " +
                            "errors associated with resource locks, ensure that " +
                            " users are out of Workbench and break locks in Workbench before re-running this action.");
                throw ecce;
            }

        } else {
            log.info("Insufficient Workbench configuration to perform operation.");
        }
    }

    /**
     *  Removes the Workbench configuration. Runs the RemoveAllConfig Workbench utility.
     */
    public void removeWsConfig() {
        if (getWorkbenchHost() != null && getWorkbenchPort() != null) {
            log.info("Removing Workbench config files.");

            // Every failure here, including a config error, is swallowed and logged only at FINE,
            // so this method never throws.
            try {
                RemoveAllConfigUtility removeConfig =
                    new RemoveAllConfigUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled(),
                    		getDataPrefix());
                removeConfig.init(getHostId(), getWorkbenchHost(), getWorkbenchPort(), getWorkingDir());
                removeConfig.run();
            } catch (Exception e) {
                log.log(Level.FINE, "Caught an error while removing Workbench instance config.", e);
            }
        } else {
            log.fine("Insufficient Workbench configuration to perform operation.");
        }
    }
    
    /**
     *  Upload post-Forge Dimensions into Workbench. Runs the SetPostForgeDims Workbench utility.
     *
     * @throws AppConfigurationException A configuration error with the Workbench Manager component.
     * @throws EacCommunicationException Could not successfully communicate with the EAC Agent to execute the utility.
     * @throws EacComponentControlException Error encountered attempting to execute the utility. Check component's log file.
     */
    public void updateWsDimensions()
        throws EacCommunicationException, EacComponentControlException, AppConfigurationException {
        // Unlike updateWsConfig, a missing property is logged only at FINE.
        if (getWorkbenchTempDir() != null && getWorkbenchHost() != null &&
            getWorkbenchPort() != null) {
            log.info("Uploading post-Forge Dimensions to Workbench.");
            FileUtility fileUtil = new FileUtility(getAppName(), getEacHost(), getEacPort(),isSslEnabled());
            String dir = PathUtils.getAbsolutePath(getWorkingDir(), getWorkbenchTempDir());

            Map<String, Boolean> dirContents = fileUtil.getDirContents(dir, getHostId());
            // Find the dimensions file.
            String dimFile = getDataPrefix() + ".dimensions.xml";
            if (dirContents != null) {
                // Picks the dimensions file from the temp dir listing. A name containing
                // "<dataPrefix>.dimensions.xml" wins at once. Otherwise the last other name
                // containing ".dimensions.xml" in map iteration order is kept. With prefix "wine",
                // "wine.dimensions.xml" is chosen over "other.dimensions.xml" whichever comes
                // first. Matching uses contains, so the suffix may appear anywhere in the name.
                for (String file : dirContents.keySet()) {
                    String fileName =  PathUtils.getFileNameFromPath(file);
                    // If dimension file contains dataPrefix pick it up and get out of the loop.
                    if (fileName.contains(getDataPrefix() + ".dimensions.xml")) {
                        dimFile = fileName;
                        break;
                        // If dimension file does not contain dataPrefix grab it anyway and
                        // Check further to see if the next file contains dataPrefix.
                    } else if(fileName.contains(".dimensions.xml")){
                        dimFile = fileName;
                    }
                }
            }

            // When the chosen file is not in the temp dir, nothing is uploaded and nothing is
            // logged.
            if (fileUtil.fileExists(dir, dimFile, getHostId())) {

                SetPostForgeDimsUtility setPostForgeDims =
                    new SetPostForgeDimsUtility(getAppName(), getEacHost(), getEacPort(),isSslEnabled());
                if (getSslConfig() != null) {
                    if (getSslConfig().getCaFile() == null || getSslConfig().getCipher() == null) {
                        throw new AppConfigurationException("Either truststore or cipher are not passed for ssl communication." +
                                            "Please verify the ssl configuration for the WorkbenchManager component.");

                    }
                    if (getSslConfig().getCertFile() != null) {
                         certFileLocation = new File(getSslConfig().getCertFile());
                        if (!certFileLocation.exists()) {
                            throw new AppConfigurationException("Unable to load the keystore from" + certFileLocation);

                        }  
                    }

                    caFileLocation = new File(getSslConfig().getCaFile());
                    if (!caFileLocation.exists()) {
                        throw new AppConfigurationException("Unable to load the truststore from" + caFileLocation);
                    }

                    // The directory and file name are joined with "/" whatever the local platform.
                    setPostForgeDims.init(getHostId(), getWorkbenchHost(), getWorkbenchPort(), dir + "/" + dimFile, 
                                          getWorkingDir(), getSslConfig().getCaFile(),
                                          getSslConfig().getCertFile(), getSslConfig().getCipher());
                } else {
                    setPostForgeDims.init(getHostId(), getWorkbenchHost(), getWorkbenchPort(), dir + "/" + dimFile, 
                                          getWorkingDir());
                }
                setPostForgeDims.run();
            }

        } else {
            log.fine("Insufficient Workbench configuration to perform operation.");
        }
    }

   
    /**
     *  Helper method to remove Workbench component and instance config.
     *  
     * @throws EacComponentControlException Error encountered attempting to execute the utility. Check component's log file.
     * @throws EacCommunicationException Could not successfully communicate with the EAC Agent to execute the utility.
     */
    @Override
    public void removeDefinition() throws EacCommunicationException, EacComponentControlException {
        // removeWsConfig never throws, so super.removeDefinition always runs after it, even when
        // the Workbench config could not be removed.
        removeWsConfig();
        super.removeDefinition();
    }
    

	public String getWorkbenchPort() {
		return getProperty(WORKBENCH_PORT);
	}

	public String getWorkbenchHost() {
		return getProperty(WORKBENCH_HOST);
	}

    public String getWorkbenchTempDir() {
        return getProperty(WORKBENCH_TEMP_DIR);
    }

    public String getConfigDir() {
        return getProperty(CONFIG_DIR);
    }

    /*
     * Property Getters/Setters.
     */
    public boolean isSkipTestingForFilesDuringCleanup() {
        boolean ret = false;

        String skipTestingStr = getProperty(SKIP_FILE_CHECK_FOR_CLEAN_DIRS);
        // A missing or empty property means false. Any value other than "true" (case-insensitive)
        // also gives false.
        if (skipTestingStr != null && !skipTestingStr.equals("")) {
            ret = Boolean.parseBoolean(skipTestingStr);
        }

        return ret;
    }

    public String getDefaultCipher() {
        return DEFAULT_CIPHER;
    }

    public String getCaFile() {
        // Reads from the SSL config, not the caFile field. A null SSL config makes this throw
        // NullPointerException.
        return getSslConfig().getCaFile();
    }

    public void setCaFile(String caFile) {
        this.caFile = caFile;
        sslConfigToFill().setCaFile(caFile);
    }

    public String getCertFile() {
        return getSslConfig().getCertFile();
    }

    public void setCertFile(String certFile) {
        this.certFile = certFile;
        sslConfigToFill().setCertFile(certFile);
    }

    public String getCipher() {
        return getSslConfig().getCipher();
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
        sslConfigToFill().setCipher(cipher);
    }

    /**
     * The SSL config that setCaFile, setCertFile and setCipher fill in, since the SSL checks and
     * the getters read only that config. One with the default cipher is made when none is set.
     */
    private SSLConfigurationType sslConfigToFill() {
        if (getSslConfig() == null) {
            setSslConfig(new SSLConfigurationType());
        }
        return getSslConfig();
    }
  
 
    public SSLConfigurationType getSslConfig() {
        return sslConfig;
    }

    public void setSslConfig(SSLConfigurationType sslConfig) {
        // Mutates the passed config: a config without a cipher gets DEFAULT_CIPHER before it is
        // stored. A null config is stored as is and turns off the SSL branches.
        if(sslConfig != null && sslConfig.getCipher() == null){
            sslConfig.setCipher(getDefaultCipher());
        }
        this.sslConfig = sslConfig;
    }

}
