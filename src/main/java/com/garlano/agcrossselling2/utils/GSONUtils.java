/*
 * Reads ints, longs and enum constants from loosely typed maps by parsing each value's text as a
 * double, so both numbers and numeric strings work.
 */
package com.garlano.agcrossselling2.utils;

import java.util.AbstractMap;
import java.util.EnumSet;

public class GSONUtils {
	
	/**
	 * An absent key gives -1; "3.0" gives 3 and "2.9" truncates to 2; non-numeric text throws
	 * NumberFormatException.
	 */
	public static int getIntFromMap(AbstractMap<String, Object> map, String key) {
		int value = -1;
		
		Object rawobject = map.get(key);
		if (rawobject != null) {
			value = Double.valueOf(rawobject.toString()).intValue();
		}
		
		return value;
	}
	
	public static Long getLongFromMap(AbstractMap<String, Object> map, String key) {
		Object rawobject = map.get(key);
		if (rawobject != null) {
			return Double.valueOf(rawobject.toString()).longValue();
		}
		
		return null;
	}
	
	public static <E extends Enum<E>> E getEnumFromString(Class<E> enum_class, String name) {
		for (E e : EnumSet.allOf(enum_class)){
			if (e.name().equalsIgnoreCase(name)) {
				return e;
			}
		}
		
		return null;
	}
	
	public static <E extends Enum<E>> E getEnumFromInt(Class<E> enum_class, int ordinal) {
		for (E e : EnumSet.allOf(enum_class)){
			if (e.ordinal() == ordinal) {
				return e;
			}
		}
		
		return null;
	}
	
	/**
	 * A numeric value is matched by ordinal, and the -1 from a missing key matches none, giving
	 * null; non-numeric text makes parsing throw, so the value is matched by name ignoring case.
	 */
	public static <E extends Enum<E>> E getEnumFromMap(AbstractMap<String, Object> map, String key, Class<E> enum_class) {
		E ret = null;
		try {
			int ordinal = getIntFromMap(map, key);
			ret = getEnumFromInt(enum_class, ordinal);
		} catch (Exception e) {
			// not numeric, look the value up by enum name
			String name = (String) map.get(key);
			ret = getEnumFromString(enum_class, name);
		}
 		
		return ret;
	}

}
