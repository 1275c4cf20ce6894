package com.midadex.soleng.eac.toolkit.utility.perl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

/**
 * Class that removes the given path representing a directory.
 */
public class RemoveDirUtility extends PerlInlineScriptUtility {

    public RemoveDirUtility(String appName, String eacHost, int eacPort, boolean sslEnabled)
            throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Initializes the utility with a script that removes the given
     * <code>dir</code>. It also defaults the optional parameters to null.
     *
     * @param host
     *            Name or IP address of the host on which the operation needs to
     *            be executed.
     * @param dir Directory to be removed.
     * @see #init(String, String, String, String)
     */
    public void init(String host, String dir) {
        init(host, dir, null);
    }

    /**
     * Initializes the utility with a script that removes the given
     * <code>dir</code>.
     *
     * @param host
     *            Name or IP address of the host on which the operation needs to
     *            be executed.
     * @param dir
     *            Directory to be removed.
     * @param workingDir
     *            Working directory. If this is present, then the directory being
     *            removed is relative to this working directory.
     * @see #init(String, String, String, String)
     */
    public void init(String host, String dir, String workingDir) {
        String truncatedDir = PathUtils.getFileNameFromPath(dir);
        // The token is "rmdir_" plus the last path element, with each run of non-alphanumerics
        // turned into one hyphen. For example, "/data/my dir.v2" gives "rmdir_my-dir-v2". A path
        // ending in a separator keeps its whole text, so "/data/logs/" gives "rmdir_-data-logs-".
        String token = "rmdir_" + truncatedDir.replaceAll("[^a-zA-Z0-9]+","-");
        super.init(token, host, getPerlRmDirScript(dir), workingDir);
    }

    /**
     * Provides a Perl script that removes the given directory path.
     *
     * @return the Perl script as a String.
     */
    private String getPerlRmDirScript(String path) {
        String ret = null;
        StringBuffer sb = new StringBuffer(256);
        sb.append("use strict; ");
        sb.append("use File::Spec; ");
        sb.append("use File::Copy;");
        // Following subroutine will recursively delete all files under a directory
        sb.append("sub conditionalRmDir { ");
        sb.append("my $path = shift; ");
        // If opendir fails, $res stays false and rmdir is skipped. The check after the block then
        // decides whether this is an error.
        sb.append("my $res = opendir(DIR, $path); ");
        sb.append("if ($res) {my @children = readdir(DIR); closedir(DIR); ");
        sb.append("foreach my $child (@children) {if ($child ne \".\" && $child ne \"..\") { ");
        sb.append("my $next = File::Spec->catdir($path, $child);");
        // Symbolic links are unlinked before the -d test, so a link to a directory is removed
        // without its target's contents being deleted.
        sb.append("if (-f $next || -l $next) { unlink($next); } ");
        sb.append("elsif (-d $next) { conditionalRmDir($next); }");
        sb.append("else { die \"File $next is of unknown file type and cannot be removed!\";}");
        sb.append("}}");
        sb.append("$res = rmdir($path);} ");
        // A directory that is already gone is not an error. Any other failure dies, so the script
        // fails.
        sb.append("if (! $res && $! ne \"No such file or directory\") {");
        sb.append("die \"Failed to remove directory $path: $!\";}");
        sb.append("} ");
        // The path is embedded in single quotes. On non-Windows JVMs these become double quotes in
        // the shell form below.
        sb.append("conditionalRmDir('" + path + "');");

        ret = sb.toString();

        // Quoting follows the OS of this JVM, as reported by os.name, not the OS of the target
        // host.
        if (System.getProperty("os.name").startsWith("Win")) {
            // Windows requires double quotes to be escaped with a backslash.
            ret = ret.replaceAll("\"","\\\\\"");
            // Windows also requires the entire script to be wrapped in double
            // quotes.
            ret = "\"" + ret + "\"";
        } else {
            // A single quote character needs to be replaced by a double in
            // Linux.
            ret = ret.replaceAll("'","\"");
            ret = "'" + ret + "'";
        }

        return ret;
    }
}
