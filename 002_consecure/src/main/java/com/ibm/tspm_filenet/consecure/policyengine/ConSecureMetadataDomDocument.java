package com.ibm.tspm_filenet.consecure.policyengine;

import org.w3c.dom.Document;

/**
 * Metadata Document class.
 * 
 */
public class ConSecureMetadataDomDocument {

	/**
	 * Store DOM Document.
	 */
	Document doc = null;

	/**
	 * Set the DOM Document.
	 */
	public void setDocument(Document doc) {
		this.doc = doc;
	}

	/**
	 * Return the DOM Document set before.
	 */
	public Document getDocument() {
		return this.doc;
	}
	
	/**
	 * Check weather Metadata Document is null.
	 */
	public boolean isNull(){
		// True only while no document is set; setDocument(null) makes it true again.
		if(doc == null){
			return true;
		} else {
			return false;
		}
		
	}

}
