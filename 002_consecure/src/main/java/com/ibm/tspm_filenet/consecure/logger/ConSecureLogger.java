package com.ibm.tspm_filenet.consecure.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the adapter's log through java.util.logging, under the logger of the calling class.
 */
public class ConSecureLogger {

	public static void debug(String className, String message) {
		Logger.getLogger(className).fine(message);
	}

	public static void info(String className, String message) {
		Logger.getLogger(className).info(message);
	}

	public static void error(String className, String message, Throwable cause) {
		Logger.getLogger(className).log(Level.SEVERE, message, cause);
	}
}
