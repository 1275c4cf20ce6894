package com.midadex.soleng.eac.toolkit;

import com.midadex.soleng.eac.toolkit.parsing.BeanDumper;

import java.util.logging.Logger;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * Command line app that instantiates a component by looking up its "id" attribute and dumps out the getters from it.
 * 
 */
public class Dumper {
    private static Logger log = Logger.getLogger(Dumper.class.getName());

    /**
     * @param args args[0] - class path name of the xml to parse for Spring configuration; args[1] - name of the
     *        component to dump
     */
    public static void main(String[] args) {

        // Both the config resource and the bean name are required; with fewer arguments the run
        // exits with status 1 before any Spring work.
        if (args.length < 2) {
            log.severe("Insufficient arguments specified. Dumper requires at least 2 arguments.");
            System.exit(1);
        }

        // Load Spring application context from given app config xml
        GenericApplicationContext appContext = new GenericApplicationContext();
        XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(appContext);
        xmlReader.loadBeanDefinitions(new ClassPathResource(args[0]));
        // The context must be refreshed before beans can be fetched from it.
        appContext.refresh();

        // Instantiate component with given id
        String requestedBeanName = args[1];
        Object requestedBean = null;
        // Any lookup failure leaves requestedBean null. An unknown name and a failed creation
        // therefore both end with the same log message and exit status 1.
        try {
            requestedBean = appContext.getBean(requestedBeanName);
        } catch (Exception e) {
            // A missing component is reported below
        }
        if (requestedBean == null) {
            log.severe("No component found with name '" + requestedBeanName + "' in app config document: " + args[0]);
            System.exit(1);
        }

        // Dump out the created component, assuming all getters are available
        BeanDumper.dump(requestedBean);

    }

}
