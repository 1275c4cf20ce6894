// Stand-in for the IFCR content repository (the tooling server's Sling-style HTTP/JSON store) and
// for the application servers' assembler admin URL (POST <contextPath>/admin).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.ifcr.Form;
import standin.ifcr.Formats;
import standin.ifcr.Json;
import standin.ifcr.Node;

/**
 * A small content repository kept in memory while it runs. Under the context {@code /ifcr} it
 * answers, with preemptive Basic authentication:
 * <ul>
 * <li>{@code GET|HEAD <node>.json}, {@code <node>.<depth>.json}, {@code <node>.infinity.json};</li>
 * <li>{@code GET <node>.zip} (content zip), {@code <node>.sysview.xml}, {@code <node>.mdex.zip},
 * {@code <node>.jcrzip?shouldExportRootNode=true|false};</li>
 * <li>{@code POST <node>} with {@code :operation=import} (JSON {@code :content} or a system view
 * {@code :contentFile}, {@code :name}, {@code :replace}), {@code :operation=copy} ({@code :dest}),
 * {@code :operation=delete}, a zip upload in {@code :file} (optionally
 * {@code :operation=importZip}, {@code :replace}) and the search term expansion request;</li>
 * <li>{@code DELETE <node>};</li>
 * <li>{@code POST system/midadex/deployContent|serviceDiscoveryAdmin|mdexPublisher|sitePromoter}.</li>
 * </ul>
 * {@code gsadmin/v1/<app>[/<path>]} addresses the node {@code sites/<app>[/<path>]}. Any other
 * {@code POST .../admin} outside the context is an application server's assembler admin and gets 200.
 */
public class IfcrServer {
    /** Default port. */
    public static final int DEFAULT_PORT = 8006;
    /** Context path of the repository. */
    public static final String CONTEXT = "/ifcr";
    private static final String GSADMIN = "gsadmin/v1/";
    private static final String PROTOTYPE = "{\"jcr:primaryType\":\"midadex:unstructured\","
            + "\"attributes\":{\"jcr:primaryType\":\"midadex:unstructured\",\"sling:resourceType\":\"midadex/attributes-folder\"},"
            + "\"precedenceRules\":{\"jcr:primaryType\":\"midadex:unstructured\",\"sling:resourceType\":\"midadex/precedence-rules-folder\"},"
            + "\"searchIndexConfig\":{\"jcr:primaryType\":\"midadex:unstructured\",\"sling:resourceType\":\"midadex/search-index-config\"},"
            + "\"configuration\":{\"jcr:primaryType\":\"nt:unstructured\"},\"media\":{\"jcr:primaryType\":\"nt:unstructured\"},"
            + "\"redirects\":{\"jcr:primaryType\":\"nt:unstructured\"}}";

    private final HttpServer server;
    private final String authorization;
    private final Node root = new Node();

    private IfcrServer(int port, String user, String password) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        root.getOrAdd("sites");
        root.getOrAdd("sites-live");
        root.getOrAdd("prototype").getOrAdd("default").apply(json(PROTOTYPE), true);
        root.apply(new LinkedHashMap<String, Object>(), false);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a repository on localhost.
     * @param port the port, 0 for any free port
     * @param user the user name every request must send
     * @param password that user's password
     * @return the running server
     */
    public static IfcrServer start(int port, String user, String password) throws IOException {
        IfcrServer s = new IfcrServer(port, user, password);
        s.server.start();
        return s;
    }

    /** Returns the port the server listens on. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
    }

    /**
     * {@code IfcrServer [port [user password]]}; user and password also come from the system
     * properties {@code ifcr.user} and {@code ifcr.password}, by default admin / admin.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String user = args.length > 2 ? args[1] : System.getProperty("ifcr.user", "admin");
        String password = args.length > 2 ? args[2] : System.getProperty("ifcr.password", "admin");
        IfcrServer s = start(port, user, password);
        System.out.println("IFCR stand-in listening on http://localhost:" + s.getPort() + CONTEXT + " (user " + user + ")");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (IllegalArgumentException e) {
            reply = error(400, e.getMessage());
        } catch (Exception e) {
            reply = error(500, e.toString());
        }
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " IFCR " + ex.getRequestMethod()
                + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.status == 401) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"IFCR\"");
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (!path.equals(CONTEXT) && !path.startsWith(CONTEXT + "/")) {
            if ("POST".equals(method) && path.endsWith("/admin")) {
                Form form = Form.parse(ex.getRequestHeaders().getFirst("Content-Type"), Formats.readAll(ex.getRequestBody()));
                // Any op gets 200 and nothing is carried out, whereas a real assembler admin
                // performs the requested operation.
                return text(200, "Assembler at " + path.substring(0, path.length() - 6) + ": op=" + form.params.get("op") + " done");
            }
            return error(404, "No resource at " + path);
        }
        if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            return error(401, "Authentication required");
        }
        path = path.substring(CONTEXT.length());
        if (path.startsWith("/" + GSADMIN)) {
            path = "/sites/" + path.substring(GSADMIN.length() + 1);
        }
        Form form = Form.parse(ex.getRequestHeaders().getFirst("Content-Type"), Formats.readAll(ex.getRequestBody()));
        form.parseQuery(ex.getRequestURI().getRawQuery());
        if ("GET".equals(method) || "HEAD".equals(method)) {
            return get(path, form.params);
        } else if ("DELETE".equals(method)) {
            return remove(path);
        } else if ("POST".equals(method)) {
            return path.startsWith("/system/midadex/") ? system(path.substring(16), form.params) : post(path, form);
        }
        return error(405, method + " not supported");
    }

    /** Renders a node; the part of the last segment after the node name picks the format. */
    private Reply get(String path, Map<String, String> query) throws IOException {
        int slash = path.lastIndexOf('/');
        String parentPath = path.substring(0, slash + 1);
        String last = path.substring(slash + 1);
        Node node = null;
        String name = last;
        String ext = "";
        for (int dot = last.lastIndexOf('.'); dot > 0 && node == null; dot = last.lastIndexOf('.', dot - 1)) {
            name = last.substring(0, dot);
            ext = last.substring(dot + 1);
            node = find(parentPath + name);
        }
        if (node == null) {
            return error(404, "No node at " + path);
        }
        String nodePath = parentPath + name;
        if (ext.equals("json") || ext.endsWith(".json")) {
            String sel = ext.equals("json") ? "0" : ext.substring(0, ext.length() - 5);
            int depth = "infinity".equals(sel) ? -1 : Integer.parseInt(sel);
            return reply(200, "application/json; charset=UTF-8", Json.write(node.toJson(depth), true).getBytes(StandardCharsets.UTF_8));
        } else if (ext.equals("zip")) {
            return reply(200, "application/zip", Formats.toZip(node, ""));
        } else if (ext.equals("mdex.zip")) {
            return reply(200, "application/zip", Formats.toMdexZip(node, name));
        } else if (ext.equals("jcrzip")) {
            boolean withRoot = "true".equals(query.get("shouldExportRootNode"));
            return reply(200, "application/zip", Formats.toZip(node, withRoot ? name + "/" : ""));
        } else if (ext.equals("sysview.xml")) {
            return reply(200, "application/xml; charset=UTF-8", Formats.toSysview(node, name));
        }
        return error(404, "No rendering '" + ext + "' for " + nodePath);
    }

    private Reply remove(String path) {
        List<String> segs = Node.segments(path);
        Node parent = segs.isEmpty() ? null : find(String.join("/", segs.subList(0, segs.size() - 1)));
        if (parent == null || parent.child(segs.get(segs.size() - 1)) == null) {
            return error(404, "No node at " + path);
        }
        parent.children.remove(segs.get(segs.size() - 1));
        return done(path, "delete");
    }

    @SuppressWarnings("unchecked")
    private Reply post(String path, Form form) throws IOException {
        Map<String, String> p = form.params;
        String op = p.get(":operation");
        boolean replace = !"false".equals(p.get(":replace"));
        if ("delete".equals(op)) {
            return remove(path);
        } else if ("copy".equals(op)) {
            Node src = find(path);
            String dest = p.get(":dest");
            if (src == null) {
                return error(404, "No node at " + path);
            }
            if (dest == null || dest.isEmpty()) {
                return error(400, "Missing :dest");
            }
            List<String> from = Node.segments(path);
            if (!dest.startsWith("/")) {
                dest = String.join("/", from.subList(0, from.size() - 1)) + "/" + dest;
            }
            if (dest.endsWith("/")) {
                dest += from.get(from.size() - 1);
            }
            List<String> to = Node.segments(dest);
            Node parent = create(String.join("/", to.subList(0, to.size() - 1)));
            String name = to.get(to.size() - 1);
            if (parent.child(name) != null && !"true".equals(p.get(":replace"))) {
                return error(412, "Node exists at " + dest);
            }
            parent.children.put(name, src.copy());
            return done(dest, "copy");
        } else if ("import".equals(op)) {
            String type = p.get(":contentType") == null ? "json" : p.get(":contentType");
            byte[] content = form.files.containsKey(":contentFile") ? form.files.get(":contentFile")
                    : p.containsKey(":content") ? p.get(":content").getBytes(StandardCharsets.UTF_8) : null;
            if (content == null) {
                return error(400, "Missing :content or :contentFile");
            }
            Node target = create(path);
            if ("jcr.xml".equals(type)) {
                Object[] read = Formats.fromSysview(content);
                String name = p.get(":name") != null ? p.get(":name") : (String) read[0];
                if (target.child(name) != null && !"true".equals(p.get(":replace"))) {
                    return error(412, "Node exists at " + path + "/" + name);
                }
                target.children.put(name, (Node) read[1]);
                return done(path + "/" + name, "import");
            } else if ("json".equals(type)) {
                Object json = Json.parse(new String(content, StandardCharsets.UTF_8));
                if (!(json instanceof Map)) {
                    return error(400, ":content is not a JSON object");
                }
                if (p.get(":name") != null) {
                    if (replace) {
                        target.children.remove(p.get(":name"));
                    }
                    target = target.getOrAdd(p.get(":name"));
                }
                target.apply((Map<String, Object>) json, replace);
                return done(path, "import");
            }
            return error(400, "Unknown :contentType " + type);
        } else if (form.files.containsKey(":file") && (op == null || "importZip".equals(op))) {
            Formats.fromZip(create(path), new ByteArrayInputStream(form.files.get(":file")), replace);
            return done(path, "importZip");
        } else if (op == null && p.containsKey("processChildren")) {
            Node node = find(path);
            if (node == null) {
                return error(404, "No node at " + path);
            }
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            r.put("path", path);
            r.put("searchTermExpansionsUpdated", Long.valueOf(node.size()));
            return reply(200, "application/json; charset=UTF-8", Json.write(r, true).getBytes(StandardCharsets.UTF_8));
        }
        return error(400, "Unsupported POST to " + path + " (operation " + op + ")");
    }

    /** The repository's services: acknowledged after checking that the site exists. */
    private Reply system(String service, Map<String, String> p) throws IOException {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        String site;
        if ("deployContent".equals(service)) {
            site = p.get("application");
            r.put("application", site);
            r.put("targetEnvironment", p.get("targetEnvironment"));
        } else if ("serviceDiscoveryAdmin".equals(service)) {
            site = p.get("app");
            r.put("op", p.get("op"));
            r.put("app", site);
        } else if ("mdexPublisher".equals(service)) {
            site = p.get("site");
            r.put("site", site);
            r.put("live", p.get("live"));
            r.put("dgraphCompId", p.get("dgraphCompId"));
        } else if ("sitePromoter".equals(service)) {
            site = p.get("site");
            r.put("site", site);
        } else {
            return error(404, "No service " + service);
        }
        boolean live = "mdexPublisher".equals(service) && "true".equals(p.get("live"));
        Node node = site == null ? null : find((live ? "sites-live/" : "sites/") + site);
        if (node == null) {
            return error(404, "No site " + site + (live ? " in sites-live" : ""));
        }
        if ("sitePromoter".equals(service)) {
            root.getOrAdd("sites-live").children.put(site, node.copy());
            r.put("promotedTo", "sites-live/" + site);
        }
        r.put("nodes", Long.valueOf(node.size()));
        r.put("status", "done");
        return reply(200, "application/json; charset=UTF-8", Json.write(r, true).getBytes(StandardCharsets.UTF_8));
    }

    private Node find(String path) {
        Node n = root;
        for (String s : Node.segments(path)) {
            n = n.child(s);
            if (n == null) {
                return null;
            }
        }
        return n;
    }

    private Node create(String path) {
        Node n = root;
        for (String s : Node.segments(path)) {
            n = n.getOrAdd(s);
            n.apply(new LinkedHashMap<String, Object>(), false);
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(String text) {
        return (Map<String, Object>) Json.parse(text);
    }

    private static Reply done(String path, String op) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("path", path);
        r.put("operation", op);
        r.put("status", "done");
        return reply(200, "application/json; charset=UTF-8", Json.write(r, true).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String text) {
        return reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** An HTML error page; the client shows the text of its Message div. */
    private static Reply error(int status, String message) {
        String m = message == null ? "" : message.replace("&", "&amp;").replace("<", "&lt;");
        return reply(status, "text/html; charset=UTF-8", ("<html><head><title>" + status + " " + m + "</title></head><body>"
                + "<div id=\"Message\">" + m + "</div></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Reply reply(int status, String type, byte[] body) {
        Reply r = new Reply();
        r.status = status;
        r.type = type;
        r.body = body;
        return r;
    }

    private static final class Reply {
        int status;
        String type;
        byte[] body;
    }
}
