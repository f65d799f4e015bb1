/*
 * Turns an enforce policy's resource XPaths into ConSecureResource objects and keeps only those
 * that apply to one event. getFileNetPaths runs every global and every rule XPath through
 * getResources against the policy engine's metadata document. Each matched node gives a path name,
 * an id and a type, found by looking up the node's local name in the XSD application model named
 * in the properties file. Global resources whose path contains a rule path are kept, or one list
 * is used alone when the other is empty. The event's name, id or path then decides which resources
 * survive.
 */
package com.ibm.tspm_filenet.consecure.enforcer;

import com.ibm.filenet.consecure.eventhandler.ConSecureEventObject;
import com.ibm.tspm_filenet.consecure.logger.ConSecureLogger;
import com.ibm.tspm_filenet.consecure.policyengine.ConSecurePolicyEngine;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyException;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConSecureTranslator {

	/**
	 * Supplies the global and rule XPath lists; only getFileNetPaths reads it.
	 */
	private ConSecureEnforcePolicy enforcePolicy = null;
	/**
	 * Its name, id and path filter the policy resources in getFileNetPaths.
	 */
	private ConSecureEventObject eventObject = null;

	public ConSecureTranslator(ConSecureEnforcePolicy enforcePolicy, ConSecureEventObject eventObject) {

		this.enforcePolicy = enforcePolicy;
		this.eventObject = eventObject;
	}

	/**
	 * Each node matched by the XPath becomes one resource, built from the trimmed text of its
	 * direct child elements named PathName and Id (case-insensitive). A child that is missing
	 * leaves an empty string. If a child appears twice, the later one wins.
	 */
	public List getResources(String resourceXpath) throws ParserConfigurationException, SAXException, IOException,
			XPathExpressionException {
		List list = new ArrayList();
		ConSecurePolicyEngine pe = ConSecurePolicyEngine.getConSecurePolicyEngineObject();
		Document doc = pe.getMetadataDocument();
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		xpath.setNamespaceContext(new ConSecureNamespaceContext());
		// A malformed expression throws XPathExpressionException here, which getFileNetPaths
		// reports as "Invalid XPath is given".
		XPathExpression expr = xpath.compile(resourceXpath);
		// Until the metadata document is loaded, the XPath runs over an empty document, as JAXP did
		// for a null context before Java 9.
		NodeList nodes = (NodeList) expr.evaluate(pe.isMetadataDocumentNull()
				? DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument() : doc, XPathConstants.NODESET);

		for (int i = 0; i < nodes.getLength(); i++) {
			NodeList childNodes = nodes.item(i).getChildNodes();
			// The type is looked up once per node, and each lookup reads the properties and parses
			// the schema again. It is null when no global element has this local name.
			String resourceType = getFileNetType(nodes.item(i).getLocalName());
			System.out.println(nodes.item(i).getLocalName());
			String pathName = "";
			String id = "";
			// Only direct children are examined, and the ELEMENT_NODE check skips text and comment
			// nodes between them.
			for (int j = 0; j < childNodes.getLength(); j++) {
				if (childNodes.item(j).getNodeType() == Node.ELEMENT_NODE
						&& (childNodes.item(j).getLocalName().equalsIgnoreCase("PathName")
						|| childNodes.item(j).getLocalName().equalsIgnoreCase("Id"))) {
					if (childNodes.item(j).getLocalName().equalsIgnoreCase("PathName"))
						pathName = childNodes.item(j).getTextContent().trim();
					else if (childNodes.item(j).getLocalName().equalsIgnoreCase("Id"))
						id = childNodes.item(j).getTextContent().trim();
				}
			}
			ConSecureLogger.info(ConSecureTranslator.class.getName(), "found the resource" + pathName+" : "+ id);
			// A node is added even when it has neither PathName nor Id, giving a resource with two
			// empty strings.
			list.add(new ConSecureResource(pathName, id, resourceType));
		}
		ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Got the resource list  from the xpath query");
		return list;
	}

	/**
	 * A property-file failure is rewrapped as IOException, so getFileNetPaths rethrows it
	 * unchanged instead of wrapping it. The result is the class type of the last global element
	 * whose name matches case-insensitively, or null.
	 */
	private String getFileNetType(String resource) throws XPathExpressionException, ParserConfigurationException,
			SAXException, IOException {

		Properties property = null;
		try {
			property = ConSecurePropertyFile.getProperty("TSPMAdapterForFilenetConnector.properties");
		} catch (ConSecurePropertyException e) {
			ConSecureLogger.error(ConSecureNamespaceContext.class.getName(), "Property File Exception", e);
			throw new IOException(e.getMessage(), e);
		}
		XSDSchema schema = loadSchemaUsingResourceSet(property.getProperty("TSPMAdapterForFilenet.ApplicationModelFileName"));
		ConSecureLogger.info(ConSecureTranslator.class.getName(),"loaded schema" + schema.getTargetNamespace());

		ArrayList globalElementList = globalElementList(schema, schema.getTargetNamespace());

		String fileNetType = null;
		Iterator iter = globalElementList.iterator();
		while (iter.hasNext()) {
			XSDElementDeclaration element = (XSDElementDeclaration) iter.next();

			if (element.getName().equalsIgnoreCase(resource)) {
				fileNetType = getClassesType(element.getType(), schema.getTargetNamespace());
			}

		}
		ConSecureLogger.info(ConSecureTranslator.class.getName(), "The filenet type of the resource is " + fileNetType);
		return fileNetType;
	}

	/**
	 * Walks up the base-type chain while each type belongs to the target namespace. It returns the
	 * first base type name equal to folderType or fileType, keeping the schema's own spelling. It
	 * returns null as soon as it reaches a type from another namespace. For example, docA extends
	 * myDoc extends fileType: myDoc does not match, so the walk recurses on myDoc, whose base is
	 * fileType, and returns "fileType". A type's own name is never tested, only its base's.
	 */
	private String getClassesType(XSDTypeDefinition type, String targetNameSpace) {
		String classType = null;
		if (type.getSchema().getTargetNamespace().equalsIgnoreCase(targetNameSpace)) {
			if (type.getBaseType().getName().equalsIgnoreCase("folderType"))
				classType = type.getBaseType().getName();
			else if (type.getBaseType().getName().equalsIgnoreCase("fileType"))
				classType = type.getBaseType().getName();
			else
				classType = getClassesType(type.getBaseType(), targetNameSpace);
		} else
			return classType;
		return classType;

	}

	/**
	 * Keeps only the schema's element declarations whose owning schema has the given target
	 * namespace, compared case-insensitively. The list holds XSDElementDeclaration objects.
	 */
	public ArrayList globalElementList(XSDSchema schema, String targetNameSpace) {
		ArrayList elementList = new ArrayList();
		EList elements = schema.getSchema().getElementDeclarations();
		Iterator iter = elements.iterator();
		while (iter.hasNext()) {
			XSDElementDeclaration element = (XSDElementDeclaration) iter.next();
			if (element.getSchema().getTargetNamespace().equalsIgnoreCase(targetNameSpace)) {
				elementList.add(element);
			}

		}
		return elementList;
	}

	/**
	 * Each call puts the xsd factory into the global extension registry again and builds a fresh
	 * ResourceSet, so the schema file is parsed on every call.
	 */
	private XSDSchema loadSchemaUsingResourceSet(String schemaURL) throws ParserConfigurationException, SAXException,
			IOException, XPathExpressionException {
		// Register the XSD resource factory for the "xsd" file extension.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(
				"xsd", new XSDResourceFactoryImpl());

		// Create a resource set.
		//
		ResourceSet resourceSet = new ResourceSetImpl();
		// Asks the XSD loader to record source locations for the loaded components.
		resourceSet.getLoadOptions().put(XSDResourceImpl.XSD_TRACK_LOCATION, Boolean.TRUE);

		// Demand load the resource for this file.
		//
		resourceSet.getResource(URI.createURI(schemaURL), true);

		// Loading can add included or imported schemas to the set; the first XSD resource in the
		// set is returned.
		for (Iterator resources = resourceSet.getResources().iterator(); resources.hasNext();) {
			Resource resource = (Resource) resources.next();
			if (resource instanceof XSDResourceImpl) {
				return ((XSDResourceImpl) resource).getSchema();
			}
		}

		ConSecureLogger.debug(ConSecureTranslator.class.getName(),"loadSchemaUsingResourceSet(" + schemaURL + ") did not contain any schemas!");
		return null;
	}

	/**
	 * Resolves every global XPath, then every rule XPath, into resources, and intersects or falls
	 * back as described at the branches below. It then filters the result by the event.
	 */
	public ArrayList getFileNetPaths() throws ConSecureTranslatorException, IOException {

		ArrayList globalResourceList = new ArrayList();
		ArrayList ruleResourceList = new ArrayList();
		ArrayList policyResourceList = new ArrayList();
		ArrayList finalResourceList = new ArrayList();
		Iterator globalresourceXPathIter = enforcePolicy.getGlobalResources().iterator();
		Iterator ruleresourceXPathIter = enforcePolicy.getRuleResources().iterator();

		// XPath, parser and SAX failures become ConSecureTranslatorException with a fixed message.
		// IOException passes through unchanged. Any other exception, runtime ones included, is
		// wrapped as "Unknown Exception".
		try {
			ConSecureLogger.debug(ConSecureTranslator.class.getName(),  "Converting Global Xpath Resources to filenet Resources");
			while (globalresourceXPathIter.hasNext()) {
				String globalXPath = (String) globalresourceXPathIter.next();
				globalResourceList.addAll(getResources(globalXPath));

			}

			ConSecureLogger.debug(ConSecureTranslator.class.getName(),  "Converting Rule Xpath Resources to filenet Resources");
			while (ruleresourceXPathIter.hasNext()) {
				String ruleXPath = (String) ruleresourceXPathIter.next();
				System.out.println(ruleXPath);
				ruleResourceList.addAll(getResources(ruleXPath));

			}
			Iterator ruleResourceIterator = ruleResourceList.iterator();

			// When both lists are empty, the rule branch runs and the result is empty.
			if (globalResourceList.size() > 0) {

				if (ruleResourceList.size() > 0) {

					ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Global Resources and Rule Resources are Available");
					ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Global Resource Size "+ globalResourceList.size());
					ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Rule  Resource Size "+ ruleResourceList.size());

					// A global resource is added once for each rule path it contains, so the
					// policy list can hold duplicates.
					while (ruleResourceIterator.hasNext()) {

						ConSecureResource rulePath = (ConSecureResource) ruleResourceIterator.next();
						Iterator globalResourceIterator = globalResourceList.iterator();
						while (globalResourceIterator.hasNext()) {

							ConSecureResource globalPath = (ConSecureResource) globalResourceIterator.next();
							ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Rule Resource Path "+ rulePath);
							ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Global Resource Path "+ globalPath);
							// This is a substring test, not a prefix test. Rule "/Docs" keeps
							// global "/Docs/Reports/a.txt", but it also keeps "/Old/Docs". A rule
							// resource with an empty path keeps every global resource.
							if (globalPath.getPathName().contains(rulePath.getPathName())) {
								ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Global Path Contains the Rule Path");
								policyResourceList.add(globalPath);
							}
						}
					}
				} else {
					ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Only Global Resources are Available");
					ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Global Resource Size "+ globalResourceList.size());
					// This is the same list object, not a copy.
					policyResourceList = globalResourceList;

				}
			} else {

				ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Only Rule Resources are Available");
				ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Rule  Resource Size "+ ruleResourceList.size());
				policyResourceList = ruleResourceList;
			}

			// Match the policy resources against the event object's resource

			ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Checking the Policy resources with EventObject Resource");

			Iterator policyResourceIterator = policyResourceList.iterator();
			while (policyResourceIterator.hasNext()) {
				ConSecureResource policyResource = (ConSecureResource) policyResourceIterator.next();

				// To Separate File Resource and Folder Resource

				if ("fileType".equalsIgnoreCase(policyResource.getResourceType())) {
					// Event names are compared case-insensitively against these four fixed names.
					if (eventObject.getEventName().equalsIgnoreCase("BatchModeEnforceEvent") ||

					eventObject.getEventName().equalsIgnoreCase("RevokeBatchModeEnforceEvent")
							|| eventObject.getEventName().equalsIgnoreCase("ReBatchModeEnforceEvent")
							|| eventObject.getEventName().equalsIgnoreCase("ContextTimeEvent")) {
						finalResourceList.add(policyResource);
					} else {
						if (policyResource.getId().equalsIgnoreCase(eventObject.getId()))
							finalResourceList.add(policyResource);
					}
				} else if ("folderType".equalsIgnoreCase(policyResource.getResourceType())) {
					// For folders, non-batch events keep the resource when its path contains the
					// event path. For example, event "/Docs" keeps "/Docs/Reports". Types other
					// than fileType and folderType, and nodes without a type, are never kept.
					if (eventObject.getEventName().equalsIgnoreCase("BatchModeEnforceEvent") ||

					eventObject.getEventName().equalsIgnoreCase("RevokeBatchModeEnforceEvent")
							|| eventObject.getEventName().equalsIgnoreCase("ReBatchModeEnforceEvent")
							|| eventObject.getEventName().equalsIgnoreCase("ContextTimeEvent")) {
						finalResourceList.add(policyResource);
					} else {
						if (policyResource.getPathName().contains(eventObject.getPath()))
							finalResourceList.add(policyResource);
					}
				}
			}

			ConSecureLogger.debug(ConSecureTranslator.class.getName(), "Final FileNet Resource List : "+finalResourceList);

		} catch (XPathExpressionException e) {
			throw new ConSecureTranslatorException("Invalid XPath is given", e);
		} catch (ParserConfigurationException e) {
			throw new ConSecureTranslatorException("Check the Parser Configuration",e);
		} catch (SAXException e) {
			throw new ConSecureTranslatorException("Invalid XML data is given",e);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ConSecureTranslatorException("Unknown Exception", e);
		}

		ConSecureLogger.debug(ConSecureTranslator.class.getName(), "FileNet Resources : " + finalResourceList);
		return finalResourceList;
	}
}
