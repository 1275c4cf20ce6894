package com.midadex.soleng.eac.toolkit.component;

import java.util.ArrayList;
import java.util.List;

/**
 * One application server of an app server cluster: its host name and port, and the web
 * applications deployed on it. The assembler updater builds each web app's admin URL from these.
 */
public class AppServerComponent {

    /**
     * The app server id.
     */
    private String elementId;

    private String hostName;

    /**
     * Stays 0 if never set. Nothing here checks the range.
     */
    private int port;

    /**
     * The web applications on this app server; empty unless set.
     */
    private List<WebAppComponent> webApps = new ArrayList<WebAppComponent>();

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * The live list is returned, so adding to it changes this server's web apps.
     */
    public List<WebAppComponent> getWebApps() {
        return webApps;
    }

    /**
     * The list is stored as given. A null here replaces the empty default, and later callers of
     * getWebApps see null.
     */
    public void setWebApps(List<WebAppComponent> webApps) {
        this.webApps = webApps;
    }
}
