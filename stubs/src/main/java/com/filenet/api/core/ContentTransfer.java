// Stand-in for the FileNet Content Engine API: a content element; keeps the size and content type
// of the captured stream, not its bytes.
package com.filenet.api.core;

import com.filenet.api.exception.EngineRuntimeException;

import java.io.IOException;
import java.io.InputStream;

public class ContentTransfer {
	private String contentType;
	private long size;

	public void setCaptureSource(InputStream in) {
		try (in) {
			size = in.readAllBytes().length;
		} catch (IOException e) {
			throw new EngineRuntimeException("Cannot read content: " + e);
		}
	}

	public void set_ContentType(String contentType) {
		this.contentType = contentType;
	}

	public String get_ContentType() {
		return contentType;
	}

	public long get_ContentSize() {
		return size;
	}
}
