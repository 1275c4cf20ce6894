/*
 * Builds a FileHandler whose pattern, count and limit come from LogManager properties keyed by
 * this class name, with a base directory put in front of the pattern. The static initializer runs
 * once, at class load, and takes the directory from the system property, then the environment
 * variable, then the current working directory. It keeps the results in static fields, so every
 * constructor call passes the same values to FileHandler.
 */
package com.midadex.soleng.eac.toolkit.logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Java logging file handler that builds log file absolute path 
 * relative to a root directory specified by the midadex.project.dir
 * system property or the MIDADEX_PROJECT_DIR environment variable.
 *
 */
public class RelativePathFileHandler extends FileHandler
{

    private static String pattern;

    private static int count;

    private static int limit;

    private static final String ENV_VAR_MIDADEX_PROJECT_DIR = "MIDADEX_PROJECT_DIR";
    private static final String SYS_PROP_MIDADEX_PROJECT_DIR = "midadex.project.dir";
    /**
     * This logger is initialized before the static block below, which calls getIntProperty and so
     * needs it already set.
     */
    private static final Logger log = Logger.getLogger(RelativePathFileHandler.class.getName());

    static
    {    
        LogManager manager = LogManager.getLogManager();
        String cname = RelativePathFileHandler.class.getName();
        
        String baseDir = System.getProperty( SYS_PROP_MIDADEX_PROJECT_DIR );
        // An empty property counts the same as an absent one and falls through to the environment
        // variable.
        if (baseDir == null || baseDir.equals("") )
        {
            baseDir = System.getenv(ENV_VAR_MIDADEX_PROJECT_DIR);
        }
        if (baseDir == null || baseDir.equals("") )
        {
            File cwd = new File(".");
            baseDir = cwd.getAbsolutePath();
            System.err.println("RelativePathFileHandler did not find a system property named " + 
                               SYS_PROP_MIDADEX_PROJECT_DIR + 
                               " or an environment variable named " + 
                               ENV_VAR_MIDADEX_PROJECT_DIR + 
                               ". Defaulting to current working directory.");
        }
        pattern = baseDir +"/"+ manager.getProperty(cname + ".pattern");
        // The defaults give one file (count 1) and, with limit 0, no size limit on it.
        count = getIntProperty(manager,cname + ".count",1);
        limit = getIntProperty(manager,cname + ".limit",0);
    }
    
    public RelativePathFileHandler() throws IOException
    {
        super(pattern,limit,count);
    }

    /**
     * Reads a LogManager property as an int after trimming it, so ' 5 ' yields 5. An absent value
     * logs a warning and an unparseable one such as 'abc' logs a severe message; both return
     * defaultValue.
     */
    private static int getIntProperty(LogManager manager, String name, int defaultValue)
    {
        String val = manager.getProperty(name);
        if (val == null)
        {
            log.warning("As value is null, taking the default value for " + name + " as " + defaultValue);
            return defaultValue;
        }
        
        try
        {
            return Integer.parseInt(val.trim());
        }
        catch (Exception ex)
        {
            log.severe("An exception has occurred" + ex.getMessage() + " Taking the default value for " + name + " as " + defaultValue);
        }
        return defaultValue;
    }
}
