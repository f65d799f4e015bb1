// Stand-in for the FileNet Content Engine API: whether a checkin classifies the content.
package com.filenet.api.constants;

public enum AutoClassify {
	DO_NOT_AUTO_CLASSIFY
}
