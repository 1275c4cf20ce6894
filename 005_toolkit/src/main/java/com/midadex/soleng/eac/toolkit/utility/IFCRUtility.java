package com.midadex.soleng.eac.toolkit.utility;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Thin client for a content repository reached over HTTP. Every request path is resolved against
 * the context path taken from the base URL, and any status outside 200-299 surfaces as an
 * HttpStatusException.
 */
public class IFCRUtility {
    private static final Logger log = Logger.getLogger(IFCRUtility.class.getName());
    public final static int BUFFER_SIZE = 8192;

    private static final String WORKSPACE_PARAM = "workspaceId";
    
    private static final String WORKSPACE_NONE = "_NONE_";
    
    /**
     * Evaluates to "workspaceId=_NONE_". HEAD requests append it to the query string and form
     * POSTs add it as a body parameter.
     */
    private static final String MAIN_WORKSPACE_PARAM = WORKSPACE_PARAM + "="+WORKSPACE_NONE;

    private static final int COMPRESSION_METHOD = ZipOutputStream.DEFLATED;
    private static final int COMPRESSION_LEVEL = 9;

    private static final String ECR_ZIP_FORMAT_SELECTOR = "zip";
    private static final String JCR_ZIP_FORMAT_SELECTOR = "jcrzip";
    
    private static final String SHOULD_EXPORT_ROOT_NODE = "shouldExportRootNode";

    public static final String PUBLIC_IMPORT_MODE = "midadex";

    private HttpClientBuilder httpClientBuilder;

    private HttpContext httpContext;
    private HttpHost httpHost;
    private String contextPath;

    private final String username;


    private static final String EXPORT_SUCCESSFUL = "Finished exporting resource.";
    private static final String SERVICE_DISCOVERY_ADMIN_ENDPOINT = "system/midadex/serviceDiscoveryAdmin";

    /**
     * Builds the host, context path and preemptive authentication from the base URL. A null URL,
     * an unparsable URL, a URL without a host, or a URL without a port whose scheme is not http or
     * https all fail with AppConfigurationException.
     */
    public IFCRUtility(String repositoryUrl, String username, String password) throws AppConfigurationException {
        this.username = username;

        if (null == repositoryUrl) {
            throw new AppConfigurationException("The base IFCR URL must be specified");
        }

        URI baseURI;
        try {
            baseURI = new URI(repositoryUrl);
        } catch (URISyntaxException e) {
            throw new AppConfigurationException("Unparsable base IFCR URL", e);
        }

        try {
            httpClientBuilder = HttpClientUtility.getHttpClient(baseURI);
        } catch (Exception e) {
            throw new AppConfigurationException("Unable to initialize SSLSocketFactory", e);
        }

        int port = baseURI.getPort();
        String host = baseURI.getHost();
        String scheme = baseURI.getScheme();
        if (null == host) {
            throw new AppConfigurationException("The base IFCR URL must include a host");
        }

        if (port < 0) {
            if ("http".equals(scheme)) {
                port = 80;
            } else if ("https".equals(scheme)) {
                port = 443;
            } else {
                throw new AppConfigurationException("Unknown scheme: " + scheme);
            }
        }
        httpHost = new HttpHost(host, port, scheme);
        contextPath = baseURI.getPath();
        if (contextPath == null) {
            contextPath = "/";
        } else if (!contextPath.endsWith("/")) {
            contextPath = contextPath + "/";
        }

        // Create AuthCache instance
        AuthCache authCache = new BasicAuthCache();

        // Generate BASIC scheme object and add it to the local auth cache
        BasicScheme basicAuth = new BasicScheme(Charset.forName("UTF-8"));
        // Caching a Basic scheme for the host makes the client send credentials on the first
        // request, instead of waiting for a 401 challenge.
        authCache.put(httpHost, basicAuth);

        // Add AuthCache to the execution context
        httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.AUTH_CACHE, authCache);

        //Add credential provider for authentication purpose
        UsernamePasswordCredentials credentials = null;

        // An explicit username and password pair takes precedence. The URL's user-info
        // ("user:pass@") is used only when either argument is null.
        if (null != username && null != password) {
            credentials = new UsernamePasswordCredentials(username, password);
        } else if (null != baseURI.getUserInfo()) {
            credentials = new UsernamePasswordCredentials(baseURI.getUserInfo());
        }
        if (null != credentials) {

            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // Credentials are scoped to the resolved host and port, so they match the HttpHost
            // that every request targets.
            AuthScope authScope = new AuthScope(host, port);
            credentialsProvider.setCredentials(authScope, credentials);
            httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
        }
    }

    public String getUsername(){
        return username;
    }
    /**
     * Copy the node from source to destination.
     *
     * @param src  the source path integration tree.
     * @param dest destination integration tree.
     */
    public void copyNode(String src, String dest) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(":operation", "copy"));
        params.add(new BasicNameValuePair(":dest", dest));

        httpPost(src, params);
    }

    /**
     * Check to see if a resource exists at a given path.
     *
     * @param path the path to check.
     * @return true if a resource exists, false otherwise.
     */
    public boolean nodeExists(String path) throws IOException {
        try {
            // A HEAD request on the ".json" rendering checks existence without transferring the
            // node body.
            HttpResponse response = httpHead(path + ".json");
            int responseCode = response.getStatusLine().getStatusCode();
            return isContentFound(responseCode);
        } catch (HttpStatusException e) {
            // Statuses that isContentFound treats as "absent" (404, 204, 401, 412) become false.
            // Any other non-2xx status is rethrown.
            if (!isContentFound(e.getCode())) {
                return false;

            }
            throw e;
        }
    }

    /**
     * Returns false for 404, 204, 401 and 412, and true for every other code. A 401 therefore
     * reads as "not found" rather than as an authentication failure.
     */
    private boolean isContentFound(int responseCode) {
        if (responseCode == HttpStatus.SC_NOT_FOUND ||
                responseCode == HttpStatus.SC_NO_CONTENT ||
                responseCode == HttpStatus.SC_UNAUTHORIZED ||
                responseCode == HttpStatus.SC_PRECONDITION_FAILED) {
            return false;
        }
        return true;
    }

    /**
     * Delete the node at the specified path with a delete operation POST.
     *
     * @param path the path of the node to be deleted.
     * @throws IOException
     */
    public void deleteRawNode(String path) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(":operation", "delete"));

        try {
            httpPost(path, params);
            log.info("Deleted Node: " + path);
        } catch (HttpStatusException e) {
            if (e.getCode() != HttpStatus.SC_NOT_FOUND) {
                throw e;
            }
            log.info("Node did not exist, no deletion necessary: " + path);
        }
    }

    /**
     * Delete the node at the specified path with an HTTP DELETE request.
     *
     * @param path the path of the node to be deleted.
     * @throws IOException
     */
    public void deleteNode(String path) throws IOException {
        String requestUri = getAbsolutePath(path);

        try {
            execute(new HttpDelete(requestUri));
            log.info("Deleted Node: " + path);
        } catch (HttpStatusException e) {
            if (e.getCode() != HttpStatus.SC_NOT_FOUND) {
                throw e;
            }
            log.info("Node did not exist, no deletion necessary: " + path);
        }
    }

    /**
     * Gets content node JSON as a string
     *
     * @param nodeUrl
     * @param selector
     * @throws IOException
     */
    public String exportJsonString(String nodeUrl, String selector) throws IOException {
        // Builds "<node>[.<selector>].json". For example, ("a/b", "x") gives "a/b.x.json" and
        // ("a/b", "") gives "a/b.json". A null selector throws NullPointerException.
        return exportJsonString(nodeUrl + (!selector.isEmpty() ? "." + selector : "") + ".json");
    }

    public String exportJsonString(String nodeUrl) throws IOException {
        // A query string in the URL is split off and passed to httpGet separately, so that
        // getAbsolutePath quotes only the path part.
        int index = nodeUrl.indexOf("?");
        String path = nodeUrl;
        String params = null;
        if (index != -1) {
            path = nodeUrl.substring(0, index);
            params = nodeUrl.substring(index + 1);
        }

        HttpResponse response = index == -1 ? httpGet(path) : httpGet(path, params);
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        String line = null;
        try {
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Lines are concatenated without their terminators, so the returned JSON has its line
            // breaks removed.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.log(Level.SEVERE, "Unable to close reader", e);
                }
            }
        }
        return builder.toString();
    }
    
    /**
     * Exports content node at the specified path as a ZIP file. 
     *
     * @param filePath local path for the exported ZIP file.
     * @param node
     * @throws IOException
     */
    public void exportZip(String filePath, String node) throws IOException {
        workbenchSelectorRequest(filePath, node, ".zip");
    }

    /**
     * Exports content node at the specified path in XML format. 
     *
     * @param filePath local path for the exported XML file.
     * @param node
     * @throws IOException
     */
    public void exportXml(String filePath, String node) throws IOException {
        workbenchSelectorRequest(filePath, node, ".sysview.xml");
    }
    
    /**
     * Exports content node at the specified path as a MDEX ZIP file. 
     *
     * @param filePath local path for the exported ZIP file.
     * @param node content node to export.
     * @throws IOException
     */
    public void exportMdexZip(String filePath, String node) throws IOException {
        workbenchSelectorRequest(filePath, node, ".mdex.zip");
    }
    
    /**
     * It takes in a sling workbench selector parameter to make a specific request as defined in IFCR API. 
     * 
     * @param filePath
     * @param node
     * @param selector
     * @throws IOException
     */
    private void workbenchSelectorRequest(String filePath, String node, String selector) throws IOException {
        HttpResponse response = httpGet(node + selector);
        OutputStream out = null;
        InputStream in = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(filePath));
            in = new BufferedInputStream(response.getEntity().getContent());
            copy(in, out);
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Imports content from an XML file
     *
     * @param parentNode
     * @param nodeName
     * @param filePath   local XML file path
     * @throws IOException
     */
    public void importXml(String parentNode, String nodeName, String filePath) throws IOException {
        // Sends a multipart import of a single XML file, which becomes a child named nodeName
        // under parentNode.
        File file = new File(filePath);

        // perform a service import
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart(":contentFile", new FileBody(file));
        entity.addPart(":operation", new StringBody("import"));
        entity.addPart(":name", new StringBody(nodeName));
        entity.addPart(":contentType", new StringBody("jcr.xml"));

        httpPost(parentNode, entity);
    }

    /**
     * Exports content node at the specified path as a ZIP file using the ECR selector.
     *
     * @param directory local path to store exported assets.
     * @param node
     * @param fileName  name of exported asset.
     * @throws IOException
     */
    public void exportNode(String directory, String fileName, String node) throws IOException {
        File dir = new File(directory);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        // This also catches an existing regular file at the path, and a directory that mkdirs
        // could not create.
        if (!dir.isDirectory()) {
            throw new IOException("Can only export to directories, not files: " + dir.getAbsolutePath());
        }
        File zipFile = new File(dir.getPath() + File.separator + fileName);
        if (zipFile.exists()) {
            log.info("File already exists at '" + zipFile.getAbsolutePath() + "'. Replacing...");
        }
        HttpResponse response = httpGet(node + ".zip");
        InputStream is = null;
        OutputStream os = null;
        try {
            is = response.getEntity().getContent();
            os = new BufferedOutputStream(new FileOutputStream(zipFile));
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) >= 0) {
                os.write(buffer, 0, bytesRead);
            }
        } finally {
            close(is);
            close(os);
        }

        log.info(EXPORT_SUCCESSFUL);
    }

    /**
     * Export content node at path recursively to targetDir
     *
     * @param targetDirPath
     * @param configAbsPath
     * @throws IOException
     */
    public void exportNode(String targetDirPath, String configAbsPath) throws IOException {
        File targetDir = new File(targetDirPath);

        // if content already exists, skip export
        if (targetDir.isDirectory() && targetDir.list().length > 0) {
            // dir not empty
            log.log(Level.WARNING, "Unable to export the content as the specified target directory already exist and is not empty.");
            return;
        }

        // Past the check above, the directory is either absent or empty. This call creates it if
        // needed and rejects a path that is a regular file.
        ensureEmptyDirectory(targetDir);
        HttpResponse response = httpGet(configAbsPath + "." + ECR_ZIP_FORMAT_SELECTOR);
        InputStream responseStream = response.getEntity().getContent();
        try {
            explodeZip(responseStream, targetDir);
        } finally {
            close(responseStream);
        }

        log.info(EXPORT_SUCCESSFUL);
    }
    

    /**
     * Export content from JCR over sling without using the ECR selector
     *
     * @param configAbsPath
     * @param targetDirPath
     * @throws IOException
     * @deprecated
     */
    @Deprecated
    public void legacyExportContent(String configAbsPath, String targetDirPath) throws IOException {
        legacyExportContent(configAbsPath, false, targetDirPath);
    }


    /**
     * Export content from JCR over sling without using the ECR selector
     *
     * @param configAbsPath
     * @param targetDirPath
     * @param shouldExportRootNode whether to export the root node
     * @throws IOException
     * @deprecated
     */
    @Deprecated
    public void legacyExportContent(String configAbsPath, boolean shouldExportRootNode, String targetDirPath) throws IOException {
        File targetDir = new File(targetDirPath);

        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        String reqParam = SHOULD_EXPORT_ROOT_NODE + "=" + shouldExportRootNode;
        // The shouldExportRootNode flag is sent as a query parameter, for example
        // "shouldExportRootNode=false".
        HttpResponse response = httpGet(configAbsPath + "." + JCR_ZIP_FORMAT_SELECTOR, reqParam);
        InputStream responseStream = response.getEntity().getContent();
        try {
            explodeZip(responseStream, targetDir);
        } finally {
            close(responseStream);
        }
    }



    /**
     * Unzips the inputstream to given directory
     *
     * @param inputStream
     * @param targetDir
     * @throws IOException
     */
    private void explodeZip(InputStream inputStream, File targetDir) throws IOException {
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            // The trailing separator stops a sibling such as "/out2" from passing a prefix test
            // for "/out".
            String targetRoot = targetDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                // reject entries that would be written outside the target directory
                if (!file.getCanonicalPath().startsWith(targetRoot)
                        && !file.getCanonicalPath().equals(targetDir.getCanonicalPath())) {
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    OutputStream out = null;
                    file.getParentFile().mkdirs();
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(file));
                        copy(zipInputStream, out);
                    } finally {
                        close(out);
                    }
                    // Moves the stream to the end of the current entry before getNextEntry is
                    // called again.
                    zipInputStream.closeEntry();
                }
            }
        } finally {
            close(zipInputStream);
        }
    }

    /**
     * Checks if the directory is empty, if not delete all the contents
     *
     * @param dir
     * @throws IOException
     */
    private void ensureEmptyDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            throw new IOException(dir.getAbsolutePath() + " is not a directory.");
        }

        deleteChildren(dir);
    }

    /**
     * Checks for a valid JSON file in the specified directory, as required by the Midadex import mode: the directory
     * must contain a file whose name starts with an underscore and ends with .json.
     *
     * @param src the directory to validate
     * @return valid or Not
     */
    private boolean isValidImportDirectory(File src) {
        // Only direct children are examined. A directory that cannot be listed counts as invalid.
        File[] files = src.listFiles();
        boolean valid = false;
        if (files != null) {
            File tempFile;
            for (int i = 0; i < files.length; i++) {
                tempFile = files[i];
                if (tempFile.isFile() && (tempFile.getName().startsWith("_") && tempFile.getName().endsWith(".json"))) {
                    valid = true;
                    break;
                }

            }
        }
        return valid;
    }
    

    /**
     * Deploys content to target environment.
     *
     * @param application
     * @param targetEnvironment
     * @throws IOException
     */
    public void deployContent(String application, String targetEnvironment) throws IOException {
        log.info("Deploying content to target environment : " + targetEnvironment);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("application", application));
        params.add(new BasicNameValuePair("targetEnvironment", targetEnvironment));

        // The body is kept so it can be logged, and the finally block releases the connection
        // afterwards.
        HttpResponse response = httpPostDoNotConsume("system/midadex/deployContent", new UrlEncodedFormEntity(params, "UTF-8"));
        try {
            String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (responseString != null && !responseString.isEmpty()) {
                log.info(responseString);
            } else {
                log.info("Finished content deployment.");
            }
        } finally {
            EntityUtils.consume(response.getEntity());
        }

    }

    /**
     * Invokes the service discovery admin endpoint with an update operation for the given application.
     *
     * @param application
     * @throws IOException
     */
    public void updateLiveAssemblers(String application) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("op", "update"));
        params.add(new BasicNameValuePair("app", application));

        HttpResponse response = httpPostDoNotConsume(SERVICE_DISCOVERY_ADMIN_ENDPOINT, new UrlEncodedFormEntity(params, "UTF-8"));
        try {
            String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (responseString != null && !responseString.isEmpty()) {
                log.info(responseString);
            } else {
                log.info("Finished content deployment.");
            }
        } finally {
            EntityUtils.consume(response.getEntity());
        }
    }


    /**
     * Creates a zip file that will be used for uploading. This will create zip of folder or return the zip file depending.
     *
     * @param source
     * @param importMode
     * @throws IOException
     */

    private File packageTemporaryZip(String source, String importMode) throws IOException {
        File src = new File(source);
        if (!src.exists()) {
            throw new IOException("Cannot import nonexistent directory or file: " + src.getAbsolutePath());
        }

        File temp = null;
        ZipOutputStream out = null;
        try {
            if (src.isDirectory()) {
                // make sure that the source directory is a valid for import mode.
                if (importMode.equals(PUBLIC_IMPORT_MODE) && !isValidImportDirectory(src)) {
                    log.log(Level.SEVERE, "Import Source Directory does not contain valid JSON file.");
                    throw new IOException(src.getPath() + " does not contain valid JSON file. " +
                            "To import a zip file, please specify complete path including file name.");
                }

                temp = File.createTempFile("ifcr_import_", ".zip");
                // deleteOnExit is a fallback. clearTemporaryFiles removes the file earlier, once
                // the upload completes.
                temp.deleteOnExit();

                log.info("Packaging contents for upload...");
                out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
                out.setMethod(COMPRESSION_METHOD);
                out.setLevel(COMPRESSION_LEVEL);
                writeDirectoryContents("", src, out);
                // Closing here writes the zip's central directory before the size is used. The
                // second close in the finally block acts only on failure paths.
                out.close();
                log.info("Finished packaging contents.");
            } else {
                // its a file 
                temp = src;
            }
        } finally {
            close(out);
        }
        return temp;
    }

    /**
     * Removes the temporary zip file if it was packaged from a directory.
     *
     * @param temp
     */
    private void clearTemporaryFiles(File temp, boolean isDirectory) {
        if (temp != null && temp.exists() && isDirectory) {
            try {
                temp.delete();
            } catch (SecurityException e) {
                log.log(Level.SEVERE, "Unable to delete temporary file", e);
            }
        }
    }

    /**
     * Constructs MultiPartEntity which contains the details about file and other details that will be POST'ed to IFCR.
     *
     * @param tempFile
     * @param importMode
     * @param replace
     * @throws UnsupportedEncodingException
     */
    private MultipartEntity createMultipartEntity(File tempFile, String importMode, boolean replace) throws UnsupportedEncodingException {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart(":file", new FileBody(tempFile));

        // Import modes starting with "sling" add the importZip operation, mode and replace flag.
        // Any other mode, or null, sends only the file part.
        if (null != importMode && importMode.startsWith("sling")) {
            entity.addPart(":operation", new StringBody("importZip"));
            entity.addPart(":importMode", new StringBody(importMode));
            entity.addPart(":replace", new StringBody(replace ? "true" : "false"));
        }
        return entity;
    }
    
    /**
     * Requests an update of the search term expansions for a node and its children.
     * 
     * @param node the content node to process
     */
      
	public void updateSearchTermExpansions(String node) throws IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("exitOnError", "true"));
		params.add(new BasicNameValuePair("processChildren", "true"));
		log.info("Updating search term expansions at location: "
				+ httpHost.toURI());
		httpPost(node, params);
		log.info("Finished updating search term expansions for content items and keyword redirects.");
	}

    /**
     * Import the content node
     *
     * @param source     - directory to import
     * @param node       - root config node to import to
     */
    public void importNode(String source, String node, String importMode, boolean replace) throws IOException {

    	File tempZip = packageTemporaryZip(source, importMode);

        // construct the multipart entity for POST.
        MultipartEntity entity = createMultipartEntity(tempZip, importMode, replace);

        log.info("Uploading contents to: " + httpHost.toURI() + getAbsolutePath(node));
        httpPost(node, entity);
        log.info("Finished uploading contents.");

        // Clean up
        clearTemporaryFiles(tempZip, new File(source).isDirectory());
    }

    /**
     * Recursion builds entry names relative to the root with "/" separators, for example
     * "a/b/c.json". Directories get no entry of their own, so empty directories are left out of
     * the archive.
     */
    public static void writeDirectoryContents(String prefix, File dir, ZipOutputStream out) throws IOException {
        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                String name = prefix + child.getName() + "/";
                writeDirectoryContents(name, child, out);
            } else {
                InputStream in = null;
                out.putNextEntry(new ZipEntry(prefix + child.getName()));
                try {
                    in = new BufferedInputStream(new FileInputStream(child));
                    copy(in, out);
                } finally {
                    close(in);
                }
                out.closeEntry();
            }
        }
    }

    private void deleteChildren(File dir) {
        // Depth-first: a directory's contents are removed before the directory itself, because
        // File.delete fails on a non-empty directory.
        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }

    public void mdexPublish(String site) throws IOException {
        mdexPublish(site, true);
    }
    
    public void mdexPublish(String site, boolean authoring) throws IOException {
        mdexPublish(site, authoring, null);
    }

    public void mdexPublish(String site, boolean authoring, String componentId) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("site", site));
        // live is the inverse of authoring. Passing authoring=true sends "live=false".
        params.add(new BasicNameValuePair("live", String.valueOf(!authoring)));        
        // componentId may be null. The single-argument and two-argument overloads pass null here.
        params.add(new BasicNameValuePair("dgraphCompId", componentId));
        httpPost("system/midadex/mdexPublisher", params);
    }

    public void promoteFromAuthoringToLive(String site) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("site", site));
        httpPost("system/midadex/sitePromoter", params);
    }

    /**
     * The workspace parameter is appended with "&" when the path already has a query, and with "?"
     * otherwise.
     */
    public HttpResponse httpHead(String path) throws IOException {
        String absPath = getAbsolutePath(path);
        if (absPath.contains("?")) {
            absPath += "&";
        } else {
            absPath += "?";
        }
        absPath += MAIN_WORKSPACE_PARAM;
        return execute(new HttpHead(absPath));
    }

    public HttpResponse httpGet(String path) throws IOException {
        return httpGet(path, null);
    }

    public HttpResponse httpGet(String path, String params) throws IOException {
        String requestUri = getAbsolutePath(path);
        if (null != params && !params.isEmpty()) {
            requestUri += "?" + params;
        }
        return execute(new HttpGet(requestUri));
    }

    /**
     * Adds the workspace parameter to the caller's list, so the list must be mutable and is
     * changed by the call.
     */
    public HttpResponse httpPost(String path, List<NameValuePair> params) throws IOException {
        // Ensure that all POSTs that go through this method are going to the workspace
        params.add(new BasicNameValuePair(WORKSPACE_PARAM, WORKSPACE_NONE));
        return httpPost(path, new UrlEncodedFormEntity(params, "UTF-8"));
    }

    public HttpResponse httpPost(String path, String... params) throws IOException {
        return httpPost(path, buildParams(params));
    }

    private List<NameValuePair> buildParams(String... params) {
        // Arguments alternate between name and value. An odd count is rejected rather than pairing
        // the last name with a missing value.
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Params must be name-value pairs.");
        }
        List<NameValuePair> paramList = new ArrayList<NameValuePair>(params.length / 2);
        for (int i = 0; i < params.length; i += 2) {
            paramList.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        return paramList;
    }

    /**
     * Discards the response body so the connection is released. The returned response's entity is
     * therefore no longer readable.
     */
    public HttpResponse httpPost(String path, HttpEntity entity) throws IOException {
        HttpResponse response = httpPostDoNotConsume(path, entity);
        EntityUtils.consume(response.getEntity());
        return response;
    }

    public HttpResponse httpPostDoNotConsume(String path, String... params) throws IOException {
        List<NameValuePair> paramList = buildParams(params);
        // Ensure that all POSTs that go through this method are going to the workspace
        paramList.add(new BasicNameValuePair(WORKSPACE_PARAM, WORKSPACE_NONE));
        return httpPostDoNotConsume(path, new UrlEncodedFormEntity(paramList, "UTF-8"));
    }

    private HttpResponse httpPostDoNotConsume(String path, HttpEntity entity) throws IOException {
        HttpPost httpPost = new HttpPost(getAbsolutePath(path));
        httpPost.setEntity(entity);
        return execute(httpPost);
    }

    /**
     * Returns an absolute path quoted apporiately for HTTP
     *
     * @param uri - path to content
     * @return absolute path to content on server
     */
    private String getAbsolutePath(String uri) throws IOException {
        try {
            if (uri.contains("://")) {
                return new URI(uri).toString();
            } else if (uri.startsWith("/")) {
                return new URI(null, null, contextPath + uri.substring(1), null).toString();
            } else {
                return new URI(null, null, contextPath + uri, null).toString();
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private HttpResponse execute(HttpUriRequest httpRequest) throws HttpStatusException, IOException {
        // A new client is built from the shared builder for every request, and all requests target
        // the configured httpHost with the shared auth context.
        HttpResponse response = httpClientBuilder.build().execute(httpHost, httpRequest, httpContext);
        StatusLine line = response.getStatusLine();
        int code = line.getStatusCode();
        if (code >= 200 && code <= 299) {
            return response;
        }
        String message = "";
        try {
            // A 401 gets a fixed hint instead of the server body. For non-HEAD requests the detail
            // comes from the response body, because HEAD responses carry none.
            if (code == HttpStatus.SC_UNAUTHORIZED) {
                message = "Unauthorized access to workbench. Please check your credentials in WorkbenchConfig.xml/OCS. If problem still persists, please contact your administrator.";
            } else {
                if (!HttpHead.METHOD_NAME.equals(httpRequest.getMethod())) {
                    message = extractIfcrErrorMessage(response);
                }
            }
        } catch (IOException e) {
            log.warning("Failed to parse IFCR error: " + e.getMessage());
        } finally {
            // The entity is always consumed before the throw, so a failed request does not hold on
            // to its connection.
            EntityUtils.consume(response.getEntity());
        }

        throw new HttpStatusException(code, line.getReasonPhrase(), message);
    }

    /**
     * Reads the body once. Non-HTML bodies are cut between the first ':' and the last ','. HTML
     * bodies try the Message div first, then the page title.
     */
    private String extractIfcrErrorMessage(HttpResponse response) throws IOException {
        if (response.getEntity() == null) {
            return "Unknown error";
        }

        String contents = EntityUtils.toString(response.getEntity(), "UTF-8");

        String mimeType = EntityUtils.getContentMimeType(response.getEntity());

        if (!"text/html".equals(mimeType)) {
            if (contents == null || StringUtils.isEmpty(contents)) {
                return contents;
            }

            StringBuilder message = new StringBuilder(contents.trim());
            // For example, "error:Node missing," gives "Node missing". With no ':' present, start
            // is 0.
            int start = message.indexOf(":") + 1;
            int end = message.lastIndexOf(",");
            // the body does not have the expected "key:message," shape
            if (end < start) {
                return message.toString();
            }
            return message.substring(start, end).toString();
        }

        String enclosingDiv = "<div id=\"Message\">";
        String enclosingDivEnd = "</div>";
        int indexOfMsg = contents.indexOf(enclosingDiv);
        // The closing tag is searched from the opening tag's position. This prevents a "</div>"
        // earlier in the page from being matched.
        int endOfMsg = contents.indexOf(enclosingDivEnd, indexOfMsg);
        if (indexOfMsg != -1 && endOfMsg != -1) {
            return contents.substring(indexOfMsg + enclosingDiv.length(), endOfMsg);
        }

        String title = "<title>";
        indexOfMsg = contents.indexOf(title);
        endOfMsg = contents.indexOf("</title>", indexOfMsg);
        if (indexOfMsg != -1 && endOfMsg != -1) {
            // Four further characters after "<title>" are dropped from the returned text; a shorter
            // title gives an empty text.
            return contents.substring(Math.min(indexOfMsg + title.length() + 4, endOfMsg), endOfMsg);
        }

        return "Unknown error";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;
        // read returns -1 only at end of stream. A read of 0 bytes writes nothing and the loop
        // continues.
        while ((bytesRead = in.read(buffer)) >= 0) {
            out.write(buffer, 0, bytesRead);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                log.log(Level.SEVERE, "Unable to close input stream", e);
            }
        }
    }

    public static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                log.log(Level.SEVERE, "Unable to close output stream", e);
            }
        }
    }

    /**
     * Carries the HTTP status so callers can branch on it, for example treating 404 as "already
     * deleted". The message reads like "Not Found (404): detail".
     */
    public static class HttpStatusException extends IOException {
        private int code;

        public int getCode() {
            return code;
        }

        public HttpStatusException(int code, String reason) {
            super(reason + " (" + code + ")");
            this.code = code;
        }

        public HttpStatusException(int code, String reasonPhrase, String detailedReason) {
            super(reasonPhrase + " (" + code + ")" + ": " + detailedReason);
            this.code = code;
        }
    }
}
