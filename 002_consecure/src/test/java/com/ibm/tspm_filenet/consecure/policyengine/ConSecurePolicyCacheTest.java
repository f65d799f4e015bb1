/*
 * Checks how the policy engine parses the XACML policy on the test class path into its cache, and
 * how lookupCache picks enforce policies by event XPath. check() holds what all rules here share:
 * the same two roles and the global resource //app:Invoice. Effect, action and rule resource vary
 * per rule.
 */
package com.ibm.tspm_filenet.consecure.policyengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.sec.authz.xacml.config.XACMLSyntaxException;
import com.ibm.tspm_filenet.consecure.enforcer.ConSecureEnforcePolicy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConSecurePolicyCacheTest {
	private static final List<String> ROLES = List.of("cn=alice,ou=users,o=sample",
			"cn=Managers,ou=groups,o=sample");
	private final ConSecurePolicyEngine engine = ConSecurePolicyEngine.getConSecurePolicyEngineObject();

	@SuppressWarnings("unchecked")
	private List<ConSecureEnforcePolicy> lookUp(String eventXPath) throws Exception {
		File policy = new File(getClass().getResource("/TspmPolicy.xml").toURI());
		engine.setPolicyCache(engine.parse(policy));
		return engine.lookupCache(eventXPath);
	}

	private static void check(ConSecureEnforcePolicy p, String effect, String action, String resource) {
		// Roles are compared as an ordered list, so parsing must keep the order of the policy
		// file.
		assertEquals(ROLES, p.getRoleList());
		assertEquals(List.of("//app:Invoice"), p.getGlobalResources());
		assertEquals(effect, p.getEffect());
		assertEquals(action, p.getAction());
		assertEquals(List.of(resource), p.getRuleResources());
	}

	@Test
	void batchModeGivesEveryRuleWithItsContext() throws Exception {
		// BatchMode returns all three rules in file order. Only the scheduled Reports rule carries
		// context info, a map of time, start and end date, repeat and rule id.
		List<ConSecureEnforcePolicy> list = lookUp("BatchMode");
		assertEquals(3, list.size());
		check(list.get(0), "Permit", "View", "//app:Invoice[Status/currentValue='Open']");
		assertNull(list.get(0).getContextinfo());
		check(list.get(1), "Deny", "View", "//app:Invoice[Status/currentValue='Paid']");
		check(list.get(2), "Deny", "Modify", "//app:Folder[PathName/currentValue='/Finance/Reports']");
		assertEquals(Map.of("time", "09:30:00+05:30", "start-date", "2026-01-01", "end-date", "2030-12-31",
				"repeat", "Daily", "ruleid", "ReportsDaily"), list.get(2).getContextinfo());
	}

	@Test
	void eventXPathSelectsTheRuleHoldingIt() throws Exception {
		// An event XPath equal to one rule's condition returns just that rule.
		List<ConSecureEnforcePolicy> list = lookUp("Invoice[Status/currentValue='Open']");
		assertEquals(1, list.size());
		check(list.get(0), "Permit", "View", "//app:Invoice[Status/currentValue='Open']");
	}

	@Test
	void malformedPolicyIsASyntaxError(@TempDir Path dir) throws Exception {
		// An unclosed document fails parsing with XACMLSyntaxException.
		File bad = Files.writeString(dir.resolve("bad.xml"), "<PolicySet><Target>").toFile();
		assertThrows(XACMLSyntaxException.class, () -> engine.parse(bad));
	}
}
