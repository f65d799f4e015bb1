/*
 * Registers event handling in a FileNet Content Engine object store: it logs in with credentials
 * from the command line, deletes subscriptions left by earlier runs, then uploads a handler jar
 * and subscribes it to create, update and delete events. main fixes the call order: the credential
 * fields are set first, connect stores the matching object store in a field, and both later steps
 * work on that field. clearSubscriptions looks for the same subscription names that
 * createSubscription builds from the class list, so each run removes the previous run's
 * subscriptions before adding new ones.
 */
import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.CodeModule;
import com.filenet.api.admin.DocumentClassDefinition;
import com.filenet.api.admin.EventClassDefinition;
import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.ObjectStoreSet;
import com.filenet.api.collection.SubscribedEventList;
import com.filenet.api.collection.SubscriptionSet;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.GuidConstants;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Connection;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Domain;
import com.filenet.api.core.DynamicReferentialContainmentRelationship;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.events.ClassSubscription;
import com.filenet.api.events.EventAction;
import com.filenet.api.events.SubscribedEvent;
import com.filenet.api.events.Subscription;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import javax.security.auth.Subject;

public class TSPMAdapterFilenetSubscriptions {

	/*Class Member Declarations*/
	private ObjectStore objectStore = null;
	
	/**
	 * Set by main from the third argument before connect runs; connect passes it with the password
	 * to build the login subject.
	 */
	private String userName;
	
	private String userPasswd;
	/*Events we are interested in
	 * Update - UpdateEvent
	 * Create - Create object
	 * Delete - Delete object
	 */
	
	private String[] subscriptionClasses = {"Folder", "Document", "ChoiceList"};
	/**
	 * Each entry of subscriptionClasses gets one subscription, and each subscription lists every
	 * event here, so three classes and three events give three subscriptions of three events each;
	 * event names are matched to event class ids case-insensitively.
	 */
	private String[] events = {"Update", "Create", "Delete"};
	
	/**
	 * Connects to the Content Engine and selects the configured object store.
	 * @param installDirectory base directory holding the adapter configuration
	 * @param portpropsfile properties file holding the web container port
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	public void connect(String installDirectory, String portpropsfile) throws FileNotFoundException, IOException{
		Properties property = new Properties();   
		// The path uses "/" separators under the base directory.
		try (FileInputStream in = new FileInputStream(installDirectory + "/Config/properties/TSPMAdapterForFilenetConfig.properties")) { property.load (in); }
		Properties portProps = new Properties();   
		try (FileInputStream in = new FileInputStream(new File(portpropsfile))) { portProps.load (in); }
		// The port comes from a separate file; if WC_defaulthost is absent, port is null and the
		// URL below contains the text "null".
		String port = portProps.getProperty("WC_defaulthost");
		System.setProperty("wasp.location", property.getProperty("TSPMAdapterForFilenet.wasp.location").trim());
		String fileNetServer = "http://" + property.getProperty("TSPMAdapterForFilenet.java.naming.provider.url").trim() + ":" + port + "/wsi/FNCEWS40DIME/";
		String domain = property.getProperty("TSPMAdapterForFilenet.filenet.ce.domain");
		String os = property.getProperty("TSPMAdapterForFilenet.filenet.ce.objectstore");
		Connection con = Factory.Connection.getConnection(fileNetServer);
		// The subject is pushed onto the current UserContext, so the fetches that follow in this
		// thread run as this user.
		Subject subject = UserContext.createSubject(con,userName, userPasswd, null);
	    UserContext uc = UserContext.get();
	    uc.pushSubject(subject);
		System.out.println("CE connected");
		boolean isFound = false;
		Domain dom = null;
		// The literal text "null", in any case, selects the default domain by passing a null name.
		if (domain.equalsIgnoreCase("null")){ // fetch the default domain
			dom = Factory.Domain.fetchInstance(con, null, null);
		}
		else{
			dom = Factory.Domain.fetchInstance(con, domain,null);
		}
		System.out.println("Domain Selected = " + dom.get_Name());

		ObjectStoreSet osset = dom.get_ObjectStores();
		Iterator osIter = osset.iterator();
		ObjectStore selectedStore = null;
		// Display names are compared case-insensitively; the first match stops the loop with
		// selectedStore on it, while a null entry stops the search with isFound still false, which
		// leads to the exception below.
		while (osIter.hasNext()) {
			selectedStore = (ObjectStore) osIter.next();
			if (selectedStore == null) {
				System.out.println("No Object Store found!!!");
				break;
			} else {
				if (selectedStore.get_DisplayName().equalsIgnoreCase(os)) {
					isFound = true;
					System.out.println("ObjectStore Selected = " + selectedStore.get_DisplayName());
					break;
				}
			}
		}
		// If no store's display name matches, the configuration names a store the domain lacks.
		if (isFound) {
			objectStore = selectedStore;
		} else {
			throw new IOException("ObjectStore " + os + " not found in domain " + dom.get_Name());
		}
	}
	
	/**
	 * Deletes the existing class subscriptions together with their event action and code module.
	 */
	@SuppressWarnings("deprecation")
	public void clearSubscriptions(){
		/**
		 * Need to remove existing subscriptions before adding new ones
		 */
		   SubscriptionSet subscriptionSet = objectStore.get_Subscriptions();
		   // Only subscriptions named like the ones createSubscription builds are deleted; any
		   // others in the store are left alone.
		   Iterator iter = subscriptionSet.iterator();
		     // Each match overwrites these, so after the loop they hold the action and module of
		     // the last matched subscription only.
		     CodeModule codeModule = null;
			 EventAction eventAction = null;
		     while (iter.hasNext()) {
		         Subscription sub = (Subscription) iter.next();
		         if(sub.get_Name().equalsIgnoreCase("FolderSubscription")) {
		        	System.out.println("This is in");
		        	eventAction = sub.get_EventAction();
		        	codeModule = eventAction.get_CodeModule();
		         	// delete only marks the object; the save commits the deletion to the server.
		         	sub.delete();
		         	sub.save(RefreshMode.REFRESH);
   	             }
		         else if(sub.get_Name().equalsIgnoreCase("DocumentSubscription")) {
		        	System.out.println("This is in1");
		        	eventAction = sub.get_EventAction();
		        	codeModule = eventAction.get_CodeModule();
		         	sub.delete();
		         	sub.save(RefreshMode.REFRESH);
   	             }
		         else if(sub.get_Name().equalsIgnoreCase("ChoiceListSubscription")) {
		        	System.out.println("This is in2");
		        	eventAction = sub.get_EventAction();
		        	codeModule = eventAction.get_CodeModule();
		         	sub.delete();
		         	sub.save(RefreshMode.REFRESH);
	            }
		     }
		     // Runs only when at least one subscription matched, and only after the loop, so none
		     // of the subscriptions deleted here still refer to the action when it is removed.
		     if(codeModule!=null && eventAction!=null){
			    	eventAction.delete();
			    	eventAction.save(RefreshMode.REFRESH);
			    	codeModule.delete();
			    	codeModule.save(RefreshMode.REFRESH);
			}
	}
	
	
	/**
	 * Uploads the event handler code module and creates the event action and class subscriptions.
	 * @param installDirectory base directory holding the event handler jar
	 * @throws IOException
	 */
	@SuppressWarnings({"deprecation"})
	private void createSubscription(String installDirectory) throws IOException{
		// The jar path is fixed under the install directory; if the jar is missing, the
		// FileInputStream below throws FileNotFoundException.
		File handlerClass = new File(installDirectory + "/EventHandler/lib/eventhandler.jar");
	    String propertyName = "DocumentTitle";
		Folder folder = Factory.Folder.fetchInstance(objectStore, "/CodeModules", null);
		ContentElementList contentList = Factory.ContentTransfer.createList();
		ContentTransfer ctNew = Factory.ContentTransfer.createInstance();
		FileInputStream fileIS = new FileInputStream(handlerClass.getAbsolutePath());
		ctNew.setCaptureSource(fileIS);
		String fileName = handlerClass.getName();
		// The content type follows the extension, so the fixed .jar name always gets the zip type;
		// any other extension would leave the type unset.
		if(fileName.endsWith(".class")){
				ctNew.set_ContentType ("application/java-byte-code");
			}  else if (fileName.endsWith(".zip") || fileName.endsWith(".jar")) {
				ctNew.set_ContentType ("application/x-zip-compressed");
			}
		contentList.add(ctNew);
		CodeModule newCM = Factory.CodeModule.createInstance(objectStore, "CodeModule");
	    newCM.getProperties().putValue(propertyName, "Java Event Handlers");
	    newCM.set_ContentElements(contentList);
	    newCM.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
	    newCM.save(RefreshMode.REFRESH);
	    // The stream is closed only after checkin and save, so it stays open while the module
	    // content is being saved.
	    fileIS.close();
	    // AUTO_UNIQUE lets the module be filed even when /CodeModules already holds an item with
	    // the same name.
	    DynamicReferentialContainmentRelationship drcr = (DynamicReferentialContainmentRelationship) folder.file(newCM, AutoUniqueName.AUTO_UNIQUE, "Java Event Handlers",DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE);
	    drcr.save(RefreshMode.NO_REFRESH);
		System.out.println("CodeModule Completed");
	    // This one action points at the uploaded module and names the handler class by its ProgId;
	    // every subscription below shares it, which is why clearSubscriptions deletes it once
	    // rather than once per subscription.
	    EventAction eventAction = Factory.EventAction.createInstance(objectStore, null);
		eventAction.set_ProgId("com.ibm.filenet.consecure.eventhandler.ConSecureEventHandler");
		eventAction.set_CodeModule(newCM);
		eventAction.set_DisplayName("ConSecureEventHandler");
		eventAction.save(RefreshMode.REFRESH);
		System.out.println("EventAction 1 Completed");
		
		/**
		 * Subscription for each of the classes, covering all of the events
		 */
	    for(int i=0; i<subscriptionClasses.length; i++){
		        ClassSubscription subscription = Factory.ClassSubscription.createInstance(objectStore, null);
		        // Document is fetched as a DocumentClassDefinition; every other class is fetched
		        // as a plain ClassDefinition.
		        if(subscriptionClasses[i].equalsIgnoreCase("Document")){
		        	DocumentClassDefinition docCD = Factory.DocumentClassDefinition.fetchInstance(objectStore, subscriptionClasses[i], null);
		        	subscription.set_SubscriptionTarget(docCD);
		        }
		        else{
		        	ClassDefinition cd = Factory.ClassDefinition.fetchInstance(objectStore, subscriptionClasses[i], null);
		        	subscription.set_SubscriptionTarget(cd);
		        }
		       subscription.set_IncludeSubclassesRequested(Boolean.FALSE);
		       subscription.set_EventAction(eventAction);
		       SubscribedEventList subEventList = Factory.SubscribedEvent.createList();
		       	// For example, "Create" maps to Class_CreationEvent; a name outside the three
		       	// cases would leave the id null.
		       	for(int j=0; j<events.length; j++){
				Id subscribedEventID = null;
		       	if(events[j].equalsIgnoreCase("update")){
			       	subscribedEventID = GuidConstants.Class_UpdateEvent;
					}
		        else if(events[j].equalsIgnoreCase("create")){
			       	subscribedEventID = GuidConstants.Class_CreationEvent;
					}
		        else if(events[j].equalsIgnoreCase("delete")){
		      	    subscribedEventID = GuidConstants.Class_DeletionEvent;
		      	   }
		 		EventClassDefinition ecd = Factory.EventClassDefinition.getInstance(objectStore, subscribedEventID);
		      	   SubscribedEvent subEvent =
		          Factory.SubscribedEvent.createInstance();
		      	subEvent.set_EventClass(ecd);
		      	subEventList.add(subEvent);
		    }
		    subscription.set_SubscribedEvents(subEventList);
		    subscription.set_IsSynchronous(Boolean.FALSE);
		    // This second call replaces the false set earlier, so the saved subscription includes
		    // subclasses.
		    subscription.set_IncludeSubclassesRequested(Boolean.TRUE);
		    // Gives names such as "ChoiceListSubscription", which clearSubscriptions matches on
		    // the next run.
		    subscription.set_DisplayName(subscriptionClasses[i]+"Subscription");
		    subscription.save(RefreshMode.REFRESH);
		    // Prints the loop index 0, 1 or 2 as each subscription is saved.
		    System.out.println(i);
	    }
	}
	
	/**
	 * Expects the install directory, port properties file, user name and password in that order;
	 * with fewer than four arguments it throws before connecting. Credentials are set before
	 * connect, and clearing runs before creating so that subscriptions from the previous run are
	 * removed first.
	 */
	public static void main(String args[]) throws Exception{
		TSPMAdapterFilenetSubscriptions fn = new TSPMAdapterFilenetSubscriptions();
		fn.userName = args[2];
		fn.userPasswd = args[3];
		fn.connect(args[0], args[1]);
		fn.clearSubscriptions();
		fn.createSubscription(args[0]);
	}
}
