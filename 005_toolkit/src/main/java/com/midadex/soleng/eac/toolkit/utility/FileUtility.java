package com.midadex.soleng.eac.toolkit.utility;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * This class wraps the command line
 * Midadex utilities for querying files and directories on a host.
 */
public class FileUtility extends Utility {

    /**
     * Because utilities are not created at the beginning of the 
     * application some of the superclass fields may not have values
     * so it is safer to not write code that requires them.
     *
     * @param appName the application name
     * @param eacHost the EAC host
     * @param eacPort the EAC port
     * @param sslEnabled true if ssl is enabled
     * @throws AppConfigurationException if the mandatory parameters are not supplied 
     */
    public FileUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Prefer FileUtility(String, String, int, boolean) as it enforces that
     * convention parameters are present.
     */
    public FileUtility() {
        super();
    }

    /**
     * Determines whether the specified file exists in the specified directory
     * on a given host.This will only work for files.  It will return a false negative
     * on directories (see dirExists method below for checking directories);
     *  @param dir the path to the directory on the host being queried
     * @param file the file name being searched for in the directory
     * @param hostId the hostId from declarative config where dir is located
     * @return true if the file exists in the directory
     * @throws EacCommunicationException if there is a problem talking to the EAC 
     */
    public boolean fileExists(String dir, String file, String hostId) throws EacCommunicationException {
        boolean ret = false;

        // Map keys are full paths and values flag directories; only the last path segment of each
        // key is compared.
        Map<String, Boolean> filesInDir = super.getDirContents( dir, hostId );

        if (filesInDir != null) {
            for (Iterator iterator = filesInDir.keySet().iterator(); iterator.hasNext();) {
                String fileInDir = (String) iterator.next();
                String fileName = PathUtils.getFileNameFromPath(fileInDir);

                // The comparison is exact and case-sensitive. A null file name throws
                // NullPointerException here.
                if( file.equals(fileName) ) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Determines whether the specified directory exists in the specfied directory
     * on a given host.
     *
     * @param dir the path to the directory on the host being queried.
     * @param hostId the hostId from declarative config where dir is located
     * @return true if the directory exists in the parent dir specified
     * @throws EacCommunicationException if there is a problem talking to the EAC  
     */
    public boolean dirExists(String dir, String hostId) throws EacCommunicationException {

        //
        //  If the dir has a trailing slash, strip it off for path splitting
        //
        boolean ret = false;
        if (dir != null) {
            // Every trailing separator is removed; for example, "/data/app//" becomes "/data/app",
            // and "/" becomes "".
            while ((dir.endsWith("\\")) || (dir.endsWith("/"))) {
                dir = dir.substring(0,dir.length()-1);
            }
        }

        String parentDir = PathUtils.stripFilenameFromPath(dir);
        String childDir = PathUtils.getFileNameFromPath(dir);

        //
        //   If there was no parent dir, and if the childDir returns us just the passed in dir,
        //   then we must be a file or dir in the root, and since we can't check the root for
        //   contents, we will simply return true
        //
        if (parentDir.equals(dir)) {
            ret = true;
        }else {
            //
            //  If the parentDir is going to contain its drive letter, add a slash
            //
            if (parentDir.matches("[a-zA-Z]:")) {
                parentDir = parentDir.toUpperCase() + "\\";
            }

            Map<String, Boolean> filesInDir = super.getDirContents( parentDir, hostId );

            if (filesInDir != null) {
                for (Iterator iterator = filesInDir.keySet().iterator(); iterator.hasNext();) {
                    String fileInDir = (String) iterator.next();
                    String fileName = PathUtils.getFileNameFromPath(fileInDir);

                    if( childDir.equals(fileName) ) {
                        //
                        //  If the returned map returned true for this being a dir, return true
                        //
                        boolean isDir = filesInDir.get( fileInDir ).booleanValue();
                        if (isDir) {
                            ret = true;
                        }
                        // The search stops at the first name match, so a plain file sharing the
                        // name yields false.
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Determines whether a given directory contains files
     *
     * @param dir the path to the directory on the host being queried.
     * @param hostId the hostId from declarative config where dir is located
     * @return true if the directory contains files,false if empty
     * @throws EacCommunicationException if there is a problem talking to the EAC 
     */
    public boolean dirContainsFiles(String dir, String hostId) throws EacCommunicationException {
        boolean ret = false;

        Map<String, Boolean> filesInDir = super.getDirContents( dir, hostId );

        if (filesInDir != null) {
            // Any entry, whether a file or a directory, counts. A null listing gives false, the
            // same as an empty one.
            if (filesInDir.size() > 0) {
                ret = true;
            }
        }
        return ret;

    }


}
