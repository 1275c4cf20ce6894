/*
 * Static helpers that resolve, trim and split path strings through java.io.File and plain string
 * searches; they only inspect the strings and never check whether a path exists.
 */
package com.midadex.soleng.eac.toolkit.utils;

import java.io.File;

/**
 * A collection of utilities for dealing with paths.
 */
public class PathUtils {

    /**
     * A null path gives null; an absolute path, or any path when workingDir is null, comes back as
     * File normalizes it. For example, ("/opt", "a/b") gives "/opt/a/b" on Unix.
     */
    public static String getAbsolutePath(String workingDir, String path) {
        String ret = null;
        if (path != null) {
            File pathFile = new File(path);
            if (!pathFile.isAbsolute() && workingDir != null) {
                pathFile = new File(workingDir, path);
            }
            ret = pathFile.getPath();
        }
        return ret;
    }

    /**
     * The path must not be null. A '/' is looked for first, so in "C:\\a/b\\c" the cut falls at
     * the '/' and gives "C:\\a". A string with no separator comes back unchanged.
     */
    public static String stripFilenameFromPath(String path) {
        String ret = path;

        // First check for Unix style separators.
        int sepIndex = path.lastIndexOf('/');

        if (sepIndex > -1) {
            ret = path.substring(0, sepIndex);
        } else {
            sepIndex = path.lastIndexOf('\\');
            if (sepIndex > -1) {
                ret = path.substring(0, sepIndex);
            }

        }

        return ret;
    }

    public static String getFileNameFromPath(String path) {
        String ret = path;

        // Only the platform's separator is considered.
        int sepIndex = path.lastIndexOf(File.separator);

        // With a trailing separator nothing follows it, so "a/b/" comes back whole.
        if (sepIndex > -1 && path.length() > (sepIndex+1)) {
            ret = path.substring(sepIndex+1,path.length());
        }

        return ret;
    }

    public static boolean isAbsolute(String path) {
        boolean ret = false;

        File pathFile = new File(path);
        if (pathFile.isAbsolute()) {
            ret = true;
        }

        return ret;
    }

    public static String[] splitRootFromAbsolutePath(String path) {
        String[] ret = new String[2];
        ret[0] = null;
        ret[1] = path;

        File pathFile = new File(path);
        if (pathFile.isAbsolute()) {
            if (System.getProperty("os.name").startsWith("Win")) {
                // Only drive-letter forms split on Windows: "C:\\x" gives root "C:\\" and rest
                // "x". Other absolute forms keep a null root.
                if (path.startsWith(":\\", 1)
                        || path.startsWith(":/", 1)) {
                    ret[0] = path.substring(0, 3);
                    ret[1] = path.substring(3, path.length());
                }
            } else {    // Assume some kind of Unix root
                if (path.startsWith("/")) {
                    ret[0] = path.substring(0, 1);
                    ret[1] = path.substring(1, path.length());
                }
            }
        }

        return ret;
    }
}
