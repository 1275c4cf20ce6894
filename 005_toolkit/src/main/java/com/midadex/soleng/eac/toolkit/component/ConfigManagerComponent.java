/*
 * Moves configuration between a Dev Studio config directory, a Web Studio instance and a merged
 * config directory. Each action builds a utility with the app name, EAC host, EAC port and SSL
 * flag, then calls init and run on it. All inputs come from component properties through the
 * getters at the end of the class. An action whose properties are missing logs a message and
 * returns without doing anything. updateWsConfig chains downloadWsConfig(false), then
 * fetchMergedConfig (clean, fetchDsConfig, fetchWsConfig), then uploads the merged directory;
 * removeDefinition clears the Web Studio config before the inherited removal.
 */
package com.midadex.soleng.eac.toolkit.component;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.utility.CopyUtility;
import com.midadex.soleng.eac.toolkit.utility.FileUtility;
import com.midadex.soleng.eac.toolkit.utility.perl.CleanDirUtility;
import com.midadex.soleng.eac.toolkit.utility.perl.LocalMoveUtility;
import com.midadex.soleng.eac.toolkit.utility.webstudio.GetWSDgraphFilesUtility;
import com.midadex.soleng.eac.toolkit.utility.webstudio.GetWSFilesUtility;
import com.midadex.soleng.eac.toolkit.utility.webstudio.RemoveAllConfigUtility;
import com.midadex.soleng.eac.toolkit.utility.webstudio.SetInstanceConfigUtility;
import com.midadex.soleng.eac.toolkit.utility.webstudio.SetPostForgeDimsUtility;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigManagerComponent extends CustomComponent {

    /**
     * One logger shared by all instances; most missing-property cases are logged at FINE, so they
     * are only visible when that level is enabled.
     */
    private static Logger log = Logger.getLogger(ConfigManagerComponent.class.getName());

    /**
     * Property keys passed to getProperty. WS_MAINTAINED_FILE is matched as a prefix, so any
     * number of keys beginning with it each contribute one maintained file name.
     */
    private static final String WS_ENABLED                       = "webStudioEnabled";
    private static final String WS_HOST                          = "webStudioHost";
    private static final String WS_PORT                          = "webStudioPort";
    private static final String WS_MAINTAINED_FILE               = "webStudioMaintainedFile";
    private static final String WS_CONFIG_DIR                    = "webStudioConfigDir";
    private static final String WS_DGRAPH_CONFIG_DIR             = "webStudioDgraphConfigDir";
    private static final String DS_CONFIG_DIR                    = "devStudioConfigDir";
    private static final String WS_TEMP_DIR                      = "webStudioTempDir";
    private static final String MERGED_CONFIG_DIR                = "mergedConfigDir";

    /**
     * Key for the flag passed as the last init argument of every CleanDirUtility in this class; an
     * absent or empty value means false.
     */
    private static final String SKIP_FILE_CHECK_FOR_CLEAN_DIRS   = "skipTestingForFilesDuringCleanup";

    /**
     * Eliminates all temporary files that remain from the last run of the Web
     * Studio file retrieval utilities.
     */
    public void cleanDirs()
            throws AppConfigurationException,
            EacCommunicationException,
            EacComponentControlException  {

        // Does nothing when the temp dir property is unset. The second check also skips the clean
        // when the resolved absolute path comes back null or empty.
        if (null != getWsTempDir()) {
            String dirToClean = PathUtils.getAbsolutePath(getWorkingDir(), getWsTempDir());
            if (null != dirToClean && !dirToClean.equals("")) {
                CleanDirUtility cleanDir =
                        new CleanDirUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
                // Arguments are host id, directory to clean, working dir and the skip-file-check
                // flag; the other clean calls in this class use the same order.
                cleanDir.init(getHostId(), dirToClean, getWorkingDir(), isSkipTestingForFilesDuringCleanup());
                cleanDir.run();
            }
        }
    }

    /**
     * Cleans the "mergedConfigDir" and fills it with the Dev Studio
     * configuration and the Web Studio maintained files.
     */
    public void fetchMergedConfig()
            throws AppConfigurationException,
            EacCommunicationException,
            EacComponentControlException {

        // The directory is emptied first so files left by an earlier merge do not survive. Dev
        // Studio files are then copied in before the Web Studio files. When mergedConfigDir is
        // unset, only a warning is logged and nothing is cleaned or copied.
        if (null != getMergedConfigDir()) {
            String mergedConfigDir = PathUtils.getAbsolutePath(getWorkingDir(), getMergedConfigDir());

            CleanDirUtility cleanDir =
                    new CleanDirUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
            cleanDir.init(getHostId(), mergedConfigDir, getWorkingDir(), isSkipTestingForFilesDuringCleanup());
            cleanDir.run();

            fetchDsConfig();
            fetchWsConfig();
        } else {
            log.warning("Missing config: 'mergedConfigDir'.");
        }
    }

    /**
     * Fetches files from the Dev Studio configuration and puts them in specified
     * desired location (the "mergedConfigDir").
     */
    public void fetchDsConfig()
            throws AppConfigurationException,
            EacCommunicationException,
            EacComponentControlException {

        if (null != getDsConfigDir() && null != getMergedConfigDir()) {
            log.info("Retrieving Dev Studio configuration.");

            // Appends a slash and a backslash-escaped asterisk to the resolved Dev Studio path, so
            // the copy selects the directory's contents rather than the directory itself.
            String src = PathUtils.getAbsolutePath(getWorkingDir(), getDsConfigDir()) + "/\\*";
            String dest = PathUtils.getAbsolutePath(getWorkingDir(), getMergedConfigDir());

            CopyUtility configCopy =
                    new CopyUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
            // Source and destination host are both this component's host id. Unlike the per-file
            // copies in fetchWsConfig, the last argument here is true.
            configCopy.init("fetch_dev_studio_config", getHostId(), getHostId(), src, dest, true);
            configCopy.run();
        } else {
            log.warning("Missing config: 'devStudioConfigDir' and/or 'mergedConfigDir'.");
        }
    }

    /**
     * Copies the Web Studio maintained files from the "webStudioConfigDir" to
     * the "mergedConfigDir".
     */
    public void fetchWsConfig()
            throws AppConfigurationException,
            EacCommunicationException,
            EacComponentControlException {

        // The integration counts as disabled only when "webStudioEnabled" is set to a value other
        // than "true"; see isWebStudioEnabled.
        if (!isWebStudioEnabled()) {
            log.warning("Web Studio integration is disabled. No action will be taken.");
            return;
        }

        // Needs at least one maintained-file property and a config dir; otherwise only a FINE
        // message is logged. mergedConfigDir is not checked here.
        if (getWsMaintainedFiles().size() > 0 && null != getWsConfigDir()) {
            log.info("Retrieving Web Studio configuration.");
            for (String file : getWsMaintainedFiles()) {
                String fileName = file;
                // Adds the data prefix unless the name already has it or starts with "*". With
                // prefix "wine": "search.xml" becomes "wine.search.xml", while "wine.search.xml"
                // and "*.xml" stay unchanged. "foo*.xml" still gets the prefix.
                if (!fileName.startsWith(getDataPrefix() + ".") && !fileName.startsWith("*")) {
                    fileName = getDataPrefix() + "." + file;
                }
                log.fine("Retrieving file '" + fileName + "' from Web Studio configuration.");

                // A fresh FileUtility is built for every maintained file.
                FileUtility fileUtil =
                                new FileUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
                String dir = PathUtils.getAbsolutePath(getWorkingDir(), getWsConfigDir());

                // Names containing "*" skip the existence check and go straight to the copy.
                // Literal names are copied only if fileExists reports them on the host, and
                // missing ones are skipped.
                if (fileName.indexOf("*") != -1 || fileUtil.fileExists(dir, fileName, getHostId())) {
                    String src = dir + "/" + fileName;
                    String dest = PathUtils.getAbsolutePath(getWorkingDir(), getMergedConfigDir());

                    CopyUtility configCopy =
                                    new CopyUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
                    // The copy id embeds the file name with each "*" turned into "_". For example,
                    // "*.xml" gives "fetch_web_studio_config_file__.xml".
                    configCopy.init("fetch_web_studio_config_file_" + fileName.replace('*', '_'), getHostId(), getHostId(), src, dest, false);

                    // A control failure on one file is logged as a warning and the loop moves on
                    // to the next file. Communication and configuration exceptions still propagate
                    // and end the loop.
                    try {
                         configCopy.run();
                    } catch (EacComponentControlException ecce) {
                        log.log(Level.WARNING, "Unable to merge Web Studio file '" + fileName + "'.", ecce);
                    }
                } else {
                    log.fine("No such file '" + fileName + "' in dir '" + dir + "'. Skipping.");
                }
            }
        } else {
            log.fine("Insufficient Web Studio configuration to perform operation.");
        }
    }

    /**
     * Copies the Web Studio configuration to a specified desired location (the
     * "webStudioConfigDir"), overwriting any existing copy.
     */
    public void downloadWsConfig()
        throws EacCommunicationException,
               EacComponentControlException,
               AppConfigurationException {
        
        // The no-argument form always filters inactive content.
        downloadWsConfig(true);
    }
    
    /**
     * Copies the Web Studio configuration to a specified desired location (the
     * "webStudioConfigDir"), overwriting any existing copy.
     * 
     * @param filterInactive Whether to filter out inactive content during
     *  the download.
     */
    public void downloadWsConfig(boolean filterInactive)
            throws EacCommunicationException,
                   EacComponentControlException,
                   AppConfigurationException {

        if (!isWebStudioEnabled()) {
            log.warning("Web Studio integration is disabled. No action will be taken.");
            return;
        }

        // Needs maintained files, a config dir, a host and a port. The file list only gates the
        // download and is not passed to GetWSFilesUtility.
        if (getWsMaintainedFiles().size() > 0 && null != getWsConfigDir()
                                              && null != getWsHost() && null != getWsPort()) {

            log.info("Downloading config files from Web Studio.");

            String absWsConfigDir = PathUtils.getAbsolutePath(getWorkingDir(), getWsConfigDir());

            // The target directory is cleaned before the download, so afterwards it holds only
            // what this download fetched.
            CleanDirUtility cleanDir = new CleanDirUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
            cleanDir.init(getHostId(), absWsConfigDir, getWorkingDir(), isSkipTestingForFilesDuringCleanup());
            cleanDir.run();
            
            // The data prefix goes to the constructor, while the target dir and the filter flag go
            // to init.
            GetWSFilesUtility getWsFiles = new GetWSFilesUtility(getAppName(), getEacHost(), getEacPort(), 
                                                                    isSslEnabled(), getDataPrefix());
            getWsFiles.init(getHostId(), getWsHost(), getWsPort(), absWsConfigDir, 
                                                filterInactive, getWorkingDir());
            getWsFiles.run();
        } else {
            log.fine("Insufficient Web Studio configuration to perform operation.");
        }
    }

    /**
     * Copies the Web Studio dgraph configuration files to a specified desired 
     * location (the "webStudioDgraphConfigDir"), overwriting any existing copy.
     */    
    public void downloadWsDgraphConfig()
            throws EacCommunicationException,
                   EacComponentControlException,
                   AppConfigurationException {
        
        downloadWsDgraphConfig(true);
    }
    
    /**
     * Copies the Web Studio dgraph configuration files to a specified desired 
     * location (the "webStudioDgraphConfigDir"), overwriting any existing copy.
     * The files are first downloaded to the "webStudioTempDir" and then the
     * maintained files are moved from there.
     * 
     * @param filterInactive Whether to filter out inactive content during
     *  the download.
     */
    public void downloadWsDgraphConfig(boolean filterInactive)
            throws EacCommunicationException,
                   EacComponentControlException,
                   AppConfigurationException {

        if (!isWebStudioEnabled()) {
            log.warning("Web Studio integration is disabled. No action will be taken.");
            return;
        }

        // Also requires webStudioTempDir, because the download lands there before any file reaches
        // the dgraph config dir.
        if (getWsMaintainedFiles().size() > 0 && null != getWsDgraphConfigDir()
                && null != getWsHost() && null != getWsPort() && null != getWsTempDir()) {

            log.info("Downloading dgraph config files from Web Studio.");
            String absWsTempDir = PathUtils.getAbsolutePath(getWorkingDir(), getWsTempDir());
            String absWsDgraphConfigDir = PathUtils.getAbsolutePath(getWorkingDir(), getWsDgraphConfigDir());

            // A single CleanDirUtility is re-initialised and run twice: first on the dgraph config
            // dir, then on the temp dir. Both start empty before the download.
            CleanDirUtility cleanDir = new CleanDirUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
            cleanDir.init(getHostId(), absWsDgraphConfigDir, getWorkingDir(), isSkipTestingForFilesDuringCleanup());
            cleanDir.run();
            cleanDir.init(getHostId(), absWsTempDir, getWorkingDir(), isSkipTestingForFilesDuringCleanup());
            cleanDir.run();
            
            // Downloads into the temp dir, not the final dir; only the maintained files are moved
            // on afterwards.
            GetWSDgraphFilesUtility getWsDgraphFiles =
                                new GetWSDgraphFilesUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled(),
                                                                getDataPrefix());
            getWsDgraphFiles.init(getHostId(), getWsHost(), getWsPort(), absWsTempDir,
                                                     filterInactive, getWorkingDir());
            getWsDgraphFiles.run();

            FileUtility fileUtil = new FileUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
            // If the temp dir is still empty after the download, nothing is moved and only a
            // warning is logged. The dgraph config dir is then left empty, since it was already
            // cleaned.
            if (fileUtil.dirContainsFiles(absWsTempDir, getHostId())) {
                LocalMoveUtility moveWsMaintainedFiles =
                                new LocalMoveUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());

                String dest = absWsDgraphConfigDir;
                // One LocalMoveUtility is re-initialised for each file. Names get the same
                // data-prefix rule as in fetchWsConfig, so "*" patterns are passed on unprefixed.
                for (String wsMaintainedFile : getWsMaintainedFiles()) {
                    String fileName = wsMaintainedFile;
                    if (!wsMaintainedFile.startsWith(getDataPrefix() + ".") && !fileName.startsWith("*")) {
                        fileName = getDataPrefix() + "." + wsMaintainedFile;
                    }
                    String src = absWsTempDir + "/" + fileName;
                    // A failed move throws out of the loop, and the remaining files are not moved.
                    moveWsMaintainedFiles.init(getHostId(), src, dest, getWorkingDir());
                    moveWsMaintainedFiles.run();
                }
            } else {
                log.warning("No dgraph config files were downloaded from Web Studio.");
            }
        } else {
            log.fine("Insufficient Web Studio configuration to perform operation.");
        }
    }
    
    /**
     * Copies the configuration to Web Studio.
     */
    public void updateWsConfig()
            throws EacCommunicationException,
                   EacComponentControlException,
                   AppConfigurationException {

        if (!isWebStudioEnabled()) {
            log.warning("Web Studio integration is disabled. No action will be taken.");
            return;
        }

        // Maintained files are not required here. Without them the download step is skipped with a
        // warning, but the merge and upload still run.
        if (null != getWsConfigDir() && null != getWsHost() && null != getWsPort()) {

            // Passing false keeps inactive content, so it is part of the merged copy sent back to
            // Web Studio.
            if (getWsMaintainedFiles().size() > 0) {
                // Download without filtering inactive content.
                downloadWsConfig(false);
            } else {
                log.warning("Updating Web Studio config, "
                		+ "however there are no Web Studio files managed by this component.");
            }

            // Rebuilds the merged dir from the freshly downloaded Web Studio files and the Dev
            // Studio config before it is uploaded.
            fetchMergedConfig();

            log.info("Uploading config files to Web Studio.");

            String absMergedConfigDir = PathUtils.getAbsolutePath(getWorkingDir(), getMergedConfigDir());
            SetInstanceConfigUtility setInstanceConfig =
                                new SetInstanceConfigUtility(getAppName(), getEacHost(), getEacPort(), 
                                                isSslEnabled(), getDataPrefix());
            setInstanceConfig.init(getHostId(), getWsHost(), getWsPort(), absMergedConfigDir, getWorkingDir());

            // The warning adds lock guidance for the operator. The exception is then rethrown, so
            // callers still see the failure.
            try {
                setInstanceConfig.run();
            } catch (EacComponentControlException ecce) {
                log.warning("An error occurred while attempting to set instance configuration in Web Studio. This " +
                            "action requires all locks in Web Studio to be available. If the utility log includes " +
                            "errors associated with resource locks, ensure that  users are out of Web Studio and " +
                            "break locks in Web Studio before re-running this action.");
                throw ecce;
            }
        } else {
            log.fine("Insufficient Web Studio configuration to perform operation.");
        }
    }

    /**
     * Deletes the instance configuration and all underlying object configuration
     * from Web Studio.
     */
    public void removeWsConfig() {

        // Unlike the other actions, a disabled integration gets no warning here; it falls through
        // to the FINE message together with a missing host or port.
        if (null != getWsHost() && null != getWsPort() && isWebStudioEnabled()) {
            log.info("Removing Web Studio config files.");
            // Every exception is caught and logged at FINE, so this method never throws. That lets
            // removeDefinition continue when Web Studio is unreachable.
            try {
                RemoveAllConfigUtility removeConfig =
                  new RemoveAllConfigUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled(), getDataPrefix());
                removeConfig.init(getHostId(), getWsHost(), getWsPort(), getWorkingDir());
                removeConfig.run();

            } catch (Exception e) {
                // Ignored so that removing the definition does not fail if Web Studio has problems.
                log.log(Level.FINE, "Caught an error while removing Web Studio instance config.", e);
            }
        } else {
            log.fine("Insufficient Web Studio configuration to perform operation.");
        }
    }
    
    /**
     * Uploads the post-Forge dimensions file found in the "webStudioTempDir"
     * to Web Studio.
     */
    public void updateWsDimensions()
             throws EacCommunicationException,
                    EacComponentControlException,
                    AppConfigurationException {

        if (!isWebStudioEnabled()) {
            log.warning("Web Studio integration is disabled. No action will be taken.");
            return;
        }

        if (null != getWsTempDir() && null != getWsHost() && null != getWsPort()) {

            log.info("Uploading post-Forge Dimensions to Web Studio.");

            FileUtility fileUtil = new FileUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
            String dir = PathUtils.getAbsolutePath(getWorkingDir(), getWsTempDir());
            // Keys are paths, reduced to file names below; the Boolean values are not used.
            Map<String, Boolean> dirContents = fileUtil.getDirContents(dir, getHostId());
            // Default name used when the scan finds no match or the directory listing is null.
            String dimFile = getDataPrefix() + ".dimensions.xml";

            if (null != dirContents) {
                // A name containing the prefixed dimensions name wins and ends the scan; any other
                // name containing ".dimensions.xml" is kept as a fallback. With prefix "wine",
                // {"x.dimensions.xml", "wine.dimensions.xml"} picks the second one. Among several
                // unprefixed matches, the last one visited in the map's iteration order wins.
                for (String file : dirContents.keySet()) {
                  String fileName = PathUtils.getFileNameFromPath(file);
                  if (fileName.contains(getDataPrefix() + ".dimensions.xml")) {
                      dimFile = fileName;
                      break;
                  } else if (fileName.contains(".dimensions.xml")) {
                      dimFile = fileName;
                  }
                }
            }

            // Nothing is uploaded, and nothing is logged, when the chosen file is absent.
            if (fileUtil.fileExists(dir, dimFile, getHostId())) {
                SetPostForgeDimsUtility setPostForgeDims =
                            new SetPostForgeDimsUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
                setPostForgeDims.init(getHostId(), getWsHost(), getWsPort(), dir + "/" + dimFile, getWorkingDir());
                setPostForgeDims.run();
            }
        } else {
            log.fine("Insufficient Web Studio configuration to perform operation.");
        }
    }

    @Override
    public void removeDefinition()
            throws EacCommunicationException,
                   EacComponentControlException {
        // Web Studio config is removed first. removeWsConfig swallows its errors, so the inherited
        // removal always gets to run.
        removeWsConfig();
        super.removeDefinition();
    }


    /**
     * Gets the "devStudioConfigDir" property.
     * @return The dev studio config dir.
     */
    public String getDsConfigDir() {
        return getProperty(DS_CONFIG_DIR);
    }

    /**
     * Gets the "webStudioConfigDir" property.
     * @return The web studio config dir.
     */
    public String getWsConfigDir() {
        return getProperty(WS_CONFIG_DIR);
    }

    /**
     * Gets the "webStudioDgraphConfigDir" property.
     * @return The web studio dgraph config dir.
     */
    public String getWsDgraphConfigDir() {
        return getProperty(WS_DGRAPH_CONFIG_DIR);
    }

    /**
     * Gets the "webStudioPort" property.
     * @return The web studio port.
     */
    public String getWsPort() {
        return getProperty(WS_PORT);
    }

    /**
     * Gets the "webStudioHost" property.
     * @return The web studio host.
     */
    public String getWsHost() {
        return getProperty(WS_HOST);
    }

    /**
     * Determines if Web Studio integration is enabled via the "webStudioEnabled"
     * property.
     * @return True if Web Studio integration is enabled, false otherwise.
     */
    public boolean isWebStudioEnabled() {
        // Defaults to enabled when the property is missing or empty. Otherwise
        // Boolean.parseBoolean applies, so only "true" in any letter case enables; "yes" or "1"
        // disable.
        boolean ret = true;
        String wsEnabledStr = getProperty(WS_ENABLED);
        if (null != wsEnabledStr && !"".equals(wsEnabledStr)) {
            ret = Boolean.parseBoolean(wsEnabledStr);
        }
        return ret;
    }

    /**
     * Gets the "webStudioTempDir" property.
     * @return The web studio temp dir.
     */
    public String getWsTempDir() {
        return getProperty(WS_TEMP_DIR);
    }

    /**
     * Gets the "mergedConfigDir" property.
     * @return The merged config dir.
     */
    public String getMergedConfigDir() {
        return getProperty(MERGED_CONFIG_DIR);
    }

    /**
     * Gets the list of web studio maintained files as specified in the
     * "webStudioMaintainedFile*" property.
     * @return The list of web studio maintained files.
     */
    public List<String> getWsMaintainedFiles() {
        // A new list is built on every call by scanning all properties, so each action re-reads
        // the current values. The order follows the property map's key iteration, and duplicate
        // values are kept.
        List<String> ret = new ArrayList<String>();
        Map<String, String> props = getProperties();
        for (String prop : props.keySet()) {
            if (prop.startsWith(WS_MAINTAINED_FILE)) {
                ret.add(props.get(prop));
            }
        }
        return ret;
    }

    /**
     * Determines if file existence testing should be skipped during directory clean up.
     * @return True if testing can be skipped, false otherwise.
     */
    public boolean isSkipTestingForFilesDuringCleanup() {
        // Defaults to false when the property is missing or empty; otherwise only "true" in any
        // letter case turns the skip on.
        boolean ret = false;
        String skipTestingStr = getProperty(SKIP_FILE_CHECK_FOR_CLEAN_DIRS);
        if (null != skipTestingStr && !skipTestingStr.equals("")) {
            ret = Boolean.parseBoolean(skipTestingStr);
        }
        return ret;
    }
}
