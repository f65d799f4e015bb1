/*
 * Checks which path names ConSecureTranslator derives from a policy's global and rule resource
 * XPaths for an event about INVOICE_2. The metadata document is loaded once for all tests. paths()
 * builds a one-off policy and event, then collects the path name of each resource the translator
 * returns.
 */
package com.ibm.tspm_filenet.consecure.enforcer;

import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.INVOICE_2;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.filenet.consecure.eventhandler.ConSecureEventObject;
import com.ibm.tspm_filenet.consecure.ConSecureTestRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConSecureTranslatorTest {
	static final String REPORTS_FOLDER = "//app:Folder[Name/currentValue='Reports']";

	@BeforeAll
	static void metadata() throws Exception {
		ConSecureTestRun.reset(true);
		ConSecureTestRun.login().setMetadataDocument(ConSecureTestRun.metadata());
	}

	static ArrayList<String> list(String xpath) {
		// A null XPath gives an empty list, so a policy can be built with no global or no rule
		// resource.
		return xpath == null ? new ArrayList<>() : new ArrayList<>(List.of(xpath));
	}

	static List<String> paths(String global, String rule, String eventName, String path) throws Exception {
		ConSecureEnforcePolicy policy = new ConSecureEnforcePolicy();
		policy.setGlobalResources(list(global));
		policy.setRuleResources(list(rule));
		ConSecureEventObject event = new ConSecureEventObject();
		event.setEventName(eventName);
		event.setId(INVOICE_2);
		event.setPath(path);
		List<String> paths = new ArrayList<>();
		// The result is iterated as raw objects and cast, so every element must be a
		// ConSecureResource.
		for (Object resource : new ConSecureTranslator(policy, event).getFileNetPaths())
			paths.add(((ConSecureResource) resource).getPathName());
		return paths;
	}

	@Test
	void globalAndRuleResourcesMeetByPath() throws Exception {
		// With both XPaths only paths matched by both remain, leaving the one invoice under
		// Reports. With no rule every invoice is kept, and with no global the rule alone decides.
		assertEquals(List.of("/Finance/Reports/Invoice-002"), paths("//app:Invoice", REPORTS_FOLDER, "BatchModeEnforceEvent", null));
		assertEquals(List.of("/Finance/Invoice-001", "/Finance/Reports/Invoice-002"), paths("//app:Invoice", null, "BatchModeEnforceEvent", null));
		assertEquals(List.of("/Finance/Reports"), paths(null, REPORTS_FOLDER, "BatchModeEnforceEvent", null));
	}

	@Test
	void nodesOfNoFileNetTypeAreSkipped() throws Exception {
		// //Status matches nodes of no FileNet type, and these add nothing to the result.
		assertEquals(List.of("/Finance/Reports"), paths(null, "//Status | " + REPORTS_FOLDER, "BatchModeEnforceEvent", null));
	}

	@Test
	void fileResourcesFollowTheEventsIdAndFolderResourcesItsPath() throws Exception {
		// For an UpdateEvent a file resource follows the event's id even when its path is
		// /Finance, and a folder resource follows the event's path. A ContextTimeEvent is not
		// narrowed, so both folders come back.
		assertEquals(List.of("/Finance/Reports/Invoice-002"), paths("//app:Invoice", null, "UpdateEvent", "/Finance"));
		assertEquals(List.of("/Finance/Reports"), paths("//app:Folder", null, "UpdateEvent", "/Finance/Reports"));
		assertEquals(List.of("/Finance", "/Finance/Reports"), paths("//app:Folder", null, "ContextTimeEvent", "/Finance/Reports"));
	}
}
