package com.ibm.tspm_filenet.consecure.scheduler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task at each time its repeater gives, until the repeater gives null or the scheduler is
 * cancelled.
 */
public class ConSecureScheduler {

	private final Timer timer = new Timer(true);

	public void schedule(final ConSecureSchedulerTask task, final ConSecureScheduleRepeater repeater) {
		Date time = repeater.next();
		if (time != null) {
			timer.schedule(new TimerTask() {
				public void run() {
					task.run();
					try {
						schedule(task, repeater);
					} catch (IllegalStateException cancelled) {
						// cancel() was called while the task ran
					}
				}
			}, time);
		}
	}

	public void cancel() {
		timer.cancel();
	}
}
