package com.midadex.soleng.eac.toolkit.utility.perl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

/**
 * This class moves files on the local disk of a host using an inline perl
 * script.
 * 
 */
public class LocalMoveUtility extends PerlInlineScriptUtility {

    /**
     * Constructor
     * 
     * @param appName Logical EAC application name
     * @param eacHost EAC server host
     * @param eacPort EAC server port
     * @param sslEnabled true - EAC server uses SSL connection, false otherwise.
     * @throws AppConfigurationException
     */
    public LocalMoveUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Initializes utility, using the source path and destination path.
     * 
     * @param host the host on which utility is to be run
     * @param src the source path
     * @param dest the destination path
     */
    public void init(String host, String src, String dest) {
        // A null working directory means relative src and dest resolve against the remote
        // process's default directory.
        this.init(host, src, dest, null);
    }

    @Override
    public void init(String host, String src, String dest, String workingDir) {
        // Truncate the path because it may contain characters which make our
        // regex go crazy
        String truncatedSrc = PathUtils.getFileNameFromPath(src);
        // Each path is reduced to its last element before the token is built. Example: src
        // "a/b.log", dest "c/old" gives the token "move_b-log_to_old".
        String truncatedDest = PathUtils.getFileNameFromPath(dest);

        // The token is derived from the source and destination names,
        // prefixed with "move_"
        String token =
                "move_" + truncatedSrc.replaceAll("[^a-zA-Z0-9]+", "-") + "_to_" + truncatedDest.replaceAll("[^a-zA-Z0-9]+",
                        "-");

        super.init(token, host, this.getPerlLocalMoveScript(src, dest), workingDir);
    }

    /**
     * @param srcPath source path
     * @param destPath destination path
     * @return platform-specific oneliner script to move a file on disk. Trailing
     * \ or / are stripped from the source path.
     */
    private String getPerlLocalMoveScript(String srcPath, String destPath) {

        String ret = null;

        StringBuffer sb = new StringBuffer(256);
        sb.append("use strict; use File::Spec; use File::Copy; use File::Glob qw/:glob/;");
        // Trailing slashes and backslashes are stripped so that bsd_glob and splitdir yield the
        // name as the last element.
        sb.append("my $source = '" + srcPath + "'; $source =~ s/[\\\\\\/]+$//;");
        // The source may be a glob pattern; each match is moved separately. A pattern with no
        // matches moves nothing and does not fail.
        sb.append("my @sources = bsd_glob($source); foreach my $file (@sources) {");
        sb.append("my @fromPath = File::Spec->splitdir($file); if (scalar @fromPath eq 0) { ");
        sb.append("die \"Failed to split path: $!\"; } my $fromRelative = @fromPath[scalar @fromPath - 1];");
        // If the destination is an existing directory, each file keeps its name inside it;
        // otherwise the destination is the target file name.
        sb.append("my $toFile = '" + destPath + "'; if ( -d $toFile ) { $toFile =");
        sb.append("File::Spec->catdir($toFile, $fromRelative); } my $res = move($file, $toFile);");
        sb.append("if (! $res) { die \"Failed to move $file to");
        sb.append("$toFile: $!\"; }}");

        ret = sb.toString();

        // Quoting follows the OS where this JVM runs, as in the other inline scripts.
        if(System.getProperty("os.name").startsWith("Win")) {
            // Escape double quotes and wrap the script in double quotes
            ret = ret.replaceAll("\"", "\\\\\"");
            ret = "\"" + ret + "\"";

        } else {
            // Turn single quotes into double quotes and wrap the script in
            // single quotes
            ret = ret.replaceAll("'", "\"");
            ret = "'" + ret + "'";
        }

        return ret;
    }
}
