// Stands in for the EAC central server (and its agents on this machine): the web services the
// toolkit's client ports call, and the cluster manager's GETs.
package standin;

import com.midadex.eac.client.ComponentControlPort;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.EacWire;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.ScriptControlPort;
import com.midadex.eac.client.SynchronizationPort;
import com.midadex.eac.client.UtilityPort;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import standin.eac.EacState;
import standin.eac.EacUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain EAC central server kept in memory for as long as it runs.
 * <p>
 * Usage: <code>java standin.EacServer [port]</code> (port 8888 by default). It listens on the
 * loopback address only, since it runs shell commands for its callers.
 * <ul>
 * <li><code>POST /eac/&lt;Service&gt;</code>: the ProvisioningService, ComponentControlService,
 * ScriptControlService, UtilityService and SynchronizationService calls, sent by the client ports
 * of <code>com.midadex.eac.client</code> (Java serialization, see <code>EacWire</code>).</li>
 * <li><code>GET /gsclustermanager/gsclusteradmin/v1/&lt;app&gt;?op=&lt;op&gt;</code>: the cluster
 * manager; answers a JSON object that acknowledges the operation.</li>
 * </ul>
 * Shell commands run through <code>/bin/sh -c</code> with <code>MIDADEX_ROOT</code> set to the
 * folder named by the system property <code>midadex.root</code> or the environment variable
 * <code>MIDADEX_ROOT</code>, else to <code>stubs/midadex-root</code> found from the working
 * directory or one of its parents (or else from the folder this class was loaded from). Each call
 * is logged on one line.
 */
public final class EacServer {

    /** The default port. */
    public static final int DEFAULT_PORT = 8888;

    private static final String[] CLUSTER_OPS = {"create", "delete", "baselineUpdate", "partialUpdate", "configPublish"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final EacUtilities utilities;
    private final Map<String, Object[]> services = new HashMap<String, Object[]>();

    private EacServer(int port, File midadexRoot) throws IOException {
        utilities = new EacUtilities(midadexRoot);
        EacState state = new EacState(utilities);
        services.put("ProvisioningService", new Object[] {ProvisioningPort.class, state});
        services.put("ComponentControlService", new Object[] {ComponentControlPort.class, state});
        services.put("ScriptControlService", new Object[] {ScriptControlPort.class, state});
        services.put("SynchronizationService", new Object[] {SynchronizationPort.class, state});
        services.put("UtilityService", new Object[] {UtilityPort.class, utilities});
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/eac/", this::handleService);
        server.createContext("/gsclustermanager/", this::handleClusterManager);
        server.start();
    }

    /**
     * Starts a server.
     * @param port the port, or 0 for a free one
     * @return the running server
     * @throws IOException when the port cannot be bound
     */
    public static EacServer start(int port) throws IOException {
        // Answers go out at once rather than waiting on a delayed ACK.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        File root = findMidadexRoot();
        EacServer ret = new EacServer(port, root);
        log("EAC stand-in listening on http://localhost:" + ret.getPort() + "/eac/ (MIDADEX_ROOT=" + root.getAbsolutePath() + ")");
        return ret;
    }

    /**
     * @return the port the server listens on
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Stops the server and any utility still running.
     */
    public void stop() {
        server.stop(0);
        utilities.shutdown();
        executor.shutdownNow();
    }

    /**
     * @param args optional port
     * @throws IOException when the port cannot be bound
     */
    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            try {
                port = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                System.err.println("Usage: java standin.EacServer [port]");
                System.exit(2);
            }
        }
        start(port);
    }

    /**
     * Writes one line to the server log.
     * @param line the line
     */
    public static void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [eac] " + line);
    }

    /**
     * @return the folder shell commands see as MIDADEX_ROOT
     */
    static File findMidadexRoot() {
        String named = System.getProperty("midadex.root");
        if (named == null || named.isEmpty()) {
            named = System.getenv("MIDADEX_ROOT");
        }
        if (named != null && !named.isEmpty()) {
            return new File(named);
        }
        File found = findUpwards(new File("").getAbsoluteFile());
        if (found == null) {
            try {
                found = findUpwards(new File(EacServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            } catch (RuntimeException | java.net.URISyntaxException e) {
                found = null;
            }
        }
        return found != null ? found : new File("stubs/midadex-root");
    }

    /** Looks for stubs/midadex-root (or midadex-root) in a folder and its parents. */
    private static File findUpwards(File start) {
        for (File dir = start; dir != null; dir = dir.getParentFile()) {
            for (File candidate : new File[] {new File(dir, "stubs/midadex-root"), new File(dir, "midadex-root")}) {
                if (new File(candidate, "bin").isDirectory()) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private void handleService(HttpExchange exchange) throws IOException {
        String service = exchange.getRequestURI().getPath().substring("/eac/".length());
        Object[] target = services.get(service);
        if (target == null || !"POST".equals(exchange.getRequestMethod())) {
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 404");
            send(exchange, 404, "text/plain", ("No such service: " + service + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String operation = "?";
        Object[] args = new Object[0];
        Object[] answer;
        try {
            Object[] request = EacWire.read(exchange.getRequestBody(), 2);
            operation = (String) request[0];
            args = (Object[]) request[1];
            Method method = find((Class<?>) target[0], operation, args.length);
            answer = new Object[] {Boolean.TRUE, method.invoke(target[1], args), null};
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            answer = cause instanceof EACFault
                    ? new Object[] {Boolean.FALSE, cause.getMessage(), ((EACFault) cause).getFaultInfo()}
                    : new Object[] {Boolean.FALSE, "Server error: " + cause, "500"};
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            answer = new Object[] {Boolean.FALSE, "Bad request: " + e, "400"};
        }
        log(service + "." + operation + "(" + brief(args) + ") -> "
                + (Boolean.TRUE.equals(answer[0]) ? brief(new Object[] {answer[1]}) : "fault: " + answer[1]));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        EacWire.write(body, answer);
        send(exchange, 200, EacWire.CONTENT_TYPE, body.toByteArray());
    }

    private void handleClusterManager(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String prefix = "/gsclustermanager/gsclusteradmin/v1/";
        String app = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        String op = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("op=")) {
                    op = pair.substring(3);
                }
            }
        }
        int status;
        String json;
        if (!"GET".equals(exchange.getRequestMethod()) || app.isEmpty() || app.contains("/")) {
            status = 404;
            json = "{\"error\": \"No such resource: " + jsonText(path) + "\"}";
        } else if (op == null) {
            status = 200;
            json = "{\"application\": \"" + jsonText(app) + "\"}";
        } else if (Arrays.asList(CLUSTER_OPS).contains(op)) {
            status = 200;
            json = "{\"application\": \"" + jsonText(app) + "\", \"op\": \"" + op + "\", \"status\": \"accepted\"}";
        } else {
            status = 400;
            json = "{\"error\": \"Unknown op: " + jsonText(op) + "\", \"application\": \"" + jsonText(app) + "\"}";
        }
        log("GET " + exchange.getRequestURI() + " -> " + status);
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Method find(Class<?> port, String operation, int argCount) throws NoSuchMethodException {
        for (Method method : port.getMethods()) {
            if (method.getName().equals(operation) && method.getParameterCount() == argCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(port.getSimpleName() + "." + operation);
    }

    private static String brief(Object[] values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
        }
        String ret = sb.toString().replace('\n', ' ');
        return ret.length() > 240 ? ret.substring(0, 240) + "..." : ret;
    }

    private static String jsonText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
