package com.midadex.soleng.javamanipulator.util;

import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The static methods scan the Record on every call. An instance instead takes a one-time snapshot
 * of values by name.
 */
public class RecordUtils {

	private static Logger logger = Logger.getLogger(RecordUtils.class.getName());

	/**
	 * Locates the first property matching the given name in the given record.<br><br>
	 * 
	 * @param r
	 * @param pName
	 * @return
	 */
	public static PVal getFirstProperty(Record r, String pName)
	{
		// A null record or name gives null rather than an exception.
		if(r == null)
		{
			if(logger.isLoggable(Level.INFO))
				logger.info("RecordUtils.getProperty(Record, String) called with null record");
			return null;
		}
		if(pName == null)
		{
			if(logger.isLoggable(Level.INFO))
				logger.info("RecordUtils.getProperty(Record, String) called with null property name");
			return null;
		}

		PVal ret = null;
		for(PVal p : r)
		{
			if(p.getName().equals(pName))
			{
				ret = p;
				break;
			}
		}

		return ret;
	}

	/**
	 * Returns the value of the first property in the given record with the
	 * given name.<br><br>
	 * 
	 * @param r
	 * @param pName
	 * @return
	 */
	public static String getFirstPropertyValue(Record r, String pName)
	{
		PVal p = getFirstProperty(r, pName);

		if(p == null)
		{
			return null;
		}
		else
		{
			return p.getValue();
		}
	}

	/**
	 * This method will provide all occurrences of a property + value in a record
	 * so that you can inspect values of a multivalued property in a record.
	 * 
	 * @param r
	 * @param pName
	 * @return
	 */
	public static List<PVal> getProperties(Record r, String pName)
	{
		if(r == null)
		{
			if(logger.isLoggable(Level.INFO))
				logger.info("RecordUtils.getProperty(Record, String) called with null record");
			return null;
		}
		if(pName == null)
		{
			if(logger.isLoggable(Level.INFO))
				logger.info("RecordUtils.getProperty(Record, String) called with null property name");
			return null;
		}

		// Names that do not match give an empty list, while null arguments give null.
		ArrayList<PVal> props = new ArrayList<PVal>();
		for(PVal p : r)
		{
			if(p.getName().equals(pName))
				props.add(p);
		}

		return props;
	}

	/**
	 * Utility for fetching multiple values from a record property with the 
	 * same name.<br><br>
	 * 
	 * @param r
	 * @param pName
	 * @return
	 */
	public static List<String> getPropertyValues(Record r, String pName)
	{
		// Needs non-null r and pName, because getProperties returns null for those and the loop
		// does not check.
		List<PVal> props = getProperties(r, pName);
		ArrayList<String> vals = new ArrayList<String>();
		for(PVal p : props)
		{
			vals.add(p.getValue());
		}

		return vals;
	}

	/**
	 * Indicates if a record has a certain property at all.<br><br>
	 * 
	 * @param r
	 * @param pName
	 * @return
	 */
	public static boolean propertyExists(Record r, String pName)
	{
		return getFirstProperty(r, pName) != null;
	}

	/**
	 * Indicates if a record has a certain property value at least once.<br><br>
	 * 
	 * @param r
	 * @param pName
	 * @param pValue
	 * @return
	 */
	public static boolean propertyValueExists(Record r, String pName, String pValue)
	{
		List<String> vals = getPropertyValues(r, pName);
		
		for(String v : vals)
		{
			// A null pValue never matches.
			if(v.equals(pValue))
			{
				return true;
			}
		}

		return false;
	}
	
	
	/*
	 * START MULTI UTILS
	 *
	 * Usage:
	 * 
	 * In the adapter's execute(...) method, you can do something like this:
	 * 
	 * RecordUtils mUtils = new RecordUtils(record);
	 * // do work on mUtils
	 */
	
	private Map<String, List<String>> mProps;
	/**
	 * Values are grouped by name in record order. Later changes to the record are not seen, and a
	 * null record leaves the map empty.
	 */
	public RecordUtils(Record r)
	{
		mProps = new HashMap<String, List<String>>();
		if(r == null)
		{
			if(logger.isLoggable(Level.INFO))
				logger.info("RecordUtils(Record) called with null record");
			return;
		}
		for(PVal p : r)
		{
			List<String> vals = mProps.get(p.getName());
			if(vals == null)
			{
				vals = new ArrayList<String>();
			}
			vals.add(p.getValue());
			mProps.put(p.getName(), vals);
		}
	}
	
	public PVal getFirstProperty(String pName)
	{
		String val = getFirstPropertyValue(pName);
		if(val == null) return null;
		// This is a new PVal, so changing it does not affect the record.
		return new PVal(pName, val);
	}
	
	public String getFirstPropertyValue(String pName)
	{
		List<String> vals = getPropertyValues(pName);
		if(vals.isEmpty()) return null;
		return vals.get(0); 
	}
	
	public List<PVal> getProperties(String pName)
	{
		List<String> vals = getPropertyValues(pName);
		List<PVal> ret = new ArrayList<PVal>();
		for(String v : vals)
		{
			ret.add(new PVal(pName, v));
		}
		return ret;
	}
	
	public List<String> getPropertyValues(String pName)
	{
		// A null name returns null, so propertyExists and propertyValueExists require a non-null
		// name.
		if(pName == null)
		{
			if(logger.isLoggable(Level.INFO))
				logger.info("RecordUtils.getProperty(Record, String) called with null property name");
			return null;
		}
		List<String> ret = mProps.get(pName);
		if(ret == null)
		{
			// An unknown name gets a fresh empty list, not one stored in the map.
			return new ArrayList<String>();
		}
		// This is the stored list itself, so a caller that changes it changes the snapshot.
		return ret;
	}
	
	public boolean propertyExists(String pName)
	{
		return !getPropertyValues(pName).isEmpty();
	}

	public boolean propertyValueExists(String pName, String pValue)
	{
		List<String> vals = getPropertyValues(pName);
		
		for(String v : vals)
		{
			if(v.equals(pValue))
			{
				return true;
			}
		}

		return false;
	}
}
