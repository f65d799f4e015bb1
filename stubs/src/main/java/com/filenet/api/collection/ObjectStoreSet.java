// Stand-in for the FileNet Content Engine API: the object stores of a domain.
package com.filenet.api.collection;

import com.filenet.api.core.ObjectStore;

import java.util.ArrayList;

public class ObjectStoreSet extends ArrayList<ObjectStore> {
}
