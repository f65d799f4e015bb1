/*
 * Checks the static updaters that edit the metadata document after rename and property events.
 * Each test loads the metadata into a freshly logged-in engine and calls one updater with an
 * object id. It then reads values back by XPath from the engine's metadata document, so the
 * updaters must work on that same document.
 */
package com.ibm.tspm_filenet.consecure.policyengine;

import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.INVOICE_1;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.INVOICE_2;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.REPORTS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.tspm_filenet.consecure.ConSecureTestRun;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConSecureIncrementalUpdateXMLTest {
	ConSecurePolicyEngine pe;

	@BeforeEach
	void metadata() throws Exception {
		ConSecureTestRun.reset(true);
		pe = ConSecureTestRun.login();
		pe.setMetadataDocument(ConSecureTestRun.metadata());
	}

	String value(String id, String property) throws Exception {
		// Finds the element whose Id/currentValue equals id and returns the text of the named
		// child, or an empty string if nothing matches. The id is placed inside single quotes, so
		// it must not contain one.
		return XPathFactory.newInstance().newXPath().evaluate("//*[Id/currentValue='" + id + "']/" + property, pe.getMetadataDocument());
	}

	@Test
	void folderRenameRewritesThePathNameOfEverythingUnderIt() throws Exception {
		// Renaming REPORTS rewrites its own path and the path of INVOICE_2 filed under it.
		// INVOICE_1, directly under /Finance, keeps its path.
		ConSecureIncrementalUpdateXML.updateFolderNameChange("Archive2024", "/Finance/Archive2024", REPORTS);
		assertEquals("Archive2024", value(REPORTS, "Name"));
		assertEquals("/Finance/Archive2024", value(REPORTS, "PathName"));
		assertEquals("/Finance/Archive2024/Invoice-002", value(INVOICE_2, "PathName"));
		assertEquals("/Finance/Invoice-001", value(INVOICE_1, "PathName"));
	}

	@Test
	void documentRenameChangesNameTitleAndTheEndOfThePath() throws Exception {
		ConSecureIncrementalUpdateXML.updateDocumentNameChange("Invoice-009", "/Finance/Invoice-009", INVOICE_1);
		assertEquals("Invoice-009", value(INVOICE_1, "Name"));
		assertEquals("Invoice-009", value(INVOICE_1, "DocumentTitle"));
		assertEquals("/Finance/Invoice-009", value(INVOICE_1, "PathName"));
	}

	@Test
	void propertyUpdateReplacesEveryCurrentValue() throws Exception {
		// The given list replaces the old values rather than being added to them.
		ConSecureIncrementalUpdateXML.updatePropertyValue("Region", new ArrayList<>(List.of("West")), INVOICE_1);
		assertEquals("West", value(INVOICE_1, "Region"));
	}
}
