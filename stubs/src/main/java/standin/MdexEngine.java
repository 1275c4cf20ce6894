// Stands in for the MDEX engine (dgraph): answers presentation API queries over HTTP from a small data file.
package standin;

import com.midadex.navigation.ENEQuery;
import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.HttpENEConnection;
import com.midadex.navigation.UrlENEQuery;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import standin.mdex.MdexData;
import standin.mdex.QueryProcessor;

/**
 * The engine stand-in. It loads a data file (format in {@link MdexData}) and serves, on
 * localhost:
 * <ul>
 * <li>{@code POST /query}: a serialized {@link ENEQuery} from {@link HttpENEConnection}, answered
 * with serialized {@link ENEQueryResults} (see {@link QueryProcessor}), or 400 with a one-line
 * message for a bad query;</li>
 * <li>{@code GET /admin?op=...} and {@code GET /config?op=update}: 200 with a one-line body;</li>
 * <li>{@code POST /ws/config}: 200 for a well-formed XML (SOAP) body, otherwise 500 with a SOAP
 * fault.</li>
 * </ul>
 * Each request is logged on one line to standard output.
 *
 * <pre>
 * java -cp ... standin.MdexEngine &lt;data-file&gt; [port]     (port 18030 by default)
 * </pre>
 */
public class MdexEngine {

  /** The default port. */
  public static final int DEFAULT_PORT = 18030;

  private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
  private static final String CONFIG_NS = "http://www.midadex.com/MDEX/config/services/config/2011";

  private final File mDataFile;
  private final QueryProcessor mProcessor;
  private HttpServer mServer;
  private ExecutorService mExecutor;

  private MdexEngine(File dataFile, MdexData data) {
    mDataFile = dataFile;
    mProcessor = new QueryProcessor(data);
  }

  /**
   * Loads the data file and starts serving on localhost.
   *
   * @param dataFile the data file
   * @param port the port; 0 picks a free one
   * @return the running engine
   * @throws IOException when the data file cannot be read or the port cannot be bound
   */
  public static MdexEngine start(File dataFile, int port) throws IOException {
    MdexEngine engine = new MdexEngine(dataFile, MdexData.load(dataFile));
    engine.listen(port);
    return engine;
  }

  /**
   * @return the port the engine listens on
   */
  public int getPort() {
    return mServer.getAddress().getPort();
  }

  /**
   * Stops serving.
   */
  public void stop() {
    mServer.stop(0);
    mExecutor.shutdownNow();
  }

  /**
   * Starts the engine and serves until the process is stopped.
   *
   * @param args the data file and, optionally, the port
   */
  public static void main(String[] args) {
    if (args.length < 1 || args.length > 2) {
      System.err.println("Usage: java -cp ... standin.MdexEngine <data-file> [port]  (default port "
          + DEFAULT_PORT + ")");
      System.exit(2);
    }
    try {
      int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
      MdexEngine engine = start(new File(args[0]), port);
      System.out.println("MDEX engine stand-in serving " + args[0] + " on localhost:"
          + engine.getPort());
    } catch (NumberFormatException e) {
      System.err.println("Invalid port: " + args[1]);
      System.exit(2);
    } catch (IOException e) {
      System.err.println("Cannot start: " + e.getMessage());
      System.exit(1);
    }
  }

  private void listen(int port) throws IOException {
    mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
      public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "mdex-engine");
        t.setDaemon(true);
        return t;
      }
    });
    mServer.setExecutor(mExecutor);
    mServer.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws IOException {
        try {
          route(ex);
        } catch (RuntimeException e) {
          reply(ex, 500, "text/plain", bytes("Internal error: " + e), e.toString());
        } finally {
          ex.close();
        }
      }
    });
    mServer.start();
  }

  private void route(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String method = ex.getRequestMethod();
    if (path.equals("/query")) {
      if (!method.equals("POST")) {
        reply(ex, 405, "text/plain", bytes("POST a serialized query"), "");
      } else {
        query(ex);
      }
    } else if (path.equals("/admin") && method.equals("GET")) {
      String op = param(ex, "op");
      if (op == null || op.length() == 0) {
        reply(ex, 400, "text/plain", bytes("missing op"), "");
      } else {
        // Any non-empty op is only echoed back with 200 and none is carried out, unlike a real
        // engine, which performs the admin operation.
        reply(ex, 200, "text/plain", bytes("admin op " + op + " done"), "op=" + op);
      }
    } else if (path.equals("/config") && method.equals("GET")) {
      String op = param(ex, "op");
      if ("update".equals(op)) {
        // Nothing is read or reloaded here; only the reply says the configuration was updated.
        reply(ex, 200, "text/plain", bytes("configuration updated"), "op=update");
      } else {
        reply(ex, 400, "text/plain", bytes("unknown config op: " + op), "");
      }
    } else if (path.equals("/ws/config")) {
      if (!method.equals("POST")) {
        reply(ex, 405, "text/plain", bytes("POST a SOAP request"), "");
      } else {
        wsConfig(ex);
      }
    } else {
      reply(ex, 404, "text/plain", bytes("not found: " + path), "");
    }
  }

  private void query(HttpExchange ex) throws IOException {
    Object q;
    try {
      q = new QueryInputStream(ex.getRequestBody()).readObject();
    } catch (IOException e) {
      reply(ex, 400, "text/plain", bytes("Unreadable query: " + e.getMessage()), "");
      return;
    } catch (ClassNotFoundException e) {
      reply(ex, 400, "text/plain", bytes("Unreadable query: " + e.getMessage()), "");
      return;
    }
    if (!(q instanceof ENEQuery)) {
      reply(ex, 400, "text/plain", bytes("Not a query"), "");
      return;
    }
    ENEQueryResults results;
    try {
      results = mProcessor.answer((ENEQuery) q);
    } catch (IllegalArgumentException e) {
      reply(ex, 400, "text/plain", bytes(e.getMessage()), describe((ENEQuery) q));
      return;
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(body);
    out.writeObject(results);
    out.close();
    reply(ex, 200, HttpENEConnection.CONTENT_TYPE, body.toByteArray(),
        describe((ENEQuery) q) + " -> " + QueryProcessor.summary(results));
  }

  private static String describe(ENEQuery q) {
    StringBuilder sb = new StringBuilder();
    if (q.getNavDescriptors() != null) {
      sb.append(" N=").append(q.getNavDescriptors());
    }
    if (q instanceof UrlENEQuery && ((UrlENEQuery) q).getUrlParam("Ntt") != null) {
      sb.append(" Ntt=").append(((UrlENEQuery) q).getUrlParam("Ntt"));
    }
    if (q.getNavRollupKey() != null) {
      sb.append(" Nu=").append(q.getNavRollupKey());
    }
    if (q.getERecSpec() != null) {
      sb.append(" R=").append(q.getERecSpec());
    }
    if (q.getAggrERecSpec() != null) {
      sb.append(" A=").append(q.getAggrERecSpec());
    }
    if (q.getDimSearchTerms() != null) {
      sb.append(" D=").append(q.getDimSearchTerms());
      if (q.getDimSearchDimension() >= 0) {
        sb.append(" Di=").append(q.getDimSearchDimension());
      }
    }
    return sb.toString().trim();
  }

  private void wsConfig(HttpExchange ex) throws IOException {
    byte[] body = readAll(ex.getRequestBody());
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      DocumentBuilder builder = f.newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler() {
        @Override
        public void error(SAXParseException e) throws SAXParseException {
          throw e;
        }
      });
      builder.parse(new ByteArrayInputStream(body));
    } catch (Exception e) {
      String where = e instanceof SAXParseException
          ? "line " + ((SAXParseException) e).getLineNumber() + ": " : "";
      String fault = "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><soap:Fault>"
          + "<faultcode>soap:Client</faultcode><faultstring>Cannot parse the configuration request"
          + "</faultstring><detail><cs:error xmlns:cs=\"" + CONFIG_NS + "\">"
          + escape(where + e.getMessage()) + "</cs:error></detail></soap:Fault></soap:Body>"
          + "</soap:Envelope>";
      reply(ex, 500, "text/xml; charset=UTF-8", bytes(fault), "fault: " + where + e.getMessage());
      return;
    }
    String ok = "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
        + "<cs:configUpdated xmlns:cs=\"" + CONFIG_NS + "\"/></soap:Body></soap:Envelope>";
    // Only well-formedness was checked, so any well-formed body is accepted and its operations are
    // never applied.
    reply(ex, 200, "text/xml; charset=UTF-8", bytes(ok), body.length + " bytes accepted");
  }

  private void reply(HttpExchange ex, int status, String type, byte[] body, String note)
      throws IOException {
    System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " "
        + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status
        + (note.length() > 0 ? " " + note : ""));
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream os = ex.getResponseBody();
    os.write(body);
    os.close();
  }

  private static String param(HttpExchange ex, String name) {
    String query = ex.getRequestURI().getRawQuery();
    if (query == null) {
      return null;
    }
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      if (key.equals(name)) {
        try {
          return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
          return pair.substring(eq + 1);
        }
      }
    }
    return null;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    int n;
    while ((n = in.read(b)) > 0) {
      buf.write(b, 0, n);
    }
    return buf.toByteArray();
  }

  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  private static String escape(String s) {
    return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * @return the data file served
   */
  @Override
  public String toString() {
    return "MdexEngine[" + mDataFile + " on localhost:" + (mServer == null ? "-" : getPort()) + "]";
  }

  /** Reads only the classes that queries are made of. */
  private static class QueryInputStream extends ObjectInputStream {

    QueryInputStream(InputStream in) throws IOException {
      super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc)
        throws IOException, ClassNotFoundException {
      String name = desc.getName().replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
      if (name.length() > 1 && !name.startsWith("com.midadex.navigation.")
          && !name.startsWith("java.lang.") && !name.startsWith("java.util.")) {
        throw new InvalidClassException(name, "not expected in a query");
      }
      return super.resolveClass(desc);
    }
  }
}
