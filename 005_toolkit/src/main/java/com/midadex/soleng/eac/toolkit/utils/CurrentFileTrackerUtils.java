package com.midadex.soleng.eac.toolkit.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Utilities for tracking which zip file in a directory is the current one.
 */
public class CurrentFileTrackerUtils {
    
    /**
     * Tracker files hold a single line: the name of the current zip in the same directory.
     */
    public static final String MDEX_CURRENT_ZIP_FILE_TRACKER = "current_search_config.txt";
    public static final String ASSEMBLER_CURRENT_ZIP_FILE_TRACKER = "current_application_config.txt";

    /**
     * Utility method for storing information about the latest zip file stored
     * for either application configs or search configs
     * 
     * @param updateDirectory String The directory that the zip file will be stored to
     * @param versionFileName String The file which contains the key information pertaining to the content being exported
     * @param zipFileName String The name of the zip file being stored for the stored content
     * @throws IOException If the any values are null or if there is a failure to write to the file.
     */
    public static void storeTrackerFileInfoForZip(String updateDirectory, String versionFileName, String zipFileName) throws IOException {
        FileWriter fileWriter = null;
        if(updateDirectory == null) {
            throw new IOException("The value for the directory the zip file is located in, can't be null");
        }
        if(versionFileName == null) {
            throw new IOException("The file name for the version file can't be null");
        }
        if(zipFileName == null){
            throw new IOException("The name of the zip file to be stored can't be null");
        }
        try {
            File currentZipFileTracker = new File(updateDirectory, versionFileName);
            //fileWriter is opened in overwrite mode
            fileWriter = new FileWriter(currentZipFileTracker);
            fileWriter.write(zipFileName);
            fileWriter.flush();
            // Closing inside the try turns a close failure into the wrapped IOException. The quiet
            // close in finally covers failures that happen before this point.
            fileWriter.close();
        } catch (IOException e) {
            throw new IOException("Failed to write the file that tracks the current zip file ", e);
        }finally{
            IOUtils.closeQuietly(fileWriter);
        }
    }

    /**
     * Gets the name of the zip file that is considered to be the current zip
     * file.
     * 
     * @param directoryName
     *            String The directory location of the current zip file
     * @param versionFileName
     *            String The tracker file holding the name of the current zip file
     * @return String The name of the current zip file to be used, or null if the
     *         tracker file does not exist (eg if no exports are performed)
     * @throws IOException
     *             If any values are null or empty.
     */
    public static String retrieveCurrentZipFromTrackerFile(String directoryName, String versionFileName) throws IOException {
        // Empty values are rejected just like nulls, with the same IOException.
        if (directoryName != null && !directoryName.isEmpty()) {
            if (versionFileName != null && !versionFileName.isEmpty()) {
                File directoryToCheck = new File(directoryName);
                BufferedReader reader = null;
                String currentZipFileName = null;

                // A missing directory or tracker file returns null rather than failing, since no
                // export has been stored yet.
                if (!directoryToCheck.exists()){
                    return null;
                }

                try {
                    if (directoryToCheck.isDirectory()) {
                        //Read the currentZip file and determine the name of the current zip file from it.
                        File keyFile = new File(directoryName, versionFileName);
                        if (!keyFile.exists()){
                            return null;
                        }
                        reader = new BufferedReader(new FileReader(keyFile));
                        // Only the first line is used. A null or empty first line is an error, not
                        // a null result.
                        String currentZip = reader.readLine();
                        if (currentZip != null && !currentZip.isEmpty()) {
                            currentZipFileName = currentZip.trim();
                            //Resolve the zip file name against the canonical path of the directory
                            currentZipFileName = (new StringBuilder(directoryToCheck.getCanonicalPath()).append(File.separator).append(currentZipFileName)).toString();
                            reader.close();
                        } else {
                            throw new IOException("Unable to find the name of the zip file to use from the " + versionFileName);
                        }
                    } else {
                        throw new IOException("The location " + directoryName + " is not a valid directory. " +
                            "The directory must exist and must contain the zip file and " + versionFileName + " in the directory.");
                    }
                } catch (FileNotFoundException e) {
                    throw new IOException("Unable to find the file named " + versionFileName + " " +
                        "in the " + directoryName + " directory. This file is required for " +
                        "this method to execute properly.");
                } catch (IOException e) {
                    throw new IOException("There was a problem reading the " + versionFileName + ". " +
                        "This file is required to find the correct zip file.", e);
                } finally {
                    IOUtils.closeQuietly(reader);
                }

                return currentZipFileName;

            } else {
                throw new IOException("The name of the file containing the current version can't be null");
            }
        } else {
            throw new IOException("The directory name can't be null");
        }
    }
}
