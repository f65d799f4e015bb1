// Stand-in for the FileNet Content Engine API: the choices of a choice list.
package com.filenet.api.collection;

import com.filenet.api.admin.Choice;

import java.util.ArrayList;

public class ChoiceList extends ArrayList<Choice> {
}
