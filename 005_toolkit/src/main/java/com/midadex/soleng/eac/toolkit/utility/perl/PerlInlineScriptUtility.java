/*
 * Wraps an inline Perl script as a shell command that runs the Perl binary with -e, then passes it
 * to the parent init with token, host and working directory.
 */
package com.midadex.soleng.eac.toolkit.utility.perl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

public class PerlInlineScriptUtility extends PerlUtility {

    public PerlInlineScriptUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    @Override
    public void init(String token, String host, String perlScript, String workingDir) {
        // The script is appended unchanged, so callers must pass it already quoted for the target
        // shell.
        String shellCommand = this.getPerlBinary() + " -e " + perlScript;
        super.init(token, host, shellCommand, workingDir);
    }
}
