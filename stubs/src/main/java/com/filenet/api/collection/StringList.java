// Stand-in for the FileNet Content Engine API: the values of a string list property.
package com.filenet.api.collection;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
}
