// Stand-in for the FileNet Content Engine API: folders.
package com.filenet.api.collection;

import com.filenet.api.core.Folder;

import java.util.ArrayList;

public class FolderSet extends ArrayList<Folder> {
}
