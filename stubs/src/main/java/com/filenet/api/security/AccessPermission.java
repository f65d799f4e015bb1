// Stand-in for the FileNet Content Engine API: one access entry of an object.
package com.filenet.api.security;

import com.filenet.api.constants.AccessType;
import com.filenet.api.constants.PermissionSource;

public class AccessPermission {
	private final PermissionSource source;
	private String grantee;
	private AccessType type;
	private Integer mask = 0;
	private Integer depth = 0;

	/**
	 * The stub takes any int as the permission source, while FileNet creates access entries
	 * through its Factory class.
	 */
	public AccessPermission(int source) {
		this.source = new PermissionSource(source);
	}

	public String get_GranteeName() {
		return grantee;
	}

	public void set_GranteeName(String grantee) {
		this.grantee = grantee;
	}

	public AccessType get_AccessType() {
		return type;
	}

	public void set_AccessType(AccessType type) {
		this.type = type;
	}

	public Integer get_AccessMask() {
		return mask;
	}

	public void set_AccessMask(Integer mask) {
		this.mask = mask;
	}

	public Integer get_InheritableDepth() {
		return depth;
	}

	public void set_InheritableDepth(Integer depth) {
		this.depth = depth;
	}

	public PermissionSource get_PermissionSource() {
		return source;
	}
}
