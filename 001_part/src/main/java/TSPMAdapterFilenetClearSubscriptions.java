/*
 * Logs into a FileNet Content Engine and removes the adapter's event subscriptions from one object
 * store. main sets the credentials from args[2] and args[3]. connect then reads the adapter config
 * under the install directory (args[0]) and the port file (args[1]), builds the web-service URL,
 * authenticates and selects the store. clearSubscriptions reads only that store, so connect must
 * succeed first.
 */
import com.filenet.api.admin.CodeModule;
import com.filenet.api.collection.ObjectStoreSet;
import com.filenet.api.collection.SubscriptionSet;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.events.EventAction;
import com.filenet.api.events.Subscription;
import com.filenet.api.util.UserContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import javax.security.auth.Subject;

public class TSPMAdapterFilenetClearSubscriptions {
    
    /**
     * Stays null until connect finds a match; in that case clearSubscriptions throws
     * NullPointerException.
     */
    private ObjectStore objectStore = null;

    private String userName;
    private String userPasswd;
	
    /**
     * The config path is appended to installDirectory with "/"
     * separators. userName and userPasswd must be set before this call.
     */
    public  void connect(String installDirectory,String portpropsfile)
			throws FileNotFoundException, IOException {

		Properties property = new Properties();
		try (FileInputStream in = new FileInputStream(installDirectory
				+ "/Config/properties/TSPMAdapterForFilenetConfig.properties")) {
			property.load(in);
		}
		Properties portProps = new Properties();
		try (FileInputStream in = new FileInputStream(new File(portpropsfile))) {
			portProps.load(in);
		}
		String port = portProps.getProperty("WC_defaulthost");
		System.setProperty("wasp.location",
				property.getProperty("TSPMAdapterForFilenet.wasp.location")
						.trim());
		String fileNetServer = "http://" + property.getProperty(
				"TSPMAdapterForFilenet.java.naming.provider.url").trim()
				+ ":" + port + "/wsi/FNCEWS40DIME/";
		String domain = property
				.getProperty("TSPMAdapterForFilenet.filenet.ce.domain");
		String os = property
				.getProperty("TSPMAdapterForFilenet.filenet.ce.objectstore");

		Connection con = Factory.Connection.getConnection(fileNetServer);

		Subject subject = UserContext.createSubject(con, userName, userPasswd,
				null);
		UserContext uc = UserContext.get();
		uc.pushSubject(subject);
		System.out.println("CE connected");
		boolean isFound = false;
		Domain dom = null;
		// The literal text null, in any case, selects the default domain by passing a null name.
		if (domain.equalsIgnoreCase("null"))
			dom = Factory.Domain.fetchInstance(con, null, null);
		else
			dom = Factory.Domain.fetchInstance(con, domain, null);
		System.out.println("Domain Selected = " + dom.get_Name());
		ObjectStoreSet osset = dom.get_ObjectStores();
		Iterator osIter = osset.iterator();
		ObjectStore selectedStore = null;
		while (osIter.hasNext()) {
			selectedStore = (ObjectStore) osIter.next();
			// A null entry ends the search with isFound false, which leads to the same IOException
			// as an unknown name.
			if (selectedStore == null) {
				System.out.println("No Object Store found!!!");
				break;
			}
			// Matches the display name, ignoring case, not the symbolic name.
			if (selectedStore.get_DisplayName().equalsIgnoreCase(os)) {
				isFound = true;
				System.out.println("ObjectStore Selected = "
						+ selectedStore.get_DisplayName());
				break;
			}

		}
		// objectStore is set only when a display name matches, ignoring case. Otherwise the
		// configuration names a store the domain lacks.
		if (isFound)
			objectStore = selectedStore;
		else
			throw new IOException("ObjectStore " + os + " not found in domain " + dom.get_Name());
	}

	public void clearSubscriptions() {
		SubscriptionSet subscriptionSet = this.objectStore.get_Subscriptions();
		CodeModule codeModule = null;
		EventAction eventAction = null;
		Iterator iter = subscriptionSet.iterator();
		while (iter.hasNext()) {
			Subscription sub = (Subscription) iter.next();
			// Names are matched ignoring case. Each match is deleted and saved at once, so a
			// failure partway through leaves the earlier deletions committed.
			if (sub.get_Name().equalsIgnoreCase("FolderSubscription")){
				System.out.println("This is in");
				// Each match overwrites eventAction and codeModule, so only the last matched
				// subscription's action and module are deleted after the loop.
				eventAction = sub.get_EventAction();
				codeModule = eventAction.get_CodeModule();
				sub.delete(); 
				sub.save(RefreshMode.REFRESH);
			}
			else if (sub.get_Name().equalsIgnoreCase("DocumentSubscription")){
				System.out.println("This is in1");
				eventAction = sub.get_EventAction();
				codeModule = eventAction.get_CodeModule();
				sub.delete();
				sub.save(RefreshMode.REFRESH);
			}
			else if (sub.get_Name().equalsIgnoreCase("ChoiceListSubscription")){
				System.out.println("This is in2");
				eventAction = sub.get_EventAction();
				codeModule = eventAction.get_CodeModule();
				sub.delete();
				sub.save(RefreshMode.REFRESH);
			}
		}
		// Runs after the subscriptions are gone and deletes the event action before its code
		// module, each after the objects that reference it. It does nothing when no name matched
		// or the action has no code module.
		if (codeModule!= null && eventAction!=null){
			eventAction.delete();
			eventAction.save(RefreshMode.REFRESH);
			codeModule.delete();
			codeModule.save(RefreshMode.REFRESH);
		}
	}
   
    public static void main(String args[])
            throws Exception
    {
        TSPMAdapterFilenetClearSubscriptions fn=new TSPMAdapterFilenetClearSubscriptions();
        fn.userName=args[2];
        fn.userPasswd=args[3];
        fn.connect(args[0],args[1]);        
        fn.clearSubscriptions();        
    }
    
}
