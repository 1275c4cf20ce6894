package com.midadex.soleng.eac.toolkit.utility.perl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.utility.ShellUtility;

/**
 * This class is a wrapper around perl scripts and /bin/perl bundled with the
 * platorm services.
 * 
 */
public abstract class PerlUtility extends ShellUtility {

    /**
     * Constructor.
     * 
     * @param appName Logical EAC application name
     * @param eacHost EAC server host
     * @param eacPort EAC server port
     * @param sslEnabled true - EAC server uses SSL connection, false otherwise.
     * @throws AppConfigurationException
     */
    public PerlUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * @return Returns the Perl binary file name depending on the OS: either
     * perl or perl.exe.
     */
    protected String getPerlBinary() {
        // Left as an environment reference so the target host's shell expands it.
        String ret = "$MIDADEX_ROOT/perl/bin/perl"; // Unix/Linux by default
        if (System.getProperty("os.name").startsWith("Win")) {
            // On Windows the perl directory includes a fixed version folder, so it only works on
            // installs with that layout.
            ret = "%ENDECA_ROOT%\\perl\\5.8.3\\bin\\perl.exe";
        }
        return ret;
    }
}
