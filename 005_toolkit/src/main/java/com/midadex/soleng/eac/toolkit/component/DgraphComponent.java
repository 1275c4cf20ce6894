/*
 * Drives one dgraph server through EAC-backed utilities and turns its settings into a
 * DgraphComponentType stub. Each task has a construct method that builds a copy, move, create-dir,
 * remove-dir or curl-style utility from the component's settings, and a matching method that runs
 * it at once. All paths are resolved against the working directory, and the full index swap relies
 * on two sibling scratch directories named after the input directory with "_new" and "_old"
 * appended. applyIndex must keep its order: stage into _new, stop, rename input to _old and _new
 * to input, archive logs, start, and delete _old. Partial, config and file-based updates copy data
 * into a directory and then call the dgraph.
 */
package com.midadex.soleng.eac.toolkit.component;

import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.DgraphComponentType;
import com.midadex.eac.client.SSLConfigurationType;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.exception.EacInputValidationException;
import com.midadex.soleng.eac.toolkit.utility.CopyUtility;
import com.midadex.soleng.eac.toolkit.utility.DgraphUpdateFromFilesUtility;
import com.midadex.soleng.eac.toolkit.utility.FileUtility;
import com.midadex.soleng.eac.toolkit.utility.curl.DgraphConfigUpdateUtility;
import com.midadex.soleng.eac.toolkit.utility.curl.DgraphFlushCacheUtility;
import com.midadex.soleng.eac.toolkit.utility.curl.DgraphReloadServicesUtility;
import com.midadex.soleng.eac.toolkit.utility.curl.DgraphUpdateUtility;
import com.midadex.soleng.eac.toolkit.utility.perl.CreateDirUtility;
import com.midadex.soleng.eac.toolkit.utility.perl.LocalMoveUtility;
import com.midadex.soleng.eac.toolkit.utility.perl.RemoveDirUtility;
import com.midadex.soleng.eac.toolkit.utils.DgraphDocumentUtils;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 *  This class represents the functionality of a static dgraph-type component.
 */

public class DgraphComponent extends ServerComponent  {

    /**
     * Shared by all instances; it logs the SSL and deprecated-property warnings and the errors
     * that the two update-from-file methods catch and do not rethrow.
     */
    private static Logger log = Logger.getLogger(DgraphComponent.class.getName());

    // source index directory property
    private static final String SRC_INDEX_DIR = "srcIndexDir";

    // source index host property
    private static final String SRC_INDEX_HOST_ID = "srcIndexHostId";

    // local index directory property
    private static final String LOCAL_INDEX_DIR = "localIndexDir";

    // source partials directory property
    private static final String SRC_PARTIALS_DIR = "srcPartialsDir";

    // source partials host property
    private static final String SRC_PARTIALS_HOST_ID = "srcPartialsHostId";

    // source cumulative-partials directory property
    private static final String SRC_CUMULATIVE_PARTIALS_DIR = "srcCumulativePartialsDir";

    // source cumulative partials host property
    private static final String SRC_CUMULATIVE_PARTIALS_HOST_ID = "srcCumulativePartialsHostId";

    // local cumulative partials directory property
    private static final String LOCAL_CUMULATIVE_PARTIALS_DIR = "localCumulativePartialsDir";

    // source dgraph config directory property
    private static final String SRC_DGRAPH_CONFIG_DIR = "srcDgraphConfigDir";

    // source dgraph config host property
    private static final String SRC_DGRAPH_CONFIG_HOST_ID = "srcDgraphConfigHostId";

    // local dgraph config directory property
    private static final String LOCAL_DGRAPH_CONFIG_DIR = "localDgraphConfigDir";

    // source XQuery directory property
    private static final String SRC_XQUERY_DIR = "srcXQueryDir";

    // host of srcXQueryDir
    private static final String SRC_XQUERY_HOST_ID = "srcXQueryHostId";

    // local directory to push new xquery files
    private static final String LOCAL_XQUERY_DIR = "localXQueryDir";

    // restart group property
    private static final String RESTART_GROUP = "restartGroup";

    // update group property
    private static final String UPDATE_GROUP = "updateGroup";

    // offline update property
    private static final String OFFLINE_UPDATE = "offlineUpdate";

    // cache warm up seconds property
    private static final String NUM_CACHE_WARMUP_SECONDS = "numCacheWarmupSeconds";

    //default SSL Cipher
    private final String DGRAPH_DEFAULT_CIPHER = "AES128-SHA";

    /**
     * When non-null and non-empty, this becomes the stub's app config prefix with the data prefix
     * appended.
     */
    private String appConfigDir;
    /**
     * Starts as an empty list so initializeEacStub can convert it to an array even if setArgs is
     * never called.
     */
    private List<String> args = new ArrayList<String>();
    /**
     * Resolved against the working directory through PathUtils; it is the copy target for index
     * and config data, and its resolved path with "_new" or "_old" appended names the scratch
     * directories of the index swap.
     */
    private String inputDir;
    /**
     * Dgraph port; the curl utilities receive it as a decimal string, while the stub and the
     * update-from-files utility receive the int.
     */
    private int port;
    private String spellDir;
    private String tempDir;
    /**
     * Resolved against the working directory as the destination of cumulative partials, and passed
     * unchanged to the stub.
     */
    private String updateDir;


    /**
     * Builds the partial-update utility and runs it at once; constructShellCallDgraphUpdateUrl
     * returns the same utility without running it.
     */
    public void callDgraphUpdateUrl() throws AppConfigurationException, EacCommunicationException,
    EacComponentControlException, InterruptedException {
        DgraphUpdateUtility dgraphUpdate = constructShellCallDgraphUpdateUrl();
        dgraphUpdate.run();
    }
    public DgraphUpdateUtility constructShellCallDgraphUpdateUrl() throws AppConfigurationException {
        // The port is passed as text, e.g. 15000 becomes "15000".
        String portStr = new Integer(getPort()).toString();
        // getOfflineUpdate returns true in every case and the next line sets true again, so init
        // always receives true here.
        boolean isOfflineUpdate = getOfflineUpdate();
        isOfflineUpdate = true;
        DgraphUpdateUtility dgraphUpdate =
                new DgraphUpdateUtility(getAppName(), getEacHost(), getEacPort(),
                        isSslEnabled());
        // The utility is constructed with the EAC host and port, while init gets the dgraph's host
        // id, host name and port and the working dir; the warm-up value is always 0 from
        // getNumCacheWarmupSeconds.
        dgraphUpdate.init(getHostId(), getHost().getHostName(), portStr, getWorkingDir(),
                isOfflineUpdate, getNumCacheWarmupSeconds(), getCertFile(), getCaFile(), getCipher());
        return dgraphUpdate;
    }

    /**
     * Runs the config update first and the cache flush second, each utility built fresh from the
     * current settings.
     */
    public void callDgraphConfigUpdateUrl() throws AppConfigurationException,
    EacCommunicationException, EacComponentControlException, InterruptedException {
        constructShellCallDgraphConfigUpdateUrl().run();
        constructShellCallDgraphFlushCacheUrl().run();
    }
    public DgraphConfigUpdateUtility constructShellCallDgraphConfigUpdateUrl()
       throws AppConfigurationException {
        // Same port conversion as the partial-update utility, e.g. 15000 becomes "15000".
        String portStr = new Integer(getPort()).toString();
        DgraphConfigUpdateUtility dgraphUpdate =
                new DgraphConfigUpdateUtility(getAppName(), getEacHost(), getEacPort(),
                        isSslEnabled());
        dgraphUpdate.init(getHostId(), getHost().getHostName(), portStr, getWorkingDir(),
                getCertFile(), getCaFile(), getCipher());
        return dgraphUpdate;
    }
    /**
     * Takes the same arguments as the config-update utility but builds the cache-flush call, which
     * callDgraphConfigUpdateUrl runs after the config update.
     */
    public DgraphFlushCacheUtility constructShellCallDgraphFlushCacheUrl() throws AppConfigurationException {
        String portStr = new Integer(getPort()).toString();
        DgraphFlushCacheUtility dgraphFlush =
                new DgraphFlushCacheUtility(getAppName(), getEacHost(), getEacPort(),
                        isSslEnabled());
        dgraphFlush.init(getHostId(), getHost().getHostName(), portStr, getWorkingDir(),
                getCertFile(), getCaFile(), getCipher());
        return dgraphFlush;
    }


    public void callDgraphReloadServicesUrl() throws AppConfigurationException,
    EacCommunicationException, EacComponentControlException, InterruptedException {
        // Builds the reload-services utility and runs it at once.
        constructShellCallDgraphReloadServicesUrl().run();
    }
    public DgraphReloadServicesUtility constructShellCallDgraphReloadServicesUrl()
         throws AppConfigurationException {
        String portStr = new Integer(getPort()).toString();
        DgraphReloadServicesUtility dgraphReloadServices =
                new DgraphReloadServicesUtility(getAppName(), getEacHost(), getEacPort(),
                        isSslEnabled());
        dgraphReloadServices.init(getHostId(), getHost().getHostName(), portStr,
                getWorkingDir(), getCertFile(), getCaFile(), getCipher());
        return dgraphReloadServices;
    }

    /**
     * Unlike the curl utilities, which are built with the EAC host and port and then given the
     * dgraph's host and port through init, this one gets the dgraph host name, the int port, the
     * file to send, the cert file and the job id directly, with no CA file or cipher.
     */
    public DgraphUpdateFromFilesUtility constructDgraphUpdateFromFileUtility(String jobId, File updateFile)
        throws AppConfigurationException {

        return new DgraphUpdateFromFilesUtility(getAppName(), getHost().getHostName(), getPort(),
                updateFile, getCertFile(), jobId);
    }


    //
    // Clean local directories
    //
    public void cleanDirs() throws AppConfigurationException, EacCommunicationException,
        EacComponentControlException, InterruptedException {
        // Cleans the three local staging directories first, then deletes the _new and _old scratch
        // directories, each of which is skipped when it does not exist on the host.
        cleanLocalIndexDir();
        cleanLocalPartialsDir();
        cleanLocalDgraphConfigDir();
        removeNewIndexDir();
        removeOldIndexDir();
    }

    public void cleanLocalIndexDir() throws AppConfigurationException, EacCommunicationException,
        EacComponentControlException, InterruptedException {
        // cleanDir receives the local index dir resolved against the working directory.
        cleanDir(PathUtils.getAbsolutePath(getWorkingDir(), getLocalIndexDir()));
    }

    public void cleanLocalPartialsDir() throws AppConfigurationException,
        EacCommunicationException, EacComponentControlException, InterruptedException {
        // Cleans the local cumulative partials directory; there is no separate local partials
        // property among the keys above.
        cleanDir(PathUtils.getAbsolutePath(getWorkingDir(), getLocalCumulativePartialsDir()));
    }

    public void cleanLocalDgraphConfigDir() throws AppConfigurationException,
        EacCommunicationException, EacComponentControlException, InterruptedException {
        cleanDir(PathUtils.getAbsolutePath(getWorkingDir(), getLocalDgraphConfigDir()));
    }

    public void cleanLocalXQueryDir() throws AppConfigurationException, EacCommunicationException,
        EacComponentControlException, InterruptedException {
        // cleanDirs does not call this, so the local XQuery directory is cleaned only when this
        // method is called directly.
        cleanDir(PathUtils.getAbsolutePath(getWorkingDir(), getLocalXQueryDir()));
    }

    //
    // Copy new index data to dgraph input
    //
    public void copyIndexToDgraphInput() throws EacCommunicationException,
        EacComponentControlException, InterruptedException, AppConfigurationException {

        // The source is every entry of the local index dir: a slash, a backslash and an asterisk
        // are appended, e.g. "/w/local_index" becomes "/w/local_index/\*", so the wildcard is
        // passed escaped.
        String srcDir = PathUtils.getAbsolutePath(getWorkingDir(), getLocalIndexDir()) +
            "/\\" + "*";
        // Unlike the swap in applyIndex, this copies straight into the live input directory.
        String destDir = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());

        // make unique copy token
        String token = "copy_index_to_dgraph_" + getElementId();

        CopyUtility indexCopy =
                new CopyUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        // The same host id is given as source and destination host, so the copy stays on the
        // dgraph's host; the token includes the element id, so components with different ids get
        // different tokens.
        indexCopy.init(token, getHostId(), getHostId(), srcDir, destDir, true);
        indexCopy.run();
    }

    //
    // Install new index directory by copying data to input, restarting dgraph,
    // and removing old index data
    //
    public void applyIndex() throws EacCommunicationException, EacComponentControlException,
        InterruptedException, AppConfigurationException {
        // Stages the full index into the _new directory while the dgraph is still running, so only
        // the renames and the restart happen while it is stopped.
        copyIndexToNewDgraphInputDir();

        // Stop is skipped when the dgraph is not active, so applyIndex also works on a component
        // that is already down.
        if (isActive()) {
            stop();
        }
        // Moves input to _old, then _new to input; both are local moves on one host, which is why
        // the scratch directories are siblings of the input dir.
        swapInNewIndexDir();
        //Archive logs before 'moving on' to new index
        archiveLogDir();
        // If start throws, the following removal of _old does not run and the previous index
        // remains there.
        start();

        // Clean out the old index dir
        removeOldIndexDir();
    }

    //
    // Install new partial updates by copying data to input and telling dgraph to update
    //
    public void applyPartialUpdates() throws AppConfigurationException,
        EacCommunicationException, EacComponentControlException, InterruptedException {
        // The update call is made only after the copy returns, so the cumulative partials are
        // already in the update dir when the dgraph is asked to apply them.
        copyCumulativePartialsToDgraphInput();
        callDgraphUpdateUrl();
    }

    public void applyConfigUpdate() throws AppConfigurationException, EacCommunicationException,
        EacComponentControlException, InterruptedException {
        // The config files are copied into the input dir before the config update is called.
        copyDgraphConfigToDgraphInput();
        // The config update is followed by a cache flush, so the Dgraph
        // does not need a separate cache flush for this type of update.
        callDgraphConfigUpdateUrl();
    }

    public void applyConfigUpdateFromFiles(String jobId, File configFile, String directoryForFailure)
        throws AppConfigurationException, EacCommunicationException,
        EacComponentControlException, EacInputValidationException, InterruptedException {

        // jobId is only handed to the utility; nothing else in this method uses it.
        DgraphUpdateFromFilesUtility dgraphUpdateFromFilesUtility = constructDgraphUpdateFromFileUtility(jobId, configFile);

        // Three outcomes: 500 throws EacInputValidationException, 200 ends the method, and any
        // other code, e.g. 404 or 503, falls back to copying everything in directoryForFailure
        // into the input dir.
        int responseCode = dgraphUpdateFromFilesUtility.updateDGraph();

        // A 500 code corresponds to a problem with the input file itself.
        if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            throw new EacInputValidationException(
                "There was a problem with the xml being trasmitted, check the logs for additional details.");
        }

        if (responseCode != HttpURLConnection.HTTP_OK) {
            // On an unsuccessful update, copy the files into the dgraph's
            // input directory instead.
            copySelectFilesToDgraphInputDirectory(directoryForFailure);
        }
    }

    /**
     * Only asks the dgraph to reload services and copies nothing, so new XQuery files must already
     * be in place.
     */
    public void reloadXqueryModules() throws AppConfigurationException,
        EacCommunicationException, EacComponentControlException, InterruptedException {
        callDgraphReloadServicesUrl();
    }

    // Copy dgraph index to the new dgraph's input directory
    public void copyIndexToNewDgraphInputDir() throws AppConfigurationException,
        EacCommunicationException, EacComponentControlException, InterruptedException {
        // Creates the _new directory before copying into it; the copy runs only if the create
        // utility returns without throwing.
        constructCreateTempNewDgraphInputDir().run();
        constructCopyIndexToNewDgraphInputDir().run();
    }
    public CreateDirUtility constructCreateTempNewDgraphInputDir() throws AppConfigurationException {
        CreateDirUtility mkDir =
                new CreateDirUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        // getTempNewIndexDir is already an absolute path; the working dir is passed alongside it.
        mkDir.init(getHostId(), getTempNewIndexDir(), getWorkingDir());
        return mkDir;
    }
    public CopyUtility constructCopyIndexToNewDgraphInputDir() throws AppConfigurationException {
        // Same escaped-wildcard source as copyIndexToDgraphInput, but the target is the _new
        // scratch directory instead of the live input dir.
        String srcDir = PathUtils.getAbsolutePath(getWorkingDir(), getLocalIndexDir()) +
            "/\\" + "*";
        String token = "copy_index_to_temp_new_dgraph_input_dir_for_" + getElementId();
        CopyUtility indexCopy =
                new CopyUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        indexCopy.init(token, getHostId(), getHostId(), srcDir, getTempNewIndexDir(), true);

        return indexCopy;
    }
     /**
      * With false this matches the no-argument overload; with true the source becomes srcIndexDir
      * resolved against the working dir. The Boolean is unboxed, so null throws
      * NullPointerException.
      */
     public CopyUtility constructCopyIndexToNewDgraphInputDir(
        Boolean directFromDgidxInput) throws AppConfigurationException {
        String srcDir = PathUtils.getAbsolutePath(getWorkingDir(), getLocalIndexDir()) +
            "/\\" + "*";
        //  use the dgidx directly as input.
        //  Assumes dgidx index contains the files dgraph actually wants.
        if (directFromDgidxInput) {
            srcDir = PathUtils.getAbsolutePath(getWorkingDir(), getSrcIndexDir()) +
                "/\\" + "*";
        }
        // The token matches the no-argument overload, so both give the same copy token for one
        // component.
        String token = "copy_index_to_temp_new_dgraph_input_dir_for_" + getElementId();
        CopyUtility indexCopy =
                new CopyUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        indexCopy.init(token, getHostId(), getHostId(), srcDir, getTempNewIndexDir(), true);
        return indexCopy;
    }

    //
    // Copy cumulative partial updates to the dgraph's input directory
    //
    public void copyCumulativePartialsToDgraphInput() throws AppConfigurationException,
        EacCommunicationException, EacComponentControlException, InterruptedException {
        constructCopyCumulativePartialsToDgraphInput().run();
    }
    public CopyUtility constructCopyCumulativePartialsToDgraphInput() throws AppConfigurationException {

        // Same escaped-wildcard form as the index copies, e.g. "/w/partials" becomes
        // "/w/partials/\*".
        String srcDir = PathUtils.getAbsolutePath(getWorkingDir(), getLocalCumulativePartialsDir()) +
            "/\\" + "*";
        // The destination is the update dir, not the input dir that the index and config copies
        // target.
        String destDir = PathUtils.getAbsolutePath(getWorkingDir(), getUpdateDir());

        String token = "copy_cumulative_partials_to_dgraph_" + getElementId();
        CopyUtility copy =
                new CopyUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        copy.init(token, getHostId(), getHostId(), srcDir, destDir, true);
        return copy;
    }

    public void copySelectFilesToDgraphInputDirectory(String fileDirectory)
        throws AppConfigurationException, EacCommunicationException,
        EacComponentControlException, InterruptedException {

        // directoryForFailure from applyConfigUpdateFromFiles arrives here on a response other
        // than 200 or 500.
        constructCopyDgraphConfigFromGivenDirectory(fileDirectory).run();
    }

    public CopyUtility constructCopyDgraphConfigFromGivenDirectory(String fileDirectory)
        throws AppConfigurationException {
        StringBuilder srcDir = new StringBuilder(fileDirectory);

        if (fileDirectory.endsWith(File.separator)) {
            srcDir.append("*");
        } else {
            srcDir.append(File.separator).append("*");
        }

        String destDir = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());

        // The token includes the element id, like every other copy token in this class.
        String token = "copy_dgraph_from_extracted_zip_files_to_dgraph_" + getElementId();
        CopyUtility configCopy =
                new CopyUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        configCopy.init(token, getHostId(), getHostId(), srcDir.toString(), destDir, true);
        return configCopy;
    }

    //
    // Copy dgraph config updates to the dgraph's input directory
    //
    public void copyDgraphConfigToDgraphInput() throws AppConfigurationException,
        EacCommunicationException, EacComponentControlException, InterruptedException {
        // Copies the local dgraph config dir into the input dir, after which applyConfigUpdate
        // calls the config-update URL.
        constructCopyDgraphConfigToDgraphInput().run();;
    }
    public CopyUtility constructCopyDgraphConfigToDgraphInput() throws AppConfigurationException {
        // Escaped-wildcard source, e.g. "/w/config" becomes "/w/config/\*".
        String srcDir = PathUtils.getAbsolutePath(getWorkingDir(), getLocalDgraphConfigDir()) +
            "/\\" + "*";
        String destDir = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());

        String token = "copy_dgraph_config_to_dgraph_" + getElementId();
        CopyUtility configCopy =
                new CopyUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        configCopy.init(token, getHostId(), getHostId(), srcDir, destDir, true);
        return configCopy;

    }

    //
    // Swap in a new index directory for the Dgraph
    //
    public void swapInNewIndexDir() throws AppConfigurationException,
        EacCommunicationException, EacComponentControlException {
        // The current input must be moved to _old before _new can take its name; if the second
        // move throws, the first has already run.
        constructMoveCurrentDgraphInputToOld().run();
        constructMoveNewDgraphInputToCurrent().run();
    }
    public LocalMoveUtility constructMoveCurrentDgraphInputToOld() throws AppConfigurationException {
        String absInputDir = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());
        LocalMoveUtility moveCurToOld =
                new LocalMoveUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        // init takes the host id, the source, the target and the working dir; the source is the
        // resolved input dir and the target is the _old path.
        moveCurToOld.init(getHostId(), absInputDir, getTempOldIndexDir(), getWorkingDir());
        return moveCurToOld;
    }

    public LocalMoveUtility constructMoveNewDgraphInputToCurrent() throws AppConfigurationException {
        String absInputDir = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());
        LocalMoveUtility moveNewToCur =
                new LocalMoveUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        // Reverse of the move above: the _new path is the source and the resolved input dir is the
        // target.
        moveNewToCur.init(getHostId(), getTempNewIndexDir(), absInputDir, getWorkingDir());
        return moveNewToCur;
    }

    //
    // Recursively delete old index directory from the dgraph file system
    //
    public void removeOldIndexDir() throws AppConfigurationException,
        EacCommunicationException, EacComponentControlException, InterruptedException {
        // A null utility means the _old directory was not found, so there is nothing to remove.
        RemoveDirUtility rmDir = constructRemoveTempOldIndexDir();
        if (rmDir != null) {
            rmDir.run();
        }
    }
    /**
     * Checks for the directory on the dgraph host through FileUtility and returns null when it is
     * missing, which lets cleanDirs and applyIndex call removeOldIndexDir without checking first.
     */
    public RemoveDirUtility constructRemoveTempOldIndexDir() throws AppConfigurationException,
        EacCommunicationException {
        RemoveDirUtility ret = null;
        FileUtility fileUtil =
                new FileUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        String absDir = PathUtils.getAbsolutePath(getWorkingDir(), getTempOldIndexDir());
        if (fileUtil.dirExists(absDir, getHostId())) {
            ret =
                    new RemoveDirUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
            ret.init(getHostId(), getTempOldIndexDir(), getWorkingDir());
        }
        return ret;
    }
    //
    // Recursively delete new index scratch directory from the dgraph file system
    //
    public void removeNewIndexDir() throws AppConfigurationException,
        EacCommunicationException, EacComponentControlException, InterruptedException {
        // A null utility means the _new directory was not found, so there is nothing to remove.
        RemoveDirUtility rmDir = constructRemoveTempNewIndexDir();
        if (rmDir != null) {
            rmDir.run();
        }
    }
    /**
     * Same existence check as for the _old directory, applied to the _new scratch directory.
     */
    public RemoveDirUtility constructRemoveTempNewIndexDir() throws AppConfigurationException,
        EacCommunicationException {
        RemoveDirUtility ret = null;
        FileUtility fileUtil =
                new FileUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        String absDir = PathUtils.getAbsolutePath(getWorkingDir(), getTempNewIndexDir());
        if (fileUtil.dirExists(absDir, getHostId())) {
            ret =
                    new RemoveDirUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
            ret.init(getHostId(), getTempNewIndexDir(), getWorkingDir());
        }
        return ret;
    }

    //
    // Getter for a temporary directory in which a new dgraph data directory is prepared
    protected String getTempNewIndexDir() {
        // This directory must reside on the same file system as the running
        // dgraph in order to do
        // non-copy based renames of the directory as it is put into place on
        // the dgraph file system
        String absInputDir = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());
        // Every trailing slash or backslash is removed before the suffix is added, e.g.
        // "/w/dgraph_input//" becomes "/w/dgraph_input_new" rather than "/w/dgraph_input//_new".
        while (absInputDir.endsWith("\\") || absInputDir.endsWith("/")) {
            absInputDir = absInputDir.substring(0, absInputDir.length() - 1);
        }
        absInputDir = absInputDir + "_new";
        return absInputDir;
    }

    //
    // Getter for a temporary directory in which an old dgraph data directory is placed
    protected String getTempOldIndexDir () {
        // This directory must reside on the same file system as the running
        // dgraph in order to do
        // non-copy based renames of the directory as it is put into place on
        // the dgraph file system
        String absInputDir = PathUtils.getAbsolutePath(getWorkingDir(), getInputDir());
        // Same trimming as for _new, e.g. "/w/dgraph_input\" becomes "/w/dgraph_input_old"; a path
        // made only of separators shrinks to the empty string and yields just "_old".
        while (absInputDir.endsWith("\\") || absInputDir.endsWith("/")) {
            absInputDir = absInputDir.substring(0, absInputDir.length() - 1);
        }
        absInputDir = absInputDir + "_old";
        return absInputDir;
    }

    /**
     * Creates a DgraphComponentType and fills it through the typed overload below, which runs the
     * base initialization first.
     */
    public ComponentType buildEacStub() {
        DgraphComponentType stub = new DgraphComponentType();
        initializeEacStub(stub);
        return stub;
    }

    /**
     * Initialize the stub component object
     * @param stub a DgraphComponentType object
     */
    protected void initializeEacStub(DgraphComponentType stub) {

        // Base component fields are set before the dgraph-specific ones below.
        super.initializeEacStub(stub);

        // Bring environment in line with our conventions
        if ((getAppConfigDir() != null) && !getAppConfigDir().equals("")) {
            // e.g. appConfigDir "config" and data prefix "wine" give "config/wine"; a forward
            // slash is used whatever File.separator is.
            stub.setAppConfigPrefix(getAppConfigDir() + "/" + getDataPrefix());
        }

        // Copies the list into an array sized to it; an empty list gives an empty array.
        stub.setArgs(getArgs().toArray(new String[getArgs().size()]));
        // e.g. input dir "dgraph_input" and data prefix "wine" give "dgraph_input/wine".
        stub.setInputPrefix(getInputDir() + "/" + getDataPrefix());
        stub.setPort(getPort());
        // e.g. log dir "logs" and element id "Dgraph1" give "logs/Dgraph1.reqlog".
        stub.setReqLogFile(getLogDir() + "/" + getElementId() + ".reqlog");
        stub.setSpellDir(getSpellDir());

        // SSL settings are attached only when both the CA and cert files are set; exactly one set
        // logs a warning and drops them, and neither set adds nothing without logging.
        if (getCaFile() != null && getCertFile() != null) {
            SSLConfigurationType sslConfigurationType = new SSLConfigurationType();
            sslConfigurationType.setCaFile(getCaFile());
            sslConfigurationType.setCertFile(getCertFile());
            sslConfigurationType.setCipher(getCipher());
            stub.setSslConfiguration(sslConfigurationType);
        } else if (getCaFile() == null && getCertFile() != null ||
            getCaFile() != null && getCertFile() == null) {
            log.warning("SSLConfiguration for " + getElementId() +
                " is incomplete. Ignoring given SSLConfiguration");
        }

        stub.setStartupTimeout(getStartupTimeout());
        stub.setTempDir(getTempDir());
        stub.setUpdateDir(getUpdateDir());
        // Built like the request log, e.g. "logs/Dgraph1.updatelog".
        stub.setUpdateLogFile(getLogDir() + "/" + getElementId() + ".updatelog");

    }
    /**
     * Checked exceptions are logged and not rethrown, so the method returns normally after a
     * failed update and callers cannot detect the failure from an exception.
     */
    public void updateDgraphFromZipFile(String pZipFileLocation) {
        File tempDirectory = null;
        try {
            StringBuilder jobIdBuilder = new StringBuilder();

            // The jobId is not particularly relevant, but it might be useful information to the user.  It could
            // be tracked in logging if needed.  Probably would be more useful if we were running multiple updates
            // at the same time.
            //
            jobIdBuilder.append("update-dgraph-").append(String.valueOf(System.currentTimeMillis()));

            // The temp dir is the working dir plus "dgraph_temp", with File.separator added only
            // when missing, e.g. "/w" and "/w/" both give "/w/dgraph_temp".
            StringBuilder tempDirStringBuilder = new StringBuilder(getWorkingDir());
            if (!getWorkingDir().endsWith(File.separator)){
                tempDirStringBuilder.append(File.separator);
            }
            tempDirStringBuilder.append("dgraph_temp");
            tempDirectory = new File(tempDirStringBuilder.toString());
            // A directory already present under that name is used as it is.
            if (!tempDirectory.exists()){
                tempDirectory.mkdirs();
            }

            DgraphDocumentUtils dgraphDocumentUtils = new DgraphDocumentUtils();
            // The zip is processed into the temp dir, and the same canonical path is the fallback
            // source, so on a response other than 200 or 500 whatever was written there is copied
            // into the dgraph input.
            File dgraphDocument = dgraphDocumentUtils.generateDgraphDocumentFromZipFile(pZipFileLocation, tempDirectory.getCanonicalPath());

            applyConfigUpdateFromFiles(jobIdBuilder.toString(), dgraphDocument, tempDirectory.getCanonicalPath());
        } catch (EacInputValidationException e) {
            // A 500 response from the dgraph ends up here as EacInputValidationException.
            log.severe("There was a problem with the zip file given. Please check the log for further details." +
                e.getMessage());
        } catch (AppConfigurationException e) {
            log.severe("There was an error processing the files for the Dgraph. Check the log for further details. " +
                e.getMessage());
        } catch (EacComponentControlException e) {
            log.severe("An error occurred with the CopyUtlity: " + e);
        } catch (InterruptedException e) {
            log.severe("An error occurred with the CopyUtlity: " + e);
        } catch (EacCommunicationException e) {
            log.severe("An error occurred with the CopyUtlity: " + e);
        } catch (IOException e) {
            // getCanonicalPath can throw IOException, which is caught here.
            log.severe("There was a problem with the temp directory: " + e);
        } finally {
            // The temp directory has a fixed name and is reused by the next call, so it is removed
            // after a failure too.
            FileUtils.deleteQuietly(tempDirectory);
        }
    }
    /**
     * Same flow as the zip variant, with the same fixed temp dir and job id format, except that
     * the dgraph document is generated from a single XML file.
     */
    public void updateDgraphFromXMLFile(String xmlFileLocation) {
        File tempDirectory = null;
        try {
            StringBuilder jobIdBuilder = new StringBuilder();

            // The jobId is not particularly relevant, but it might be useful information to the user.  It could
            // be tracked in logging if needed.  Probably would be more useful if we were running multiple updates
            // at the same time.
            //
            jobIdBuilder.append("update-dgraph-").append(String.valueOf(System.currentTimeMillis()));

            StringBuilder tempDirStringBuilder = new StringBuilder(getWorkingDir());
            if (!getWorkingDir().endsWith(File.separator)){
                tempDirStringBuilder.append(File.separator);
            }
            tempDirStringBuilder.append("dgraph_temp");
            tempDirectory = new File(tempDirStringBuilder.toString());
            if (!tempDirectory.exists()){
                tempDirectory.mkdirs();
            }

            DgraphDocumentUtils dgraphDocumentUtils = new DgraphDocumentUtils();
            // Unlike the zip variant, no temp directory is passed, so only the copy below places
            // anything in dgraph_temp.
            File dgraphDocument = dgraphDocumentUtils.generateDgraphDocumentFromXMLFile(xmlFileLocation);

            // If the update fails, everything in dgraph_temp is copied into the dgraph input, so
            // the XML file is put there first.
            FileUtils.copyFileToDirectory(new File(xmlFileLocation), tempDirectory);
            applyConfigUpdateFromFiles(jobIdBuilder.toString(), dgraphDocument, tempDirectory.getCanonicalPath());

        } catch (EacInputValidationException e) {
            log.severe("There was a problem with the zip file given. Please check the log for further details." +
                e.getMessage());
        } catch (AppConfigurationException e) {
            log.severe("There was an error processing the files for the Dgraph. Check the log for further details. " +
                e.getMessage());
        } catch (EacComponentControlException e) {
            log.severe("There was a exception " + e.getMessage());
        } catch (InterruptedException e) {
            log.severe("There was a exception " + e.getMessage());
        } catch (EacCommunicationException e) {
            log.severe("There was a exception " + e.getMessage());
        } catch (IOException e) {
            log.severe("There was a exception " + e.getMessage());
        } finally {
            // Runs on success and failure alike; deleteQuietly accepts null, which covers a
            // failure before tempDirectory is assigned.
            FileUtils.deleteQuietly(tempDirectory);
        }
    }


    /**
     * Exposes the property key so other code can look up the restart group by name.
     */
    public static String getRestartGroupPropName() {
        return RESTART_GROUP;
    }

    /**
     * Exposes the property key so other code can look up the update group by name.
     */
    public static String getUpdateGroupPropName() {
        return UPDATE_GROUP;
    }


    // Getters for properties
    public String getRestartGroup() {
        return getProperty(RESTART_GROUP);
    }

    public String getUpdateGroup() {
        return getProperty(UPDATE_GROUP);
    }

    public String getSrcIndexDir() {
        return getProperty(SRC_INDEX_DIR);
    }

    public String getSrcIndexHostId() {
        return getProperty(SRC_INDEX_HOST_ID);
    }

    public String getLocalIndexDir() {
        return getProperty(LOCAL_INDEX_DIR);
    }

    public String getSrcPartialsDir() {
        return getProperty(SRC_PARTIALS_DIR);
    }

    public String getSrcPartialsHostId() {
        return getProperty(SRC_PARTIALS_HOST_ID);
    }

    public String getSrcCumulativePartialsDir() {
        return getProperty(SRC_CUMULATIVE_PARTIALS_DIR);
    }

    public String getSrcCumulativePartialsHostId() {
        return getProperty(SRC_CUMULATIVE_PARTIALS_HOST_ID);
    }

    public String getLocalCumulativePartialsDir() {
        return getProperty(LOCAL_CUMULATIVE_PARTIALS_DIR);
    }

    public String getSrcDgraphConfigDir() {
        return getProperty(SRC_DGRAPH_CONFIG_DIR);
    }

    public String getSrcDgraphConfigHostId() {
        return getProperty(SRC_DGRAPH_CONFIG_HOST_ID);
    }

    public String getLocalDgraphConfigDir() {
        return getProperty(LOCAL_DGRAPH_CONFIG_DIR);
    }

    public String getSrcXQueryDir() {
        return getProperty(SRC_XQUERY_DIR);
    }

    public String getSrcXQueryHostId() {
        return getProperty(SRC_XQUERY_HOST_ID);
    }

    public String getLocalXQueryDir() {
        return getProperty(LOCAL_XQUERY_DIR);
    }

    /**
     * The property is read only to warn when it is present; the method returns true whatever it
     * holds, even "false".
     */
    public boolean getOfflineUpdate() {
        String offlineUpdateStr = getProperty(OFFLINE_UPDATE);
        // Always use offline updates
        if (offlineUpdateStr != null) {
            log.warning("The MDEX Engine no longer supports offline updates, so the " +
                OFFLINE_UPDATE + " parameter is deprecated and an '&offline=[value]' " +
                "parameter will not be sent to the dgraph.");
        }
        return true;
    }

    /**
     * Returns 0 in every case; any value of the property, even a valid number, only triggers the
     * warning.
     */
    public int getNumCacheWarmupSeconds() {
        String numCacheWarmupSecondsStr = getProperty(NUM_CACHE_WARMUP_SECONDS);
        // Cache warming is no longer supported; always 0
        if (numCacheWarmupSecondsStr != null) {
            log.warning("The MDEX Engine no longer supports post-update cache warming, " +
                "so the " + NUM_CACHE_WARMUP_SECONDS + " parameter is deprecated and a " +
                "'&warmupseconds=[value]' parameter will not be sent to the dgraph.");
        }
        return 0;
    }

    public String getDEFAULT_CIPHER() {
        return DGRAPH_DEFAULT_CIPHER;
    }

    public String getAppConfigDir() {
        return appConfigDir;
    }
    public void setAppConfigDir(String appConfigDir) {
        this.appConfigDir = appConfigDir;
    }
    public List<String> getArgs() {
        return args;
    }
    /**
     * Stores the given list itself, so later changes the caller makes to it appear in the next
     * stub built.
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
    public int getPort() {
        return port;
    }
    public void setPort(int port) {
        this.port = port;
    }
    public String getSpellDir() {
        return spellDir;
    }
    public void setSpellDir(String spellDir) {
        this.spellDir = spellDir;
    }
    public String getTempDir() {
        return tempDir;
    }
    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }
    public String getUpdateDir() {
        return updateDir;
    }
    public void setUpdateDir(String updateDir) {
        this.updateDir = updateDir;
    }
}
