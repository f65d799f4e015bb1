/*
 * Checks that adding a batch-mode event drops the queued events of other kinds, while earlier
 * batch-mode events keep their order.
 */
package com.ibm.tspm_filenet.consecure.policyengine;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.filenet.consecure.eventhandler.ConSecureBatchModeEnforceEvent;
import com.ibm.filenet.consecure.eventhandler.ConSecurePropertyChangeEvent;

import org.junit.jupiter.api.Test;

class ConSecureEventQueueTest {

	@Test
	void batchModeEventDropsQueuedEventsOfOtherKinds() {
		ConSecureEventQueue queue = new ConSecureEventQueue();
		Object revoke = new ConSecureBatchModeEnforceEvent(), enforce = new ConSecureBatchModeEnforceEvent();
		Object change = new ConSecurePropertyChangeEvent(), laterChange = new ConSecurePropertyChangeEvent();
		queue.add(revoke);
		queue.add(change);
		queue.add(enforce);
		queue.add(laterChange);
		// change was dropped when enforce arrived, but laterChange was added after it and
		// survives.
		assertSame(revoke, queue.get());
		assertSame(enforce, queue.get());
		assertSame(laterChange, queue.get());
		assertTrue(queue.isEmpty());
	}
}
