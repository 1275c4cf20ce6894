package com.midadex.soleng.eac.toolkit.component.cluster;

import com.midadex.soleng.eac.toolkit.component.AppServerComponent;

import java.util.List;

/**
 * This class defines the list of components that are part of an App Server Cluster.
 */
public class AppServerCluster {
    
    /**
     * The app server cluster id.
     */
    private String elementId;
    
    /**
     * A list of App Servers in the cluster.
     */
    private List<AppServerComponent> appServers;
    
    /**
     * Returns the stored list itself, so changes made by the caller change this cluster's
     * membership; it may be null if never set.
     */
    public List<AppServerComponent> getAppServers() {
        return appServers;
    }
    
    public void setAppServers(List<AppServerComponent> appServers) {
        this.appServers = appServers;
    }
    
    public String getElementId() {
        return elementId;
    }
    
    /**
     * The cluster id is kept as given and is not checked against the ids of its app servers.
     */
    public void setElementId(String elementId) {
        this.elementId = elementId;
    }
}
