// Stand-in for Forge's Java adapter API: one property (name and value) of a record.
package com.midadex.edf.adapter;

/**
 * A property value: a name and a string value. The value may be changed in place.
 */
public class PVal {

    private final String name;
    private String value;

    /**
     * @param name the property name
     * @param value the property value
     */
    public PVal(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the property name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the property value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the new property value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return <code>name=value</code>
     */
    @Override
    public String toString() {
        return name + "=" + value;
    }
}
