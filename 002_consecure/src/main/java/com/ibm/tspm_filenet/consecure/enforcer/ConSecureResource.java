package com.ibm.tspm_filenet.consecure.enforcer;

/**
 * Describes one secured resource by path, id and type string. Values are stored as given, with no
 * checks.
 */
public class ConSecureResource {

	private String pathName;
	private String id;
	private String resourceType;
	
	/**
	 * @param pathName
	 * @param id
	 * @param resourceType
	 */
	public ConSecureResource(String pathName, String id, String resourceType) {
		super();
		this.pathName = pathName;
		this.id = id;
		this.resourceType = resourceType;
	}
	/**
	 * @return Returns the pathName.
	 */
	public String getPathName() {
		return pathName;
	}
	/**
	 * @param pathName The pathName to set.
	 */
	public void setPathName(String pathName) {
		this.pathName = pathName;
	}
	/**
	 * @return Returns the resourceType.
	 */
	public String getResourceType() {
		return resourceType;
	}
	/**
	 * Leaves out the id, so two resources that differ only by id print alike.
	 */
	public String toString() {
		return "Path Name : " + this.pathName + " , " + " Resource Type : " + this.resourceType;
	}
	/**
	 * @param resourceType The resourceType to set.
	 */
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}
}
