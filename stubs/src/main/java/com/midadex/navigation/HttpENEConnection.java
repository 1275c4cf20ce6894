// Stands in for the MDEX presentation API: a connection to an engine over HTTP.
package com.midadex.navigation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Sends each query over HTTP to the engine at host:port ({@code POST /query}, the query and the
 * results travel as serialized Java objects).
 */
public class HttpENEConnection implements ENEConnection {

  private static final Logger log = Logger.getLogger(HttpENEConnection.class.getName());

  /** Content type of the serialized query and results. */
  public static final String CONTENT_TYPE = "application/x-java-serialized-object";

  private static final int CONNECT_TIMEOUT_MS = 10000;
  private static final int READ_TIMEOUT_MS = 120000;

  private final String mHost;
  private final int mPort;

  /**
   * @param host the engine host
   * @param port the engine port
   */
  public HttpENEConnection(String host, int port) {
    mHost = host;
    mPort = port;
  }

  /**
   * @param host the engine host
   * @param port the engine port, as a decimal string
   * @throws NumberFormatException when the port is not a number
   */
  public HttpENEConnection(String host, String port) {
    this(host, Integer.parseInt(port == null ? null : port.trim()));
  }

  /**
   * Sends the query to the engine and returns its results.
   *
   * @param query the query
   * @return the engine's results
   * @throws ENEConnectionException when the engine cannot be reached or its answer cannot be read
   * @throws ENEQueryException when the engine rejects the query
   */
  public ENEQueryResults query(ENEQuery query) throws ENEQueryException {
    String address = "http://" + mHost + ":" + mPort + "/query";
    HttpURLConnection conn = null;
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(body);
      out.writeObject(query);
      out.close();

      conn = (HttpURLConnection) new URL(address).openConnection();
      conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
      conn.setReadTimeout(READ_TIMEOUT_MS);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", CONTENT_TYPE);
      conn.setFixedLengthStreamingMode(body.size());
      OutputStream os = conn.getOutputStream();
      body.writeTo(os);
      os.close();

      int status = conn.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        String message = readText(conn.getErrorStream());
        log.fine("Engine at " + mHost + ":" + mPort + " answered " + status + ": " + message);
        throw new ENEQueryException("Engine at " + mHost + ":" + mPort + " rejected the query ("
            + status + "): " + message);
      }
      InputStream in = conn.getInputStream();
      try {
        Object result = new ResultsInputStream(in).readObject();
        if (!(result instanceof ENEQueryResults)) {
          throw new ENEConnectionException("Unexpected answer from engine at " + mHost + ":" + mPort);
        }
        return (ENEQueryResults) result;
      } finally {
        in.close();
      }
    } catch (ClassNotFoundException e) {
      throw new ENEConnectionException("Unreadable answer from engine at " + mHost + ":" + mPort
          + ": " + e.getMessage(), e);
    } catch (IOException e) {
      throw new ENEConnectionException("Error connecting to engine at " + mHost + ":" + mPort
          + ": " + e, e);
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * @return host:port of the engine
   */
  @Override
  public String toString() {
    return mHost + ":" + mPort;
  }

  private static String readText(InputStream in) throws IOException {
    if (in == null) {
      return "";
    }
    try {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] b = new byte[4096];
      int n;
      while ((n = in.read(b)) > 0) {
        buf.write(b, 0, n);
      }
      return new String(buf.toByteArray(), "UTF-8").trim();
    } finally {
      in.close();
    }
  }

  /** Reads only the classes that query results are made of. */
  private static class ResultsInputStream extends ObjectInputStream {

    ResultsInputStream(InputStream in) throws IOException {
      super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc)
        throws IOException, ClassNotFoundException {
      String name = desc.getName();
      while (name.startsWith("[")) {
        name = name.substring(1);
      }
      if (name.length() > 1 && name.startsWith("L") && name.endsWith(";")) {
        name = name.substring(1, name.length() - 1);
      }
      if (name.length() > 1 && !name.startsWith("com.midadex.navigation.")
          && !name.startsWith("java.lang.") && !name.startsWith("java.util.")) {
        throw new InvalidClassException(name, "not expected in query results");
      }
      return super.resolveClass(desc);
    }
  }
}
