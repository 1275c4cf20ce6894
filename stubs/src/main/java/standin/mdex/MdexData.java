// Stands in for the MDEX engine's index: the dimensions, values and records of the engine stand-in.
package standin.mdex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data the engine stand-in serves, read from a plain text file:
 *
 * <pre>
 * # comment                        (blank lines are ignored too)
 * dimension &lt;id&gt; &lt;name&gt;           a dimension; its id is also the id of its root value
 * value &lt;id&gt; &lt;parent-id&gt; &lt;name&gt;    a value; the parent is the dimension id or another value's id
 * record &lt;spec&gt;                    a record
 *   &lt;key&gt; = &lt;value&gt;               (indented) a property of the item above; a key may repeat.
 *                                  Under a dimension, "group" names its dimension group and
 *                                  "multiselect = or" lets several of its values be selected at once
 *   dimvals &lt;id&gt; &lt;id&gt; ...          (indented, under a record) the values the record carries
 * </pre>
 *
 * Ids are unique across dimensions and values, and a value's parent comes before it.
 */
public class MdexData {

  /** A dimension value; the root value of a dimension has the dimension's id and no parent. */
  public static class Val {
    /** The id. */
    public final long id;
    /** The name. */
    public final String name;
    /** The parent value, null for a root. */
    public final Val parent;
    /** The dimension. */
    public final Dim dim;
    /** The properties, in file order. */
    public final List<String[]> props = new ArrayList<String[]>();
    /** The child values, in file order. */
    public final List<Val> children = new ArrayList<Val>();

    Val(long id, String name, Val parent, Dim dim) {
      this.id = id;
      this.name = name;
      this.parent = parent;
      this.dim = dim;
    }

    /**
     * @param other a value
     * @return whether this value is the other one or lies below it
     */
    public boolean isWithin(Val other) {
      for (Val v = this; v != null; v = v.parent) {
        if (v == other) {
          return true;
        }
      }
      return false;
    }
  }

  /** A dimension. */
  public static class Dim {
    /** The root value, which has the dimension's id and name. */
    public final Val root;
    /** The dimension group name, or null. */
    public String group;
    /** Whether several values may be selected together (a record then needs any of them). */
    public boolean multiSelect;

    Dim(long id, String name) {
      root = new Val(id, name, null, this);
    }
  }

  /** A record. */
  public static class Rec {
    /** The record spec. */
    public final String spec;
    /** The properties, in file order. */
    public final List<String[]> props = new ArrayList<String[]>();
    /** The values the record carries. */
    public final List<Val> vals = new ArrayList<Val>();

    Rec(String spec) {
      this.spec = spec;
    }

    /**
     * @param key a property name
     * @return the first value of the property, or null
     */
    public String prop(String key) {
      for (String[] p : props) {
        if (p[0].equals(key)) {
          return p[1];
        }
      }
      return null;
    }

    /**
     * @param v a value
     * @return whether the record carries the value or a value below it
     */
    public boolean carries(Val v) {
      for (Val own : vals) {
        if (own.isWithin(v)) {
          return true;
        }
      }
      return false;
    }
  }

  private final List<Dim> mDims = new ArrayList<Dim>();
  private final Map<Long, Val> mVals = new LinkedHashMap<Long, Val>();
  private final List<Rec> mRecs = new ArrayList<Rec>();

  /**
   * Reads a data file.
   *
   * @param file the data file (UTF-8)
   * @return the data
   * @throws IOException when the file cannot be read or a line is malformed
   */
  public static MdexData load(File file) throws IOException {
    MdexData data = new MdexData();
    BufferedReader in =
        new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    try {
      String line;
      int lineNo = 0;
      Object current = null;
      while ((line = in.readLine()) != null) {
        lineNo++;
        try {
          current = data.parseLine(line, current);
        } catch (RuntimeException e) {
          throw new IOException(file + " line " + lineNo + ": " + e.getMessage());
        }
      }
    } finally {
      in.close();
    }
    return data;
  }

  private Object parseLine(String line, Object current) {
    String trimmed = line.trim();
    if (trimmed.length() == 0 || trimmed.startsWith("#")) {
      return current;
    }
    boolean indented = Character.isWhitespace(line.charAt(0));
    if (indented) {
      if (current == null) {
        throw new IllegalArgumentException("indented line outside a dimension, value or record");
      }
      if (trimmed.startsWith("dimvals ") && current instanceof Rec) {
        for (String id : trimmed.substring(8).trim().split("\\s+")) {
          Val v = mVals.get(Long.valueOf(id));
          if (v == null) {
            throw new IllegalArgumentException("unknown dimension value id " + id);
          }
          ((Rec) current).vals.add(v);
        }
        return current;
      }
      int eq = trimmed.indexOf('=');
      if (eq <= 0) {
        throw new IllegalArgumentException("expected 'key = value' or 'dimvals <ids>'");
      }
      String key = trimmed.substring(0, eq).trim();
      String value = trimmed.substring(eq + 1).trim();
      if (current instanceof Rec) {
        ((Rec) current).props.add(new String[] {key, value});
      } else if (current instanceof Dim && key.equals("group")) {
        ((Dim) current).group = value;
      } else if (current instanceof Dim && key.equals("multiselect")) {
        ((Dim) current).multiSelect = value.equalsIgnoreCase("or");
      } else if (current instanceof Dim) {
        ((Dim) current).root.props.add(new String[] {key, value});
      } else {
        ((Val) current).props.add(new String[] {key, value});
      }
      return current;
    }
    String[] words = trimmed.split("\\s+", 4);
    if (words[0].equals("dimension") && words.length >= 3) {
      long id = Long.parseLong(words[1]);
      checkNewId(id);
      Dim dim = new Dim(id, trimmed.split("\\s+", 3)[2]);
      mDims.add(dim);
      mVals.put(id, dim.root);
      return dim;
    }
    if (words[0].equals("value") && words.length == 4) {
      long id = Long.parseLong(words[1]);
      checkNewId(id);
      Val parent = mVals.get(Long.valueOf(words[2]));
      if (parent == null) {
        throw new IllegalArgumentException("unknown parent id " + words[2]);
      }
      Val v = new Val(id, words[3], parent, parent.dim);
      parent.children.add(v);
      mVals.put(id, v);
      return v;
    }
    if (words[0].equals("record") && words.length == 2) {
      Rec rec = new Rec(words[1]);
      mRecs.add(rec);
      return rec;
    }
    throw new IllegalArgumentException("expected 'dimension <id> <name>', "
        + "'value <id> <parent-id> <name>' or 'record <spec>'");
  }

  private void checkNewId(long id) {
    if (id <= 0 || mVals.containsKey(id)) {
      throw new IllegalArgumentException("id " + id + " is not positive or already used");
    }
  }

  /**
   * @return the dimensions, in file order
   */
  public List<Dim> dims() {
    return Collections.unmodifiableList(mDims);
  }

  /**
   * @param id a dimension or value id
   * @return the value (a dimension's root for a dimension id), or null
   */
  public Val val(long id) {
    return mVals.get(id);
  }

  /**
   * @return the records, in file order
   */
  public List<Rec> recs() {
    return Collections.unmodifiableList(mRecs);
  }
}
