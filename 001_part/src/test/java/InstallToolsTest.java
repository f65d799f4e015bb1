/*
 * Runs the install-time command-line tools against temporary files. Each test copies the sample
 * FileNet store into a JUnit temp directory and points the filenet.store system property at that
 * copy. It then calls a tool's main and reads back what the tool persisted, using XPath over the
 * store file or java.util.Properties over the written file. The connection test changes the tool's
 * static properties map, which other callers in the same JVM also see, so it restores each old
 * value in a finally block.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.filenet.api.exception.EngineRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.xpath.XPathFactory;

import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/**
 * Runs the install-time tools, each on a fresh copy of the FileNet stand-in's sample store.
 */
class InstallToolsTest {
	/**
	 * JUnit creates a fresh directory for each test method, so each store copy and property file
	 * starts clean.
	 */
	@TempDir
	Path dir;

	/**
	 * Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException if store.xml already
	 * exists, so call this once per test. The system property stays set after the test ends.
	 */
	private Path store() throws Exception {
		Path store = Files.copy(Paths.get("../stubs/filenet-store.xml"), dir.resolve("store.xml"));
		System.setProperty("filenet.store", store.toString());
		return store;
	}

	/**
	 * Writes the three port keys the tools read. The property-file test expects 9443 in the
	 * connector URLs and 2809 as the IIOP port.
	 */
	private Path ports() throws Exception {
		return Files.writeString(dir.resolve("ports.props"), "WC_defaulthost=9080\nWC_defaulthost_secure=9443\nBOOTSTRAP_ADDRESS=2809\n");
	}

	/**
	 * Evaluates an XPath 1.0 expression directly over the file and returns the result as a string.
	 * Whole-number count() results therefore come back as "1", not "1.0", and a missing node gives
	 * an empty string.
	 */
	private static String xpath(Path store, String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, new InputSource(store.toString()));
	}

	/**
	 * Keeps each element's name in list order. Any element that is not an XSDElementDeclaration
	 * makes the cast throw ClassCastException.
	 */
	private static List<String> names(List<?> elements) {
		List<String> names = new ArrayList<>();
		for (Object e : elements)
			names.add(((XSDElementDeclaration) e).getName());
		return names;
	}

	@Test
	void connectionSelectsTheObjectStoreAndRejectsAWrongPasswordOrStore() throws Exception {
		store();
		// main's output is captured in a buffer. System.out is restored in finally even if main
		// throws, so later output isn't lost.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out));
		try {
			ConSecureFilenetConnection.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("ObjectStore Selected = OS1"), out.toString());

		ConSecureFilenetConnection connection = new ConSecureFilenetConnection();
		// Map.put returns the previous value, which the finally block puts back. A wrong password
		// must surface as FileNet's EngineRuntimeException.
		Object password = ConSecureFilenetConnection.properties.put("FILENET_PASSWORD", "wrong");
		try {
			assertThrows(EngineRuntimeException.class, () -> connection.getObjectStore(connection.getConnection()));
		} finally {
			ConSecureFilenetConnection.properties.put("FILENET_PASSWORD", password);
		}
		// An unknown object store name is expected to fail with an Error, not an exception.
		Object objectStore = ConSecureFilenetConnection.properties.put("OBJECTSTORE", "OS9");
		try {
			assertThrows(Error.class, () -> connection.getObjectStore(connection.getConnection()));
		} finally {
			ConSecureFilenetConnection.properties.put("OBJECTSTORE", objectStore);
		}
	}

	/**
	 * Runs the subscription tool twice with the same arguments to show that a rerun replaces
	 * rather than duplicates. The store must hold one code module filed under /CodeModules and one
	 * event action that references it with the event handler class. It must also hold three
	 * subscriptions, one per class, each bound to an action and to the update, creation and
	 * deletion events. The clear tool must then leave no subscription, action or module.
	 */
	@Test
	void subscriptionsAreReplacedOnRerunAndCleared() throws Exception {
		Path store = store();
		// This config file and the jar below sit under the install directory that is passed as the
		// first argument.
		Path config = dir.resolve("Config/properties/TSPMAdapterForFilenetConfig.properties");
		Files.createDirectories(config.getParent());
		Files.writeString(config, "TSPMAdapterForFilenet.wasp.location=wsi\nTSPMAdapterForFilenet.java.naming.provider.url=localhost\n"
				+ "TSPMAdapterForFilenet.filenet.ce.domain=P8Domain\nTSPMAdapterForFilenet.filenet.ce.objectstore=OS1\n");
		Path jar = dir.resolve("EventHandler/lib/eventhandler.jar");
		Files.createDirectories(jar.getParent());
		// The body is two bytes starting with the zip signature. The assertions check only what
		// the store records, not the jar's content.
		Files.write(jar, new byte[] {'P', 'K'});
		// The arguments are, in order: install directory, port file, FileNet user, password.
		String[] args = {dir.toString(), ports().toString(), "p8admin", "Filenet1"};

		TSPMAdapterFilenetSubscriptions.main(args);
		TSPMAdapterFilenetSubscriptions.main(args);
		String module = "//document[@class='CodeModule']";
		assertEquals("/CodeModules", xpath(store, module + "/filedIn"));
		assertEquals("1", xpath(store, "count(" + module + ")"));
		assertEquals("1", xpath(store, "count(//eventAction[ref=" + module + "/@id][string[@name='ProgId']"
				+ "='com.ibm.filenet.consecure.eventhandler.ConSecureEventHandler'])"));
		assertEquals("3", xpath(store, "count(//subscription)"));
		for (String name : new String[] {"FolderSubscription", "DocumentSubscription", "ChoiceListSubscription"})
			assertEquals("1", xpath(store, "count(//subscription[@name='" + name + "'][ref=//eventAction/@id]"
					+ "[list[value='UpdateEvent'][value='CreationEvent'][value='DeletionEvent']])"));

		TSPMAdapterFilenetClearSubscriptions.main(args);
		assertEquals("0", xpath(store, "count(//subscription|//eventAction|" + module + ")"));
	}

	@Test
	void propertyFilesGetTheSettings() throws Exception {
		Path file = Files.writeString(dir.resolve("adapter.properties"), "kept=yes\n");
		String ports = ports().toString();
		FilenetConfigPropertyFile.main(new String[] {file.toString(), ports, "ce.host", "P8Domain", "OS1", "/opt/adapter"});
		FilenetConnectorPropertyFile.main(new String[] {file.toString(), ports, "10.1.1.1"});
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(file)) {
			p.load(in);
		}
		String base = "https://10.1.1.1:9443/TSPMAdapterForFilenet/";
		assertEquals("yes", p.getProperty("kept"));
		assertEquals("ce.host", p.getProperty("TSPMAdapterForFilenet.java.naming.provider.url"));
		assertEquals("2809", p.getProperty("TSPMAdapterForFilenet.filenet.iiop.port"));
		assertEquals("P8Domain", p.getProperty("TSPMAdapterForFilenet.filenet.ce.domain"));
		assertEquals("OS1", p.getProperty("TSPMAdapterForFilenet.filenet.ce.objectstore"));
		// Only the prefix is checked, because the file names under the install directory are
		// chosen by the tool.
		assertTrue(p.getProperty("TSPMAdapterForFilenet.java.security.auth.login.config").startsWith("/opt/adapter"));
		assertTrue(p.getProperty("TSPMAdapterForFilenet.wasp.location").startsWith("/opt/adapter"));
		assertEquals(base + "TSPMAdapterMetadataServlet?data=model", p.getProperty("TSPMAdapterForFilenet.ApplicationModelUrl"));
		assertEquals(base + "TSPMAdapterMetadataServlet?data=metadata", p.getProperty("TSPMAdapterForFilenet.ApplicationMetadataUrl"));
		assertEquals(base + "TSPMAdapterConnectorServlet", p.getProperty("TSPMAdapterForFilenet.ConnectorUrl"));
	}

	/**
	 * Loads the sample model from the web module's sources. It expects two global elements in
	 * schema order, Folder then Invoice, with Invoice typed InvoiceClass and holding six local
	 * elements in declaration order.
	 */
	@Test
	void xsdParserListsTheModelsElements() throws Exception {
		ConSecureXSDParser parser = new ConSecureXSDParser();
		XSDSchema schema = parser.loadSchemaUsingResourceSet(
				Paths.get("../002_consecure/src/main/webapp/WEB-INF/Finance.xsd").toUri().toString());
		List<?> elements = parser.globalElementList(schema, "Finance.xsd");
		assertEquals(List.of("Folder", "Invoice"), names(elements));
		XSDElementDeclaration invoice = (XSDElementDeclaration) elements.get(1);
		assertEquals("InvoiceClass", invoice.getTypeDefinition().getName());
		assertEquals(List.of("Id", "Name", "DocumentTitle", "PathName", "Status", "Region"),
				names(parser.localElementList(invoice.getTypeDefinition())));
	}
}
