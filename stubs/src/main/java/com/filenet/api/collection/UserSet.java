// Stand-in for the FileNet Content Engine API: users found in a realm.
package com.filenet.api.collection;

import com.filenet.api.security.User;

import java.util.ArrayList;

public class UserSet extends ArrayList<User> {
}
