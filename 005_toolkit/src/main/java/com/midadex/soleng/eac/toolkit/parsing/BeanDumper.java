package com.midadex.soleng.eac.toolkit.parsing;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Utility that dumps the getter results from an object
 * 
 */
public class BeanDumper {

    /**
     * Dump to standard error the results of all "getter" methods available on the object.
     * 
     * @param object target object to be "dumped"
     */
    public static void dump(Object object) {
        // Get all the getters on the object via reflection
        Class objClass = object.getClass();
        // getMethods lists only public methods, inherited ones included, so getClass is printed
        // too. The order of the list is not specified.
        Method[] methods = objClass.getMethods();
        // The try wraps the whole loop, so the first getter that throws ends the dump and later
        // getters are not printed.
        try {
            for (int i = 0; i < methods.length; i++) {
                // Run getters that return something and that aren't the getStatus method
                if (methods[i].getName().startsWith("get")
                        && !methods[i].getName().equals("getStatus")
                        && methods[i].getReturnType() != void.class
                        && methods[i].getParameterTypes().length == 0
                        && (Modifier.isPublic(methods[i].getModifiers())
                        || Modifier.isProtected(methods[i].getModifiers()))) {
                    System.err.print("Result of " + methods[i].getName() + " is ");
                    System.err.println((methods[i].invoke(object)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
