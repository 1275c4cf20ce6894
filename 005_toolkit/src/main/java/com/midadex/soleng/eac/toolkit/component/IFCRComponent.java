package com.midadex.soleng.eac.toolkit.component;

import com.midadex.soleng.eac.toolkit.component.cluster.DgraphCluster;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.AppControlException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.util.AccessCredentials;
import com.midadex.soleng.eac.toolkit.util.CSFManager;
import com.midadex.soleng.eac.toolkit.utility.BackupUtility;
import com.midadex.soleng.eac.toolkit.utility.ExportFileUpgradeUtility;
import com.midadex.soleng.eac.toolkit.utility.IFCRUtility;
import com.midadex.soleng.eac.toolkit.utils.CurrentFileTrackerUtils;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom component for managing application content in the IFCR.
 */
public class IFCRComponent extends CustomComponent {

	private static final Logger log = Logger.getLogger(IFCRComponent.class.getName());

	/**
	 * SimpleDateFormat is not thread-safe, so calling format on this shared instance from several
	 * threads at once can corrupt its output. A typical result is "2024-01-31_14-05-09", which
	 * contains no colons or spaces and can be used in file names.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

	private static final String REPOSITORY_URL = "repositoryUrl";
	private static final String LEGACY_APPLICATION_EXPORT_DIR = "applicationExportDir";
	private static final String USERNAME = "username";
	private static final String PWD = "password";
	private static final String MAX_NUM_BACKUPS = "numExportBackups";
	private static final String CREDENTIALS_KEY = "credentialsKey";
	private static final String IS_CLUSTER_MANAGER_ENABLED = "isClusterManagerEnabled";

	private static final String SITES = "sites/";
	private static final String SLING_IMPORT_MODE = "sling";
	private static final String SLING_2_IMPORT_MODE = "sling2";
	private static final String GSADMIN_CONTEXT_PATH = "gsadmin/v1/";

    private static final String MIDADEX_TOOLS_CONF = "MIDADEX_TOOLS_CONF";
    private static final String MIDADEX_TOOLS_ROOT = "MIDADEX_TOOLS_ROOT";

	//Cluster admin related info
	private static final String CLUSTERADMIN_SERVLET_PATH = "/gsclustermanager/gsclusteradmin/v1/";

    //cluster manager operation
	enum ClusterManagerOperation {
		GET_APP, CREATE_APP, DELETE_APP, BASELINE_UPDATE, PARTIAL_UPDATE, PROMOTE_AUTHORING_TO_LIVE
	}

	private enum DeprecatedCommand {
		export_site, import_site
	}

	private static Map<String, String> versions = new HashMap<String, String>(0);
	static {
		//tools versions that still support the deprecated scripts
		versions.put("11.2", "^(11|3)[.][012]([.]{1}[0-9]{1,})*$");
	}
	
	private IFCRUtility ifcr;
	private CSFManager csfManager;
	private ExportFileUpgradeUtility migrate = new ExportFileUpgradeUtility();

	public void storeTrackerFileInfoForMdexZip(String updateDirectory, String fileName) throws IOException {
		CurrentFileTrackerUtils.storeTrackerFileInfoForZip(updateDirectory,
				"current_search_config.txt",
				fileName);
	}

	public void storeTrackerFileInfoForAsssemblerZip(String updateDirectory, String fileName) throws IOException {
		CurrentFileTrackerUtils.storeTrackerFileInfoForZip(updateDirectory,
				"current_application_config.txt",
				fileName);
	}

	/**
	 * Exports the contents of a given application in IFCR to an xml file
	 * named after the application and the current date.
	 *
	 * @throws IOException						-	May indicate a problem writing file to parent folder
	 * @throws AppConfigurationException		-	May indicate problem with the configuration of IFCRComponent
	 *                                      	For example, invalid credentials or incorrect URI
	 */
	public void exportXml() throws IOException, AppConfigurationException{
		// The resulting name looks like "myapp-2024-01-31_14-05-09.xml" and is relative to the
		// working directory.
		exportXml(appName + "-" + DATE_FORMAT.format(new Date()) + ".xml");
	}

	/**
	 * Exports the contents of a given application to an xml file.
	 * 
	 * @param file
	 *            file path
	 * @throws IOException
	 *             May indicate a problem writing file to parent folder
	 * @throws AppConfigurationException
	 *             May indicate problem with the configuration of IFCRComponent
	 *             For example, invalid credentials or incorrect URI
	 */
	public void exportXml(String file) throws IOException, AppConfigurationException {
		if (isDeprecated(DeprecatedCommand.export_site, versions.get("11.2"))) {
			return;
		}

		log.info("Exporting IFCR contents to file: " + file);
		getIFCR().exportXml(file, SITES + appName);
		log.info("Export completed.");
	}

    /**
     * Exports the contents of a given application to a mdex config zip file.
     * @param dgraphCluster
     */
	public void exportConfigSnapshot(DgraphCluster dgraphCluster) throws IOException, AppConfigurationException {
		// A relative snapshot directory is resolved against the working directory; missing parent
		// folders are created before the zip is written.
		String configDir = PathUtils.getAbsolutePath(getWorkingDir(), dgraphCluster.getConfigSnapshotDir());
		File directory = new File(configDir);
		try {
			if (!directory.exists()) {
				directory.mkdirs();
			}

			StringBuilder fileNameBuilder = new StringBuilder(appName);
			fileNameBuilder.append(".").append("mdex");
			fileNameBuilder.append(".").append(DATE_FORMAT.format(new Date()))
					.append(".zip");
			File zipFile = new File(directory, fileNameBuilder.toString());
			log.info("Exporting MDEX tool contents to file " + fileNameBuilder.toString());
			getIFCR().exportMdexZip(zipFile.getCanonicalPath(), SITES + appName);

			// The tracker file records the newest zip name in the snapshot directory, so it is
			// written only after the export has returned.
			storeTrackerFileInfoForMdexZip(configDir, fileNameBuilder.toString());
		} catch (IOException e) {
			// Any IOException here, including one from the export itself, is rethrown as a
			// configuration error.
			throw new AppConfigurationException(
					"Failed to create zip file or the key file associated with it", e);
		}
	}

	/**
	 * Import the contents of an xml file to a given application.
	 * If application exists, prompts for confirmation to delete existing content and overwrite
	 *
	 * @param file
	 *            file path
	 * @throws MalformedURLException
	 *             May indicate an error with the path to the given archive file
	 * @throws AppConfigurationException
	 *             May indicate problem with the configuration of IFCRComponent
	 *             For example, invalid credentials or incorrect URI
	 * @throws IOException
	 * @throws AppControlException
	 */
	public void importXmlWithPrompt(String file) throws MalformedURLException,
			AppConfigurationException, IOException, AppControlException {
		importXml(file, true);
	}

	/**
	 * Import the contents of an xml file to a given application.
	 * If application exists, just overwrites old content
	 *
	 * @param file
	 *            file path
	 * @throws AppConfigurationException
	 *             May indicate problem with the configuration of IFCRComponent
	 *             For example, invalid credentials or incorrect URI
	 * @throws IOException
	 * @throws AppControlException
	 */
	public void importXml(String file) throws AppConfigurationException, IOException, AppControlException {
		importXml(file, false);
	}

	/**
	 * Create and return absolute path of a temp file that is cloned from the original import file
	 *
	 * @param importFilePath
	 * @return
	 * @throws IOException
	 */
	private File createImportFileClone(final String importFilePath) throws IOException {
		final File importFile = new File(importFilePath);

		if (!importFile.exists()) {
			throw new FileNotFoundException(importFilePath + " was not Found.");
		}

		final File parentFolder = importFile.getAbsoluteFile().getParentFile();

		if (parentFolder == null || !parentFolder.isDirectory()) {
			throw new FileNotFoundException("Unable to determine parent folder for " + importFilePath);
		}

		// Make a temp clone of the original export file
		// because we will modify the clone
		final File importCloneFile = File.createTempFile("import_clone", ".tmp", parentFolder);
		importCloneFile.deleteOnExit();
		FileUtils.copyFile(importFile, importCloneFile, true);

		return importCloneFile.getAbsoluteFile();
	}

	/**
	 * Import the contents of an xml file to a given application.
	 * If application exists, optionally prompts for confirmation.
	 *
	 * @param importFile
	 *            file path
	 * @throws AppConfigurationException
	 *             May indicate problem with the configuration of IFCRComponent
	 *             For example, invalid credentials or incorrect URI
	 * @throws IOException
	 * @throws AppControlException
	 */
	private void importXml(String importFile, boolean promptDelete) throws AppConfigurationException, IOException, AppControlException {
		if (isDeprecated(DeprecatedCommand.import_site, versions.get("11.2"))) {
			return;
		}

		// The import works on a temporary copy because migrateExportFile rewrites the file in
		// place, which leaves the caller's export file unchanged. The finally block below deletes
		// the copy whether the import succeeds or throws.
		final File file = createImportFileClone(importFile);

		try {
			final String repoSitePath = SITES + appName;

			boolean importSucceeded = false;

			if(getIFCR().nodeExists(repoSitePath)){

				String response;
				if (promptDelete) {
					System.out.println("Application '" + appName + "' already exists in IFCR. Delete existing content and continue? [Y/N]:");

					BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
					response = input.readLine();
				} else {
					System.out.println("Application '" + appName + "' already exists in IFCR.  Overwriting existing configuration...");
					response = "yes";
				}

				// A prompt answer of "yes" or "y", in any case, is accepted; anything else, or end
				// of input, leaves the existing content untouched and imports nothing.
				if("yes".equalsIgnoreCase(response) || "y".equalsIgnoreCase(response)){

                    log.info("Upgrading xml file...");
                    migrate.migrateExportFile(file.getPath());

					// Back up the existing content into the same parent
					// directory as the import file.
					final File temp = File.createTempFile("backup_" + appName + "_", ".xml", file.getParentFile()).getAbsoluteFile();

					log.info("Backing up existing content to: " + temp.getPath());
					// The existing content must be exported before deleteNode, because the backup
					// is the only copy used to restore after a failed import.
					getIFCR().exportXml(temp.getPath(), repoSitePath);

					log.info("Deleting old content: " + getRepoUrl() + "/" + repoSitePath);
					getIFCR().deleteNode(repoSitePath);

					log.info("Importing new content...");

					try{

                        getIFCR().importXml(SITES, appName, file.getPath());
						importSucceeded = true;

					}catch(IOException e){
						log.log(Level.SEVERE, "Import failed.  Restoring from backup...", e);
                        // Only an IOException from the import triggers the restore. If the restore
                        // also fails, the exception propagates and the backup file is kept, since
                        // the delete below is not reached.
                        getIFCR().importXml(SITES, appName, temp.getPath());
					}

					log.info("Deleting temporary backup file...");
					// On a failed-but-restored import, importSucceeded stays false and the
					// failure reaches the caller once the backup file is removed.
					if (!temp.delete()) {
						log.warning("Unable to delete temporary backup file: " + temp.getPath());
					}
					if (!importSucceeded) {
						throw new IOException("Import of " + importFile + " failed; the existing content was restored from backup.");
					}
				}
			}
			else {

                log.info("Upgrading xml file...");
                migrate.migrateExportFile(file.getPath());

			    log.info("Importing to: '" + getRepoUrl() + "/" + repoSitePath);
                getIFCR().importXml(SITES, getAppName(), file.getPath());
				importSucceeded = true;
			}
			if(importSucceeded){
				log.info("Finished importing content.");
			}
		} finally {
			// Remove the cloned temp file
			if (!file.delete()) {
				log.warning("Unable to delete temporary file: " + file.getPath());
			}
		}
	}

	/**
	 * Exports application content from IFCR to the application export directory.
	 * The name of the ZIP file will be based on the application name and the current date.
	 * Takes the application export dir from the applicationExportDir property, if set.
	 * Otherwise uses the application's assembler export folder under MIDADEX_TOOLS_CONF.
	 * 
	 * @throws IOException
	 * @throws AppConfigurationException
	 */
	public void exportApplication() throws IOException, AppConfigurationException {

        String appDirectory = getApplicationExportDir();
		log.info("Exporting application to directory: " + appDirectory);

		String date = DATE_FORMAT.format(new Date());
		// The date is appended to the application name with no separator, giving for example
		// "myapp2024-01-31_14-05-09". The ".zip" added below must match the name that
		// exportToFileName writes.
		String fileName = getAppName() + date;
		exportToFileName("", appDirectory, fileName, false);
		storeTrackerFileInfoForAsssemblerZip(appDirectory, fileName + ".zip");
	}

	/**
	 * Exports the application content from IFCR as a ZIP file to a target directory.
	 * The name of the ZIP will be based on the application name.
	 * 
	 * @param targetDirPath
	 * @throws IOException 
	 * @throws AppConfigurationException 
	 */
	public void exportApplication(String targetDirPath) throws IOException, AppConfigurationException {
		exportApplication(targetDirPath, "false");
	}

	/**
	 * Exports the application content from IFCR as a ZIP file or directory to a target directory.
	 * The name of the ZIP will be based on the application name.
	 * 
	 * @param targetDirPath
	 * @param directoryFormat
	 * @throws IOException 
	 * @throws AppConfigurationException 
	 */
	public void exportApplication(String targetDirPath, String directoryFormat) throws IOException, AppConfigurationException {

		exportToFileName("", targetDirPath, getAppName(), Boolean.parseBoolean(directoryFormat));
	}

    /**
     * Updates the search term expansions for the application.
     * @throws IOException
     * @throws AppConfigurationException
     */
    public void updateSearchTermExpansions() throws IOException, AppConfigurationException {
        getIFCR().updateSearchTermExpansions(getFullPath(""));
    }

	/**
	 * Imports application content from an archive or directory to IFCR.
	 * 
	 * @param sourcePath
	 * @throws IOException 
	 * @throws AppConfigurationException 
	 */
	public void importApplication(String sourcePath) throws IOException, AppConfigurationException {

		importContent("", sourcePath);
	}

	/**
	 * Exports content from the specified path to a target directory.  
	 * 
	 * @param relPath
	 * @param targetDirPath
	 * @throws IOException 
	 * @throws AppConfigurationException 
	 */
	public void exportContent(String relPath, String targetDirPath) throws IOException, AppConfigurationException {

		exportContent(relPath, targetDirPath, "false");
	}

	/**
	 * Exports content from the specified path to a target directory.
	 * 
	 * @param relPath
	 * @param targetDirPath
	 * @param directoryFormat
	 * @throws IOException 
	 * @throws AppConfigurationException 
	 */
	public void exportContent(String relPath, String targetDirPath, String directoryFormat) throws IOException, AppConfigurationException {

		// The file name is the last path segment of relPath, so "pages/home" exports to
		// "home.zip". An empty relPath falls back to the application name in exportToFileName.
		exportToFileName(relPath, targetDirPath, relPath.substring(relPath.lastIndexOf("/") + 1), Boolean.parseBoolean(directoryFormat));
	}

	private void exportToFileName(String relPath, String targetDirPath, String fileName, boolean directoryFormat) throws IOException, AppConfigurationException {

		File targetDir = new File(targetDirPath);
		String path = getAbsolutePath(relPath);
		// An empty name occurs when relPath is empty or ends in "/".
		fileName = "".equals(fileName) ? getAppName() : fileName; // fall back to the application name

		String msg = "Exporting resource '" + getRepoUrl() + "/" + path + "' to '" + targetDir.getAbsolutePath();
		if (directoryFormat) {
			log.info(msg + "'");
			// In directory format fileName is not used and the node is written straight into
			// targetDirPath.
			getIFCR().exportNode(targetDirPath, path);

		} else {
			log.info(msg + File.separator + fileName + ".zip'"); 
			getIFCR().exportNode(targetDirPath, fileName + ".zip", path);
		}
	}

	/**
	 * Imports content from a given path to a target path in the IFCR store.
	 * 
	 * @param relPath
	 * @param sourceDirPath
	 * @throws AppConfigurationException 
	 * @throws IOException 
	 */
	public void importContent(String relPath, String sourceDirPath) throws AppConfigurationException, IOException{

		getIFCR().importNode(sourceDirPath, getAbsolutePath(relPath), "midadex", true);
	}

	/**
	 * Deploys application content in IFCR to a target environment.
	 * @param targetEnvironment
	 * @throws AppConfigurationException
	 */
	public void deployContent(String targetEnvironment) throws AppConfigurationException, IOException {

			getIFCR().deployContent(appName, targetEnvironment);
	}
	
	/**
	 * Update all registered assemblers for this application.
	 * 
	 * @throws AppConfigurationException
	 */
	public void updateLiveAssemblers() throws AppConfigurationException, IOException{
		
		getIFCR().updateLiveAssemblers(appName);
	}	

	/**
	 * Deletes content at an IFCR path.
	 * 
	 * @param relPath
	 * @throws IOException 
	 * @throws AppConfigurationException 
	 */
	public void deleteContent(String relPath) throws AppConfigurationException, IOException{	

		PrintStream outputStream = System.out;

		BufferedReader reader =
				new BufferedReader(new InputStreamReader(System.in));

		outputStream.println("You are attempting to delete the application " +
				"configuration that cannot be recovered.");
		outputStream.println("Are you sure you want to continue? (y/n)");
		outputStream.flush();

		boolean validResponse = false;
		String response = reader.readLine();
		// Only "y" (trimmed, any case) confirms the delete; end of input is a refusal.
		if(response != null && response.trim().toLowerCase().equals("y")){
			validResponse = true;
		}

		if (validResponse) {
			getIFCR().deleteNode(getAbsolutePath(relPath));
		}

		// System.out and System.in belong to the whole process, so they are flushed, not closed.
		outputStream.flush();
	}

	/**
	 * Exports the IFCR content at a path relative to the application directory
	 * to a target directory, archiving any existing contents of that directory first.
	 * 
	 * @param targetDirPath
	 * @param node
	 * @throws EacComponentControlException
	 * @throws AppConfigurationException
	 * @throws EacCommunicationException
	 * @throws IOException
	 */
	@Deprecated
	public void exportNode(String targetDirPath, String node) throws AppConfigurationException, EacComponentControlException, EacCommunicationException, IOException {

		File targetDir = new File(targetDirPath);
		takeBackUp(targetDir);

		// Add application context path when constructing the repository path.
		String path = getAbsolutePath(node);

		log.info("Exporting resource '" + getRepoUrl() + "/" + path + "' to '" + targetDir.getAbsolutePath() + "'");
		getIFCR().exportNode(targetDirPath, path);
	}

	private void takeBackUp(File dir) throws AppConfigurationException,
			EacComponentControlException, EacCommunicationException {

		File[] children = dir.listFiles();
		// The null check on children covers a target that does not exist or is not a directory.
		// The backup runs only when the directory has at least one entry.
		if (dir.exists() && children != null && children.length > 0) {
			log.info("Directory '" + dir.getAbsolutePath() + "' already has contents.  Archiving...");

			String token = "backup_folder_" + dir.getName();

			BackupUtility backup = new BackupUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
			// The backup keeps at most getMaxNumBackups() archives, 5 unless numExportBackups is
			// set.
			backup.init(token, getHostId(), dir.getAbsolutePath(), true, getMaxNumBackups());
			backup.run();

			log.info("Finished archiving directory.");
		}
	}

	/**
	 * Exports an archive of the IFCR contents at a node path relative to the
	 * application directory.
	 * 
	 * @param directory
	 * @param node
	 * @param archiveName
	 * @throws AppConfigurationException
	 * @throws IOException
	 */
	@Deprecated
	public void exportNode(String directory, String node, String archiveName) throws AppConfigurationException, IOException {

		File dir = new File(directory);
		String path = getAbsolutePath(node);

		log.info("Exporting resource '" + getRepoUrl() + "/" + path + "' to '" + dir.getAbsolutePath() + "'");
		getIFCR().exportNode(directory, archiveName, path);
	}

	/**
	 * Exports content relative to the application's root node.
	 * 
	 * @param directory
	 * @throws AppConfigurationException
	 * @throws IOException
	 * @throws EacCommunicationException
	 * @throws EacComponentControlException
	 */
	@Deprecated
	public void exportNode(String directory) throws AppConfigurationException, EacComponentControlException, EacCommunicationException, IOException {

		exportNode(directory, "");
	}

	/**
	 * Loads content from a directory into the application, replacing existing content.
	 * 
	 * @param directory
	 * @param node
	 * @throws AppConfigurationException
	 * @throws IOException
	 */
	@Deprecated
	public void loadContent(String directory, String node) throws AppConfigurationException, IOException{
		loadContent(directory, node, "true");
	}
	
	/**
	 * Loads content from a directory into the application.
	 * 
	 * @param directory
	 * @param node
	 * @param replace
	 * @throws AppConfigurationException
	 * @throws IOException
	 */
	@Deprecated
	public void loadContent(String directory, String node, String replace) throws AppConfigurationException, IOException {
		getIFCR().importNode(directory, getFullPath(node), "midadex", Boolean.parseBoolean(replace));
	}
	
	@Deprecated
	public void createKeywordRedirectsNode() throws AppConfigurationException, IOException {

		String src = "prototype/default" + "/" + "redirects";
		String dest = "/" + getFullPath("redirects");
		getIFCR().copyNode(src, dest);
	}

	/**
	 * Imports content from a directory to a node relative to the application's root node.
	 * 
	 * @param dest
	 * @throws AppConfigurationException
	 * @throws IOException
	 */
	@Deprecated
	public void importNode(String dest, String node) throws AppConfigurationException, IOException{

		getIFCR().importNode(dest, getFullPath(node), SLING_IMPORT_MODE, true);
	}

	/**
	 * Imports content from a directory to the application's root node.
	 * 
	 * @param dest
	 * @throws AppConfigurationException
	 * @throws IOException
	 */
	@Deprecated
	public void importNode(String dest) throws AppConfigurationException, IOException {

		getIFCR().importNode(dest, getFullPath(""), SLING_IMPORT_MODE, true);
	}

	/**
	 * Exports content relative to the application's root node.
	 *
	 * @param relPath
	 * @param dir
	 * @throws AppConfigurationException
	 * @throws IOException
	 */
	@Deprecated
	public void legacyExportContent(String relPath, String dir) throws AppConfigurationException, IOException {

		File targetDir = new File(dir);
		// Existing contents of the target are removed before exporting, so nothing stale remains
		// next to the fresh export.
		if (targetDir.exists()) {
			FileUtils.cleanDirectory(targetDir);
		}
		// An empty path or "/" exports the configuration and media nodes instead of the whole site
		// node.
		if ("".equals(relPath) || "/".equals(relPath)) {
			legacyExportApplication(dir);
		} else  {
			String configAbsPath = getFullPath(relPath);
			log.info("Exporting resource '" + getRepoUrl() + "/" + configAbsPath + "' to '" + targetDir.getAbsolutePath() + "'");
			getIFCR().legacyExportContent(configAbsPath, dir);
			log.info("Finished exporting resource.");
		}
	}

	@Deprecated
	private void legacyExportApplication(String dir) throws AppConfigurationException, IOException {
		String configAbsPath = getFullPath("");
		log.info("Exporting resource '" + getRepoUrl() + "/" + configAbsPath + "' to '" + new File(dir).getAbsolutePath() + "'");
		getIFCR().legacyExportContent(getFullPath("configuration"), true, dir);
		getIFCR().legacyExportContent(getFullPath("media"), true, dir);
		log.info("Finished exporting resource.");
	}

	/**
	 * 
	 * Imports content from a source directory to a path relative to the
	 * application's root node without replacing it.
	 * 
	 */	
	@Deprecated
	public void legacyUpdateContent(String relPath, String sourceDirPath) throws AppConfigurationException, IOException {
		getIFCR().importNode(sourceDirPath, getFullPath(relPath), SLING_2_IMPORT_MODE, false);
	}

    /**
     * Pushes live content to the MDEX by component ID
     * @param componentId
     * @throws AppConfigurationException
     */
	public void pushLiveContentToDgraphById(String componentId) throws AppConfigurationException, IOException {

		log.info("Pushing live content to dgraph: " + componentId);
		getIFCR().mdexPublish(appName, false, componentId);
		log.info("Finished pushing content to dgraph.");
	}

    /**
     * Pushes authoring content to the MDEX by component ID
     * @throws AppConfigurationException
     */
	public void pushAuthoringContentToDgraphById(String componentId) throws AppConfigurationException, IOException {

		log.info("Pushing authoring content to dgraph: " + componentId);
		getIFCR().mdexPublish(appName, true, componentId);
		log.info("Finished pushing content to dgraph.");
	}

    /**
     * Promotes the authoring site to the live site
     * @throws AppConfigurationException
     */
	public void promoteFromAuthoringToLive() throws AppConfigurationException, IOException {

		log.info("Promoting IFCR content...");
		getIFCR().promoteFromAuthoringToLive(appName);
		log.info("Finished promoting IFCR content.");
	}

	public void provisionSite() throws IOException, AppConfigurationException {

		
		String dest = "/" + SITES + appName;
		String src = "prototype/default";
		log.info("Provisioning site from prototype...");
		getIFCR().copyNode(src, dest);
		log.info("Finished provisioning site from prototype.");
	}

	public IFCRUtility getIFCR() throws AppConfigurationException {

		// The utility is created lazily on first use and then reused, so configuration changes
		// after the first call have no effect. This check is not synchronized.
		if(ifcr == null){
			initIFCR();
		}	
		return ifcr;
	}

	public void ClusterManagerCreateApp() throws IOException, JSONException {
		ClusterManagerTask(ClusterManagerOperation.CREATE_APP);
	}
	
	public void ClusterManagerDeleteApp() throws IOException, JSONException {
		ClusterManagerTask(ClusterManagerOperation.DELETE_APP);
	}
	
	public void ClusterManagerBaselineUpdate() throws IOException, JSONException {
		ClusterManagerTask(ClusterManagerOperation.BASELINE_UPDATE);
	}

	public void ClusterManagerPartialUpdate() throws IOException, JSONException {
		ClusterManagerTask(ClusterManagerOperation.PARTIAL_UPDATE);
	}
	
	public void ClusterManagerPromoteToLive() throws UnsupportedOperationException, IOException, JSONException {
		ClusterManagerTask(ClusterManagerOperation.PROMOTE_AUTHORING_TO_LIVE);
	}
		
	private void initIFCR() throws AppConfigurationException {

        // When a CSF manager is set, credentials come only from the credential store, and the
        // deprecated username and password properties are ignored.
        if (getCsfManager() != null){
            if (validateIFCRConfigProperties()) {
                AccessCredentials accessCredentials = getCsfManager().getCredentials(getCredentialsKey());
                if (accessCredentials != null) {
                    ifcr = new IFCRUtility(getRepoUrl(), accessCredentials.getUsername(), accessCredentials.getPassword());
                } else {
                    log.severe(new StringBuilder(
                            "Workbench login credentials are not found or found invalid credential type for key <")
                            .append(getCredentialsKey()).append("> and mapName <")
                            .append(getCsfManager().getMapName()).append(">. Please update using")
                            .append(" <").append(MIDADEX_TOOLS_ROOT).append(">").append(File.separator).append("credential_store")
                            .append(File.separator).append("bin").append(File.separator)
                            .append("manage_credentials script with '--type password' as").append(" argument. Please refer to script usage.").toString());
                }
            }
        }else{
            if (getUsername() != null && getPassword() != null) {
                ifcr = new IFCRUtility(getRepoUrl(), getUsername(), getPassword());
                log.warning("IFCRComponent in WorkbenchConfig.xml has values defined for deprecated properties "
						+ "\"" + USERNAME + "\" and \"" + PWD +"\". Please check the documentation and update to the latest supported version.");
            } else {
                log.severe("Missing complete configuration for IFCRComponent in WorkbenchConfig.xml. custom-bean 'csfManager' is missing.");
            }
        }
		// Every failure branch above only logs, so this is the single place where a missing
		// configuration becomes an exception.
		if(ifcr == null){
			throw new AppConfigurationException("Failed to initialize IFCRUtility.");
		}
	}

	private boolean validateIFCRConfigProperties() {

        // Properties are checked in this order and only the first missing one is logged.
        if (getRepoUrl() == null) {
            logMissingProperty(REPOSITORY_URL);
            return false;
        } else if (getCsfManager().getJpsConfigPath() == null) {
            logMissingProperty("jpsConfigPath");
            return false;
        } else if (getCsfManager().getMapName() == null) {
            logMissingProperty("mapName");
            return false;
        } else if (getCredentialsKey() == null) {
            logMissingProperty(CREDENTIALS_KEY);
            return false;
        }

        return true;
	}

	private void logMissingProperty(String propName) {
		log.severe("Missing complete configuration for IFCRComponent in WorkbenchConfig.xml. Property '" + propName + "' is missing.");
	}

    public String getApplicationExportDir() {
        String legacyApplicationExportDir = getProperty(LEGACY_APPLICATION_EXPORT_DIR);
        if (legacyApplicationExportDir != null) {
            // The legacy directory is joined with the application name, so each application gets
            // its own folder under the shared directory.
            String retVal = PathUtils.getAbsolutePath(legacyApplicationExportDir, getAppName());
            log.info("Using legacy application export path: " + retVal);
            return retVal;
        }
        // Used when applicationExportDir is not set. For example, MIDADEX_TOOLS_CONF
        // "/opt/tools/conf" and app "myapp" give
        // "/opt/tools/conf/apps/myapp/live/assembler/ecr-export". This throws when
        // MIDADEX_TOOLS_CONF is unset.
        return getMidadexToolsConfPath() + "/apps/" + getAppName() + "/live/assembler/ecr-export";
    }

	private void ClusterManagerTask(ClusterManagerOperation operation) throws UnsupportedOperationException, IOException, JSONException {
		log.info("Begin Cluster Manager Operation " + operation.toString());
		String transferProtocol = (isSslEnabled()) ? "https://" : "http://";
		StringBuilder url = new StringBuilder();
		url.append(transferProtocol).append(getEacHost()).append(":").append(getEacPort()).append(CLUSTERADMIN_SERVLET_PATH);
		url.append(appName);
		switch (operation) {
			case CREATE_APP:
				url.append("?op=create");
				break;
			case DELETE_APP:
				url.append("?op=delete");
				break;
			case GET_APP:
				break;
			case BASELINE_UPDATE:
				url.append("?op=baselineUpdate");
				break;
			case PARTIAL_UPDATE:
				url.append("?op=partialUpdate");
				break;
			case PROMOTE_AUTHORING_TO_LIVE:
				url.append("?op=configPublish");
				break;
			default:
				throw new UnsupportedOperationException("Unsupported operation " + operation.toString() + ". "
						+ "Supported operation are CreateApp, DeleteApp, GetApp, BaselineUpdate, PartialUpdate, PromoteToLive");
		}
		HttpClient client = HttpClientBuilder.create().build();
		HttpGet request = new HttpGet(url.toString());
		HttpResponse response = client.execute(request);
		// The body is parsed as JSON before the status is checked, so a non-JSON error page throws
		// JSONException instead of being logged as a failed operation.
		String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
		JSONObject jsonResponse = new JSONObject(responseBody);
		String jsonFormattedResponse = jsonResponse.toString(4);
		int statusCode = response.getStatusLine().getStatusCode();
		// A non-2xx status is thrown after the response is logged.
		if (statusCode < 200 || statusCode > 299) {
			log.severe(jsonFormattedResponse);
			throw new IOException("Failed Cluster Manager Operation "+ operation.toString());
		} else {
			log.info("Successful Cluster Manager Operation " + operation.toString());
		}
		log.info("Finished Cluster Manager Operation " + operation.toString());
	}

	private boolean isClusterManagerEnabled() {
		String value = getProperty(IS_CLUSTER_MANAGER_ENABLED);
		if (null == value)
			return false;
		// Any value other than "true", in any case, including "yes", disables the cluster manager.
		return value.equalsIgnoreCase("true");
	}
		
	/**
	 * @return the repoUrl
	 */
	public String getRepoUrl() {
		return getProperty(REPOSITORY_URL);
	}

	/**
	 * @return the username
	 * @deprecated use CredentialsKey instead
	 */
	@Deprecated
	public String getUsername() {
		return getProperty(USERNAME);
	}

	/**
	 * @return the password
	 * @deprecated use CredentialsKey instead
	 */
	@Deprecated
	public String getPassword() {
		return getProperty(PWD);
	}

	public String getCredentialsKey() {
		return getProperty(CREDENTIALS_KEY);
	}

	public void setCsfManager(CSFManager csfManager) {
		this.csfManager = csfManager;
	}

	public CSFManager getCsfManager() {
		return this.csfManager;
	}

	public String getSiteName() {
		
		return appName;
	}

	public int getMaxNumBackups() {

		int ret = 5;
		
		String numExportBackupsStr = getProperty(MAX_NUM_BACKUPS);
		if(numExportBackupsStr != null && !numExportBackupsStr.equals("")){
			
			// A non-numeric value throws NumberFormatException; there is no range check, so zero
			// or negative values pass through unchanged.
			ret = Integer.parseInt(numExportBackupsStr);
		}
		
		return ret;
	}
	
	/**
	 * This builds a repository node path under "sites/", while getAbsolutePath builds a gsadmin
	 * REST path. The two are not interchangeable.
	 */
	private String getFullPath(String relativePath){
		
		if (relativePath == null || "".equals(relativePath) || "/".equals(relativePath)) {
			return getAppPath();
		}
		return getAppPath() + "/" + relativePath;
	}
	
	private String getAppPath(){
		return SITES + getAppName();
	}
	
	private String getAbsolutePath(String relativePath) {

		if (relativePath == null || "".equals(relativePath) || "/".equals(relativePath)) {
			return getApplicationPath();
		}
		return getApplicationPath() + "/" + relativePath;
	}
	
	private String getApplicationPath(){
		return GSADMIN_CONTEXT_PATH + getAppName();
	}
	
	@Override
	public void removeDefinition() throws EacCommunicationException, EacComponentControlException {
		// The EAC definition is removed first. Failures to remove content from the IFCR are only
		// logged, and cluster manager failures surface as a control exception.
		super.removeDefinition();
		
		removeApplicationFromIFCR();
		
		if (isClusterManagerEnabled()) {
			try {
				ClusterManagerDeleteApp();
			} catch (Exception e) {
				throw new EacComponentControlException("Failure to remove cluster manager app due to "+ e.toString());
			}
		}		
	}

	/**
	 * Removes the application from the IFCR.  This will do nothing if the specified 
	 * application does not exist.
	 */
	protected void removeApplicationFromIFCR() {

		String siteNode = SITES + getAppName();
		String liveSiteNode = "sites-live/" + getAppName();
		
		try {
			// The live node is deleted only when the authoring node exists; if only "sites-live"
			// exists, it is left in place.
			if(getIFCR().nodeExists(siteNode)){

				log.info("Removing site " + getAppName() + " from IFCR...");
				
				getIFCR().deleteRawNode(siteNode);
				getIFCR().deleteRawNode(liveSiteNode);
				
				log.info("Finished removing site from IFCR.");
			}
		} catch (Exception e) {
            log.log(Level.SEVERE, "Unable to remove site from IFCR", e);
		}
	}

	/**
	 * Checks whether a command is deprecated for the installed tools version.
	 * @param command - Command that is being checked for deprecation.
	 * @param deprecatedVersion - Pattern of the tools versions that still support the command.
	 * @return - Returns true if the tools version does not match the supported versions.
	 */
	private boolean isDeprecated(DeprecatedCommand command, String deprecatedVersion) {

		String midadexToolsRoot = System.getenv(MIDADEX_TOOLS_ROOT);
        // When MIDADEX_TOOLS_ROOT is unset or has no separator, the command is allowed to run: only
        // a readable version that fails the pattern blocks it.
        if (null == midadexToolsRoot) {
			log.info("<" + MIDADEX_TOOLS_ROOT + "> not found, please set.");
		} else {
            int index = midadexToolsRoot.lastIndexOf(File.separator);
			String midadexToolsVersion = null;
			if (index == -1) {
                log.info("Invalid path for <" + MIDADEX_TOOLS_ROOT + ">");
			} else {
				// The version is the last path segment of MIDADEX_TOOLS_ROOT, upper-cased with
				// "-SNAPSHOT" removed, so ".../11.2.0-SNAPSHOT" gives "11.2.0", which matches the
				// 11.2 pattern and is not deprecated. A root ending in a separator gives an empty
				// segment, which never matches, so the command is treated as deprecated.
				midadexToolsVersion = midadexToolsRoot.substring(index + 1).toUpperCase().replaceAll("-SNAPSHOT", "");
				if (!midadexToolsVersion.matches(deprecatedVersion)) {
					switch (command) {
						case export_site:
							log.info("export_site script has been deprecated! Please use command "
									+ "\"runcommand[.bat/.sh] IFCR exportApplication <Path to export the content to>\" to export content");
							break;

						case import_site:
							log.info("import_site script has been deprecated! Please use command "
									+ "\"runcommand[.bat/.sh] IFCR importApplication <Path to exported content>\" to import content");
							break;

						default:
							log.info(command + " deprecated!");
							break;

					}
					return true;
				}
			}
		}
		return false;
	}

    private String getMidadexToolsConfPath() {
        final String midadexToolsConf = System.getenv().get(MIDADEX_TOOLS_CONF);
        if (midadexToolsConf == null) {
            log.severe(MIDADEX_TOOLS_CONF + " environment variable is not defined.");
            throw new RuntimeException(MIDADEX_TOOLS_CONF + " environment variable is not defined.");
        }
        return midadexToolsConf;
    }
}
