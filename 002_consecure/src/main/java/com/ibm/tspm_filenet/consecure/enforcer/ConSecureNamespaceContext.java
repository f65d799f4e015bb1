package com.ibm.tspm_filenet.consecure.enforcer;

import com.ibm.tspm_filenet.consecure.logger.ConSecureLogger;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyException;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyFile;

import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Namespaces of the XPaths over the metadata document: prefix app is the application's model
 * file name, as the metadata servlet declares it.
 */
public class ConSecureNamespaceContext implements NamespaceContext {

	public String getNamespaceURI(String prefix) {
		if ("app".equals(prefix)) {
			try {
				return ConSecurePropertyFile.getProperty("TSPMAdapterForFilenetConnector.properties")
						.getProperty("TSPMAdapterForFilenet.ApplicationModelFileName");
			} catch (ConSecurePropertyException e) {
				ConSecureLogger.error(ConSecureNamespaceContext.class.getName(), "Property File Exception", e);
			}
		}
		return XMLConstants.NULL_NS_URI;
	}

	public String getPrefix(String namespaceURI) {
		return null;
	}

	public Iterator<String> getPrefixes(String namespaceURI) {
		return null;
	}
}
