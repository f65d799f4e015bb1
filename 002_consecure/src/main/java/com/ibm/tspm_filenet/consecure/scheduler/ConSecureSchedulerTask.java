package com.ibm.tspm_filenet.consecure.scheduler;

/**
 * The work that a ConSecureScheduler runs at each time its repeater gives.
 */
public abstract class ConSecureSchedulerTask implements Runnable {
}
