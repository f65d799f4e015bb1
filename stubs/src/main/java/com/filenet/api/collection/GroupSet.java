// Stand-in for the FileNet Content Engine API: groups found in a realm.
package com.filenet.api.collection;

import com.filenet.api.security.Group;

import java.util.ArrayList;

public class GroupSet extends ArrayList<Group> {
}
