/*
 * Applies in-place edits to the metadata DOM held by the policy engine when a tracked object
 * changes, then writes the whole document to out.xml. Each update method fetches the engine's
 * current document and finds every Id element whose currentValue child equals the object id. It
 * edits the element that holds that Id, stores the document back on the engine and serializes it
 * through createXMLFile. Values live in currentValue child elements, so an update removes the old
 * child and appends a new one. addNewFolder instead reloads the entire document from the
 * configured metadata URL.
 */
package com.ibm.tspm_filenet.consecure.policyengine;

import com.ibm.tspm_filenet.consecure.enforcer.ConSecureNamespaceContext;
import com.ibm.tspm_filenet.consecure.logger.ConSecureLogger;
import com.ibm.tspm_filenet.consecure.metadataengine.ConSecureMetadataDocument;
import com.ibm.tspm_filenet.consecure.metadataengine.ConSecureMetadataException;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyException;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Incremental update of Metadata Document.
 * 
 */
public class ConSecureIncrementalUpdateXML {

	/**
	 * Update Metadata Document when property value is changed.
	 * 
	 * @param propertyName
	 * @param propertyValues
	 * @param objectId
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws XPathExpressionException
	 */
	public static void updatePropertyValue(String propertyName, ArrayList propertyValues, String objectId)
			throws ParserConfigurationException, SAXException, IOException,
			XPathExpressionException {

		// The document is edited in place, and the later setMetadataDocument call hands the edited
		// doc back to the engine.
		ConSecurePolicyEngine pe = ConSecurePolicyEngine
				.getConSecurePolicyEngineObject();
		Document doc = pe.getMetadataDocument();
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		xpath.setNamespaceContext(new ConSecureNamespaceContext());
		// The object id is bound as an XPath variable instead of being concatenated
		xpath.setXPathVariableResolver(variableName -> objectId);
		// The resolver ignores the variable name, so any $name in the expression evaluates to
		// objectId. An Id matches when its currentValue child's string value equals objectId, e.g.
		// an Id whose currentValue is 42 matches objectId "42".
		String nodeToUpdate = "//Id[currentValue=$objectId]";
		XPathExpression expr = xpath.compile(nodeToUpdate);
		NodeList nodeList = (NodeList) expr.evaluate(doc,
				XPathConstants.NODESET);
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element node = (Element) nodeList.item(i);
				Element parentNode = (Element) node.getParentNode();
				// getElementsByTagName searches all descendants of the Id's parent in document
				// order, so only the first element named propertyName is updated even if more
				// exist.
				NodeList propertyNode = parentNode
						.getElementsByTagName(propertyName);
				// When the parent has no element with that name, this match is left unchanged and
				// nothing is created.
				if (propertyNode.getLength() != 0) {
					Element toChange = ((Element) propertyNode.item(0));
					NodeList removeList = toChange
							.getElementsByTagName("currentValue");
					if (removeList.getLength() == 0) {
						// Each entry of propertyValues must be a String; one currentValue element
						// is appended per entry, keeping list order.
						for (int location = 0; location < propertyValues.size(); location++) {
							Element newVal = doc.createElement("currentValue");
							Text newText = doc
									.createTextNode((String) propertyValues
											.get(location));
							newVal.appendChild(newText);
							toChange.appendChild(newVal);
						}
					} else {
						int length = removeList.getLength();
						// The list is live, so it is walked from the end while its items go.
						for (int j = length - 1; j >= 0; j--) {
							if (removeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
								Element oldValue = ((Element) removeList
										.item(j));
								// removeChild is called on toChange, so each old currentValue
								// found is expected to be a direct child of the property element.
								toChange.removeChild(oldValue);
							}
						}

						// An empty propertyValues list leaves the property with no currentValue at
						// all once the old ones are removed.
						for (int location = 0; location < propertyValues.size(); location++) {
							Element newVal = doc.createElement("currentValue");
							Text newText = doc
									.createTextNode((String) propertyValues
											.get(location));
							newVal.appendChild(newText);
							toChange.appendChild(newVal);
						}
					}
				}

			}
		}
		pe.setMetadataDocument(doc);
		// The path is relative, so the file lands in the process's current working directory and
		// is overwritten on every update.
		File output = new File("out.xml");
		// Write failures are logged inside createXMLFile and not thrown, so the in-memory document
		// stays updated even when the file is not.
		createXMLFile(doc, output);

	}

	/**
	 * Update Folder Name in Metadata Document.
	 * 
	 * @param folderName
	 * @param path
	 * @param objectId
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws XPathExpressionException
	 */
	public static void updateFolderNameChange(String folderName, String path,
			String objectId) throws ParserConfigurationException,
			SAXException, IOException, XPathExpressionException {
		ConSecurePolicyEngine pe = ConSecurePolicyEngine
				.getConSecurePolicyEngineObject();
		Document doc = pe.getMetadataDocument();
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		// olderPath carries the folder's previous PathName from the first pass to the second. If
		// the folder has no PathName child it stays empty, and the new path is then simply put in
		// front of each nested path.
		String olderPath = "";
		xpath.setNamespaceContext(new ConSecureNamespaceContext());
		// The object id is bound as an XPath variable instead of being concatenated
		xpath.setXPathVariableResolver(variableName -> objectId);
		String nodeToUpdate = "//Id[currentValue=$objectId]";
		XPathExpression expr = xpath.compile(nodeToUpdate);
		NodeList nodeList = (NodeList) expr.evaluate(doc,
				XPathConstants.NODESET);
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element node = (Element) nodeList.item(i);
				Element parentNode = (Element) node.getParentNode();
				// Only direct children of the folder element are visited here.
				NodeList childNodes = parentNode.getChildNodes();
				for (int g = 0; g < childNodes.getLength(); g++) {
					if (childNodes.item(g).getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) childNodes.item(g);
						if (element.getTagName().equalsIgnoreCase("Name")) {
							// Tag names are compared case-insensitively. The first child is cast
							// to Element, so it must be the old currentValue element and not
							// whitespace text.
							Element child = (Element) element.getFirstChild();
							element.removeChild(child);
							Element newVal = doc.createElement("currentValue");
							Text newText = doc.createTextNode(folderName);
							newVal.appendChild(newText);
							element.appendChild(newVal);
						} else if (element.getTagName().equalsIgnoreCase(
								"PathName")) {
							Element child = (Element) element.getFirstChild();
							olderPath = child.getTextContent();
							element.removeChild(child);
							Element newVal = doc.createElement("currentValue");
							Text newText = doc.createTextNode(path);
							newVal.appendChild(newText);
							element.appendChild(newVal);
						}
					}
				}
				// This second pass must follow the first so that olderPath is known. The live list
				// keeps its length because only the children of each PathName change, not the
				// PathName elements themselves.
				NodeList pathNameNode = parentNode
						.getElementsByTagName("PathName");
				int length = pathNameNode.getLength();
				for (int j = 0; j < length; j++) {
					if (pathNameNode.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) pathNameNode.item(j);
						// The folder's own PathName already holds the new path.
						if (element.getParentNode() != parentNode) {
							Element child = (Element) element.getFirstChild();
							String newString = child.getTextContent();
							// Swaps the old prefix for the new one. For example, olderPath "/A/B",
							// path "/A/C" and nested "/A/B/doc1" give substring(4) = "/doc1" and
							// then "/A/C/doc1". Only the prefix length is used, so each nested
							// path must start with the old folder path.
							newString = newString.substring(olderPath.length(),
									newString.length());
							newString = path + newString;
							element.removeChild(child);
							Element newVal = doc.createElement("currentValue");
							Text newText = doc.createTextNode(newString);
							newVal.appendChild(newText);
							element.appendChild(newVal);
						}
					}
				}

			}

		}
		pe.setMetadataDocument(doc);
		File output = new File("out.xml");
		createXMLFile(doc, output);

	}

	/**
	 * Update document name in Metadata Document when document is renamed.
	 * 
	 * @param documentName
	 * @param path
	 * @param objectId
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws XPathExpressionException
	 */
	public static void updateDocumentNameChange(String documentName, String path,
			String objectId) throws ParserConfigurationException,
			SAXException, IOException, XPathExpressionException {
		ConSecurePolicyEngine pe = ConSecurePolicyEngine
				.getConSecurePolicyEngineObject();
		Document doc = pe.getMetadataDocument();
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		String olderPath = "";
		// olderName is filled by the Name child and read by the PathName child, so Name must come
		// before PathName among the children. Otherwise olderName is still empty and the new name
		// is appended to the full old path.
		String olderName = "";
		xpath.setNamespaceContext(new ConSecureNamespaceContext());
		// The object id is bound as an XPath variable instead of being concatenated
		xpath.setXPathVariableResolver(variableName -> objectId);
		String nodeToUpdate = "//Id[currentValue=$objectId]";
		XPathExpression expr = xpath.compile(nodeToUpdate);
		NodeList nodeList = (NodeList) expr.evaluate(doc,
				XPathConstants.NODESET);
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element node = (Element) nodeList.item(i);
				Element parentNode = (Element) node.getParentNode();
				NodeList childNodes = parentNode.getChildNodes();
				for (int g = 0; g < childNodes.getLength(); g++) {
					if (childNodes.item(g).getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) childNodes.item(g);
						if (element.getTagName().equalsIgnoreCase("Name")) {
							Element child = (Element) element.getFirstChild();
							olderName = child.getTextContent();
							element.removeChild(child);
							Element newVal = doc.createElement("currentValue");
							Text newText = doc.createTextNode(documentName);
							newVal.appendChild(newText);
							element.appendChild(newVal);
						} else if (element.getTagName().equalsIgnoreCase(
								"PathName")) {
							Element child = (Element) element.getFirstChild();
							olderPath = child.getTextContent();
							// Drops the old name from the end of the path and appends the new one,
							// e.g. "/F/old.txt" with olderName "old.txt" becomes "/F/" and then
							// "/F/new.txt".
							olderPath = olderPath.substring(0, olderPath.length()
									- olderName.length());
							olderPath = olderPath + documentName;
							element.removeChild(child);
							Element newVal = doc.createElement("currentValue");
							Text newText = doc.createTextNode(olderPath);
							newVal.appendChild(newText);
							element.appendChild(newVal);
						} else if (element.getTagName().equalsIgnoreCase(
								"DocumentTitle")) {
							// DocumentTitle gets the same new name as Name. Unlike a folder
							// rename, no nested PathName elements are rewritten.
							Element child = (Element) element.getFirstChild();
							element.removeChild(child);
							Element newVal = doc.createElement("currentValue");
							Text newText = doc.createTextNode(documentName);
							newVal.appendChild(newText);
							element.appendChild(newVal);
						}

					}
				}

			}

		}
		pe.setMetadataDocument(doc);
		File output = new File("out.xml");
		createXMLFile(doc, output);

	}

	/**
	 * Delete folder from Metadata document.
	 * 
	 * @param objectId
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws XPathExpressionException
	 */
	public static void deleteFolder(String objectId)
			throws ParserConfigurationException, SAXException, IOException,
			XPathExpressionException {
		ConSecurePolicyEngine pe = ConSecurePolicyEngine
				.getConSecurePolicyEngineObject();
		Document doc = pe.getMetadataDocument();
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();

		xpath.setNamespaceContext(new ConSecureNamespaceContext());
		// The object id is bound as an XPath variable instead of being concatenated
		xpath.setXPathVariableResolver(variableName -> objectId);
		String nodeToUpdate = "//Id[currentValue=$objectId]";
		XPathExpression expr = xpath.compile(nodeToUpdate);
		NodeList nodeList = (NodeList) expr.evaluate(doc,
				XPathConstants.NODESET);
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element node = (Element) nodeList.item(i);
				Element parentNode = (Element) node.getParentNode();
				// Removes the whole element holding the matching Id, with all its descendants,
				// from its parent. A null parent leaves it in place.
				Element grandParentNode = (Element) parentNode.getParentNode();
				if (grandParentNode != null) {
					grandParentNode.removeChild(parentNode);
				}

			}
		}
		pe.setMetadataDocument(doc);
		File output = new File("out.xml");
		createXMLFile(doc, output);
	}
	
	/**
	 * Adds new folder to Metadata Document.
	 * 
	 */
	 public static void addNewFolder() throws
	 ConSecurePropertyException, ConSecureMetadataException {
	 // Rather than inserting a node, this re-parses the whole document from the URL set under
	 // TSPMAdapterForFilenet.ApplicationMetadataUrl, replacing the engine's document.
	 Properties property = ConSecurePropertyFile.getProperty("TSPMAdapterForFilenetConnector.properties");
	 ConSecurePolicyEngine pe = ConSecurePolicyEngine.getConSecurePolicyEngineObject();
	 pe.setMetadataDocument(ConSecureMetadataDocument.parse(property.getProperty(
	 "TSPMAdapterForFilenet.ApplicationMetadataUrl")));
	 File output = new File("out.xml");
		createXMLFile(pe.getMetadataDocument(), output);
	 }

	/**
	 * Create and write new XML file.
	 * 
	 * @param doc
	 * @param fileName
	 */
	private static void createXMLFile(Document doc, File fileName) {
		// try-with-resources closes the stream on both success and failure. Any exception,
		// including one from opening the file, is logged with the file name and is not passed to
		// the caller.
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			OutputFormat format = new OutputFormat(doc);
			format.setIndenting(true);
			XMLSerializer output = new XMLSerializer(out, format);
			output.serialize(doc);
		} catch (Exception e) {
			ConSecureLogger.error(ConSecureIncrementalUpdateXML.class.getName(),
					"The metadata document can't be written to " + fileName, e);
		}
	}

}
