// Stand-in for the FileNet Content Engine API: documents of a folder.
package com.filenet.api.collection;

import com.filenet.api.core.Document;

import java.util.ArrayList;

public class DocumentSet extends ArrayList<Document> {
}
