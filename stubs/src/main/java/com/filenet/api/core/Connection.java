// Stand-in for the FileNet Content Engine API: a connection holds the XML file store named by the
// system property filenet.store, read when the connection is made and written whole on every save.
package com.filenet.api.core;

import com.filenet.api.exception.EngineRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Connection {
	private static final Object LOCK = new Object();
	private final File file;
	final Element root;

	Connection(String path) {
		if (path == null)
			throw new EngineRuntimeException("System property filenet.store is not set");
		file = new File(path);
		synchronized (LOCK) {
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			} catch (Exception e) {
				throw new EngineRuntimeException("Cannot read store " + path + ": " + e);
			}
		}
		strip(root);
	}

	// Drops the layout whitespace, so that the indenting writer lays the file out anew.
	private static void strip(Node n) {
		for (Node c = n.getFirstChild(), next; c != null; c = next) {
			next = c.getNextSibling();
			if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().isBlank())
				n.removeChild(c);
			else
				strip(c);
		}
	}

	void write() {
		synchronized (LOCK) {
			try (OutputStream out = new FileOutputStream(file)) {
				out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes(StandardCharsets.UTF_8));
				Transformer t = TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				t.transform(new DOMSource(root), new StreamResult(out));
			} catch (Exception e) {
				throw new EngineRuntimeException("Cannot write store " + file + ": " + e);
			}
		}
	}
}
