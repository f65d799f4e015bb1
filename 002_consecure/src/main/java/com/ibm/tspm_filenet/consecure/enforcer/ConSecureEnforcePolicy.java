package com.ibm.tspm_filenet.consecure.enforcer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plain holder for one policy: roles, global and rule resource lists, action, effect and context.
 * Setters keep the given collections by reference, and getters return those same objects. A change
 * made through either side shows up in this policy.
 */
public class ConSecureEnforcePolicy {

	private ArrayList roleList;
	private ArrayList globalResources;
	private ArrayList ruleResources;
	private String action;
	private String effect;
	
	private HashMap contextinfo;

	
	/**
	 * An unset field prints as "null". The lists and the map print through their own toString.
	 */
	public String toString() {
		return "Role List : " + this.roleList + " Global Resources list : "+this.globalResources+" Rule Resource List : "
		+this.ruleResources + "Action : "+this.action + "Effect : "+this.effect + " Context Information : " + this.contextinfo;
		
	}
	/**
	 * @return Returns the action.
	 */
	public String getAction() {
		return action;
	}
	/**
	 * @param action The action to set.
	 */
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * @return Returns the effect.
	 */
	public String getEffect() {
		return effect;
	}
	/**
	 * @param effect The effect to set.
	 */
	public void setEffect(String effect) {
		this.effect = effect;
	}
	/**
	 * @return Returns the globalResources.
	 */
	public ArrayList getGlobalResources() {
		return globalResources;
	}
	/**
	 * @param globalResources The globalResources to set.
	 */
	public void setGlobalResources(ArrayList globalResources) {
		this.globalResources = globalResources;
	}
	/**
	 * @return Returns the roleList.
	 */
	public ArrayList getRoleList() {
		return roleList;
	}
	/**
	 * @param roleList The roleList to set.
	 */
	public void setRoleList(ArrayList roleList) {
		this.roleList = roleList;
	}
	/**
	 * @return Returns the ruleResources.
	 */
	public ArrayList getRuleResources() {
		return ruleResources;
	}
	/**
	 * @param ruleResources The ruleResources to set.
	 */
	public void setRuleResources(ArrayList ruleResources) {
		this.ruleResources = ruleResources;
	}
	
	/**
	 * @return Returns the contextinfo.
	 */
	public HashMap getContextinfo() {
		return contextinfo;
	}
	/**
	 * @param contextinfo The contextinfo to set.
	 */
	public void setContextinfo(HashMap contextinfo) {
		this.contextinfo = contextinfo;
	}
}
