/*
 * Answers HTTP requests with XML built from a FileNet object store, with the text of an XSD file
 * kept under WEB-INF, or with a configured model list, and it also stores login credentials.
 * doPost copies the "data" and "application" parameters into static fields. A "metadata" request
 * fills choiceMap from the store's choice lists the first time, then calls getFolderProperties on
 * "/"+application, which recurses through subfolders and calls getDocumentProperties for each
 * contained document; both look up allowed values in choiceMap. A request with no "data" and
 * application "*" decrypts optional credentials, gives them to the policy engine and serializes
 * them to cren.ser, which init reads back when the servlet starts.
 */
package com.ibm.tspm_filenet.consecure.connector;

import com.filenet.api.admin.Choice;
import com.filenet.api.admin.ChoiceList;
import com.filenet.api.collection.ChoiceListSet;
import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.StringList;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.property.Property;
import com.filenet.api.property.PropertyFilter;
import com.filenet.apiimpl.core.ClassDescriptionImpl;
import com.ibm.tspm_filenet.consecure.connection.ConSecureFileNetConnection;
import com.ibm.tspm_filenet.consecure.logger.ConSecureLogger;
import com.ibm.tspm_filenet.consecure.policyengine.ConSecurePolicyEngine;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyException;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyFile;
import com.ibm.tspm_filenet.consecure.security.ConSecureDecryption;
import com.ibm.tspm_filenet.consecure.security.ConSecureFilenetCredentials;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConSecureMetadataServlet extends HttpServlet implements Servlet
{
	/**
	 * Static, so these are shared by every instance; getFolderProperties reads application to
	 * decide where the namespace goes, so doPost must set it before the folder walk starts.
	 */
	public static String data="";
	public static String application="";
	private ObjectStore objectStore = null;
	public ChoiceListSet choiceSet=null;
	
	/**
	 * Maps each choice list name to its ChoiceList; a property gets allowed values only when its
	 * property name equals a list name here, and the map is never cleared in this class.
	 */
	public HashMap choiceMap=new HashMap();
	private ConSecureFileNetConnection filenetConnection;
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
			
		// GET requests get exactly the same handling as POST.
		doPost(request, response);
	}


	//Requests are taken one at a time: the request fields and the choice map are shared
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// A fresh connection helper is made for every request, and the object store is fetched
		// from it only on the metadata path.
		filenetConnection=new ConSecureFileNetConnection();
		// Set response content type
		response.setContentType("text/html");
		PrintWriter out = response.getWriter();
		StringBuilder xml=new StringBuilder();
		File file=null;
		// Either parameter may be null; the branches below pick an action from the combination of
		// the two.
		data = request.getParameter("data");
		application=request.getParameter("application");

		try 
		{
			if(data!=null && application!=null)
			{
				//Retrieve metadata information
				if(data.equals("metadata"))
				{
					objectStore=filenetConnection.getObjectStore(filenetConnection.getConnection());
					
					// Choice lists are loaded only while the map is empty, so normally once per
					// instance; a store with no choice lists leaves it empty and the load runs
					// again on every metadata request.
					if(objectStore!=null && choiceMap.isEmpty())
					{
						choiceSet=objectStore.get_ChoiceLists();
						Iterator cIter=choiceSet.iterator();
						ChoiceList objChoiceList=null;
						while(cIter.hasNext())
						{
							objChoiceList = (ChoiceList) cIter.next();
							// Only Name is fetched, because the name is all that is needed as the
							// map key.
							objChoiceList.fetchProperties(new String[]{"Name"});
							System.out.println("*** got choicelist "+objChoiceList.get_Name());
							choiceMap.put(objChoiceList.get_Name(), objChoiceList);
						}

					}
					
					xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
					// The folder walk starts at the top-level folder named after the application,
					// with an empty body accumulator.
					xml.append(this.getFolderProperties("/"+application, objectStore,""));
				
				}
				//Retrieve model information
				else if(data.equals("model") && !application.equals("*"))
				{
					// When application is "*" nothing is resolved here, file stays null, and the
					// response is empty.
					String modelFile=this.getServletContext().getRealPath("/WEB-INF/"+application+".xsd");
					file = new File(modelFile);
					// Canonical paths resolve segments such as "..", so an application like "../x"
					// that points outside WEB-INF is refused and file is cleared, which skips the
					// schema printing step.
					if(!isInsideFolder(new File(this.getServletContext().getRealPath("/WEB-INF/")), file))
					{
						xml.append("Requested XSD file is not available");
						file=null;
					}
					else if(file.exists())
						{
						Properties property=ConSecurePropertyFile.getProperty("TSPMAdapterForFilenetConnector.properties");
						String appname= property.getProperty("TSPMAdapterForFilenet.ApplicationModelFileName");
						// URLs and the model file name are rewritten only while the model file
						// name is empty, so the first model request fixes them, e.g. application
						// "hr" appends "&application=hr" and sets "hr.xsd".
						if(appname.equalsIgnoreCase(""))
							{
							String applicationurl=property.getProperty("TSPMAdapterForFilenet.ApplicationMetadataUrl");
							String modelurl=property.getProperty("TSPMAdapterForFilenet.ApplicationModelUrl");
							property.setProperty("TSPMAdapterForFilenet.ApplicationModelUrl", modelurl+"&application="+application);
							property.setProperty("TSPMAdapterForFilenet.ApplicationMetadataUrl", applicationurl+"&application="+application);
							property.setProperty("TSPMAdapterForFilenet.ApplicationModelFileName", application+".xsd");
							
							File workingDirectory = new File (".");
							// The absolute path of "." ends in ".", and dropping that last
							// character leaves the working directory with a trailing separator,
							// e.g. "/opt/app/." becomes "/opt/app/", to which the properties path
							// is appended.
							property.store(new FileOutputStream(workingDirectory.getAbsolutePath().substring(0,workingDirectory.getAbsolutePath().length()-1)+"TSPM_Adapter_For_Filenet/properties/TSPMAdapterForFilenetConnector.properties"),"");
						}
					}
				}
			}
			
				else if(data==null && application!=null && application.equals("*"))
				{
					
					Properties property=ConSecurePropertyFile.getProperty("TSPMAdapterForFilenetConfig.properties");
					// The configured model list is sent unchanged as the whole response body.
					xml.append(property.getProperty("TSPMAdapterForFilenet.filenet.ce.all_models"));
					  
					ConSecureFilenetCredentials credentials=new ConSecureFilenetCredentials();

					// When present, the value decrypts to "user:password" text split on colons;
					// only the first two fields are used, e.g. "u:p" sets username "u" and
					// password "p".
					String usrpwd = request.getParameter("usrpswd");

					if(usrpwd!=null)
					{
						String uspwd=ConSecureDecryption.decrypt(usrpwd);
						String[] creden=uspwd.split(":");
						credentials.setUsername(creden[0]);
						credentials.setPassword(creden[1]);
					}
					// Without usrpswd, an empty credentials object is still given to the policy
					// engine and saved.
					ConSecurePolicyEngine pe=ConSecurePolicyEngine.getConSecurePolicyEngineObject();
					pe.setCredentials(credentials);
					
					String path=this.getServletContext().getRealPath("/WEB-INF/");
					// Any earlier saved file is removed before the new credentials are written in
					// its place.
					File cerFile=new File(path,"cren.ser");
					if(cerFile.exists())
					{
						cerFile.delete();
					}

					// Serializing the credentials lets init give them back to the policy engine
					// after a restart.
					FileOutputStream fos = new FileOutputStream(cerFile);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(credentials);
					oos.close();
				

				}
			
			
			
			//Print the requested schema
			if(file!=null)
			{
				
				// file is non-null only on the model path, and only after the folder check passed.
				if(file.exists())
				{
					FileInputStream fis =null;
					BufferedInputStream bis=null;
					DataInputStream dis = null;
					fis = new FileInputStream(file);
					bis = new BufferedInputStream(fis);
					dis = new DataInputStream(bis);
					// readLine drops line endings, so the schema comes out as one line with its
					// lines joined together.
					while(dis.available()!=0)
					{
						xml.append(dis.readLine());
						
					}

					fis.close();	
					bis.close();
					dis.close();
				}
				else
					xml.append("Requested XSD file is not available");
			}
			
			// The response is written only when no exception occurs; a property file failure
			// becomes a 500 error carrying its message instead, and other exceptions leave the
			// method.
			out.print(xml.toString());
			out.flush();
			out.close();
		}
		catch(ConSecurePropertyException e) 
		{
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}

	}
	
	//Values are written as XML text, so the characters that mark up XML are escaped
	private static String escape(String text)
	{
		// String.valueOf turns null into "null"; "&" is replaced first so the entities added
		// afterwards are not escaped again, e.g. "a<b&c" becomes "a&lt;b&amp;c".
		return String.valueOf(text).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}
	
	/**
	 * The trailing separator keeps a sibling like "/app/WEB-INF2/x" from matching the base
	 * "/app/WEB-INF"; for the same reason, a target equal to the base folder itself does not count
	 * as inside.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException
	{
		String basePath=base.getCanonicalPath();
		if(!basePath.endsWith(File.separator))
			basePath=basePath+File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Restores the credentials saved by doPost into the policy engine at startup; when the file is
	 * missing, the engine is left as it was, and a read failure is only logged.
	 */
	public void init(ServletConfig config) throws ServletException
	 {
		super.init(config);
		
		ConSecureFilenetCredentials credentials = new ConSecureFilenetCredentials();
					
		String path=this.getServletContext().getRealPath("/WEB-INF/");
		File cerFile=new File(path,"cren.ser");
		if(cerFile.exists())
		{
			try(FileInputStream fis = new FileInputStream(cerFile); ObjectInputStream ois = new ObjectInputStream(fis))
			{
			credentials=(ConSecureFilenetCredentials)ois.readObject();
			ConSecurePolicyEngine pe=ConSecurePolicyEngine.getConSecurePolicyEngineObject();
			pe.setCredentials(credentials);
			}
			catch(IOException | ClassNotFoundException e)
			{
				ConSecureLogger.error(ConSecureMetadataServlet.class.getName(), "Saved credentials can't be read", e);
			}
			
			
		}
		

	 }
	 
	
	
	
	/**
	 * Fetches one document with the exclusion filter and returns it as "<app:Class>" holding one
	 * element per string, string list or id property, followed by a PathName element.
	 */
	public String getDocumentProperties(ObjectStore os, String docId, String parentPath)
	{
		String propertyTags="";
		String fClass="";
		//Filter to exclude unwanted tags in document properties
		PropertyFilter pf=new PropertyFilter();
		pf.addExcludeProperty("IsHiddenContainer");
		pf.addExcludeProperty("IndexationId");
		pf.addExcludeProperty("InheritParentPermissions");
		pf.addExcludeProperty("LockTimeout");
		pf.addExcludeProperty("ContainerType");
		pf.addExcludeProperty("Annotations");
		pf.addExcludeProperty("LockOwner");
		pf.addExcludeProperty("WorkflowSubscriptions");
		pf.addExcludeProperty("Permissions");
		pf.addExcludeProperty("ActiveMarkings");
		pf.addExcludeProperty("SecurityPolicy");
		pf.addExcludeProperty("AuditedEvents");
		pf.addExcludeProperty("Containers");
		pf.addExcludeProperty("Containees");
		pf.addExcludeProperty("Creator");
		pf.addExcludeProperty("LastModifier");
		pf.addExcludeProperty("LockToken");
		pf.addExcludeProperty("This");
		pf.addExcludeProperty("Notes");
		pf.addExcludeProperty("Owner");
		pf.addExcludeProperty("ExternalReplicaIdentities");
		pf.addExcludeProperty("Creator");
		pf.addExcludeProperty("DateLastModified");
		pf.addExcludeProperty("ReplicationGroup");
		pf.addExcludeProperty("DateCreated");
		pf.addExcludeProperty("Parent");
		pf.addExcludeProperty("MinorVersionNumber");
		pf.addExcludeProperty("IgnoreRedirect");
		pf.addExcludeProperty("EntryTemplateId");
		pf.addExcludeProperty("StorageLocation");
		pf.addExcludeProperty("EntryTemplateLaunchedWorkflowNumber");
		pf.addExcludeProperty("EntryTemplateObjectStoreName");
		pf.addExcludeProperty("ComponentBindingLabel");
		pf.addExcludeProperty("ICM_action");
		pf.addExcludeProperty("ICM_RecalculateResults");
		pf.addExcludeProperty("ICM_filteredText");
		pf.addExcludeProperty("ICM_DecisionResults");
		pf.addExcludeProperty("ICM_details");
		pf.addExcludeProperty("ICM_extension");
		pf.addExcludeProperty("ContentElementsPresent");
		//fetch document instance from document id
		Document doc = Factory.Document.fetchInstance(os,docId,pf);

		com.filenet.api.property.Properties props=doc.getProperties();
		Property[] prop=props.toArray();
		
		String name="";
		
		for(int i=0;i<props.size();i++)
		{
			// Property types are told apart by the implementation class name;
			// "PropertyStringListImpl" does not contain "PropertyStringImpl", and dates, numbers
			// and other types produce no element.
			if(prop[i].getClass().toString().contains("PropertyStringImpl"))
			{
				propertyTags=propertyTags+"<"+prop[i].getPropertyName()+">";
				propertyTags=propertyTags+"<currentValue>"+escape(prop[i].getStringValue())+"</currentValue>";

				// For a property with a matching choice list, every allowed value follows the
				// current value as a propertyValues element.
				if(choiceMap.containsKey(prop[i].getPropertyName()))
				{
					System.out.println(prop[i].getPropertyName()+" has a choice list");
					ChoiceList list=(ChoiceList)choiceMap.get(prop[i].getPropertyName());
					com.filenet.api.collection.ChoiceList vals=list.get_ChoiceValues();

					for(int j=0;j<vals.size();j++)
					{
						Choice choice=(Choice)vals.get(j);
						propertyTags=propertyTags+"<propertyValues>"+escape(choice.get_ChoiceStringValue())+"</propertyValues>";
					}
				}

				propertyTags=propertyTags+"</"+prop[i].getPropertyName()+">";
				// The document's Name is kept for building PathName after the loop.
				if(prop[i].getPropertyName().equals("Name"))
					name=prop[i].getStringValue();

			}
			else if(prop[i].getClass().toString().contains("PropertyStringListImpl"))
			{
				StringList cList=prop[i].getStringListValue();
				propertyTags=propertyTags+"<"+prop[i].getPropertyName()+">";
				for(int j=0;j<cList.size();j++)
				{
					propertyTags=propertyTags+"<currentValue>"+escape((String)cList.get(j))+"</currentValue>";
				}  

				if(choiceMap.containsKey(prop[i].getPropertyName()))
				{
					ChoiceList list=(ChoiceList)choiceMap.get(prop[i].getPropertyName());
					com.filenet.api.collection.ChoiceList vals=list.get_ChoiceValues();

					for(int j=0;j<vals.size();j++)
					{
						Choice choice=(Choice)vals.get(j);
						propertyTags=propertyTags+"<propertyValues>"+escape(choice.get_ChoiceStringValue())+"</propertyValues>";
					}
				}
				propertyTags=propertyTags+"</"+prop[i].getPropertyName()+">";
			}
			else if((prop[i].getPropertyName().equals("ClassDescription")))
			{
				// The class name becomes the element name; if no ClassDescription is returned,
				// fClass stays empty and the tag is "<app:>".
				ClassDescriptionImpl classDesc=(ClassDescriptionImpl)prop[i].getObjectValue();
				classDesc.fetchProperties(new String[]{"Name"});
				System.out.println(prop[i].getPropertyName()+":"+classDesc.get_Name());
				fClass=classDesc.get_Name();
			}
			else if((prop[i].getClass().toString().contains("PropertyIdImpl")))
			{
				propertyTags=propertyTags+"<"+prop[i].getPropertyName()+"><currentValue>"+prop[i].getIdValue()+"</currentValue></"+prop[i].getPropertyName()+">";

			}


		}
		// The path is the parent folder path plus "/" plus the document name, e.g. "/hr/docs" and
		// "report" give "/hr/docs/report".
		propertyTags=propertyTags+"<PathName><currentValue>"+escape(parentPath+"/"+name)+"</currentValue></PathName>";

		return "<app:"+fClass+">"+propertyTags+"</app:"+fClass+">";
	}

	
	

	//List the properties for a particular folder and, recursively, its subfolders.
	public String getFolderProperties(String path,ObjectStore os,String body)
	{
		String nameSpace="";
		String fClass="";
		String propertyTags="";

		//The top-level application folder carries the namespace declarations
		if(application.equals((path.replace('/',' ')).trim()))
		{
			// Only the application's own folder gets the declarations: "/hr" becomes " hr", then
			// "hr" after trim, which matches; "/hr/sub" becomes "hr sub" and does not match.
			nameSpace="xmlns:app=\""+application+".xsd\" "+
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
			"xsi:schemaLocation=\""+application+".xsd\"";
			
		}

		// Get a folder by path
		Folder folder = Factory.Folder.getInstance(os, null, path);
		// Uses the same exclusions as for documents, plus FolderName.
		PropertyFilter pf=new PropertyFilter();

		//Filter to exclude unwanted tags in folder properties
		pf.addExcludeProperty("IsHiddenContainer");
		pf.addExcludeProperty("IndexationId");
		pf.addExcludeProperty("InheritParentPermissions");
		pf.addExcludeProperty("LockTimeout");
		pf.addExcludeProperty("ContainerType");
		pf.addExcludeProperty("Annotations");
		pf.addExcludeProperty("LockOwner");
		pf.addExcludeProperty("WorkflowSubscriptions");
		pf.addExcludeProperty("Permissions");
		pf.addExcludeProperty("ActiveMarkings");
		pf.addExcludeProperty("SecurityPolicy");
		pf.addExcludeProperty("AuditedEvents");
		pf.addExcludeProperty("Containers");
		pf.addExcludeProperty("Containees");
		pf.addExcludeProperty("Creator");
		pf.addExcludeProperty("LastModifier");
		pf.addExcludeProperty("LockToken");
		pf.addExcludeProperty("This");
		pf.addExcludeProperty("Notes");
		pf.addExcludeProperty("Owner");
		pf.addExcludeProperty("ExternalReplicaIdentities");
		pf.addExcludeProperty("Creator");
		pf.addExcludeProperty("DateLastModified");
		pf.addExcludeProperty("ReplicationGroup");
		pf.addExcludeProperty("DateCreated");
		pf.addExcludeProperty("Parent");
		pf.addExcludeProperty("FolderName");

		
		folder.fetchProperties(pf);
		com.filenet.api.property.Properties fProps=folder.getProperties();

		Property[] prop=fProps.toArray();

		for(int i=0;i<fProps.size();i++)
		{

			if((prop[i].getClass().toString().contains("PropertyStringImpl")))
			{
				System.out.println(prop[i].getPropertyName()+":"+prop[i].getStringValue());
				propertyTags=propertyTags+"<"+prop[i].getPropertyName()+">";
				propertyTags=propertyTags+"<currentValue>"+escape(prop[i].getStringValue())+"</currentValue>";

				if(choiceMap.containsKey(prop[i].getPropertyName()))
				{
					ChoiceList list=(ChoiceList)choiceMap.get(prop[i].getPropertyName());
					com.filenet.api.collection.ChoiceList vals=list.get_ChoiceValues();

					for(int j=0;j<vals.size();j++)
					{
						Choice choice=(Choice)vals.get(j);
						propertyTags=propertyTags+"<propertyValues>"+escape(choice.get_ChoiceStringValue())+"</propertyValues>";
					}
				}
				propertyTags=propertyTags+"</"+prop[i].getPropertyName()+">";
			}
			else if((prop[i].getPropertyName().equals("ClassDescription")))
			{
				ClassDescriptionImpl classDesc=(ClassDescriptionImpl)prop[i].getObjectValue();
				classDesc.fetchProperties(new String[]{"Name"});
				System.out.println(prop[i].getPropertyName()+":"+classDesc.get_Name());
				fClass=classDesc.get_Name();
			}
			else if((prop[i].getClass().toString().contains("PropertyIdImpl")))
			{
				propertyTags=propertyTags+"<"+prop[i].getPropertyName()+"><currentValue>"+prop[i].getIdValue()+"</currentValue></"+prop[i].getPropertyName()+">";

			}
			else if((prop[i].getPropertyName().equals("ContainedDocuments")))
			{
				// The ContainedDocuments property triggers a fetch of each contained document, and
				// each is written with this folder's path as its parent path.
				DocumentSet docs=folder.get_ContainedDocuments();
				Iterator dIter=docs.iterator();
				while(dIter.hasNext())
				{
					Document doc=(Document)dIter.next();
					propertyTags=propertyTags+getDocumentProperties(os, doc.get_Id().toString(), path);
				}
			}

		}
		// The opening tag is added only after the loop, since fClass is known only once
		// ClassDescription has been read.
		body=body+"<app:"+fClass+" "+nameSpace+">"+propertyTags;

		FolderSet childFolders=folder.get_SubFolders();

		Iterator cIter=childFolders.iterator();
		while(cIter.hasNext())
		{
			Folder child=(Folder)cIter.next();
			// PathName is fetched before recursing, because the child is looked up again by path.
			child.fetchProperties(new String[]{"PathName"});
			body=getFolderProperties(child.getProperties().getStringValue("PathName"), os, body);

		}
		// Closes the element after all subfolders, using the same class name as the opening tag.
		body=body+"</app:"+fClass+">";
		return body;
	}

	
	




}
