/*
 * Opens a FileNet Content Engine connection over IIOP using settings from a properties file, then
 * signs in with decrypted credentials held by the policy engine and picks one object store by
 * display name. getConnection sets JVM-wide system properties before it builds the engine URI, so
 * it runs before getObjectStore(Connection), which takes its result. The chosen store is kept in a
 * field that the no-argument getObjectStore returns; the field is null before any lookup and after
 * a failed one.
 */
package com.ibm.tspm_filenet.consecure.connection;

import com.filenet.api.collection.ObjectStoreSet;
import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;
import com.ibm.tspm_filenet.consecure.logger.ConSecureLogger;
import com.ibm.tspm_filenet.consecure.policyengine.ConSecurePolicyEngine;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyException;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyFile;
import com.ibm.tspm_filenet.consecure.security.ConSecureDecryption;
import com.ibm.tspm_filenet.consecure.security.ConSecureFilenetCredentials;

import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import javax.security.auth.Subject;

public class ConSecureFileNetConnection {
	
	/**
	 * Store picked by the last getObjectStore(Connection) call, shared with the no-argument
	 * getter.
	 */
	private ObjectStore objectStore = null;

	/**
	 * 
	 * This method will create connection object which is fetched from FileNet
	 * server as per given configuration parameter.
	 * 
	 * @return Connction
	 * @throws ConSecurePropertyException
	 */
	public Connection getConnection() throws ConSecurePropertyException {
		Properties property = ConSecurePropertyFile
				.getProperty("TSPMAdapterForFilenetConfig.properties");
		// System.setProperty is process-wide, so these naming and JAAS settings apply to every
		// other lookup in the same JVM, not just this connection.
		System.setProperty(
				"wasp.location",
				property.getProperty("TSPMAdapterForFilenet.wasp.location"));
		System.setProperty(
				"java.security.auth.login.config",
				property.getProperty("TSPMAdapterForFilenet.java.security.auth.login.config"));
		// The host and port keys must both be present, since trim is called on each value.
		System.setProperty(
				"java.naming.provider.url",
				"iiop://"
						+ property.getProperty(
								"TSPMAdapterForFilenet.java.naming.provider.url")
								.trim() + ":"
						+ property.getProperty("TSPMAdapterForFilenet.filenet.iiop.port").trim());
		System.setProperty(
				"java.naming.factory.initial",
				property.getProperty("TSPMAdapterForFilenet.java.naming.factory.initial"));

		String fileNetServer = "iiop://"
				+ property.getProperty(
						"TSPMAdapterForFilenet.java.naming.provider.url")
						.trim() +":"
				+ property.getProperty("TSPMAdapterForFilenet.filenet.iiop.port").trim()
				+ "/FileNet/Engine";
		return Factory.Connection.getConnection(fileNetServer);
	}
	/**
	 * This method will be responsible to fetch the ObjectStore from FileNet
	 * Server depending upon provided ObjectStore and Domain name from
	 * Configuration File.
	 * 
	 * @param con
	 * @return ObjectStore
	 * @throws IOException
	 * @throws ConSecurePropertyException
	 */
	public ObjectStore getObjectStore(Connection con)
			throws ConSecurePropertyException, IOException {
		Domain dom = null;

		Properties property = ConSecurePropertyFile
				.getProperty("TSPMAdapterForFilenetConfig.properties");
		ConSecureFilenetCredentials credentials= ConSecurePolicyEngine.getConSecurePolicyEngineObject().getCredentials();
	    String userName = ConSecureDecryption.decrypt(credentials.getUsername().trim());
		String userPasswd = ConSecureDecryption.decrypt(credentials.getPassword().trim());
		String domain = property.getProperty(
				"TSPMAdapterForFilenet.filenet.ce.domain").trim();
		String objectstorename = property.getProperty(
				"TSPMAdapterForFilenet.filenet.ce.objectstore").trim();

		boolean isFound = false;
		// The subject is pushed onto this thread's UserContext and stays there after return, so
		// later Content Engine calls on the same thread run as this user.
		Subject subject = UserContext.createSubject(con,
				userName, userPasswd, null);
		UserContext uc = UserContext.get();
		uc.pushSubject(subject);
		System.out.println("CE connected");
		// The literal value "null" in any letter case passes a null name to fetchInstance.
		if (domain.equalsIgnoreCase("null")) {
			dom = Factory.Domain.fetchInstance(con, null, null);
		} else {
			dom = Factory.Domain.fetchInstance(con, domain, null);
		}

		System.out.println("Domain Selected = " + dom.get_Name());
		ObjectStoreSet osset = dom.get_ObjectStores();

		Iterator osIter = osset.iterator();

		// The search stops at the first case-insensitive display-name match; a null element ends
		// it as not found.
		while (osIter.hasNext()) {
			objectStore = (ObjectStore) osIter.next();
			if (objectStore == null) {
				System.out.println("No Object Store found!!!");
				break;
			} else if (objectStore.get_DisplayName().equalsIgnoreCase(objectstorename)) {
				ConSecureLogger
						.debug(ConSecureFileNetConnection.class.getName(),
								"ObjectStore Selected = "
										+ objectStore.get_DisplayName());
				isFound = true;
				break;
			}

		}

		if (isFound) {
			return objectStore;
		}
		ConSecureLogger.debug(ConSecureFileNetConnection.class.getName(),
				"ObjectStore not found ");
		// Clears the field so the getter does not return the last store the loop looked at.
		objectStore = null;
		return null;
	}

	public ObjectStore getObjectStore() {
		return objectStore;
	}

}
