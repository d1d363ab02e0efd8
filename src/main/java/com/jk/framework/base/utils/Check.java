/*
 * Static checks that return true when an object, string or collection is null or holds nothing.
 */
package com.jk.framework.base.utils;

import java.util.Collection;

public class Check {

	public static boolean NuNObj(Object obj) {
		return obj == null;
	}

	// null, empty or only white space
	public static boolean NuNStr(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean NuNCollection(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
