/*
 * Builds a Spring application context from bean XML documents on the classpath. Optional classpath
 * properties documents can override bean properties and fill ${} placeholders. The constructor
 * replaces a null list with an empty one. loadAppContext registers the override post-processors,
 * reads each document in list order, then refreshes. An override document that fails to load is
 * logged as a warning and skipped, so the remaining documents still load.
 */
package com.midadex.soleng.eac.toolkit;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.config.PropertyOverrideConfigurer;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * Generate an application context from one or more spring application
 * context document files, optionally applying property overrides to
 * override context defaults programmatically.
 */
public class AppContextLoader 
{
    private final List<String> mAppConfigs;
    private final List<String> mConfigOverrides;
    private final Logger mLogger;

    public AppContextLoader(List<String> appConfigDocs, List<String> configOverrides, Logger logger)
    {
        if (appConfigDocs != null) 
        { 
            mAppConfigs = appConfigDocs;
        } 
        else 
        {
            mAppConfigs = Lists.newArrayList();
        }
        
        if (configOverrides != null)
        {
            mConfigOverrides = configOverrides;
        }
        else
        {
            mConfigOverrides = Lists.newArrayList();
        }
        
        mLogger = logger;

    }
    
    public GenericApplicationContext loadAppContext()
    {
        GenericApplicationContext context = new GenericApplicationContext();
        
        // Bean factory post-processors only run during refresh, so they must be added before the
        // refresh call below.
        loadConfigOverrides(context);
        
        XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(context);
        for( String doc : mAppConfigs )
        {
            xmlReader.loadBeanDefinitions( new ClassPathResource(doc) );
        }
        // A GenericApplicationContext can be refreshed only once, so each call builds a new
        // context.
        context.refresh();
        
        
        return context;
    }
    
    /**
     * If any config override documents exist, load them and 
     * add to the application context as overrides of the default configuration.
     * 
     * @param context
     */
    private void loadConfigOverrides(GenericApplicationContext context)
    {
        if (!mConfigOverrides.isEmpty())
        {
            // All override documents load into this one Properties object, so a key repeated in a
            // later document wins. For example, x=1 in the first and x=2 in the second gives x=2.
            Properties props = new Properties();
            for (String doc : mConfigOverrides)
            {
                InputStream stream = null;
                try
                {
                        stream = getClass().getClassLoader().getResourceAsStream(doc);
                    // A missing resource yields a null stream, so load throws and the catch logs
                    // it.
                    props.load(stream);
                }
                catch (Exception e)
                {
                    mLogger.log(Level.WARNING,"Caught an exception while trying to load " +
                            "properties from config override doc '" + doc + "'.", e);
                }
                finally
                {
                    IOUtils.closeQuietly(stream);
                }
            }

            //Override any existing beans
            PropertyOverrideConfigurer propOverrider = new PropertyOverrideConfigurer();
            // Keys take the form beanName.property; for example, dataSource.url sets property url
            // on bean dataSource.
            propOverrider.setProperties(props);
            propOverrider.setIgnoreResourceNotFound(true);
            // Keys naming no existing bean are ignored rather than failing the refresh.
            propOverrider.setIgnoreInvalidKeys(true);
            context.addBeanFactoryPostProcessor(propOverrider);

            //Override any properties in the application context that use the ${} notation.
            PropertyPlaceholderConfigurer propSubstituter = new PropertyPlaceholderConfigurer();
            propSubstituter.setProperties(props);
            propSubstituter.setIgnoreResourceNotFound(true);
            // Placeholders with no matching key are left as written instead of causing an error.
            propSubstituter.setIgnoreUnresolvablePlaceholders(true);
            context.addBeanFactoryPostProcessor(propSubstituter);
        }
    }
}
