// Stand-in for the FileNet Content Engine API: the failure of a Content Engine call.
package com.filenet.api.exception;

public class EngineRuntimeException extends RuntimeException {
	public EngineRuntimeException(String message) {
		super(message);
	}
}
