/*
 * Checks event handling by the policy engine against a store loaded with metadata and the test
 * policy. engine() resets the store, logs in, loads metadata and parses the policy from a path
 * relative to the working directory. One test runs the engine on its own thread and feeds it
 * events through its queue. The other calls the private enforcer method by reflection to handle
 * one event at a time.
 */
package com.ibm.tspm_filenet.consecure.policyengine;

import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.INVOICE_1;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.entries;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.entriesAre;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.filenet.consecure.eventhandler.ConSecureContextTimeEvent;
import com.ibm.filenet.consecure.eventhandler.ConSecureEventObject;
import com.ibm.filenet.consecure.eventhandler.ConSecureProperty;
import com.ibm.filenet.consecure.eventhandler.ConSecurePropertyChangeEvent;
import com.ibm.tspm_filenet.consecure.ConSecureTestRun;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConSecurePolicyEngineTest {

	/**
	 * Builds an UpdateEvent for INVOICE_1 whose Status property moves from previous to current.
	 */
	static ConSecurePropertyChangeEvent statusChange(String previous, String current) {
		ConSecurePropertyChangeEvent event = new ConSecurePropertyChangeEvent();
		event.setEventName("UpdateEvent");
		event.setClassName("Invoice");
		event.setId(INVOICE_1);
		event.setPath("/Finance/Invoice-001");
		ConSecureProperty status = new ConSecureProperty();
		status.setPropertyName("Status");
		status.setPreviousValue(previous);
		status.setCurrentValue(current);
		event.getMap().put("Status", status);
		return event;
	}

	static ConSecurePolicyEngine engine() throws Exception {
		ConSecureTestRun.reset(true);
		ConSecurePolicyEngine pe = ConSecureTestRun.login();
		pe.setMetadataDocument(ConSecureTestRun.metadata());
		// The relative path resolves only when the tests run from a directory beside test-classes.
		pe.setPolicyCache(pe.parse(new File("../test-classes/TspmPolicy.xml")));
		return pe;
	}

	@Test
	void anEventThatFailsLeavesTheEngineServingTheNextOne() throws Exception {
		ConSecurePolicyEngine pe = engine();
		Thread worker = new Thread(pe);
		// As a daemon, the worker does not keep the JVM alive after the test ends.
		worker.setDaemon(true);
		worker.start();
		ConSecureContextTimeEvent unknownRule = new ConSecureContextTimeEvent();
		unknownRule.setEventName("ContextTimeEvent");
		unknownRule.setRuleID("NoSuchRule");
		// The first event names a rule the policy lacks, and its failure must not stop the worker.
		// The status change queued after it must still write the deny entries that waitFor waits
		// for.
		pe.addToQueue(unknownRule);
		pe.addToQueue(statusChange("Open", "Paid"));
		waitFor(() -> entriesAre(INVOICE_1, "Managers:2", "alice:2"));
		assertEquals(List.of("Managers:2", "alice:2"), entries(INVOICE_1));
	}

	@Test
	void valuesPresentBeforeAndAfterCauseNoAclWork() throws Exception {
		ConSecurePolicyEngine pe = engine();
		Method enforcer = ConSecurePolicyEngine.class.getDeclaredMethod("enforcer", ConSecureEventObject.class);
		enforcer.setAccessible(true);
		// Both sides list Open and Paid, the earlier one as paid, and no entry is written. So a
		// value present before and after starts no enforcement, even when its case differs.
		enforcer.invoke(pe, statusChange("paid,Open", "Open,Paid"));
		assertEquals(List.of(), entries(INVOICE_1));
		// A real change from Open to Paid applies the Deny View rule to both roles.
		enforcer.invoke(pe, statusChange("Open", "Paid"));
		assertEquals(List.of("Managers:2", "alice:2"), entries(INVOICE_1));
	}
}
