/*
 * Drives the deployed adapter over HTTP in a fixed order, and each test relies on the state the
 * previous one left. The steps are: credential hand-over, a model request that records the model
 * file name, the metadata tree, two policy uploads, a property change, a timed rule, and metadata
 * change events. Events are Java-serialized and posted as octet-stream to the connector servlet;
 * policies go up as multipart form data. Enforcement is asynchronous, so each check polls the ACLs
 * or out.xml with waitFor before asserting.
 */
package com.ibm.tspm_filenet.consecure.connector;

import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.INVOICE_1;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.INVOICE_2;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.REPORTS;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.base64;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.entries;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.entriesAre;
import static com.ibm.tspm_filenet.consecure.ConSecureTestRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.filenet.consecure.eventhandler.ConSecureEventObject;
import com.ibm.filenet.consecure.eventhandler.ConSecureMetaDataChangeEvent;
import com.ibm.filenet.consecure.eventhandler.ConSecureProperty;
import com.ibm.filenet.consecure.eventhandler.ConSecurePropertyChangeEvent;
import com.ibm.tspm_filenet.consecure.ConSecureTestRun;
import com.ibm.tspm_filenet.consecure.policyengine.ConSecurePolicyEngine;
import com.ibm.tspm_filenet.consecure.security.ConSecureFilenetCredentials;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The policy manager's requests and FileNet's events, in order, over HTTP to the web application
 * as web.xml joins it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConSecureWebApplicationTest {
	static final String BASE = "http://localhost:8080/TSPMAdapterForFilenet/";
	/**
	 * Static and reassignable because the first test restarts the server, and AfterAll must stop
	 * whichever instance is current.
	 */
	static Server server;
	static String policy;

	@BeforeAll
	static void start() throws Exception {
		ConSecureTestRun.reset(false);
		policy = Files.readString(Paths.get("../test-classes/TspmPolicy.xml"));
		server = ConSecureTestRun.startServer();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Sends a GET when there is no body and a POST of the given content type otherwise. Returns
	 * the response body whatever the status code.
	 */
	static String send(String path, String contentType, byte[] body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path));
		if (body != null)
			request.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofByteArray(body));
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	static String get(String query) throws Exception {
		return send("TSPMAdapterMetadataServlet" + query, null, null);
	}

	/**
	 * Builds a one-part multipart body by hand with boundary TSPM, form field policy and file name
	 * policy.xml. The CRLF line ends and the closing --TSPM-- follow the multipart format.
	 */
	static String upload(String xacml) throws Exception {
		String part = "--TSPM\r\nContent-Disposition: form-data; name=\"policy\"; filename=\"policy.xml\"\r\n"
				+ "Content-Type: text/xml\r\n\r\n" + xacml + "\r\n--TSPM--\r\n";
		return send("TSPMAdapterConnectorServlet", "multipart/form-data; boundary=TSPM", part.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Takes the name from the last path segment, so /Finance/Archive2024 gives Archive2024. Then
	 * posts the serialized object and ignores the reply.
	 */
	static void post(ConSecureEventObject event, String eventName, String className, String id, String path) throws Exception {
		event.setEventName(eventName);
		event.setClassName(className);
		event.setId(id);
		event.setPath(path);
		event.setName(path.substring(path.lastIndexOf('/') + 1));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(event);
		send("TSPMAdapterConnectorServlet", "application/octet-stream", bytes.toByteArray());
	}

	/**
	 * Strips all whitespace so checks don't depend on indentation. A missing or unreadable file
	 * reads as empty, which keeps waitFor polling.
	 */
	static String outXml() {
		try {
			return Files.readString(Paths.get("out.xml")).replaceAll("\\s", "");
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	@Order(1)
	void credentialsAreHandedOverAndReadBackAfterARestart() throws Exception {
		// The hand-over is Base64 of the encoded user and the encoded password joined by a colon.
		// The reply lists the available applications, here only Finance.
		String handOver = base64(base64("p8admin") + ":" + base64("Filenet1"));
		assertEquals("Finance", get("?application=*&usrpswd=" + handOver));
		assertTrue(Files.exists(Paths.get("webapp/WEB-INF/cren.ser")));
		ConSecurePolicyEngine pe = ConSecurePolicyEngine.getConSecurePolicyEngineObject();
		// Clearing the engine's login before the restart shows that the username, still encoded,
		// comes back from cren.ser.
		pe.setCredentials(new ConSecureFilenetCredentials());
		server.stop();
		server = ConSecureTestRun.startServer();
		assertEquals(base64("p8admin"), pe.getCredentials().getUsername());
	}

	@Test
	@Order(2)
	void modelIsServedAndRecorded() throws Exception {
		assertTrue(get("?data=model&application=Finance").contains("targetNamespace=\"Finance.xsd\""));
		assertTrue(Files.readString(Paths.get("TSPM_Adapter_For_Filenet/properties/TSPMAdapterForFilenetConnector.properties"))
				.contains("ApplicationModelFileName=Finance.xsd"));
		// A name containing a path step and an unknown application get the same refusal. A request
		// with no parameters gets an empty body.
		assertEquals("Requested XSD file is not available", get("?data=model&application=../web"));
		assertEquals("Requested XSD file is not available", get("?data=model&application=Payroll"));
		assertEquals("", get(""));
	}

	@Test
	@Order(3)
	void metadataIsTheFolderTree() throws Exception {
		// Adds a property whose value contains XML special characters, to check that the metadata
		// comes back escaped.
		String store = Files.readString(Paths.get("filenet-store.xml"));
		Files.writeString(Paths.get("filenet-store.xml"), store.replace("<string name=\"Status\">Open</string>",
				"<string name=\"Status\">Open</string><string name=\"Remark\">R&amp;D &lt;draft&gt;</string>"));
		String xml = get("?data=metadata&application=Finance");
		assertTrue(xml.startsWith("<?xml"));
		// A multi-valued property lists one currentValue per value, followed by its
		// propertyValues.
		for (String part : new String[] { "<app:Folder xmlns:app=\"Finance.xsd\"", "<Id><currentValue>" + INVOICE_2,
				"<Name><currentValue>Reports</currentValue></Name>", "<Status><currentValue>Paid</currentValue></Status>",
				"<currentValue>North</currentValue><currentValue>East</currentValue><propertyValues>North</propertyValues>",
				"<PathName><currentValue>/Finance/Reports/Invoice-002</currentValue></PathName>",
				"<Remark><currentValue>R&amp;D &lt;draft&gt;</currentValue></Remark>" })
			assertTrue(xml.contains(part), part);
	}

	@Test
	@Order(4)
	void policyUploadSetsTheAclsAndASecondUploadRevokesThem() throws Exception {
		assertTrue(upload(policy).contains("XACML FileName : TspmPolicy.xml"));
		// The two invoices get different access types, 1 and 2. The root folder must keep no
		// direct entries.
		waitFor(() -> entriesAre(INVOICE_1, "Managers:1", "alice:1") && entriesAre(INVOICE_2, "Managers:2", "alice:2")
				&& entriesAre("/Finance/Reports", "Managers:1", "alice:1"));
		assertEquals(List.of("Managers:1", "alice:1"), entries(INVOICE_1));
		assertEquals(List.of("Managers:2", "alice:2"), entries(INVOICE_2));
		assertEquals(List.of("Managers:1", "alice:1"), entries("/Finance"));
		assertEquals(List.of(), entries("/"));
		Thread.sleep(1000);
		// The engine is kept busy until the new policy has replaced the old one, yet the revoke takes the old one.
		synchronized (ConSecurePolicyEngine.getConSecurePolicyEngineObject()) {
			// The second upload names a different group and user, so the result shows both that
			// the old grants are gone and that the new ones are set.
			new Thread(() -> {
				try {
					upload(policy.replace("cn=alice,ou=users", "cn=bob,ou=users").replace("cn=Managers", "cn=Auditors"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			Thread.sleep(3000);
		}
		waitFor(() -> entriesAre(INVOICE_1, "Auditors:1", "bob:1") && entriesAre(INVOICE_2, "Auditors:2", "bob:2"));
		assertEquals(List.of("Auditors:1", "bob:1"), entries(INVOICE_1));
		assertEquals(List.of("Auditors:2", "bob:2"), entries(INVOICE_2));
	}

	@Test
	@Order(5)
	void propertyChangeMovesTheAclsToThePolicyOfTheNewValue() throws Exception {
		// INVOICE_2's Status changes from Paid to Open. Its ACL must move to access type 1 under
		// the second policy's grantees, and out.xml must show the new value.
		ConSecurePropertyChangeEvent event = new ConSecurePropertyChangeEvent();
		ConSecureProperty status = new ConSecureProperty();
		status.setPropertyName("Status");
		status.setPreviousValue("Paid");
		status.setCurrentValue("Open");
		event.getMap().put("Status", status);
		post(event, "UpdateEvent", "Invoice", INVOICE_2, "/Finance/Reports/Invoice-002");
		waitFor(() -> entriesAre(INVOICE_2, "Auditors:1", "bob:1"));
		assertEquals(List.of("Auditors:1", "bob:1"), entries(INVOICE_2));
		waitFor(() -> outXml().contains("<Status><currentValue>Open</currentValue></Status><Region><currentValue>South"));
		assertTrue(outXml().contains("<Status><currentValue>Open</currentValue></Status><Region><currentValue>South"));
	}

	@Test
	@Order(6)
	void contextTimeRuleGetsItsAclWhenItsTimeComes() throws Exception {
		// Makes sure the current second is at most 45, so the rule time (the next whole minute) is
		// at least about 15 seconds away. For example, at 10:14:50 it sleeps 11 s to 10:15:01, and
		// the rule time becomes 10:16. LocalTime.toString drops zero seconds, hence the appended
		// ":00".
		Thread.sleep(1000);
		if (LocalTime.now().getSecond() > 45)
			Thread.sleep((61 - LocalTime.now().getSecond()) * 1000L);
		String time = LocalTime.now().plusMinutes(1).withSecond(0).withNano(0).toString();
		// Removes the two status rules, leaving the timed rule, and moves its time from 09:30:00
		// to the coming minute. Until then INVOICE_2 must have no direct entries; after that it
		// gets the timed rule's grants.
		upload(policy.replaceAll("(?s)<Rule RuleId=\"(Open|Paid)Invoices\".*?</Rule>", "").replace("09:30:00", time + ":00"));
		waitFor(() -> entriesAre(INVOICE_2));
		assertEquals(List.of(), entries(INVOICE_2));
		waitFor(() -> entriesAre(INVOICE_2, "Managers:2", "alice:2"));
		assertEquals(List.of("Managers:2", "alice:2"), entries(INVOICE_2));
	}

	@Test
	@Order(7)
	void metadataChangesReachTheMetadataDocument() throws Exception {
		// Renaming the folder must change its name and path and the path of the document inside
		// it. Deleting INVOICE_1 must remove it from out.xml.
		String renamed = "<Name><currentValue>Archive2024</currentValue></Name><PathName><currentValue>/Finance/Archive2024</currentValue>";
		String moved = "<currentValue>/Finance/Archive2024/Invoice-002</currentValue>";
		post(new ConSecureMetaDataChangeEvent(), "FolderNameChangeEvent", "Folder", REPORTS, "/Finance/Archive2024");
		waitFor(() -> outXml().contains(moved));
		post(new ConSecureMetaDataChangeEvent(), "DeletionEvent", "Invoice", INVOICE_1, "/Finance/Invoice-001");
		waitFor(() -> outXml().contains(moved) && !outXml().contains("Invoice-001"));
		String xml = outXml();
		assertTrue(xml.contains(renamed) && xml.contains(moved));
		assertFalse(xml.contains("Invoice-001"));
		// A text/plain post is neither an upload nor an event, and the servlet answers it with a
		// fixed message.
		assertEquals("This is Different Case  text/plain", send("TSPMAdapterConnectorServlet", "text/plain", new byte[0]).trim());
	}
}
