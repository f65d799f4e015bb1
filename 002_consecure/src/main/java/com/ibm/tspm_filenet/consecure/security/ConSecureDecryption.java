package com.ibm.tspm_filenet.consecure.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the credentials the policy manager sends: Base64 of UTF-8 text.
 */
public class ConSecureDecryption {

	public static String decrypt(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
