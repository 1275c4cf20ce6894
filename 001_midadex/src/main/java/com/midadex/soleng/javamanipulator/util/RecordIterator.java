package com.midadex.soleng.javamanipulator.util;

import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.Record;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

/**
 * Supports iterating through records of all InputSources of an AdapterHandler, either all records or
 * a specified maximum number of records per InputSource.  If multiple InputSources have at least
 * one record, all records from one will be iterated before proceeding to the next.  If an InputSource
 * has no records, it is skipped.
 */
public class RecordIterator implements Iterator<Record>, Iterable<Record> {

	private Logger log = Logger.getLogger(this.getClass().getName());

	private int currentRecordSourceIndex;
	private int recordSourceCount;
	private int currentRecordIndex;
	private int maxRecordsPerSource;
	private AdapterHandler handler;
	private Record nextRecord;

	/**
	 * Constructor for an iterator that iterates all records of all AdapterHandler 
	 * InputSources.
	 * @param handler Handler containing records to be iterated
	 * @throws AdapterException
	 */
	public RecordIterator(AdapterHandler handler) throws AdapterException {
		this.handler = handler;
		recordSourceCount = handler.getNumInputs();
		currentRecordSourceIndex = 0;
		// Any value below 1 means no limit.
		maxRecordsPerSource = -1;  // no limit
		currentRecordIndex = 0;
		// Prefetches the first record so that hasNext() never reads from the handler; a read
		// failure surfaces from the constructor.
		updateNextRecord();
	}

	/**
	 * Constructor that iterates no more than the given number of records
	 * per InputSource.  If maxRecordsPerSource is less than 1, no limit
	 * will be imposed.  If the value is 1 or more then that number of records
	 * per source will be iterated if that many exist.
	 * 
	 * @param handler Handler containing records to be iterated
	 * @param maxRecordsPerSource
	 * @throws AdapterException
	 */
	public RecordIterator(AdapterHandler handler, int maxRecordsPerSource) throws AdapterException {
		this.handler = handler;
		recordSourceCount = handler.getNumInputs();
		currentRecordSourceIndex = 0;
		this.maxRecordsPerSource = maxRecordsPerSource;
		currentRecordIndex = 0;
		updateNextRecord();
	}

	private void updateNextRecord() throws AdapterException {
		while (currentRecordSourceIndex < recordSourceCount) {
			nextRecord = handler.getRecord(currentRecordSourceIndex);
			// With a limit of 2, the first two records of a source are returned and the third one
			// read is not. The rest of that source is never read.
			if (nextRecord != null && 
					(maxRecordsPerSource < 1 || currentRecordIndex < maxRecordsPerSource)) {
				currentRecordIndex++;
				return;
			}
			else {
				// A null record or a reached limit moves on to the next source and restarts the
				// per-source count.
				currentRecordSourceIndex++;
				currentRecordIndex = 0;
			}
		}
		// A null here marks the end of all sources.
		nextRecord = null;
	}

	public boolean hasNext() {
		return nextRecord != null;
	}

	public Record next() {
		if (!hasNext()) {
			throw new NoSuchElementException("No more records.");
		}
		else {
			Record rec = nextRecord;
			try {
				updateNextRecord();
				return rec;
			}
			catch (AdapterException e) {
				// Iterator.next cannot throw checked exceptions, so the AdapterException is
				// wrapped.
				RuntimeException e1 = new RuntimeException("Error iterating over records from sources: " + e.getMessage(), e);
				log.throwing(this.getClass().getName(), "next", e);
				throw e1;
			}
		}
	}

	public void remove() {
		UnsupportedOperationException e = new UnsupportedOperationException("remove() not implemented.");
		log.throwing(this.getClass().getName(), "remove", e);		
		throw e;
	}

	public Iterator<Record> iterator() {
		// The iterator itself is returned, so a second for-each only sees the records left over
		// from the first.
		return this;
	}

}
