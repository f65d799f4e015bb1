package com.ibm.tspm_filenet.consecure.policyengine;

import com.ibm.filenet.consecure.eventhandler.ConSecureBatchModeEnforceEvent;
import com.ibm.filenet.consecure.eventhandler.ConSecureEventObject;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Queue for ConSecureEventObject.
 *
 */
public class ConSecureEventQueue {

	/**
	 * LinkedList to store the queue.
	 */
	private LinkedList queue = new LinkedList();

	/**
	 * Adds objects to Linked list.
	 * 
	 * @param eo
	 *            The object to enqueue
	 */
	public void add(Object eo) {
		// If incoming event object is ConSecureBatchModeEnforceEvent, look through
		// the existing EventObject queue, and remove all non-ConSecureBatchModeEnforce
		// event objects.

		if (eo instanceof ConSecureBatchModeEnforceEvent) {
			// A batch-mode enforce event drops every pending event of any other kind but keeps
			// earlier batch-mode events, which stay ahead of the new one.
			for (Iterator iter = queue.iterator(); iter.hasNext();) {
				// Every queued item must be a ConSecureEventObject, or this cast fails.
				ConSecureEventObject ceo = (ConSecureEventObject) iter.next();
				if (!(ceo instanceof ConSecureBatchModeEnforceEvent)) {
					iter.remove();
				}
			}
		}
		queue.add(eo);
	}

	/**
	 * Return the first element of the queue.
	 * 
	 * @return first element
	 */
	public Object get() {

		// Removes in FIFO order. On an empty queue LinkedList throws NoSuchElementException, so
		// check isEmpty first.
		return queue.removeFirst();
	}

	public boolean isEmpty() {

		if (queue.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Return queue size.
	 * 
	 * @return
	 */
	public int getSize() {
		return queue.size();
	}
}
