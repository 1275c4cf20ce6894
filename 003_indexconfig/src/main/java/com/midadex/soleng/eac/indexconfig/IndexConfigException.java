/*
 * Checked exception carrying only a message; it defines no cause-taking constructor.
 */
package com.midadex.soleng.eac.indexconfig;

public class IndexConfigException extends Exception {
    private static final long serialVersionUID = 7391788007302362405L;

    public IndexConfigException(String message) {
        super(message);
    }
}
