package com.ibm.tspm_filenet.consecure.security;

import java.io.Serializable;

/**
 * FileNet user name and password as the policy manager hands them over, each still encoded; saved
 * in WEB-INF as cren.ser.
 */
public class ConSecureFilenetCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
