/*
 * Checks that a server start restores saved credentials and policy. The test grants an ACL entry
 * by hand and saves credentials and a policy into WEB-INF, as a previous run would have. It then
 * clears the engine's login and starts the server. The engine must have the policy cached and one
 * scheduler set up, and the next upload must replace the restored grants with the new policy's
 * grants only.
 */
package com.ibm.tspm_filenet.consecure.connector;

import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.ALICE;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.INVOICE_1;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.entries;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.entriesAre;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.tspm_filenet.consecure.ConSecureTestRun;
import com.ibm.tspm_filenet.consecure.enforcer.ConSecureEnforcer;
import com.ibm.tspm_filenet.consecure.policyengine.ConSecurePolicyEngine;
import com.ibm.tspm_filenet.consecure.security.ConSecureFilenetCredentials;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

class ConSecureRestartTest {

	@Test
	void savedPolicyIsBackAfterARestartAndTheNextUploadRevokesIt() throws Exception {
		ConSecureTestRun.reset(true);
		ConSecurePolicyEngine pe = ConSecureTestRun.login();
		// Gives the restored policy grants for a revoke to take away. After the upload this entry
		// must be gone.
		new ConSecureEnforcer().setPermissionForDocument(INVOICE_1, ALICE, "View", "Permit");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("webapp/WEB-INF/cren.ser"))) {
			out.writeObject(ConSecureTestRun.credentials());
		}
		String policy = Files.readString(Paths.get("../test-classes/TspmPolicy.xml"));
		Files.writeString(Paths.get("webapp/WEB-INF/TspmPolicy.xml"), policy);
		// Clearing the login means the login after startup can only come from the saved cren.ser.
		pe.setCredentials(new ConSecureFilenetCredentials());
		Server server = ConSecureTestRun.startServer();
		try {
			assertFalse(pe.isPolicyCacheEmpty());
			waitFor(() -> pe.getSchedulerList().size() == 1);
			assertEquals(1, pe.getSchedulerList().size());
			ConSecureWebApplicationTest.upload(policy.replace("cn=alice,ou=users", "cn=bob,ou=users").replace("cn=Managers", "cn=Auditors"));
			waitFor(() -> entriesAre(INVOICE_1, "Auditors:1", "bob:1"));
			assertEquals(List.of("Auditors:1", "bob:1"), entries(INVOICE_1));
		} finally {
			server.stop();
		}
	}
}
