/*
 * Adds and removes access entries on content engine folders and documents for one principal, which
 * is resolved from a role string. Each public method follows the same path. It gets an object
 * store from the connection helper and fetches the folder by path or the document by id. It then
 * cuts the role down to its first name value, looks that name up as a user and then as a group,
 * and edits the object's permission list. A grant also walks up the ancestor folders and adds
 * permit entries to them. Engine runtime errors are rethrown as the checked engine exception.
 */
package com.ibm.tspm_filenet.consecure.enforcer;

import com.filenet.api.collection.AccessPermissionList;
import com.filenet.api.collection.GroupSet;
import com.filenet.api.collection.UserSet;
import com.filenet.api.constants.AccessType;
import com.filenet.api.constants.PrincipalSearchAttribute;
import com.filenet.api.constants.PrincipalSearchSortType;
import com.filenet.api.constants.PrincipalSearchType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Connection;
import com.filenet.api.core.Document;
import com.filenet.api.core.EntireNetwork;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.security.AccessPermission;
import com.filenet.api.security.Group;
import com.filenet.api.security.Realm;
import com.filenet.api.security.User;
import com.filenet.api.util.Id;
import com.ibm.tspm_filenet.consecure.connection.ConSecureFileNetConnection;
import com.ibm.tspm_filenet.consecure.logger.ConSecureLogger;
import com.ibm.tspm_filenet.consecure.properties.ConSecurePropertyException;

import java.io.IOException;
import java.util.Iterator;

public class ConSecureEnforcer {

	/**
	 * Reassigned by every public method before anything is fetched. The private helpers work only
	 * on objects already fetched and never read this field.
	 */
	private ObjectStore objectStore  ;

	/**
	 * One helper per enforcer instance. It supplies both the object store here and the connection
	 * used for the realm lookup in searchUserGroups.
	 */
	private ConSecureFileNetConnection filenetConnection = new ConSecureFileNetConnection();
	
	/**
	 * 
	 * @param folderPath
	 * @param role
	 * @param action
	 * @param effect
	 * @throws ConSecureUserNotExistException 
	 * @throws ConSecureFilenetEngineRuntimeException 
	 * @throws ConSecurePropertyException 
	 * @throws IOException 
	 */
	public void setPermissionForFolder(String folderPath,String role,String action,String effect) throws ConSecureUserNotExistException, ConSecureFilenetEngineRuntimeException, ConSecurePropertyException, IOException{
		String userGroupName;
		Folder folder;
       try {
       	ConSecureLogger.debug(ConSecureEnforcer.class.getName(),"Action : " + action + " Effect : "+effect);
		// Each call asks the helper for a fresh connection. A null store is reported as the engine
		// exception instead of failing later at the fetch.
		objectStore = filenetConnection.getObjectStore(filenetConnection.getConnection());
		if(objectStore==null)
			throw new ConSecureFilenetEngineRuntimeException("ObjectStore Not found");
		folder = Factory.Folder.fetchInstance(objectStore,folderPath,null);
		// The role is first cut to its leading name value, for example "cn=Editors,ou=groups"
		// gives "Editors". That value is then resolved to the principal's stored name, and this
		// name is the grantee of every entry written below.
		userGroupName = searchUserGroups(this.getUserGroupName(role));
		if(userGroupName==null)	{
			throw new ConSecureUserNotExistException("LDAP user does not exist");
		}
		// The target folder gets inheritable depth -1, while the ancestors get depth 0. The
		// ancestor walk starts at the parent, so the target itself is never tested by
		// isAlreadyPermitted.
		this.setPermissionForFolder(folder,userGroupName,action,effect,-1 );
		this.setPermissionForParentFolder(folder.get_Parent(),userGroupName);
       } catch (EngineRuntimeException e) {
    	   // Only EngineRuntimeException is caught and wrapped, with the cause kept. The other
    	   // checked exceptions this method declares pass through unchanged.
    	   throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
       } 
	}

	/**
	 * 
	 * @param documentId
	 * @param role
	 * @param action
	 * @param effect
	 * @throws ConSecureUserNotExistException 
	 * @throws ConSecureFilenetEngineRuntimeException 
	 * @throws ConSecurePropertyException 
	 * @throws IOException 
	 */
	public void setPermissionForDocument(String documentId,String role,String action,String effect) throws ConSecureUserNotExistException, ConSecureFilenetEngineRuntimeException, ConSecurePropertyException, IOException{
		Document document ;
        try {
        	objectStore = filenetConnection.getObjectStore(filenetConnection.getConnection());
        	if(objectStore == null) {
        		throw new ConSecureFilenetEngineRuntimeException("ObjectStore Not found");
        	}
    		// The id string is turned into an engine Id before the fetch.
    		document = Factory.Document.fetchInstance(objectStore,new Id(documentId),null);
			String userGroupName = this.searchUserGroups(this.getUserGroupName(role));
			if(userGroupName==null)	{
				throw new ConSecureUserNotExistException("LDAP user does not exist");
			}
			// Unlike the folder grant, the entry written on the document sets no inheritable
			// depth.
			this.setPermissionForDocument(document,userGroupName,action,effect);
           	// Only the first folder the document is filed in gets parent grants. A document filed
           	// in no folder has no parents to grant.
           	Iterator folders = document.get_FoldersFiledIn().iterator();
           	if (folders.hasNext())
           		this.setPermissionForParentFolder((Folder)folders.next() ,userGroupName);
          } catch (EngineRuntimeException e) {
        	  throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
          } 
	}

	/**
	 * A withdrawal edits only the named folder. Permit entries that earlier grants added to its
	 * ancestors stay in place.
	 */
	public void removePermissionForFolder(String folderPath,String role,String action,String effect) throws ConSecureUserNotExistException, ConSecureFilenetEngineRuntimeException, ConSecurePropertyException, IOException{
		String userGroupName;
		Folder folder;
       try {
       	ConSecureLogger.debug(ConSecureEnforcer.class.getName(),"Action : " + action + " Effect : "+effect);
		objectStore = filenetConnection.getObjectStore(filenetConnection.getConnection());
		if(objectStore == null) {
    		throw new ConSecureFilenetEngineRuntimeException("ObjectStore Not found");
    	}
        folder = Factory.Folder.fetchInstance(objectStore,folderPath,null);
		userGroupName = searchUserGroups(this.getUserGroupName(role));
		if(userGroupName==null)	{
			throw new ConSecureUserNotExistException("LDAP user does not exist");
		}
		// This four-argument form removes the grantee's entries whatever their access type. The
		// two-argument form used during a grant removes only deny entries.
		this.removePermissionForFolder(folder,userGroupName,action,effect);
       } catch (EngineRuntimeException e) {
    	   throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
       } 
	}

	/**
	 * Only the document is edited. Entries that a grant added to the folders it is filed in are
	 * left in place.
	 */
	public void removePermissionForDocument(String documentId,String role,String action,String effect) throws ConSecureUserNotExistException, ConSecureFilenetEngineRuntimeException, ConSecurePropertyException, IOException{
		Document document ;
        try {
        	ConSecureLogger.debug(ConSecureEnforcer.class.getName(),"Action : " + action + " Effect : "+effect);
        	objectStore = filenetConnection.getObjectStore(filenetConnection.getConnection());
        	if(objectStore == null) {
        		throw new ConSecureFilenetEngineRuntimeException("ObjectStore Not found");
        	}
    		document = Factory.Document.fetchInstance(objectStore,new Id(documentId),null);
			String userGroupName = this.searchUserGroups(this.getUserGroupName(role));
			if(userGroupName==null)	{
				throw new ConSecureUserNotExistException("LDAP user does not exist");
			}
			this.removePermissionForDocument(document,userGroupName,action,effect);
          } catch (EngineRuntimeException e) {
        	  throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
          } 
	}
	/**
	 * 
	 * @param document
	 * @param userGroupName
	 * @param action
	 * @param effect
	 * @throws ConSecureFilenetEngineRuntimeException
	 */
	private void setPermissionForDocument(Document document,String userGroupName,String action,String effect) throws ConSecureFilenetEngineRuntimeException {
        AccessPermission permission;
        try {
           permission = Factory.AccessPermission.createInstance();
           AccessPermissionList permissions = document.get_Permissions();
           // Before the new entry is added, this drops the grantee's deny entries that have
           // permission source value 0 and saves the document. Allow entries for the grantee are
           // not touched.
           this.removePermissionForDocument(document,userGroupName);
           permission.set_GranteeName(userGroupName);
           // Only "Permit", in any letter case, gives ALLOW. Any other value, such as "Deny" or a
           // misspelling, gives DENY. A null effect throws NullPointerException here.
           if(effect.equalsIgnoreCase("Permit")) {
        	  permission.set_AccessType(AccessType.ALLOW);
           } else {
        	  permission.set_AccessType(AccessType.DENY);  
           }
           // The same fixed access mask is written whatever the effect or action strings are.
           permission.set_AccessMask(new Integer(131073));
           permissions.add(permission);
           document.set_Permissions(permissions);
           // REFRESH saves the object and then reloads its properties from the server.
           document.save(RefreshMode.REFRESH);
          
        } catch (EngineRuntimeException e) {
             throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
          }
	}
	
	/**
	 * 
	 * @param folder
	 * @param userGroupName
	 * @param action
	 * @param effect
	 * @param inherit
	 * @throws ConSecureFilenetEngineRuntimeException 
	 */
	private void setPermissionForFolder(Folder folder,String userGroupName,String action,String effect, int inherit) throws ConSecureFilenetEngineRuntimeException {
        AccessPermission permission;
        try {
           permission = Factory.AccessPermission.createInstance();
           AccessPermissionList permissions = folder.get_Permissions();
           // As in the document form, only the grantee's deny entries with source value 0 are
           // removed, and the folder is saved before the new entry is added.
           this.removePermissionForFolder(folder,userGroupName);
           permission.set_GranteeName(userGroupName);
           ConSecureLogger.debug(ConSecureEnforcer.class.getName(),"Enforce ACL on : " + folder.get_PathName());
           if(effect.equalsIgnoreCase("Permit")) {
        	  permission.set_AccessType(AccessType.ALLOW);
           } else {
        	  permission.set_AccessType(AccessType.DENY);  
           }
           
           // The value is passed through as given: -1 from the public folder grant and 0 from the
           // ancestor walk.
           permission.set_InheritableDepth(new Integer(inherit));
           permission.set_AccessMask(new Integer(131073));
           permissions.add(permission);
           folder.set_Permissions(permissions);
           folder.save(RefreshMode.REFRESH);
          
        } catch (EngineRuntimeException e) {
            throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
        }
	}
	/**
	 * 
	 * @param folder
	 * @param userGroupName
	 * @throws ConSecureFilenetEngineRuntimeException 
	 */
	private void removePermissionForFolder(Folder folder,String userGroupName) throws ConSecureFilenetEngineRuntimeException 
    {
    /*remove direct deny permissions*/
	try {
		AccessPermissionList permissions = folder.get_Permissions();
		
		AccessPermission ap;
		Iterator permissionIter = permissions.iterator();
		ConSecureLogger.debug(ConSecureEnforcer.class.getName(),"In Remove Permission.............................");
		ConSecureLogger.debug(ConSecureEnforcer.class.getName(),"Removing ACL on : "+folder.get_PathName());
		while (permissionIter.hasNext()) {
			ap = (AccessPermission) permissionIter.next();
			if (ap != null) {
				// Grantee names are compared ignoring case. An entry is removed only if it also
				// has permission source value 0 and access type DENY, so allow entries and entries
				// from other sources stay.
				if ((ap.get_GranteeName().equalsIgnoreCase(userGroupName)) && 
				(ap.get_PermissionSource().getValue()==0) && 
				(ap.get_AccessType()==AccessType.DENY)) {
					// Removing through the iterator avoids the ConcurrentModificationException
					// that a direct list removal during the loop could raise.
					permissionIter.remove();
				}
			}
		}
		// The folder is written back and saved even when no entry matched.
		folder.set_Permissions(permissions);
		folder.save(RefreshMode.REFRESH);
	} catch (EngineRuntimeException e) {
		throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
	}
	
    }

	/**
	 * 
	 * @param folder
	 * @param userGroupName
	 * @param action
	 * @param effect
	 * @throws ConSecureFilenetEngineRuntimeException 
	 */
	private void removePermissionForFolder(Folder folder,String userGroupName,String action,String effect) throws ConSecureFilenetEngineRuntimeException 
	{
		/*remove direct permissions*/
		try {
			AccessPermissionList permissions = folder.get_Permissions();
			
			AccessPermission ap;
			Iterator permissionIter = permissions.iterator();
			ConSecureLogger.debug(ConSecureEnforcer.class.getName(),"In Remove Permission.............................");
			ConSecureLogger.debug(ConSecureEnforcer.class.getName(),"Removing ACL on : "+folder.get_PathName());
			// As in the document form, every direct entry for the grantee goes, whatever its access
			// type; action and effect do not narrow which entries go.
			while (permissionIter.hasNext()) {
				ap = (AccessPermission) permissionIter.next();
				if (ap != null) {
					// The match here is the grantee, compared ignoring case, plus source value 0;
					// the access type is not tested.
					if ((ap.get_GranteeName().equalsIgnoreCase(userGroupName)) && 
					(ap.get_PermissionSource().getValue()==0)) {
						permissionIter.remove();
					}
				}
			}
			// Saved even when nothing was removed.
			folder.set_Permissions(permissions);
			folder.save(RefreshMode.REFRESH);
		} catch (EngineRuntimeException e) {
			throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
		}
	
	}
	/**
	 * 
	 * @param document
	 * @param userGroupName
	 * @throws ConSecureFilenetEngineRuntimeException 
	 */
	private void removePermissionForDocument(Document document,String userGroupName) throws ConSecureFilenetEngineRuntimeException 
	{
	/*remove direct deny permissions*/
	try {
		AccessPermissionList permissions = document.get_Permissions();
		
		AccessPermission ap;
		Iterator permissionIter = permissions.iterator();
		while (permissionIter.hasNext()) {
			ap = (AccessPermission) permissionIter.next();
			if (ap != null) {
				// Same filter as the two-argument folder form: grantee, source value 0 and DENY.
				if ((ap.get_GranteeName().equalsIgnoreCase(userGroupName)) && 
				(ap.get_PermissionSource().getValue()==0) && 
				(ap.get_AccessType()==AccessType.DENY)) {
					permissionIter.remove();
				}
			}
		}
		// The document is saved even when no entry matched, so every grant on a document saves it
		// twice.
		document.set_Permissions(permissions);
		document.save(RefreshMode.REFRESH);
	} catch (EngineRuntimeException e) {
			throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
	}
	
	}

	/**
	 * 
	 * @param document
	 * @param userGroupName
	 * @param action
	 * @param effect
	 * @throws ConSecureFilenetEngineRuntimeException 
	 */
	private void removePermissionForDocument(Document document,String userGroupName,String action,String effect) throws ConSecureFilenetEngineRuntimeException 
	{
	/*remove direct permissions*/
	try {
		AccessPermissionList permissions = document.get_Permissions();
		
		AccessPermission ap;
		Iterator permissionIter = permissions.iterator();
		while (permissionIter.hasNext()) {
			ap = (AccessPermission) permissionIter.next();
			if (ap != null) {
				if ((ap.get_GranteeName().equalsIgnoreCase(userGroupName)) && 
				(ap.get_PermissionSource().getValue()==0)) {
					permissionIter.remove();
				}
			}
		}
		// Saved even when no entry for the grantee was found.
		document.set_Permissions(permissions);
		document.save(RefreshMode.REFRESH);
	} catch (EngineRuntimeException e) {
			throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
	}
	
	}
	
	/**
	 * Grants view access on each ancestor folder up to the root, stopping at the first one
	 * that already has an entry for the grantee.
	 */
	private void setPermissionForParentFolder(Folder parentFolder, String userGroupName) throws ConSecureFilenetEngineRuntimeException{
		// The loop stops at the first folder whose name is empty, or at the first folder that
		// already has any entry for the grantee. For example, with a grant on /A/B/C the walk
		// starts at B. If A already holds an entry for the grantee, only B is granted.
		while(!parentFolder.get_FolderName().equals("") && !this.isAlreadyPermitted(parentFolder, userGroupName)) {
			// Each ancestor gets inheritable depth 0 and a Permit entry, which goes through the
			// same deny-clearing step as the target.
			this.setPermissionForFolder(parentFolder,userGroupName,"View","Permit",0);
			parentFolder = parentFolder.get_Parent(); 
		}
			
	}
	
	/**
	 * Any entry for the grantee counts, allow or deny and from whatever source. So an inherited or
	 * deny entry also ends the ancestor walk. Null entries are skipped.
	 */
	private boolean isAlreadyPermitted(Folder folder, String userGroupName) {
		AccessPermission p;
		AccessPermissionList permissions = folder.get_Permissions();
		Iterator it = permissions.iterator();

		while(it.hasNext()){
			p = (AccessPermission)it.next();
			if(p!=null) {
				if(p.get_GranteeName().equalsIgnoreCase(userGroupName)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Extracts the value of the first component of a comma separated distinguished name; a
	 * component without "=" is taken as the name itself.
	 * @param username
	 * @return
	 */
	private String getUserGroupName(String username) {
		// For "cn=Alice,ou=People", the first component "cn=Alice" is split on "=" and the last
		// piece, "Alice", is returned. A component with no "=", such as "Alice", is returned as it
		// is. A string made only of commas splits into no parts and returns the empty string. A
		// null username throws NullPointerException.
		String[] nameParts = username.split(",");
		String[] keyValue;
		String userGroupName ="";
		if (nameParts.length > 0) {
			keyValue = nameParts[0].split("=");
			userGroupName = keyValue[keyValue.length - 1];
		}
		return userGroupName;
	}
	/**
	 * 
	 * @param userGroupName
	 * @return
	 * @throws ConSecurePropertyException 
	 */
	private String searchUserGroups(String userGroupName) throws ConSecureFilenetEngineRuntimeException, ConSecurePropertyException {
		try {
			PropertyFilter pf = new PropertyFilter();
			Connection con = filenetConnection.getConnection();
			// Only the MyRealm property is requested, with recursion depth 0, so the network
			// object comes back with just the realm reference that the searches below need.
			pf.addIncludeProperty(0, null, null, "MyRealm");
			EntireNetwork en = Factory.EntireNetwork.fetchInstance(con, pf);
			Realm realm = en.get_MyRealm();
			// Users are searched by exact display name, with at most 50 results and no sorting.
			// The first match's name is returned even if several users share that display name.
			UserSet us = realm.findUsers(userGroupName, PrincipalSearchType.EXACT, PrincipalSearchAttribute.DISPLAY_NAME, PrincipalSearchSortType.NONE, Integer.valueOf(50),null);
			Iterator ite = us.iterator();
			if (ite.hasNext()) {
				User user = (User) ite.next();
				return user.get_Name();
			} else {
				// Groups are searched only when no user matched, using the same criteria. So if a
				// user and a group share a display name, the name resolves to the user.
				GroupSet gs = realm.findGroups(userGroupName, PrincipalSearchType.EXACT, PrincipalSearchAttribute.DISPLAY_NAME, PrincipalSearchSortType.NONE, Integer.valueOf(50),null);
				Iterator it = gs.iterator();
				if (it.hasNext()) {
					Group group = (Group) it.next();
					return group.get_Name();
				}
				else {
					// A null result makes every public caller throw the user-not-exist exception.
					return null;
				}
			}
		} catch (EngineRuntimeException e) {
			throw new ConSecureFilenetEngineRuntimeException("Filenet Content Engine Throws an Exception",e);
		}
	}
}
