// Stand-in for the FileNet Content Engine API: the choice lists of an object store.
package com.filenet.api.collection;

import java.util.ArrayList;

public class ChoiceListSet extends ArrayList<com.filenet.api.admin.ChoiceList> {
}
