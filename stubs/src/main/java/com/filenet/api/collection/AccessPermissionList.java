// Stand-in for the FileNet Content Engine API: the access entries of an object.
package com.filenet.api.collection;

import com.filenet.api.security.AccessPermission;

import java.util.ArrayList;

public class AccessPermissionList extends ArrayList<AccessPermission> {
}
