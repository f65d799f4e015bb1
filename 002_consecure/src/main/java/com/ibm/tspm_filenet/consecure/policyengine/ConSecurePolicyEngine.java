/*
 * Runs one shared engine that takes access-change events off a bounded queue on its own thread and
 * applies matching policies as FileNet folder and document permissions. Producers call addToQueue,
 * which appends under the queue's monitor and wakes the worker only when the policy cache holds
 * policies. run waits until both the queue and the cache are non-empty, then hands each event to
 * enforcer. enforcer branches on the event's class: property changes look up policies by an XPath
 * built from changed values and remove old ACLs before adding new ones, batch-mode events apply
 * policies at once or schedule timed ones, and context-time events replay a scheduled policy by
 * its rule id. Timed policies are put in contextEventMap before their scheduler is started,
 * because each firing only queues a rule id that the context-time branch resolves from that map.
 */
package com.ibm.tspm_filenet.consecure.policyengine;

import com.ibm.filenet.consecure.eventhandler.ConSecureBatchModeEnforceEvent;
import com.ibm.filenet.consecure.eventhandler.ConSecureContextTimeEvent;
import com.ibm.filenet.consecure.eventhandler.ConSecureEventObject;
import com.ibm.filenet.consecure.eventhandler.ConSecureProperty;
import com.ibm.filenet.consecure.eventhandler.ConSecurePropertyChangeEvent;
import com.ibm.sec.authz.provider.config.CommonAuthzConfiguration;
import com.ibm.sec.authz.xacml.config.XACMLSyntaxException;
import com.ibm.sec.authz.xacml.internal.io.XACMLPolicyParser;
import com.ibm.sec.authz.xacml.policy.PolicySet;
import com.ibm.tspm_filenet.consecure.connector.ConSecureHTTPException;
import com.ibm.tspm_filenet.consecure.enforcer.ConSecureEnforcePolicy;
import com.ibm.tspm_filenet.consecure.enforcer.ConSecureEnforcer;
import com.ibm.tspm_filenet.consecure.enforcer.ConSecureFilenetEngineRuntimeException;
import com.ibm.tspm_filenet.consecure.enforcer.ConSecureResource;
import com.ibm.tspm_filenet.consecure.enforcer.ConSecureTranslator;
import com.ibm.tspm_filenet.consecure.enforcer.ConSecureTranslatorException;
import com.ibm.tspm_filenet.consecure.enforcer.ConSecureUserNotExistException;
import com.ibm.tspm_filenet.consecure.logger.ConSecureLogger;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyException;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyFile;
import com.ibm.tspm_filenet.consecure.scheduler.ConSecureScheduler;
import com.ibm.tspm_filenet.consecure.scheduler.ConSecureSchedulerTask;
import com.ibm.tspm_filenet.consecure.scheduler.repeaters.ConSecureDailyRepeater;
import com.ibm.tspm_filenet.consecure.scheduler.repeaters.ConSecureMonthbyDateRepeater;
import com.ibm.tspm_filenet.consecure.scheduler.repeaters.ConSecureWeeklyRepeater;
import com.ibm.tspm_filenet.consecure.security.ConSecureFilenetCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 
 * The Policy Engine processes every event from the event queue
 * and enforces suitable policies by translating the request.
 * 
 * 
 */
public class ConSecurePolicyEngine implements Runnable {

	/**
	 * Single engine, created on demand by getConSecurePolicyEngineObject.
	 */
	static private ConSecurePolicyEngine _instance = null;

	/**
	 * Holds pending events and is also the monitor that addToQueue, callNotify and run use for
	 * wait and notify.
	 */
	private ConSecureEventQueue eventQueue = new ConSecureEventQueue();
	/**
	 * run processes nothing while this is empty, so events queued before the cache is filled stay
	 * queued.
	 */
	private ConSecurePolicyCache policyCache = new ConSecurePolicyCache();
	/**
	 * Performs the actual set and remove permission calls on folders and documents for
	 * policyEnforcer.
	 */
	private ConSecureEnforcer enforcer = new ConSecureEnforcer();
	/**
	 * Maps a rule id string to its ConSecureEnforcePolicy; filled when a batch-mode event
	 * schedules a timed policy and read when the matching context-time event arrives. Scheduling
	 * the same rule id again replaces the earlier policy.
	 */
	private HashMap contextEventMap = new HashMap();
	/**
	 * One scheduler is appended per timed policy scheduled by a batch-mode event, even when the
	 * repeat value matches none of the known names.
	 */
	private ArrayList schedulerList = new ArrayList();
	/**
	 * Wrapper around the metadata DOM; the getter, setter and null check below delegate to it.
	 */
	private ConSecureMetadataDomDocument metadataDocument;

	/**
	 * Kept only for other code to read or replace through the getter and setter; nothing else in
	 * this class uses it.
	 */
	private ConSecureFilenetCredentials credentials = new ConSecureFilenetCredentials();

	/**
	 * Private so that the static accessor is the only way to obtain an engine.
	 */
	private ConSecurePolicyEngine() {
		metadataDocument = new ConSecureMetadataDomDocument();
	}

	/**
	 * Returns the instance of policy Engine
	 * @return policyEngine.
	 */
	public static synchronized ConSecurePolicyEngine getConSecurePolicyEngineObject() {
		// The instance is created on the first call and returned on every later call; the lock
		// keeps two first calls from making two engines.
		if (_instance == null) {
			_instance = new ConSecurePolicyEngine();
		}
		return _instance;
	}

	/**
	 * Returns context time event schedulerList
	 * @return schedulerList.
	 */
	public ArrayList getSchedulerList() {
		// Returns the live list, so changes made by the caller change the engine's own list.
		return schedulerList;
	}

	/**
	 * Creates PolicySet from XACML file parser
	 * @param file
	 * @return PolicySet object.
	 * @throws FileNotFoundException
	 * @throws XACMLSyntaxException
	 */
	public PolicySet parse(File file) throws FileNotFoundException,
			XACMLSyntaxException {

		// Properties read from the relative "Config/" location configure the XACML parser.
		CommonAuthzConfiguration config = new CommonAuthzConfiguration(
				"Config/");
		// The parser is built fresh on every call; nothing is shared between parses.
		Properties props = config.getProperties();
		XACMLPolicyParser parser = new XACMLPolicyParser(props);
		FileInputStream in = null;
		try {
			ConSecureLogger
					.debug(
							ConSecurePolicyEngine.class.getName(),
							"Parse the XACML file and add PolicySet to PolicyCache Successfully");
			in = new FileInputStream(file);
			// The cast assumes the document's root is a policy set; any other root type throws
			// ClassCastException. Storing the result in the cache is a separate step through
			// setPolicyCache.
			return (PolicySet) parser.parseDocument(in);
		} finally {
			// A failure while closing is swallowed so it cannot replace the parse result or the
			// parse exception.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Sets the PolicySet in policyCache
	 * @param policyset
	 */
	public void setPolicyCache(PolicySet policyset) {
		// Filling the cache does not wake a waiting worker by itself; a later notify, such as
		// callNotify, is needed for run to see the change.
		policyCache.setPolicySet(policyset);
	}

	/**
	 * Returns Boolean value whether policyCache is empty or not.
	 * @return true - if policyCache is empty/ false
	 */
	public boolean isPolicyCacheEmpty() {
		// run and addToQueue both test this same condition to decide whether events can be
		// processed.
		return policyCache.isEmpty();
	}

	/**
	 * Returns ConSecureEnforcePolicy for Respected event. 
	 * @param xpathString
	 * @return ArrayList of ConSecureEnforcePolicy which meet the event.
	 */
	public ArrayList lookupCache(String xpathString) {
		ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
				"LookUpCache is Called");
		// enforcer calls size() on the returned list without a null check.
		return policyCache.lookUp(xpathString);

	}

	/**
	 * Adds the event to event queue.
	 * @param eo ConSecureEventObject.
	 */
	public void addToQueue(Object eo) {
		try {
			// The property file is requested on every call, so the limit is looked up per event.
			Properties property = ConSecurePropertyFile
					.getProperty("TSPMAdapterForFilenetConnector.properties");
			// A missing key makes Integer.parseInt(null) throw NumberFormatException, which the
			// generic catch logs, and the event is dropped.
			int size = Integer
					.parseInt(property
							.getProperty("TSPMAdapterForFilenet.Connector.EventQueue.size"));
			synchronized (eventQueue) {
				// An event is accepted while the current size is at most the limit, so with a
				// limit of 100 the queue can reach 101 entries.
				if (eventQueue.getSize() <= size) {
					eventQueue.add(eo);
					// With an empty cache the event is still stored, but the worker is not woken;
					// it waits for a later notify.
					if (!policyCache.isEmpty()) {
						eventQueue.notify();
					} else {
						ConSecureLogger
								.debug(ConSecurePolicyEngine.class.getName(),
										"Thread is in wait State, Policy Cahe is Empty");
					}

				} else {
					// A rejected event is only logged; the caller gets no exception or return
					// value telling it so.
					ConSecureLogger
							.error(
									ConSecurePolicyEngine.class.getName(),
									"Queue size Exceeds the limit cannot handle the Event Object",
									new Exception(
											"Queue size Exceeds the limit"));
				}
			}
		} catch (ConSecurePropertyException e) {
			// Raised when the property file itself cannot be loaded; the event is not queued.
			ConSecureLogger.error(ConSecurePolicyEngine.class.getName(),
					"Check the properties file", e);
		} catch (Exception e) {
			ConSecureLogger
					.error(ConSecurePolicyEngine.class.getName(), "Exception",
							e);
		}

	}

	/**
	 * Run method gets the policies from respected events and
	 * enforces them into filenet resources.
	 */
	public void run() {
		// Only an interrupt while waiting ends this loop.
		while (true) {
			synchronized (eventQueue) {
				// The conditions are re-checked after every wake, so a notify while the cache is
				// still empty, or a spurious wakeup, sends the thread back to waiting.
				while (eventQueue.isEmpty() || policyCache.isEmpty()) {
					try {
						eventQueue.wait();
					} catch (InterruptedException ie) {
						// The web application is stopping.
						ConSecureLogger.error(ConSecurePolicyEngine.class
								.getName(), "Thread got Interrupted", ie);
						return;
					}
				}

				ConSecureLogger
						.debug(
								ConSecurePolicyEngine.class.getName(),
								"Thread get WakeUp signal, Now getting the ConSecureEventObject from EventQueue");
				/* Process the event */
				try {
					// Anything added through addToQueue(Object) that is not a ConSecureEventObject
					// throws ClassCastException here, which the RuntimeException handler logs.
					ConSecureEventObject eventObject = (ConSecureEventObject) eventQueue
							.get();

					// The queue's monitor stays held while the event is enforced, so every
					// addToQueue and callNotify call blocks until this event finishes.
					enforcer(eventObject);

					ConSecureLogger.info(ConSecurePolicyEngine.class.getName(),
							"EventObject Info : " + eventObject.toString());
					ConSecureLogger.info(ConSecurePolicyEngine.class.getName(),
							"Creation of the Event Object : "
									+ eventObject.getCreationTime());
					// System.nanoTime has an arbitrary origin, so this value is only comparable
					// with other nanoTime readings, not with a wall-clock creation time.
					ConSecureLogger
							.info(
									ConSecurePolicyEngine.class.getName(),
									"After Enforcing the ACL on that Event Object : "
											+ System.nanoTime());
				} catch (ParseException e) {
					ConSecureLogger
							.error(
									ConSecurePolicyEngine.class.getName(),
									"Make sure that date should in YYYY-MM-DD Format",
									e);
				} catch (ConSecureHTTPException e) {
					ConSecureLogger
							.error(ConSecurePolicyEngine.class.getName(),
									"Give Valid Url", e);
				} catch (IOException e) {
					ConSecureLogger.error(ConSecurePolicyEngine.class
							.getName(),
							"Error occur while reading or writing the file", e);
				} catch (ConSecureTranslatorException e) {
					ConSecureLogger
							.error(
									ConSecurePolicyEngine.class.getName(),
									"Error Occur while Translating the XPath to Filenet resources",
									e);
				} catch (ConSecureUserNotExistException e) {
					ConSecureLogger.error(ConSecurePolicyEngine.class
							.getName(), "Respected User is not available in LDAP",
							e);
				} catch (ConSecureFilenetEngineRuntimeException e) {
					ConSecureLogger.error(ConSecurePolicyEngine.class
							.getName(), "FileNet throws an Exception", e);
				} catch (ConSecurePropertyException e) {
					ConSecureLogger.error(ConSecurePolicyEngine.class
							.getName(), "Property File is not found", e);
				} catch (XPathExpressionException e) {
					ConSecureLogger.error(ConSecurePolicyEngine.class
							.getName(), "XPath expression Exception", e);
				} catch (ParserConfigurationException e) {
					ConSecureLogger.error(ConSecurePolicyEngine.class
							.getName(), "XML Parser Exception", e);
				} catch (SAXException e) {
					ConSecureLogger.error(ConSecurePolicyEngine.class
							.getName(), "XML Parser Exception", e);
				} catch (ConSecureContextTimeException e) {
					// Context-time failures go to standard error instead of the logger used by the
					// other handlers.
					e.printStackTrace();
				} catch (RuntimeException e) {
					// One failing event does not end the thread that serves every later one.
					ConSecureLogger.error(ConSecurePolicyEngine.class
							.getName(), "Exception", e);
				}

			}

		}
	}

	/**
	 * If eventQueue is not empty thread will get awaken.
	 */
	public void callNotify() {
		// Uses the same monitor as run, so a notify can only happen while the worker is waiting or
		// is between events.
		synchronized (eventQueue) {
			// The worker still re-checks the policy cache, so a notify with an empty cache just
			// sends it back to waiting.
			if (!eventQueue.isEmpty()) {
				eventQueue.notify();
			} else {
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"Thread is in Wait state, EventQueue is empty");
			}
		}
	}

	/**
	 * Synchronized on the engine instance, a different monitor from the event queue that run
	 * already holds.
	 */
	private synchronized void enforcer(ConSecureEventObject eventObject)
			throws ConSecureHTTPException, IOException,
			ConSecureTranslatorException, ConSecureUserNotExistException,
			ConSecureFilenetEngineRuntimeException, ParseException,
			ConSecurePropertyException, XPathExpressionException,
			ParserConfigurationException, SAXException,
			ConSecureContextTimeException {
		ArrayList currentpolicyList = new ArrayList();
		ArrayList previouspolicyList = new ArrayList();
		ArrayList contextpolicyList = new ArrayList();
		ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
				"Got the EventObject from EventQueue");

		if (eventObject instanceof ConSecurePropertyChangeEvent) {
			// A property change carries a map of property name to ConSecureProperty with current
			// and previous comma-separated values.
			ConSecurePropertyChangeEvent pce = (ConSecurePropertyChangeEvent) eventObject;
			ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
					"Event Information : " + pce.getEventName());
			// Two iterators over the same keys: the first drives the policy lookups now, the
			// second drives the XML update after removals.
			Iterator iter = pce.getMap().keySet().iterator();
			Iterator propertyIter = pce.getMap().keySet().iterator();
			while (iter.hasNext()) {
				ConSecureProperty conSecureProperty = pce.getMap().get(iter.next());
				// parseList returns sorted lists and an empty list for a null value, so a newly
				// set property has no previous values.
				ArrayList currentValueList = parseList(conSecureProperty
						.getCurrentValue());
				ArrayList previousValueList = parseList(conSecureProperty
						.getPreviousValue());
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"Property Information" + conSecureProperty.toString());
				ConSecureLogger
						.debug(ConSecurePolicyEngine.class.getName(),
								"Current Values and Previous Values of the Property");
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"currentValueList : " + currentValueList);
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"previousVAlueList : " + previousValueList);
				ConSecureLogger
						.debug(ConSecurePolicyEngine.class.getName(),
								"Now Removing the intersection of CurrentValues and Previous Values");
				// Drops values present in both lists, ignoring case, pairing each current value
				// with at most one previous value. For current "b,a,c" and previous "C,d" the
				// lists become [a, b] and [d]; for current "a,a" and previous "a" one "a" stays
				// current.
				Iterator currentValueIter = currentValueList.iterator();
				while (currentValueIter.hasNext()) {
					String currentValue = (String) currentValueIter.next();
					Iterator previousValueIter = previousValueList.iterator();
					while (previousValueIter.hasNext()) {
						String previousValue = (String) previousValueIter.next();
						if (currentValue.equalsIgnoreCase(previousValue)) {
							currentValueIter.remove();
							previousValueIter.remove();
							break;
						}
					}

				}

				ConSecureLogger
						.debug(ConSecurePolicyEngine.class.getName(),
								"After Removing the Current Values and Previous Values of the Property");
				// Fresh iterators are needed because the ones above were used up while removing
				// the shared values.
				currentValueIter = currentValueList.iterator();
				Iterator previousValueIter = previousValueList.iterator();
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"currentValueList : " + currentValueList);
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"previousValueList : " + previousValueList);

				ConSecureLogger
						.debug(ConSecurePolicyEngine.class.getName(),
								"Getting All Policies for all property current Values");
				while (currentValueIter.hasNext()) {
					// For class "Document", property "Dept" and value "a" the key is
					// Document[Dept/currentValue='a'].
					String eventXPathString = pce.getClassName()
							+ "["
							+ (conSecureProperty.getPropertyName())
							+ "/currentValue='"
							+ currentValueIter.next() + "']";
					ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
							"Creating XPath String From EventObject : "
									+ eventXPathString);
					// Policies found for several values or properties are appended without
					// removing duplicates, so one policy matched twice is enforced twice.
					ArrayList enforcePolicyList = lookupCache(eventXPathString);
					if (enforcePolicyList.size() > 0) {
						currentpolicyList.addAll(enforcePolicyList);
						ConSecureLogger.debug(ConSecurePolicyEngine.class
								.getName(), "Polices :" + currentpolicyList);
					}
				}

				ConSecureLogger
						.debug(ConSecurePolicyEngine.class.getName(),
								"Getting All Policies for all property Previous Values");
				while (previousValueIter.hasNext()) {
					// Previous values are also placed in "/currentValue", so they find the same
					// policies that matched while that value was current, and those are the ACLs
					// to remove.
					String eventXPathString = pce.getClassName()
							+ "["
							+ (conSecureProperty.getPropertyName())
							+ "/currentValue='"
							+ previousValueIter.next() + "']";
					ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
							"Creating XPath String From EventObject : "
									+ eventXPathString);
					ArrayList enforcePolicyList = lookupCache(eventXPathString);
					if (enforcePolicyList.size() > 0) {
						previouspolicyList.addAll(enforcePolicyList);
						ConSecureLogger.debug(ConSecurePolicyEngine.class
								.getName(), "Polices :" + previouspolicyList);
					}
				}

			}
			// Policies for every property are gathered before any ACL is touched.
			Iterator currentPolicyIter = currentpolicyList.iterator();
			Iterator previousPolicyIter = previouspolicyList.iterator();
			ArrayList list = null;

			ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
					"Now calling Remove ACL's");
			ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
					"Calling Translator for getting the filenet resource from MetaData file");
			// Removals run first, then the XML update, then additions.
			while (previousPolicyIter.hasNext()) {
				ConSecureEnforcePolicy enforcePolicy = (ConSecureEnforcePolicy) previousPolicyIter
						.next();
				ConSecureTranslator translator = new ConSecureTranslator(
						enforcePolicy, eventObject);
				// The translator resolves the policy against this event into ConSecureResource
				// entries for policyEnforcer.
				list = translator.getFileNetPaths();
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"List of filenet paths : " + list.toString());
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"Now removing ACL's on resouces");

				policyEnforcer(enforcePolicy, list, "remove");
			}

			ConSecureLogger
					.debug(ConSecurePolicyEngine.class.getName(),
							"Updating the XML with new Property Values");
			// Every property in the event is written, including those whose values did not change,
			// and the full current list is passed rather than the difference.
			while (propertyIter.hasNext()) {
				ConSecureProperty conSecureProperty = pce.getMap().get(propertyIter.next());
				ArrayList propertyValues = parseList(conSecureProperty
						.getCurrentValue());
				ConSecureIncrementalUpdateXML
						.updatePropertyValue(conSecureProperty
								.getPropertyName(), propertyValues, pce.getId());
			}
			ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
					"Now calling enforce ACL's");
			ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
					"Calling Translator for getting the filenet resource from MetaData file");
			// Added ACLs are resolved after the XML update, while removals were resolved before
			// it.
			while (currentPolicyIter.hasNext()) {
				ConSecureEnforcePolicy enforcePolicy = (ConSecureEnforcePolicy) currentPolicyIter
						.next();
				ConSecureTranslator translator = new ConSecureTranslator(
						enforcePolicy, eventObject);
				list = translator.getFileNetPaths();
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"List of filenet paths : " + list.toString());
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"Now Enforcing ACL's on resouces");

				policyEnforcer(enforcePolicy, list, "add");
			}

		} else if (eventObject instanceof ConSecureContextTimeEvent) {

			ArrayList list = null;
			ConSecureContextTimeEvent cte = (ConSecureContextTimeEvent) eventObject;
			// The policy comes from the rule id stored when the batch-mode event scheduled it.
			ConSecureEnforcePolicy enforcePolicy = (ConSecureEnforcePolicy) contextEventMap
					.get(cte.getRuleID());
			ConSecureTranslator translator = new ConSecureTranslator(
					enforcePolicy, eventObject);
			list = translator.getFileNetPaths();
			// An empty translation only logs; nothing is applied.
			if (list.size() > 0) {
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"List of filenet paths : " + list.toString());
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"Now Enforcing ACL's on resouces");

				policyEnforcer(enforcePolicy, list, "add");
			} else {
				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"There are no Filenet Resources to be enforced");
			}

		} else if (eventObject instanceof ConSecureBatchModeEnforceEvent) {

			// Batch-mode events come in three names: enforce, revoke and re-enforce.
			ConSecureBatchModeEnforceEvent eo = (ConSecureBatchModeEnforceEvent) eventObject;

			ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
					"Called BatchModeEnforcer");
			// Batch-mode policies are looked up under the fixed key "BatchMode" rather than an
			// XPath built from the event. A revoke brings those it had when queued.
			ArrayList enforcePolicyList = eo.getEnforcePolicyList() != null ? eo.getEnforcePolicyList()
					: lookupCache("BatchMode");
			ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
					enforcePolicyList.toString());
			// Each policy is handled on its own; an exception from one stops the rest of the list
			// for this event.
			Iterator iter = enforcePolicyList.iterator();
			while (iter.hasNext()) {
				ConSecureEnforcePolicy enforcePolicy = (ConSecureEnforcePolicy) iter
						.next();
				ArrayList list = null;
				// A policy with no context information is applied or revoked at once.
				if (enforcePolicy.getContextinfo() == null) {
					ConSecureTranslator translator = new ConSecureTranslator(
							enforcePolicy, eventObject);
					list = translator.getFileNetPaths();
					if (list.size() > 0) {
						ConSecureLogger.debug(
								ConSecurePolicyEngine.class.getName(),
								"List of filenet paths : " + list.toString());
						ConSecureLogger
								.debug(ConSecurePolicyEngine.class.getName(),
										"Now Enforcing ACL's on resouces");
						// Only the enforce and revoke names act here, so a
						// "ReBatchModeEnforceEvent" changes nothing for policies without context
						// information.
						if (eo.getEventName().equalsIgnoreCase(
								"BatchModeEnforceEvent")) {
							ConSecureLogger.debug(ConSecurePolicyEngine.class
									.getName(), "Enforcing the ACL");
							policyEnforcer(enforcePolicy, list, "add");

						} else if (eo.getEventName().equalsIgnoreCase(
								"RevokeBatchModeEnforceEvent")) {
							ConSecureLogger.debug(ConSecurePolicyEngine.class
									.getName(),
									"New Policies comes, Need to Revoke Previous Policies");

							policyEnforcer(enforcePolicy, list, "remove");
						}

					} else {
						ConSecureLogger.debug(ConSecurePolicyEngine.class
								.getName(),
								"There are no Filenet Resources to be enforced");
					}

				} else {

					// A timed policy is revoked at once by removing its ACLs from the translated
					// resources.
					if (eo
							.getEventName()
							.equalsIgnoreCase("RevokeBatchModeEnforceEvent")) {

						ConSecureTranslator translator = new ConSecureTranslator(
								enforcePolicy, eventObject);
						list = translator.getFileNetPaths();
						if (list.size() > 0) {
							ConSecureLogger.debug(ConSecurePolicyEngine.class
									.getName(),
									"List of filenet paths : "
											+ list.toString());
							ConSecureLogger.debug(ConSecurePolicyEngine.class
									.getName(),
									"Now Enforcing ACL's on resouces");

							ConSecureLogger.debug(ConSecurePolicyEngine.class
									.getName(),
									"New Policies comes, Need to Revoke Previous Policies");

							policyEnforcer(enforcePolicy, list, "remove");
						} else {
							ConSecureLogger.debug(ConSecurePolicyEngine.class
									.getName(),
									"There are no Filenet Resources to be enforced");
						}

					} else if (eo.getEventName().equalsIgnoreCase(
							"BatchModeEnforceEvent")
							|| eo.getEventName().equalsIgnoreCase(
									"ReBatchModeEnforceEvent")) {
						try {
							ConSecureLogger.debug(ConSecurePolicyEngine.class
									.getName(),
									"Policy Contains Context Time Information");
							ConSecureLogger.debug(ConSecurePolicyEngine.class
									.getName(), new Date().toString());

							// Each timed policy gets its own scheduler.
							ConSecureScheduler scheduler = new ConSecureScheduler();
							HashMap contextInfo = enforcePolicy
									.getContextinfo();
							final String ruleid = (String) contextInfo
									.get("ruleid");
							// The time is cut at the first "+" and then at ":", so
							// "09:30:00+05:30" gives hour 9, minute 30, second 0; a value without
							// "+" is used whole, and fewer than three parts throw.
							String[] temp = ((String) contextInfo.get("time"))
									.split("\\+");
							String time[] = temp[0].split(":");
							int hour = Integer.parseInt(time[0]);
							int minute = Integer.parseInt(time[1]);
							int second = Integer.parseInt(time[2]);
							// The start and end dates are passed on as strings for the repeaters
							// to interpret.
							String start_date = (String) contextInfo
									.get("start-date");
							String end_date = (String) contextInfo
									.get("end-date");
							// Registered before scheduling so that every firing finds the policy
							// under its rule id.
							contextEventMap.put(ruleid, enforcePolicy);
							ConSecureLogger
									.debug(ConSecurePolicyEngine.class
											.getName(), " ContextMap Values : "
											+ contextEventMap.toString());
							// The repeat value is compared ignoring case; a missing value throws
							// NullPointerException, which is wrapped below.
							if (((String) contextInfo.get("repeat"))
									.equalsIgnoreCase("Daily")) {

								scheduler
										.schedule(
												new ConSecureSchedulerTask() {

													// Each firing only queues a ContextTimeEvent
													// carrying the rule id; the ACLs are applied later
													// by the context-time branch on the engine thread.
													public void run() {
														ConSecureContextTimeEvent eventObject = new ConSecureContextTimeEvent();
														eventObject
																.setEventName("ContextTimeEvent");
														eventObject
																.setRuleID(ruleid);
														addToQueue(eventObject);

													}
												},
												new ConSecureDailyRepeater(
														hour,
														minute,
														second,
														start_date,
														end_date));
							} else if (((String) contextInfo.get("repeat"))
									.equalsIgnoreCase("weekley")) {
								// The day string is passed on unparsed to the weekly repeater.
								String day = (String) contextInfo.get("day");
								
								scheduler
										.schedule(
												new ConSecureSchedulerTask() {

													public void run() {
														ConSecureContextTimeEvent eventObject = new ConSecureContextTimeEvent();
														eventObject
																.setEventName("ContextTimeEvent");
														eventObject
																.setRuleID(ruleid);
														addToQueue(eventObject);

													}
												},
												new ConSecureWeeklyRepeater(
														hour,
														minute,
														second,
														start_date,
														end_date, day));

							} else if (((String) contextInfo.get("repeat"))
									.equalsIgnoreCase("monthly-by-date")) {
								// The day of the month comes from "date"; a non-numeric value
								// throws NumberFormatException, which is wrapped below.
								int day = Integer.parseInt((String) contextInfo.get("date"));
								scheduler
										.schedule(
												new ConSecureSchedulerTask() {

													public void run() {
														ConSecureContextTimeEvent eventObject = new ConSecureContextTimeEvent();
														eventObject
																.setEventName("ContextTimeEvent");
														eventObject
																.setRuleID(ruleid);
														addToQueue(eventObject);

													}
												},
												new ConSecureMonthbyDateRepeater(
														hour,
														minute,
														second,
														start_date,
														end_date, day));

							}
							// Added even when the repeat value matched none of the three names, in
							// which case nothing was scheduled.
							schedulerList.add(scheduler);

						} catch (Exception e) {
							// Any failure in this block, such as a missing key or a bad number,
							// becomes a ConSecureContextTimeException; policies earlier in the
							// list stay applied and later ones are skipped.
							throw new ConSecureContextTimeException(
									"Error occured in Context Information", e);
						}
					}
				}

				ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
						"Schedular size : " + schedulerList.size());
			}

		}

	}

	/**
	 * Splits a comma-separated value into a sorted list. Values are not trimmed, so "a, b" gives
	 * "a" and " b", and an empty string gives one empty element.
	 */
	private ArrayList parseList(String classList) {

		if (classList != null) {
			String[] values = classList.split(",");
			ArrayList list = new ArrayList();
			for (int i = 0; i < values.length; i++) {
				list.add(values[i]);
			}
			// Natural String order is case-sensitive, so "B" sorts before "a".
			Collections.sort(list);
			return list;
		} else {
			return new ArrayList();
		}
	}

	/**
	 * Every role of the policy is applied to every path. operation is "add" or
	 * "remove" (case-insensitive), and any other value changes nothing.
	 */
	private void policyEnforcer(ConSecureEnforcePolicy enforcePolicy,
			ArrayList paths, String operation)
			throws ConSecureUserNotExistException,
			ConSecureFilenetEngineRuntimeException, ConSecurePropertyException,
			IOException {
		ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
				"Enforcing the Policy");

		// The policy supplies one action and one effect, applied with each of its roles.
		ArrayList roleList = enforcePolicy.getRoleList();
		String action = enforcePolicy.getAction();
		String effect = enforcePolicy.getEffect();
		Iterator roleIter = roleList.iterator();
		while (roleIter.hasNext()) {
			String role = (String) roleIter.next();
			ConSecureLogger.debug(ConSecurePolicyEngine.class.getName(),
					"Role to be Enforced : " + role);
			Iterator pathsIter = paths.iterator();
			while (pathsIter.hasNext()) {
				ConSecureResource resource = (ConSecureResource) pathsIter
						.next();
				// Folders are addressed by path name and documents by id; the type names are
				// compared ignoring case, and resources of any other type are skipped.
				if (resource.getResourceType().equalsIgnoreCase("foldertype")) {
					if (operation.equalsIgnoreCase("add")) {
						enforcer.setPermissionForFolder(resource.getPathName(),
								role, action, effect);

					} else if (operation.equalsIgnoreCase("remove")) {
						enforcer.removePermissionForFolder(resource
								.getPathName(), role, action, effect);
					}
				} else if (resource.getResourceType().equalsIgnoreCase(
						"fileType")) {
					if (operation.equalsIgnoreCase("add")) {
						enforcer.setPermissionForDocument(resource.getId(),
								role, action, effect);
					} else if (operation.equalsIgnoreCase("remove")) {
						enforcer.removePermissionForDocument(resource.getId(),
								role, action, effect);
					}
				}
			}
		}
	}

	/**
	 * @return ConSecureFilenetCredentials
	 */
	public ConSecureFilenetCredentials getCredentials() {
		return credentials;
	}

	/**
	 * @param credentials
	 */
	public void setCredentials(ConSecureFilenetCredentials credentials) {
		this.credentials = credentials;
	}

	/**
	 * Clears the list of context time event schedulerList.
	 */
	public void clearSchedulerList() {
		// Only empties the list; the schedulers in it are not touched here.
		schedulerList.clear();
	}

	/**
	 * @return MetadataDomDocument.
	 */
	public Document getMetadataDocument() {
		// Returns the DOM held by the wrapper, which may be null; isMetadataDocumentNull tests
		// this through the wrapper.
		return metadataDocument.getDocument();
	}

	/**
	 * Sets the metadata document.
	 * @param doc
	 */
	public void setMetadataDocument(Document doc) {
		// Replaces the wrapper's document; the wrapper object itself stays the same.
		this.metadataDocument.setDocument(doc);
	}

	/**
	 * @return boolean.
	 */
	public boolean isMetadataDocumentNull() {
		return metadataDocument.isNull();

	}

}
