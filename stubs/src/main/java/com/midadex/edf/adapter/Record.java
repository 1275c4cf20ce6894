// Stand-in for Forge's Java adapter API: a record, an ordered list of properties.
package com.midadex.edf.adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of property values in which a name may occur any number of times. The first
 * value of a name is the first one added.
 */
public class Record implements Iterable<PVal> {

    private final List<PVal> pvals = new ArrayList<PVal>();

    /**
     * Creates an empty record.
     */
    public Record() {
    }

    /**
     * Appends one property value at the end of the record.
     *
     * @param pval the property value to append
     */
    public void add(PVal pval) {
        pvals.add(pval);
    }

    /**
     * Appends property values at the end of the record, in array order.
     *
     * @param pvalArray the property values to append; may be empty
     */
    public void add(PVal[] pvalArray) {
        pvals.addAll(Arrays.asList(pvalArray));
    }

    /**
     * @param i position in the record, from 0
     * @return the property value at that position
     */
    public PVal get(int i) {
        return pvals.get(i);
    }

    /**
     * @return the record's own property values, in record order
     */
    public PVal[] toArray() {
        return pvals.toArray(new PVal[pvals.size()]);
    }

    /**
     * @return an iterator over the property values, in record order
     */
    @Override
    public Iterator<PVal> iterator() {
        return pvals.iterator();
    }

    /**
     * @return the property values as <code>[name=value, ...]</code>
     */
    @Override
    public String toString() {
        return pvals.toString();
    }
}
