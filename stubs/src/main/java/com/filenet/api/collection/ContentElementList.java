// Stand-in for the FileNet Content Engine API: the content elements of a document.
package com.filenet.api.collection;

import com.filenet.api.core.ContentTransfer;

import java.util.ArrayList;

public class ContentElementList extends ArrayList<ContentTransfer> {
}
