/*
 * Checks how ConSecureEnforcer writes access entries into the XML store and reads them back
 * through entries(), which gives each entry of a path as name:type. In these results 1 follows a
 * Permit and 2 follows a Deny. The tests cover a grant replacing a direct deny, the View entries
 * added to parent folders, and a document filed in no folder. They also cover removal of every
 * direct entry of a grantee, how a role string becomes an entry name, and roles that match no user
 * or group.
 */
package com.ibm.tspm_filenet.consecure.enforcer;

import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.ALICE;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.INVOICE_1;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.INVOICE_2;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.entries;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.tspm_filenet.consecure.ConSecureTestRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConSecureEnforcerTest {
	static final String BOB = "cn=bob,ou=users,o=sample";
	final ConSecureEnforcer enforcer = new ConSecureEnforcer();

	/**
	 * Each test starts from a reset store and a new login, so entries written by one test never
	 * carry into the next.
	 */
	@BeforeEach
	void store() throws Exception {
		ConSecureTestRun.reset(false);
		ConSecureTestRun.login();
	}

	@Test
	void grantFirstRemovesTheGranteesDirectDenyEntries() throws Exception {
		enforcer.setPermissionForDocument(INVOICE_1, ALICE, "View", "Deny");
		enforcer.setPermissionForDocument(INVOICE_1, ALICE, "View", "Permit");
		// The first call's deny entry is gone, and only the one allow entry is left.
		assertEquals(List.of("alice:1"), entries(INVOICE_1));
	}

	@Test
	void parentFoldersGetAViewEntryUpToTheRootOrOneNamingTheGrantee() throws Exception {
		enforcer.setPermissionForDocument(INVOICE_2, ALICE, "View", "Permit");
		assertEquals(List.of("alice:1"), entries("/Finance/Reports"));
		assertEquals(List.of("alice:1"), entries("/Finance"));
		// The upward walk stops below the root, so "/" gets no entry.
		assertEquals(List.of(), entries("/"));
		// BOB now has a deny entry on /Finance. The next grant's walk adds an allow to
		// /Finance/Reports and stops at /Finance, which keeps bob:2 and gains no bob:1.
		enforcer.setPermissionForFolder("/Finance", BOB, "Modify", "Deny");
		enforcer.setPermissionForDocument(INVOICE_2, BOB, "View", "Permit");
		assertEquals(List.of("alice:1", "bob:1"), entries("/Finance/Reports"));
		assertEquals(List.of("alice:1", "bob:2"), entries("/Finance"));
	}

	@Test
	void documentFiledInNoFolderGetsItsEntryAlone() throws Exception {
		Path store = Paths.get("filenet-store.xml");
		// Removes the filedIn element from the store file in the working directory, so INVOICE_1
		// has no parent folder to walk to.
		Files.writeString(store, Files.readString(store).replace("<filedIn>/Finance</filedIn>", ""));
		enforcer.setPermissionForDocument(INVOICE_1, ALICE, "View", "Permit");
		assertEquals(List.of("alice:1"), entries(INVOICE_1));
		assertEquals(List.of(), entries("/Finance"));
	}

	@Test
	void removalRemovesEveryDirectEntryOfTheGrantee() throws Exception {
		enforcer.setPermissionForDocument(INVOICE_1, ALICE, "View", "Permit");
		enforcer.setPermissionForDocument(INVOICE_1, BOB, "View", "Deny");
		enforcer.removePermissionForDocument(INVOICE_1, ALICE, "View", "Permit");
		// Only BOB's deny remains even though the removal named View and Permit, because every
		// direct entry of ALICE is removed.
		assertEquals(List.of("bob:2"), entries(INVOICE_1));
		enforcer.setPermissionForFolder("/Finance/Reports", ALICE, "View", "Permit");
		enforcer.removePermissionForFolder("/Finance/Reports", ALICE, "View", "Permit");
		assertEquals(List.of(), entries("/Finance/Reports"));
	}

	@Test
	void roleIsTheValueOfItsFirstNamePartOrThePlainName() throws Exception {
		// A plain name is used as it stands. For "bob,ou=users" the first comma-separated part
		// gives bob.
		enforcer.setPermissionForFolder("/Finance/Reports", "alice", "View", "Permit");
		enforcer.setPermissionForFolder("/Finance/Reports", "bob,ou=users", "View", "Deny");
		assertEquals(List.of("alice:1", "bob:2"), entries("/Finance/Reports"));
	}

	@Test
	void roleNamingNoUserOrGroupIsRefused() {
		// A name matching no user is refused. So is Manage, although Managers entries are written
		// elsewhere, which shows the lookup does not match on a prefix.
		assertThrows(ConSecureUserNotExistException.class,
				() -> enforcer.setPermissionForFolder("/Finance", "cn=nobody,o=sample", "View", "Permit"));
		assertThrows(ConSecureUserNotExistException.class,
				() -> enforcer.setPermissionForFolder("/Finance", "cn=Manage,ou=groups,o=sample", "View", "Permit"));
	}
}
