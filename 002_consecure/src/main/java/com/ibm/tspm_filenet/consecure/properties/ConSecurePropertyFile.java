package com.ibm.tspm_filenet.consecure.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ConSecurePropertyFile {
	/**
	 * Loads filename from TSPM_Adapter_For_Filenet/properties under the working directory.
	 */
	public static Properties getProperty(String filename) throws ConSecurePropertyException{
		Properties property = new Properties();
		try {
			File f = new File(".");
			// The absolute path of "." ends in the dot, so one character is dropped: /app/.
			// becomes /app/ before the folder is appended.
			property.load(new FileInputStream(f.getAbsolutePath().substring(0, f.getAbsolutePath().length() - 1)+"TSPM_Adapter_For_Filenet/properties/" + filename));
			return property;
		} catch (FileNotFoundException e) {
			throw new ConSecurePropertyException(filename+"is not found", e);
		} catch (IOException e) {
			throw new ConSecurePropertyException(filename+" can't be read", e);
		}
	}
}
