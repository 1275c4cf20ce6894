/*
 * Sends an update request over HTTP to assemblers, which it reaches in two ways: through
 * service-discovery admin endpoints, which are told the application name, and through the admin
 * endpoints of web apps listed in app-server clusters. updateAssemblers runs the discovery pass
 * first and the cluster pass second, and a pass is skipped when its list was never set. Each pass
 * builds one POST per endpoint and lets that endpoint's Credentials set up the client builder and
 * request before the client is built. Failures for one endpoint are logged and not rethrown, so
 * the remaining endpoints are still tried.
 */
package com.midadex.soleng.eac.toolkit.component;

import com.midadex.soleng.eac.toolkit.base.EacElement;
import com.midadex.soleng.eac.toolkit.component.cluster.AppServerCluster;
import com.midadex.soleng.eac.toolkit.util.http.Credentials;
import com.midadex.soleng.eac.toolkit.utility.HttpClientUtility;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AssemblerUpdateComponent extends EacElement {
    private static final Logger log = Logger.getLogger(AssemblerUpdateComponent.class.getName());

    public static final String ADMIN_URL = "/admin";
    public static final String SERVICE_DISCOVERY_ADMIN_URL = "/ifcr/system/midadex/serviceDiscoveryAdmin";
    public static final String OPERATION_PARAM = "op";
    public static final String APP_PARAM = "app";
    public static final String UPDATE_OPERATION = "update";

    /**
     * Both lists are injected through setters and may stay null; a null list turns off the
     * matching pass.
     */
    private List<AppServerCluster> appServerClusters;
    private List<AppServerServiceDiscovery> appServerServiceDiscoveries;

    public void setAppServerClusters(List<AppServerCluster> appServerClusters) {
        this.appServerClusters = appServerClusters;
    }

    public List<AppServerCluster> getAppServerClusters() {
        return appServerClusters;
    }

    public List<AppServerServiceDiscovery> getAppServerServiceDiscoveries() {
        return appServerServiceDiscoveries;
    }

    public void setAppServerServiceDiscoveries(List<AppServerServiceDiscovery> appServerServiceDiscoveries) {
        this.appServerServiceDiscoveries = appServerServiceDiscoveries;
    }

    /**
     * Exceptions from a single endpoint are caught inside each loop, so this usually returns only
     * after every endpoint has been tried.
     */
    public void updateAssemblers() throws IOException, AuthenticationException {
        updateAutoRegisteredAssemblers();
        updateManualConfiguredAssemblers();
    }

    private void updateAutoRegisteredAssemblers() throws IOException, AuthenticationException {
        if (appServerServiceDiscoveries == null) {
            return;
        }

        log.info("Begin updating Registered Assemblers.");
        // The form body is op=update&app=<app name>; the pair list is built once, but it is
        // encoded again for each discovery endpoint inside the loop.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(OPERATION_PARAM, UPDATE_OPERATION));
        params.add(new BasicNameValuePair(APP_PARAM, getAppName()));

        for (AppServerServiceDiscovery appServerServiceDiscovery : appServerServiceDiscoveries) {
            try{ 					
	            UrlEncodedFormEntity postParams = new UrlEncodedFormEntity(params, HTTP.UTF_8);
	
	            StringBuilder url = new StringBuilder();
	            if (appServerServiceDiscovery.isSslEnabled()) {
	                url.append("https://");
	            } else {
	                url.append("http://");
	            }
	            url.append(appServerServiceDiscovery.getHostName());
	            url.append(":").append(appServerServiceDiscovery.getPort());
	            url.append(SERVICE_DISCOVERY_ADMIN_URL);
	            HttpPost post = new HttpPost (url.toString());
	            Credentials credentials = appServerServiceDiscovery.getAdminCredentials();
	            // Credentials must be applied before build(), because applyCredentials may install
	            // the builder's default credentials provider, and only clients built afterwards
	            // pick it up.
	            HttpClientBuilder httpClientBuilder = HttpClientUtility.getHttpClient(new URI(url.toString()));
	            if (credentials != null) {
	                credentials.applyCredentials(httpClientBuilder, post);
	            }
	            HttpClient httpClient = httpClientBuilder.build();
	            post.setEntity(postParams);
	            HttpResponse response = httpClient.execute(post);
	            StatusLine statusLine = response.getStatusLine();
	            String responseBody = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	            // The reply must be JSON: a non-JSON body makes JSONObject throw, and the catch
	            // below logs that as a failed update for this endpoint; toString(4) pretty-prints
	            // with four-space indents.
	            JSONObject jsonResponse = new JSONObject(responseBody);
	            String jsonFormattedResponse = jsonResponse.toString(4);				
	            // Any status outside 2xx marks the discovery call as failed, and the formatted
	            // reply is logged at severe level.
	            if (isStatusCodeInvalid(statusLine.getStatusCode())) {
	                log.severe("Unable to update some or all Live Assemblers");
	                log.severe(jsonFormattedResponse);
	            }
	            log.info(jsonFormattedResponse);
	            EntityUtils.consume(response.getEntity());
            }catch(Exception e) {
            	log.log(Level.SEVERE, "Unable to update Live Assemblers", e);
            }
        }
        log.info("Finished updating Registered Assemblers.");
    }

    private void updateManualConfiguredAssemblers() throws IOException, AuthenticationException {
        if (appServerClusters == null) {
            return;
        }

        log.info("Begin updating Configured Assemblers.");
        // Each cluster web app becomes one URL ending in /admin, paired with that web app's
        // credentials; each URL receives exactly one POST.
        Map<String, Credentials> assemblers = getAssemblerUrlsAndCredentials(appServerClusters, ADMIN_URL);

        // Only op=update is sent here, with no app name. The single encoded entity is reused for
        // every request, which works because UrlEncodedFormEntity keeps its content in memory.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(OPERATION_PARAM, UPDATE_OPERATION));
        UrlEncodedFormEntity postParams = new UrlEncodedFormEntity(params, HTTP.UTF_8);

        log.info("Calling configured Assemblers to update contents.");
        for (Map.Entry<String, Credentials> assembler : assemblers.entrySet()) {
        	try {
	            HttpPost post = new HttpPost (assembler.getKey());
	            Credentials credentials = assembler.getValue();
	            HttpClientBuilder httpClientBuilder = HttpClientUtility.getHttpClient(new URI(assembler.getKey()));
	            if (credentials != null) {
	                credentials.applyCredentials(httpClientBuilder, post);
	            }
	            HttpClient httpClient = httpClientBuilder.build();
	            post.setEntity(postParams);
	            HttpResponse response = httpClient.execute(post);
	            StatusLine statusLine = response.getStatusLine();
	
	            // A non-2xx reply is logged with URL, code and reason, e.g. a 401 logs "Error code
	            // (401): Unauthorized".
	            if (isStatusCodeInvalid(statusLine.getStatusCode())) {
	                log.severe(getErrorPhrase(assembler.getKey(), statusLine));
	            }
	            EntityUtils.consume(response.getEntity());
	            log.info("Updated Assembler at URL: " + assembler.getKey());                
	         }catch(Exception e) {
	        	 log.log(Level.SEVERE, "Unable to update Assembler at URL: " + assembler.getKey(), e);
	         }      
        }
        log.info("Finished updating Assemblers. Updating reference file.");
    }

    public static Map<String, Credentials> getAssemblerUrlsAndCredentials(List<AppServerCluster> appServerClusters, String uri) {
        Map<String, Credentials> assemblerUrlsWithCredentials = new HashMap<String, Credentials>();
        if (appServerClusters != null) {
            for (AppServerCluster cluster : appServerClusters) {
                List<AppServerComponent> appServers = cluster.getAppServers();
                for (AppServerComponent appServer : appServers) {
                    List<WebAppComponent> webApps = appServer.getWebApps();
                    for (WebAppComponent webApp : webApps) {
                        StringBuilder url = new StringBuilder();
                        if (webApp.isSslEnabled()) {
                            url.append("https://");
                        } else {
                            url.append("http://");
                        }
                        url.append(appServer.getHostName());
                        url.append(":").append(appServer.getPort());
                        url.append(webApp.getContextPath());
                        // finish the URL with the endpoint path supplied by the caller
                        url.append(uri);
                        assemblerUrlsWithCredentials.put(url.toString(), webApp.getAdminCredentials());
                    }
                }
            }
        }
        return assemblerUrlsWithCredentials;
    }

    /**
     * True for any code outside 200–299: 200 and 204 pass, while 199, 302 and 500 count as
     * invalid.
     */
    private boolean isStatusCodeInvalid(int statusCode) {
        return statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_OK + 100;
    }

    private String getErrorPhrase(String assemblerUrl, StatusLine statusLine) {
    	return new StringBuilder().append("Unable to update assembler with URL:").append(assemblerUrl).append(". ")
    			.append("Error code (").append(statusLine.getStatusCode()).append("): ")
    			.append(statusLine.getReasonPhrase()).toString();        
    }
}
