// Stand-in for Forge, the host that loads a Java manipulator: it feeds the manipulator records from
// a text file and prints what it emits.
package standin;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one manipulator the way Forge would.
 * <p>
 * Usage: <code>java standin.Forge &lt;AdapterClass&gt; &lt;records-file&gt; [NAME=VALUE ...]</code>
 * <p>
 * The records file holds one record per block of <code>NAME=VALUE</code> lines, with a blank line
 * between records; a name may repeat within a record. The <code>NAME=VALUE</code> arguments are the
 * pass-throughs (a name may repeat). The records are fed to the adapter as one input source through
 * <code>com.midadex.edf.adapter.HarnessAdapterHandler</code>, which must be on the class path, and
 * the emitted records are printed in the same format. An <code>AdapterException</code> is printed
 * on standard error and the exit code is 1; a usage or input error gives exit code 2.
 */
public final class Forge {

    private static final String HANDLER_CLASS = "com.midadex.edf.adapter.HarnessAdapterHandler";

    private Forge() {
    }

    /**
     * @param args adapter class, records file, then NAME=VALUE pass-throughs
     * @throws Exception on an unexpected failure inside the adapter
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: java standin.Forge <AdapterClass> <records-file> [NAME=VALUE ...]");
            System.exit(2);
        }
        AdapterConfig config = new AdapterConfig();
        List<Record> records;
        Adapter adapter;
        try {
            for (int i = 2; i < args.length; i++) {
                String[] nv = splitNameValue(args[i]);
                config.put(nv[0], nv[1]);
            }
            records = readRecords(new File(args[1]));
            adapter = (Adapter) Class.forName(args[0]).getConstructor().newInstance();
        } catch (IllegalArgumentException | IOException | ReflectiveOperationException | ClassCastException e) {
            System.err.println("ERROR: " + e);
            System.exit(2);
            return;
        }

        Class<?> handlerClass = Class.forName(HANDLER_CLASS);
        AdapterHandler handler = (AdapterHandler) handlerClass.getConstructor().newInstance();
        String source = new File(args[1]).getName();
        handlerClass.getMethod("addRecordSource", String.class).invoke(handler, source);
        for (Record r : records) {
            handlerClass.getMethod("addRecord", Record.class, String.class).invoke(handler, r, source);
        }

        try {
            adapter.execute(config, handler);
        } catch (AdapterException e) {
            System.err.println("AdapterException: " + e.getMessage());
            System.exit(1);
        }

        @SuppressWarnings("unchecked")
        List<Record> emitted = (List<Record>) handlerClass.getMethod("getEmitted").invoke(handler);
        PrintWriter out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8));
        boolean firstRecord = true;
        for (Record r : emitted) {
            if (!firstRecord) {
                out.println();
            }
            firstRecord = false;
            for (PVal p : r) {
                out.println(p.getName() + "=" + p.getValue());
            }
        }
        out.flush();
    }

    /**
     * Reads the records of a file: blocks of NAME=VALUE lines separated by blank lines.
     */
    static List<Record> readRecords(File file) throws IOException {
        List<Record> records = new ArrayList<Record>();
        Record current = null;
        int lineNo = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.trim().isEmpty()) {
                current = null;
                continue;
            }
            if (current == null) {
                current = new Record();
                records.add(current);
            }
            try {
                String[] nv = splitNameValue(line);
                current.add(new PVal(nv[0], nv[1]));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(file + " line " + lineNo + ": " + e.getMessage());
            }
        }
        return records;
    }

    /**
     * Splits NAME=VALUE at the first '='; the value may be empty and may hold further '='.
     */
    private static String[] splitNameValue(String s) {
        int eq = s.indexOf('=');
        if (eq < 1) {
            throw new IllegalArgumentException("expected NAME=VALUE but got \"" + s + "\"");
        }
        return new String[] {s.substring(0, eq), s.substring(eq + 1)};
    }
}
