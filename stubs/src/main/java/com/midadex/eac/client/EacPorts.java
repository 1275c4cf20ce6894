// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.ws.BindingProvider;

/**
 * Builds the ports: proxies that implement the port interface and BindingProvider, and send each
 * call to the endpoint address in their request context.
 */
final class EacPorts {

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 300000;

    private EacPorts() {
    }

    static <T> T create(Class<T> portType, String serviceName) {
        Object proxy = Proxy.newProxyInstance(EacPorts.class.getClassLoader(),
                new Class<?>[] {portType, BindingProvider.class}, new Handler(serviceName));
        return portType.cast(proxy);
    }

    private static final class Handler implements InvocationHandler {
        private final String serviceName;
        private final Map<String, Object> requestContext = new ConcurrentHashMap<String, Object>();

        Handler(String serviceName) {
            this.serviceName = serviceName;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                if (name.equals("equals")) {
                    return proxy == args[0];
                }
                return name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : serviceName + " port";
            }
            if (method.getDeclaringClass() == BindingProvider.class) {
                if (name.equals("getRequestContext")) {
                    return requestContext;
                }
                // Unlike a JAX-WS port proxy, which gives the response context of the last call
                // and a real Binding and EndpointReference, this stub gives a new empty map for
                // getResponseContext and null for getBinding and getEndpointReference.
                return name.equals("getResponseContext") ? new HashMap<String, Object>() : null;
            }
            return call(name, args == null ? new Object[0] : args);
        }

        private Object call(String operation, Object[] args) throws EACFault {
            Object address = requestContext.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
            String url = address != null ? address.toString() : "http://localhost:8888/eac/" + serviceName;
            Object[] answer;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", EacWire.CONTENT_TYPE);
                OutputStream out = conn.getOutputStream();
                try {
                    EacWire.write(out, operation, args);
                } finally {
                    out.close();
                }
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new EACFault("EAC at " + url + " answered HTTP " + status + " to " + operation, String.valueOf(status));
                }
                InputStream in = conn.getInputStream();
                try {
                    answer = EacWire.read(in, 3);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new EACFault("Unable to reach the EAC at " + url + " (" + operation + "): " + e, "404", e);
            }
            if (Boolean.TRUE.equals(answer[0])) {
                return answer[1];
            }
            throw new EACFault((String) answer[1], (String) answer[2]);
        }
    }
}
