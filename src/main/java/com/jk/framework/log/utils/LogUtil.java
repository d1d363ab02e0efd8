/*
 * Passes a format and its arguments straight to the given SLF4J logger at error or info level.
 */
package com.jk.framework.log.utils;

import org.slf4j.Logger;

public class LogUtil {

	public static void error(Logger logger, String format, Object... args) {
		logger.error(format, args);
	}

	public static void info(Logger logger, String format, Object... args) {
		logger.info(format, args);
	}
}
