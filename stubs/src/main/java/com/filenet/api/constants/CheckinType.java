// Stand-in for the FileNet Content Engine API: the version a checkin makes.
package com.filenet.api.constants;

public enum CheckinType {
	MAJOR_VERSION
}
