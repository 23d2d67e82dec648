/*
 * Stand-in for SpringSource's util library (com.springsource.util.common), which no registry here
 * serves. It holds only what RolesImpl calls, and hands the work on to Spring's CollectionUtils.
 */
package com.springsource.util.common;

import java.util.Collection;

public final class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * True when any element of candidates is in source.
	 */
	public static boolean containsAny(Collection<?> source, Collection<?> candidates) {
		return org.springframework.util.CollectionUtils.containsAny(source, candidates);
	}
}
