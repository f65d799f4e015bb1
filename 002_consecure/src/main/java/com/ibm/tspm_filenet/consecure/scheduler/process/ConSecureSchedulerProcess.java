/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.ibm.tspm_filenet.consecure.scheduler.process;

public class ConSecureSchedulerProcess {
	
	public ConSecureSchedulerProcess() {
		
	}
}
