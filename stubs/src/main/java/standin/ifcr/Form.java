// Part of the stand-in for the IFCR content repository: reads POSTed forms.
package standin.ifcr;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields of a POST body, either {@code application/x-www-form-urlencoded} or
 * {@code multipart/form-data}. Text fields go to {@link #params}, file parts to {@link #files}.
 */
public final class Form {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text fields by name (the last value wins). */
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** File parts by field name. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    /** Parses a body according to its content type; other types give an empty form. */
    public static Form parse(String contentType, byte[] body) throws IOException {
        Form form = new Form();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form.parseQuery(new String(body, StandardCharsets.ISO_8859_1));
        } else if (type.startsWith("multipart/form-data")) {
            // The boundary comes from the Content-Type as it was given, not lower-cased, with any
            // quotes around it dropped, and parts are split on "--" followed by that boundary.
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!m.find()) {
                throw new IOException("multipart body without boundary");
            }
            form.parseMultipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }

    /** Adds the fields of a query string or url-encoded body. */
    public void parseQuery(String query) throws UnsupportedEncodingException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, byte[] boundary) throws IOException {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length;
            // A boundary followed directly by "--" ends the parse, and any bytes after it are
            // ignored; a body with no boundary line at all never enters the loop and gives an
            // empty form without an error.
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                return;
            }
            headerStart += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                throw new IOException("truncated multipart body");
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the boundary
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                if (FILENAME.matcher(headers).find()) {
                    files.put(name.group(1), data);
                } else {
                    params.put(name.group(1), new String(data, charset(headers)));
                }
            }
            start = next;
        }
    }

    private static java.nio.charset.Charset charset(String headers) {
        Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(headers);
        return m.find() ? java.nio.charset.Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
