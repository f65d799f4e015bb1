/*
 * Shared helpers for the web-application tests, which all run in one working directory. reset
 * copies the sample store and the connector settings fresh and deletes any saved credentials and
 * policy. credentials and login supply the adapter's encoded login. entries reads the direct ACL
 * of a folder or document back through the FileNet API, and waitFor with entriesAre lets tests
 * poll until asynchronous enforcement lands. startServer deploys the copied webapp at the address
 * the settings and the tests use.
 */
package com.ibm.tspm_filenet.consecure;

import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.security.AccessPermission;
import com.filenet.api.util.Id;
import com.ibm.tspm_filenet.consecure.connection.ConSecureFileNetConnection;
import com.ibm.tspm_filenet.consecure.connector.ConSecureMetadataServlet;
import com.ibm.tspm_filenet.consecure.policyengine.ConSecurePolicyEngine;
import com.ibm.tspm_filenet.consecure.security.ConSecureFilenetCredentials;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.xml.sax.InputSource;

/**
 * The test run's working directory (target/test-run, see the pom): fresh copies of the sample
 * store and the settings, the webapp copy served at the settings' URLs, and the store's ACLs.
 */
public class ConSecureTestRun {
	/**
	 * Object ids in the sample store. The tests pair INVOICE_1 with /Finance/Invoice-001,
	 * INVOICE_2 with /Finance/Reports/Invoice-002, and REPORTS with the folder /Finance/Reports.
	 */
	public static final String INVOICE_1 = "{0F1E2D3C-0000-4000-8000-000000000020}";
	public static final String INVOICE_2 = "{0F1E2D3C-0000-4000-8000-000000000021}";
	public static final String REPORTS = "{0F1E2D3C-0000-4000-8000-000000000011}";
	/**
	 * Distinguished name of the user the sample policy grants to. ACL entries list this grantee by
	 * short name.
	 */
	public static final String ALICE = "cn=alice,ou=users,o=sample";
	/**
	 * Path relative to the working directory. reset reads the unchanged copy two levels up and
	 * writes the working copy here.
	 */
	static final String CONNECTOR = "TSPM_Adapter_For_Filenet/properties/TSPMAdapterForFilenetConnector.properties";
	static final String KEY = "TSPMAdapterForFilenet.";

	/**
	 * Fresh store and settings, with no saved credentials or policy; modelRequested: the settings
	 * and model files as the first model request leaves them.
	 */
	public static void reset(boolean modelRequested) throws Exception {
		// Copied over any earlier copy, so edits a previous test made to the store are dropped.
		// The filenet.store property then names the copy for everything that follows.
		Files.copy(Paths.get("../../../stubs/filenet-store.xml"), Paths.get("filenet-store.xml"), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("filenet.store", "filenet-store.xml");
		Properties settings = new Properties();
		settings.load(new FileInputStream("../../" + CONNECTOR));
		// With modelRequested, both URLs gain the application parameter, for example a URL ending
		// in ?data=model becomes ?data=model&application=Finance. The model file name is recorded
		// and both model files are copied into the working directory.
		if (modelRequested) {
			for (String key : new String[] { "ApplicationModelUrl", "ApplicationMetadataUrl" })
				settings.setProperty(KEY + key, settings.getProperty(KEY + key) + "&application=Finance");
			settings.setProperty(KEY + "ApplicationModelFileName", "Finance.xsd");
			for (String model : new String[] { "Finance.xsd", "Filenet.xsd" })
				Files.copy(Paths.get("webapp/WEB-INF", model), Paths.get(model), StandardCopyOption.REPLACE_EXISTING);
		}
		// Overwrites the working settings, so a previous test's changes there are discarded.
		settings.store(new FileOutputStream(CONNECTOR), "");
		// With no saved credentials or policy, a server started next has nothing to restore.
		Files.deleteIfExists(Paths.get("webapp/WEB-INF/cren.ser"));
		Files.deleteIfExists(Paths.get("webapp/WEB-INF/TspmPolicy.xml"));
	}

	public static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The adapter's login as the policy manager hands it over. */
	public static ConSecureFilenetCredentials credentials() {
		ConSecureFilenetCredentials credentials = new ConSecureFilenetCredentials();
		credentials.setUsername(base64("p8admin"));
		credentials.setPassword(base64("Filenet1"));
		return credentials;
	}

	/**
	 * Sets the encoded login on the engine object that getConSecurePolicyEngineObject returns, so
	 * later enforcement can connect.
	 */
	public static ConSecurePolicyEngine login() {
		ConSecurePolicyEngine pe = ConSecurePolicyEngine.getConSecurePolicyEngineObject();
		pe.setCredentials(credentials());
		return pe;
	}

	public static ObjectStore objectStore() throws Exception {
		ConSecureFileNetConnection connection = new ConSecureFileNetConnection();
		return connection.getObjectStore(connection.getConnection());
	}

	/** The metadata document of /Finance, as the metadata servlet writes it. */
	public static org.w3c.dom.Document metadata() throws Exception {
		ConSecureMetadataServlet.application = "Finance";
		String xml = new ConSecureMetadataServlet().getFolderProperties("/Finance", objectStore(), "");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** The direct ACL entries of a folder path or a document id, as sorted "grantee:access type". */
	public static List<String> entries(String pathOrId) throws Exception {
		// Keeps only entries whose permission source value is 0, meaning entries set directly on
		// the object. It sorts them so comparisons ignore store order; for example, a group
		// Managers with access type 1 gives "Managers:1".
		ObjectStore os = objectStore();
		List<String> entries = new ArrayList<>();
		// A leading slash means a folder path. Anything else is parsed as a document id.
		for (Object p : pathOrId.startsWith("/") ? Factory.Folder.fetchInstance(os, pathOrId, null).get_Permissions()
				: Factory.Document.fetchInstance(os, new Id(pathOrId), null).get_Permissions()) {
			AccessPermission ap = (AccessPermission) p;
			if (ap.get_PermissionSource().getValue() == 0)
				entries.add(ap.get_GranteeName() + ":" + ap.get_AccessType().getValue());
		}
		Collections.sort(entries);
		return entries;
	}

	/**
	 * Polls every 250 ms, up to 600 times (about 150 seconds), and returns either way. Callers
	 * assert afterwards to get a clear failure message.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
			Thread.sleep(250);
	}

	/**
	 * Any failure reading the ACL counts as not yet matching, so waitFor keeps polling.
	 */
	public static boolean entriesAre(String pathOrId, String... expected) {
		try {
			return entries(pathOrId).equals(List.of(expected));
		} catch (Exception e) {
			return false;
		}
	}

	/** The webapp copy at the settings' address. */
	public static Server startServer() throws Exception {
		// Port 8080 and this context path must match the URLs in the settings and BASE in the
		// tests.
		Server server = new Server(8080);
		server.setHandler(new WebAppContext("webapp", "/TSPMAdapterForFilenet"));
		server.start();
		return server;
	}
}
