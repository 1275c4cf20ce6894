// Stands in for the EAC client's web-service transport: calls travel as Java serialization over HTTP.
package com.midadex.eac.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The message format shared by the client ports and the stand-in server. A request is the
 * operation name and its arguments; an answer is either (true, result) or (false, fault message,
 * fault info). Only this package's types, strings, numbers and arrays of them are read back.
 */
public final class EacWire {

    /** The content type of requests and answers. */
    public static final String CONTENT_TYPE = "application/x-java-serialized-object";

    private static final Set<String> ALLOWED = new HashSet<String>(Arrays.asList(
            "java.lang.String", "java.lang.Object", "java.lang.Boolean", "java.lang.Integer",
            "java.lang.Long", "java.lang.Number", "java.lang.Enum"));

    private EacWire() {
    }

    /**
     * Writes objects to a stream.
     * @param out the stream (not closed)
     * @param values the objects
     * @throws IOException when writing fails
     */
    public static void write(OutputStream out, Object... values) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        for (Object value : values) {
            oos.writeObject(value);
        }
        oos.flush();
    }

    /**
     * Reads a number of objects from a stream, refusing any class outside the allowed set.
     * @param in the stream
     * @param count how many objects
     * @return the objects
     * @throws IOException when the stream is not a valid message
     */
    public static Object[] read(InputStream in, int count) throws IOException {
        ObjectInputStream ois = new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName().replaceAll("^\\[+", "");
                if (name.startsWith("L") && name.endsWith(";")) {
                    name = name.substring(1, name.length() - 1);
                }
                if (name.length() > 1 && !ALLOWED.contains(name) && !name.startsWith("com.midadex.eac.client.")) {
                    throw new IOException("Class not allowed in an EAC message: " + desc.getName());
                }
                return super.resolveClass(desc);
            }
        };
        Object[] ret = new Object[count];
        try {
            for (int i = 0; i < count; i++) {
                ret[i] = ois.readObject();
            }
        } catch (ClassNotFoundException e) {
            throw new IOException("Unknown class in an EAC message: " + e.getMessage(), e);
        }
        return ret;
    }
}
