package com.ibm.tspm_filenet.consecure.metadataengine;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Fetches the metadata document and the model files from the metadata servlet.
 */
public class ConSecureMetadataDocument {

	/**
	 * Parses what the URL answers, namespace-aware.
	 */
	public static Document parse(String url) throws ConSecureMetadataException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(url);
		} catch (Exception e) {
			throw new ConSecureMetadataException("Metadata document can't be read from " + url, e);
		}
	}

	/**
	 * Saves the model the URL answers in the working directory as the URL's application
	 * parameter plus ".xsd", the name the translator loads it by.
	 */
	public static void getModelFile(String url) throws ConSecureMetadataException {
		Matcher application = Pattern.compile("[?&]application=([^&]*)").matcher(url);
		if (!application.find()) {
			throw new ConSecureMetadataException("No application in " + url, null);
		}
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, Paths.get(application.group(1) + ".xsd"), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new ConSecureMetadataException("Model file can't be read from " + url, e);
		}
	}
}
