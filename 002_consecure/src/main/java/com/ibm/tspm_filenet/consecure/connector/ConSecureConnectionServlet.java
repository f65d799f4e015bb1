/*
 * Servlet that feeds two kinds of input into the policy and metadata engines. init restores saved
 * credentials and any saved policy from WEB-INF, queues a re-enforcement event, and only then
 * starts the policy engine on its own thread; destroy interrupts that thread. Each POST first
 * loads the metadata document if credentials exist and none is cached. A multipart request then
 * replaces the policy: old batch-mode enforcement is revoked, schedulers are cancelled, the new
 * file is parsed and enforcement is queued. An octet-stream request instead carries one serialized
 * event, read through a class filter and routed by its type.
 */
package com.ibm.tspm_filenet.consecure.connector;

import com.ibm.filenet.consecure.eventhandler.ConSecureBatchModeEnforceEvent;
import com.ibm.filenet.consecure.eventhandler.ConSecureEventObject;
import com.ibm.filenet.consecure.eventhandler.ConSecureMetaDataChangeEvent;
import com.ibm.filenet.consecure.eventhandler.ConSecurePropertyChangeEvent;
import com.ibm.sec.authz.xacml.config.XACMLSyntaxException;
import com.ibm.tspm_filenet.consecure.logger.ConSecureLogger;
import com.ibm.tspm_filenet.consecure.metadataengine.ConSecureMetaDataEngine;
import com.ibm.tspm_filenet.consecure.metadataengine.ConSecureMetadataDocument;
import com.ibm.tspm_filenet.consecure.metadataengine.ConSecureMetadataException;
import com.ibm.tspm_filenet.consecure.policyengine.ConSecurePolicyEngine;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyException;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyFile;
import com.ibm.tspm_filenet.consecure.scheduler.ConSecureScheduler;
import com.ibm.tspm_filenet.consecure.security.ConSecureFilenetCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 
 * Receives XACML policy uploads from TSPM and serialized event objects from
 * FileNet, and passes them on to the policy engine and the metadata engine.
 * 
 */
public class ConSecureConnectionServlet extends HttpServlet implements Servlet {
	static final long serialVersionUID = 1L;

	/**
	 * Shared policy engine; it also runs as the Runnable of monitor, and request handling adds
	 * events to it.
	 */
	ConSecurePolicyEngine pe;
	ConSecureMetaDataEngine me;
	Thread monitor;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public ConSecureConnectionServlet() {
		super();
	}

	/**
	 * Order matters here: credentials are set before the policy is parsed, and the re-enforcement
	 * event is queued before the thread starts, so the thread finds it waiting.
	 */
	public void init() {
		ConSecureFilenetCredentials credentials = new ConSecureFilenetCredentials();
		pe = ConSecurePolicyEngine.getConSecurePolicyEngineObject();
		me = new ConSecureMetaDataEngine();
		String path = this.getServletContext().getRealPath("/WEB-INF/");
		File cerFile = new File(path, "cren.ser");
		// With no saved credentials file, the engine keeps whatever credentials it already holds;
		// a read failure is logged and init goes on.
		if (cerFile.exists()) {
			try (FileInputStream fis = new FileInputStream(cerFile);
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				credentials = (ConSecureFilenetCredentials) ois.readObject();
				pe.setCredentials(credentials);
			} catch (IOException | ClassNotFoundException e) {
				ConSecureLogger.error(ConSecureConnectionServlet.class.getName(), "Saved credentials can't be read", e);
			}

		}
		File policyFile = new File(path, "TspmPolicy.xml");
		if (policyFile.exists()) {
			try {
				// The saved policy file is the one the upload branch of doPost writes, so a
				// restart reloads the last uploaded policy.
				pe.setPolicyCache(pe.parse(policyFile));
				ConSecureEventObject eventObject = new ConSecureBatchModeEnforceEvent();
				// This event name marks startup re-enforcement, as opposed to
				// "BatchModeEnforceEvent" for a fresh upload.
				eventObject.setEventName("ReBatchModeEnforceEvent");
				pe.addToQueue(eventObject);
			} catch (FileNotFoundException e) {
				ConSecureLogger.error(ConSecureConnectionServlet.class.getName(),
								"Make Sure that XACML file not found", e);
			} catch (XACMLSyntaxException e) {
				ConSecureLogger
						.error(ConSecureConnectionServlet.class.getName(),
								"Make Sure that XACML Syntax is correct", e);
			}
		}
		monitor = new Thread(pe);
		monitor.start();
	}

	/**
	 * Stops the policy engine's thread that init started.
	 */
	public void destroy() {
		monitor.interrupt();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// doPost calls getWriter again on the same response, so its output follows this line.
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		out.println("This is in doGet()<br>");
		doPost(request, response);
	}

	/**
	 * 
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		ObjectInputStream inputStream = null;
		ConSecureLogger.debug(ConSecureConnectionServlet.class.getName(),"This is in Conection Servlet");
		try {
			// The metadata is loaded only once credentials are set and only while no document is
			// cached, so the URLs are fetched on the first qualifying request.
			if (pe.getCredentials().getUsername() != null){
				if (pe.getMetadataDocument() == null) {
					Properties property = ConSecurePropertyFile
							.getProperty("TSPMAdapterForFilenetConnector.properties");
					String appName=property.getProperty("TSPMAdapterForFilenet.ApplicationModelFileName");
					
					// An empty model file name skips metadata loading entirely.
					if(!appName.equalsIgnoreCase("")){
						pe.setMetadataDocument(ConSecureMetadataDocument
								.parse(property.getProperty("TSPMAdapterForFilenet.ApplicationMetadataUrl")));
						String s = property.getProperty("TSPMAdapterForFilenet.ApplicationModelUrl");
						ConSecureMetadataDocument.getModelFile(s);
						// swap the trailing model name in the URL for the Filenet model
						String[] name = appName.split(".xsd");
						// Example: appName "Claims.xsd" splits to "Claims"; a model URL ending
						// ".../Claims" loses those six characters and becomes ".../Filenet". This
						// assumes the URL ends with the model name without ".xsd".
						s=s.substring(0, s.length()-name[0].length())+"Filenet";
						ConSecureMetadataDocument.getModelFile(s);
					}
					
				}

			}

		} catch (ConSecureMetadataException e1) {
			// Metadata and property errors are only printed, and the request is still processed
			// below.
			e1.printStackTrace();
		} catch (ConSecurePropertyException e) {
			e.printStackTrace();
		}

		if (ServletFileUpload.isMultipartContent(request)) {
			DiskFileItemFactory fileItemFactory = new DiskFileItemFactory();
			ServletFileUpload servletFileUpload = new ServletFileUpload(fileItemFactory);
			ConSecureLogger.debug(ConSecureConnectionServlet.class.getName(),"Request comes from TSPM");
			try {
				List fileItemsList = servletFileUpload.parseRequest(request);
				Iterator it = fileItemsList.iterator();
				while (it.hasNext()) {
					FileItem fileItem = (FileItem) it.next();
					// Form fields are only echoed; only file parts change the policy.
					if (fileItem.isFormField()) {
						out.println("fileItem.Name= " + fileItem.getName()
								+ "; FieldName = " + fileItem.getFieldName());
					} else {
						String path = this.getServletContext().getRealPath(
								"/WEB-INF/");
						// Every file part is written to this one file, so with several parts the
						// last one parsed is both the active policy and the one init reloads.
						File xacmlfile = new File(path, "TspmPolicy.xml");

						if (xacmlfile.exists()) {
							xacmlfile.delete();
						}
						xacmlfile.createNewFile();
						out.println("XACML FileName : " + xacmlfile.getName());
						fileItem.write(xacmlfile);
						// The revoke event carries the current batch-mode policies and is queued
						// before the new enforce event; cancelling and clearing the schedulers
						// leaves none from the old policy in the list.
						if (!pe.isPolicyCacheEmpty()){
							ConSecureBatchModeEnforceEvent eventObject = new ConSecureBatchModeEnforceEvent();
							eventObject.setEventName("RevokeBatchModeEnforceEvent");
							eventObject.setEnforcePolicyList(pe.lookupCache("BatchMode"));
							pe.addToQueue(eventObject);
							ArrayList schedulerList = pe.getSchedulerList();
							Iterator iter = schedulerList.iterator();
							while(iter.hasNext()){
								ConSecureScheduler scheduler=(ConSecureScheduler)iter.next();
								scheduler.cancel();
							}
							pe.clearSchedulerList();
						}
						ConSecureLogger
								.debug(ConSecureConnectionServlet.class
										.getName(),
										"Send XACML file to Argus Parser");
						// parse can throw XACMLSyntaxException, caught below; in that case the old
						// cache has not been replaced, but the revoke and scheduler cancellation
						// above have already happened.
						pe.setPolicyCache(pe.parse(xacmlfile));
						ConSecureEventObject eventObject = new ConSecureBatchModeEnforceEvent();
						eventObject.setEventName("BatchModeEnforceEvent");
						pe.addToQueue(eventObject);
					}
				}
				out.println("This is in Multipat");
				// Called once, after all parts have been handled.
				pe.callNotify();
			} catch (FileUploadException e) {
				ConSecureLogger.error(
						ConSecureConnectionServlet.class.getName(),
						"Problem with Uploading XACML file ", e);
			} catch (XACMLSyntaxException e) {
				ConSecureLogger
						.error(ConSecureConnectionServlet.class.getName(),
								"Make Sure that XACML Syntax is correct", e);
			} catch (Exception e) {
				ConSecureLogger.error(
						ConSecureConnectionServlet.class.getName(),
						"Problem with creating the XACML file", e);
			}
		} else {
			// The match is exact apart from letter case, so a content type with parameters added
			// falls into the else branch.
			if (request.getContentType() != null && request.getContentType().equalsIgnoreCase("application/octet-stream")){
				inputStream = openEventStream(request.getInputStream());
				ConSecureLogger.debug(ConSecureConnectionServlet.class.getName(),"Request comes from Filenet");
				try {
					// Exactly one object is read per request; an InvalidClassException from the
					// filter is an IOException and leaves doPost uncaught.
					ConSecureEventObject eventObject = (ConSecureEventObject) inputStream.readObject();
					inputStream.close();
					if (eventObject instanceof ConSecureMetaDataChangeEvent) {
						// The reply is written and closed before notifyToTSPM runs, so the
						// sender's response does not wait on the notification.
						out.println("Successfully sent");
						out.close();
						ConSecureMetaDataChangeEvent mce = (ConSecureMetaDataChangeEvent) eventObject;
						ConSecureLogger.info(ConSecureConnectionServlet.class.getName(), "ConSecureEventHandler send " + mce.getEventName());
						ConSecureLogger.debug(ConSecureConnectionServlet.class.getName(),
								"Event Information Class Name : " + eventObject.getClassName()
										+ " Object Name : "
										+ eventObject.getName() + "\nPath Name"
										+ eventObject.getPath());

						me.notifyToTSPM(mce);
						ConSecureLogger.info(ConSecureConnectionServlet.class.getName(),
								"Sucessfully sent " + mce.getEventName()
										+ "to MeataDataEngine");
						ConSecureLogger.info(ConSecureConnectionServlet.class.getName(),"Event Info : " + mce.toString());
						ConSecureLogger.info(ConSecureConnectionServlet.class.getName(),"Creation Time of Event Object " + mce.getCreationTime());
						ConSecureLogger.info(ConSecureConnectionServlet.class.getName(),"Completion Time of processing that Event Object" + System.nanoTime());
					
					} else if (eventObject instanceof ConSecurePropertyChangeEvent) {
						ConSecurePropertyChangeEvent propertyChangeEvent = (ConSecurePropertyChangeEvent) eventObject;
						ConSecureLogger.info(ConSecureConnectionServlet.class.getName(), "ConSecureEventHandler send " + eventObject.getEventName());
						ConSecureLogger.debug(ConSecureConnectionServlet.class.getName(),
								"Event Information Class Name : " + eventObject.getClassName()
										+ " Object Name : "
										+ eventObject.getName() + "\nPath Name"
										+ eventObject.getPath());
						if (propertyChangeEvent.getMap() != null) {
							Iterator iter = propertyChangeEvent.getMap()
									.keySet().iterator();

							while (iter.hasNext()) {
								ConSecureLogger.debug(ConSecureConnectionServlet.class.getName(),
												"Property information"
														+ propertyChangeEvent.getMap().get(iter.next()));
							}
							
						}
						pe.addToQueue(eventObject);
					}
       
				} catch (ClassNotFoundException e) {
					ConSecureLogger.error(
							ConSecureConnectionServlet.class.getName(),
							"ConSecureEventObject not found", e);
				}
			}else 
			    out.println("This is Different Case  "+ request.getContentType());
			    
		}
	}

	/**
	 * Wraps the request body so that deserialization resolves only classes whose package is
	 * exactly java.lang, java.util or com.ibm.filenet.consecure.eventhandler; subpackages such as
	 * java.util.concurrent are refused.
	 */
	private static ObjectInputStream openEventStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int dims = 0;
				// Counts leading '[' characters. For example, "[[Ljava.lang.String;" gives dims 2,
				// and the name is cut to "java.lang.String" before the package check.
				while (dims < name.length() && name.charAt(dims) == '[') {
					dims++;
				}
				if (dims > 0) {
					if (dims >= name.length() || name.charAt(dims) != 'L') {
						// Arrays of primitives, such as "[I", have no class name to check and go
						// straight to default resolution.
						return super.resolveClass(desc);
					}
					name = name.substring(dims + 1, name.length() - 1);
				}
				int dot = name.lastIndexOf('.');
				String pkg = dot < 0 ? "" : name.substring(0, dot);
				if (pkg.equals("java.lang") || pkg.equals("java.util")
						|| pkg.equals("com.ibm.filenet.consecure.eventhandler")) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(desc.getName(), "Class not allowed in event stream");
			}

			protected Class resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
				// Dynamic proxy classes are refused, whatever their interfaces.
				throw new InvalidClassException("Proxy classes not allowed in event stream");
			}
		};
	}
}
