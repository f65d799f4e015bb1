/*
 * Reads key#value lines from sample.property in the working directory into a static map, then uses
 * those values to open a FileNet Content Engine connection, log a user in and pick an object store
 * by name. The constructor must run first, because getConnection and getObjectStore only read the
 * map. main chains the three steps and prints the chosen store's name.
 */
import com.filenet.api.collection.ObjectStoreSet;
import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

public class ConSecureFilenetConnection
{	
	private ObjectStore objectStore = null;
	/**
	 * Shared by every instance; each construction reloads the file into the same map, so a
	 * repeated key keeps the value read last.
	 */
	public static HashMap properties = new HashMap();	
	
	public ConSecureFilenetConnection()
	{
		try
		{
			String propertyFile = "sample.property";
			File file = new File(propertyFile);
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			DataInputStream dis = null;
			fis = new FileInputStream(file);

			// Here BufferedInputStream is added for fast reading.
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);

			// dis.available() returns 0 if the file does not have more lines.
			while (dis.available() != 0) {

				// each non-empty line holds a key and a value separated by '#'
				String line = dis.readLine();
				// A non-empty line without '#' makes the second nextToken throw
				// NoSuchElementException, which the catch turns into an Error; text after a second
				// '#' is ignored, so a#b#c stores a mapped to b.
				StringTokenizer tokens = new StringTokenizer(line, "#");				
				if(line.length() > 0) {					
					properties.put(tokens.nextToken(), tokens.nextToken());
				}
			}
			fis.close();
			bis.close();
			dis.close();
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
					
			throw new Error("Error creating Stub:" + e.getMessage());						
		}
	}	
	
	public Connection getConnection ()
	{		
		// Set before the connection is created; a missing WASP_LOCATION key makes setProperty
		// throw NullPointerException.
		System.setProperty("wasp.location", (String)properties.get("WASP_LOCATION"));				
		String fileNetServer = (String)properties.get("FILENET_SERVER");
		return Factory.Connection.getConnection(fileNetServer);
	}
	
	
	public ObjectStore getObjectStore (Connection con)
	{
		String objectStoreName = (String)properties.get("OBJECTSTORE");
		String userName = (String)properties.get("FILENET_USER");
		String userPasswd = (String)properties.get("FILENET_PASSWORD");	
		Subject subject = UserContext.createSubject(con,userName,userPasswd,null);
		UserContext uc = UserContext.get();
		// Pushing the subject onto this thread's UserContext makes the domain and store fetches
		// below run as FILENET_USER.
		uc.pushSubject(subject);
		System.out.println("CE connected");		
		Domain dom = Factory.Domain.fetchInstance(con,null,null);
	    ObjectStoreSet osset = dom.get_ObjectStores();
	    System.out.println("Here");	    
	    Iterator osIter = osset.iterator();	    
	    while (osIter.hasNext())
	    {
	          objectStore = (ObjectStore) osIter.next();
	          if (objectStore == null)			  
	          {		
	        	  System.out.println("No Object Store found!!!");
	              break;
	          }
	          if (objectStore.get_Name().equals(objectStoreName))
	          {		
	        	  System.out.println("ObjectStore Selected = " + objectStore.get_DisplayName());
	              break;
	          }
	    }
	    // No name matched: the configured store is not in the domain.
	    if (objectStore != null && !objectStore.get_Name().equals(objectStoreName))
	    	throw new Error("ObjectStore " + objectStoreName + " not found");
	    // The match is exact and case-sensitive: with stores A and B, OBJECTSTORE=B returns B,
	    // while OBJECTSTORE=C ends the loop on B and throws above. An empty store set or a null
	    // entry returns null instead.
	    return objectStore;
	}
	
	public static void main(String args[]) {
		ConSecureFilenetConnection con = new ConSecureFilenetConnection();
		ObjectStore obStore = con.getObjectStore(con.getConnection());
		System.out.println("Store : "+obStore.get_Name());
	}
}
