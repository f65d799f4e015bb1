// Stand-in for the FileNet Content Engine API: a document class, known by its name.
package com.filenet.api.admin;

public class DocumentClassDefinition extends ClassDefinition {
	public DocumentClassDefinition(String name) {
		super(name);
	}
}
