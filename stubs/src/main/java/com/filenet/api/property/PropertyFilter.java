// Stand-in for the FileNet Content Engine API: which properties a fetch keeps.
package com.filenet.api.property;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PropertyFilter {
	final Set<String> included = new HashSet<>();
	final Set<String> excluded = new HashSet<>();

	public void addExcludeProperty(String name) {
		excluded.add(name);
	}

	// names: a space separated list of property names
	public void addIncludeProperty(int maxRecursion, Long maxSize, Boolean levelDependents, String names) {
		included.addAll(List.of(names.split(" ")));
	}
}
