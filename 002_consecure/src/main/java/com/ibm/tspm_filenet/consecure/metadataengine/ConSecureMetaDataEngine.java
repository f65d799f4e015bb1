/*
 * Routes a metadata change event, by its event name compared case-insensitively, to the matching
 * incremental update of the metadata document.
 */
package com.ibm.tspm_filenet.consecure.metadataengine;

import com.ibm.filenet.consecure.eventhandler.ConSecureMetaDataChangeEvent;
import com.ibm.tspm_filenet.consecure.logger.ConSecureLogger;
import com.ibm.tspm_filenet.consecure.policyengine.ConSecureIncrementalUpdateXML;

/**
 * Applies FileNet's metadata changes to the policy engine's metadata document.
 */
public class ConSecureMetaDataEngine {

	/**
	 * Creation passes no data, deletion passes only the id, and each rename passes the new name,
	 * path and id. An unknown event name does nothing. Any failure once the name is read,
	 * including a null name, is logged and not rethrown, so the caller never sees it.
	 */
	public void notifyToTSPM(ConSecureMetaDataChangeEvent event) {
		String eventName = event.getEventName();
		try {
			if (eventName.equalsIgnoreCase("CreationEvent")) {
				ConSecureIncrementalUpdateXML.addNewFolder();
			} else if (eventName.equalsIgnoreCase("DeletionEvent")) {
				ConSecureIncrementalUpdateXML.deleteFolder(event.getId());
			} else if (eventName.equalsIgnoreCase("FolderNameChangeEvent")) {
				ConSecureIncrementalUpdateXML.updateFolderNameChange(event.getName(), event.getPath(), event.getId());
			} else if (eventName.equalsIgnoreCase("DocumentNameChangeEvent")) {
				ConSecureIncrementalUpdateXML.updateDocumentNameChange(event.getName(), event.getPath(), event.getId());
			}
		} catch (Exception e) {
			ConSecureLogger.error(ConSecureMetaDataEngine.class.getName(), "Metadata document is not updated for " + eventName, e);
		}
	}
}
