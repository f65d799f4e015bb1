/*
 * Schedule generator contract: each next() call returns the following run time.
 */
package com.ibm.tspm_filenet.consecure.scheduler;

import java.util.Date;

public interface ConSecureScheduleRepeater {
	Date next();
}
