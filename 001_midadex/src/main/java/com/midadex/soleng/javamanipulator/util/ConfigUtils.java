package com.midadex.soleng.javamanipulator.util;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;

import java.util.Set;

public class ConfigUtils {

	/*
	 * Finds a property in a configuration, returning either a matching value or null
	 * Throws an AdapterException if multiple values are given.  This is intended as a
	 * utility for a pass-through that can be given at most once.  Invoking code must
	 * handle null result as it sees fit.
	 */
	public static String getNonRequiredSingletonValue(final AdapterConfig config, final String property) throws AdapterException
	{
		// Reads the raw value set directly, so a missing key and an empty set both give null.
		Set<String> valueSet = config.map.get(property);
		String value = null;
		if (valueSet != null && !valueSet.isEmpty())
		{
		    // More than one value is rejected rather than picking one, because Set iteration order
		    // would make the choice arbitrary.
		    if (valueSet.size() > 1) {
		        throw new AdapterException("Only one property value may be given for pass-through property <" + property + ">.");
		    }
		    else {
		        value = valueSet.iterator().next();
		    }
		}
		
		return value;
	}

	/*
	 * Finds the value of a required (exactly 1) property value.  Throw an AdapterException
	 * if the required value is not provided.  Also throws an exception if 
	 * more than one value is given.
	 */
	public static String getRequiredSingletonValue(final AdapterConfig config, final String property) throws AdapterException 
	{
		// An absent value and a duplicated value both fail here, the duplicate with the message
		// from the lookup above.
		String value = getNonRequiredSingletonValue(config, property);
		
		if (value == null) {
		    throw new AdapterException("Required property <" + property + "> has no pass-through value.");
		}
		
		return value;
	}
}
