package com.midadex.soleng.eac.toolkit.utils;

import com.midadex.soleng.eac.toolkit.exception.EacInputValidationException;
import com.midadex.soleng.eac.toolkit.writers.SOAPWrapperWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Utility class to deal with Dgraph SOAP Documents
 *
 */
public class DgraphDocumentUtils {

    /**
     * Each public method replaces this parser before parsing, so one instance serves one call at a
     * time.
     */
    private SAXParser saxParser;
    private static Logger log = Logger.getLogger(DgraphDocumentUtils.class.getName());

    //File names containing this encoded "/" are used unchanged as the MDEX document name.
    private static String DIR_REPLACEMENT_STRING = "__2F";

    /**
     * Generate a SOAPWrapped Dgraph document based on an Dgraph ZIP file
     *
     * @param zipFileName String The zip file to use
     * @param workingDirectory String The directory the zip entries are extracted to
     * @throws EacInputValidationException
     *
     * @return File the Dgraph document created based on the Zip file content
     */
    public File generateDgraphDocumentFromZipFile(String zipFileName, String workingDirectory) throws EacInputValidationException {
        // Files are extracted before the parser is set up. Extraction errors therefore surface
        // before any SOAP file is created.
        List<File> extractedFiles = extractDgraphConfigFilesFromZip(zipFileName, workingDirectory);
        initializeSAXParser();
        try {
            return generateSOAPDocumentFromFiles(extractedFiles);
        } catch (IOException e) {
            throw new EacInputValidationException("An error occurred processing the zip file and preparing the files for processing", e);
        }

    }

    /**
     * Generate a SOAPWrapped Dgraph document based on an Dgraph xml file
     *
     * @param xmlFileName String The XML file to use
     * @throws EacInputValidationException
     *
     * @return File the Dgraph document created based on the XML file content
     */
    public File generateDgraphDocumentFromXMLFile(String xmlFileName)  throws EacInputValidationException {
        initializeSAXParser();
        List<File> fileList = new ArrayList<File>();
        File xmlFile = new File(xmlFileName);
        fileList.add(xmlFile);
        try {
            return generateSOAPDocumentFromFiles(fileList);
        } catch (IOException e) {
            throw new EacInputValidationException("An error occurred generating a SOAP document from " + xmlFileName + " file.", e);
        }
    }


    /**
     * Initialize a ZipFile from the given File
     *
     * @param zipFile
     *
     * @return ZipFile the initialized ZipFile
     *
     * @throws EacInputValidationException if there was a problem initializing the zip file or
     * if there is a problem with the permissions
     */
    private ZipFile initializeZip(File zipFile) throws EacInputValidationException {
        ZipFile validZipFile = null;
        try {
            // ZipException extends IOException, so it must be caught first to keep its specific
            // message.
            validZipFile = new ZipFile(zipFile);
        } catch (ZipException e) {
            throw new EacInputValidationException("There is a problem with the zip format for the file at " +
                zipFile.toString(), e);
        } catch (IOException e) {
            throw new EacInputValidationException("There is a problem with the file the given location " +
                zipFile.toString(), e);
        } catch (SecurityException e) {
            throw new EacInputValidationException("There is a problem attaining permissions to read the file at: " +
                zipFile.toString(), e);
        }

        return validZipFile;
    }

    /**
     *
     * Initialize the SAXParser so that it can make the SOAPDocument
     *
     * @throws EacInputValidationException
     */
    private void initializeSAXParser() throws EacInputValidationException {
        SAXParserFactory spf;
        try {
            spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            // Do not resolve external entities in the parsed documents
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser = spf.newSAXParser();
        } catch (FactoryConfigurationError e) {
            throw new EacInputValidationException("An exception occurred while trying to configure the parser factory", e);
        } catch (ParserConfigurationException e) {
            throw new EacInputValidationException("There was a problem creating the parser", e);
        } catch (SAXException e) {
            throw new EacInputValidationException("A SAX exception occurred creating the new parser", e);
        }
    }

    /**
     * Extracts the Import Dgraph configuration files from the Zip
     *
     * @param zipFileName
     * @param parentDirectory
     * @return List<File>
     * @throws EacInputValidationException
     */
    private List<File> extractDgraphConfigFilesFromZip(String zipFileName, String parentDirectory) throws EacInputValidationException {
        List<File> fileList = new ArrayList<File>();
        ZipFile zipFile = initializeZip(new File(zipFileName));
        InputStreamReader inputStreamReader = null;
        OutputStream outputStream = null;
        try {
            // Only entries ending in ".xml" are extracted. Other entries are skipped silently.
            Enumeration enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
                if (zipEntry != null && zipEntry.getName().endsWith(".xml")){
                    // An entry needs at least three dot-separated parts: "app.tool.xml" passes,
                    // "tool.xml" is rejected.
                    if(isNotValidFileName(zipEntry.getName())){
                        throw new IOException("The zip entry with the name " + zipEntry.getName() + "does not adhere to the file name rules for imports." +
                            " All files must have at least three parts separated by periods <appname>.<tool_or_page>.<file_ext>." );
                    }
                    // Parent directories are not created, so an entry in a subfolder can only be
                    // written if that folder already exists.
                    File zipEntryFile = new File(parentDirectory, zipEntry.getName());
                    // A null parent directory makes File resolve the entry against the current
                    // directory, so that directory is used as the bound.
                    if (!isInsideDirectory(new File(parentDirectory != null ? parentDirectory : ""), zipEntryFile)) {
                        throw new IOException("The zip entry with the name " + zipEntry.getName() +
                            " resolves to a location outside of the working directory.");
                    }
                    // Content is decoded as UTF-8 and written back as UTF-8.
                    inputStreamReader = new InputStreamReader(zipFile.getInputStream(zipEntry), "UTF-8");
                    outputStream = new BufferedOutputStream(new FileOutputStream(zipEntryFile));
                    IOUtils.copy(inputStreamReader, outputStream, "UTF-8");
                    fileList.add(zipEntryFile);
                    // Streams are closed for each entry. The finally block only covers the entry
                    // in progress when an error occurs.
                    inputStreamReader.close();
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            throw new EacInputValidationException("An error occurred extracting the files from the zip", e);
        } finally {
            IOUtils.closeQuietly(inputStreamReader);
            IOUtils.closeQuietly(outputStream);
            // initializeZip throws instead of returning null, so this check always passes.
            if (zipFile != null) {
               try {
                   zipFile.close();
               } catch (IOException e) {
                   //Nothing we can do about this.
               }
            }
        }

        return fileList;
    }

    /**
     * Method for generating a SOAP Document from a list of XML documents
     *
     * @param extractedFiles List<File> the XML files to be wrapped
     *
     * @return File the soap document that was created from the files' contents
     */
    private File generateSOAPDocumentFromFiles(List<File> extractedFiles) throws IOException {
        Writer fileWriter = null;
        File soapWrappedFile = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        FileOutputStream outputStream = null;
        try {
            //Counter to track the number of documents found in case there are no valid documents to add
            int docCount = 0;

            //Create the temporary file that will be used to store the data from the SOAPWrapped importdocument
            soapWrappedFile = File.createTempFile("soap-mdex", ".xml");
            // The returned file is removed when the JVM exits, so callers must use it before then.
            soapWrappedFile.deleteOnExit();

            //Open up and set the fileWriter to write to the new file
            outputStream = new FileOutputStream(soapWrappedFile);
            fileWriter = new OutputStreamWriter(outputStream, "UTF-8");

            //Create and setup the SOAPWrapper that will write out the file contents to the soap file
            SOAPWrapperWriter soapWrapperWriter = new SOAPWrapperWriter(fileWriter, SOAPWrapperWriter.createDefaultOutputPropertyValues());
            // All files are wrapped in one SOAP document. Each parse below only adds that file's
            // content between these explicit start and end calls.
            soapWrapperWriter.startDocumentExplicitly();
            //iterate through each of the files
            for (File currentFile : extractedFiles) {
                // Files not ending in ".xml" are skipped and not counted.
                if (currentFile != null && currentFile.getName().endsWith(".xml")) {
                    if(isNotValidFileName(currentFile.getName())){
                        throw new IOException("The zip entry with the name " + currentFile.getName() + "does not adhere to the file name rules for imports." +
                            " All files must have at least three parts separated by periods <appname>.<tool_or_page>.<file_ext>." );
                    }
                    // Generate the MDEX configuration document name based off the XML file name
                    String mdexConfigDocument = generateMDEXConfigDocumentName(currentFile.getName());
                    // The document name must be set before parsing, because the writer applies it
                    // to the content it receives next.
                    soapWrapperWriter.setConfigDocumentName(mdexConfigDocument);
                    inputStream = new BufferedInputStream(new FileInputStream(currentFile));
                    inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

                    //The SOAPWrapperWriter will set the mdexConfig Document handling and define the beginning of each doc and end for each doc.
                    InputSource inputSource = new InputSource(inputStreamReader);
                    XMLReader xmlReader = saxParser.getXMLReader();
                    xmlReader.setContentHandler(soapWrapperWriter);
                    xmlReader.parse(inputSource);
                    inputStreamReader.close();
                    docCount++;
                }
            }
            soapWrapperWriter.endDocumentExplicitly();
            //Fail if no documents were found.
            if (docCount == 0) {
                throw new IOException("No documents found in the zip file to process");
            }
        } catch (SAXException e) {
            throw new IOException("Failed to generate SOAP document", e);

        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(inputStreamReader);
            IOUtils.closeQuietly(fileWriter);
            IOUtils.closeQuietly(outputStream);
        }
        return soapWrappedFile;
    }

    /**
     * Method to generate a matching MDEX configuration document name based off the original XML file name
     *
     * @param fileName String file to gather the name for
     * @return String the MDEX config doc name
     */

    private String generateMDEXConfigDocumentName(String fileName) {
        // Names containing "__2F" are used whole, including ".xml". Otherwise "app.tool.page.xml"
        // becomes "tool.page".
        if(!fileName.contains(DIR_REPLACEMENT_STRING)){
            //eliminate the xml file ext if there is one
            fileName = eliminateXMLFileExtensionFromFile(fileName);
            //eliminate the app name from the name as well
            fileName = fileName.substring(fileName.indexOf(".") + 1) ;
        }
        return fileName;
    }

    /**
     * Handler method for eliminating the xml extension from an xml file name
     *
     * @param fileName String the name of the file to handle
     * @return the name of the file without the extension if the ext is present, otherwise the original name
     */
    private String eliminateXMLFileExtensionFromFile(String fileName) {
        //remove the .xml ext from the file to arrive at the mdex doc - if it's present
        int lastIndexOfXMLExtension = fileName.lastIndexOf(".xml");
        if(lastIndexOfXMLExtension >= 0){
            fileName = fileName.substring(0, lastIndexOfXMLExtension);
        }
        return fileName;
    }


    /**
     * Method for checking is a filename matches the Midadex requirements for an import filename
     * @param fileName String the name of the file to be handled
     * @return boolean true if it's a valid Midadex File name, false otherwise
     */
    private boolean isValidFileName(String fileName){
        boolean isValid = false;
        // split drops trailing empty parts, so "a.b." is invalid while "a..xml" has three parts
        // and passes.
        String[] fileNameParts = fileName.split("\\.");
        if(fileNameParts.length > 2){
            isValid = true;
        }
        return isValid;
    }

    private boolean isNotValidFileName(String fileName){
        return !isValidFileName(fileName);
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        // A trailing separator stops "/work" from accepting "/work2/x".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

}
