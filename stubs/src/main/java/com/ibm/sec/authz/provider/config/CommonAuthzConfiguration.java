// Stand-in for the policy manager's authorization configuration: the properties of the *.properties files in a directory.
package com.ibm.sec.authz.provider.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Properties;

public class CommonAuthzConfiguration {
	private final File dir;

	public CommonAuthzConfiguration(String dir) {
		this.dir = new File(dir);
	}

	/** Empty when the directory is missing or holds no properties files. */
	public Properties getProperties() {
		Properties props = new Properties();
		File[] files = dir.listFiles((d, name) -> name.endsWith(".properties"));
		if (files == null) {
			return props;
		}
		Arrays.sort(files);
		for (File f : files) {
			try (InputStream in = new FileInputStream(f)) {
				props.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return props;
	}
}
