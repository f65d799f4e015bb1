/*
 * Updates an adapter configuration file in place. It loads the file (args[0]) and a port file
 * (args[1]), sets six keys from BOOTSTRAP_ADDRESS and args[2] to args[5], and writes every key
 * back to args[0].
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class FilenetConfigPropertyFile {
    public static void main(String[] args) throws IOException  {
		Properties property = new Properties();
		Properties portProps = new Properties();
		try (FileInputStream in = new FileInputStream(new File(args[0]))) { property.load(in); }
    	try (FileInputStream in = new FileInputStream(new File(args[1]))) { portProps.load(in); }
    	property.setProperty("TSPMAdapterForFilenet.java.naming.provider.url",args[2]);
    	// If BOOTSTRAP_ADDRESS is missing, setProperty throws NullPointerException before the
    	// output is opened, so args[0] stays unchanged.
    	property.setProperty("TSPMAdapterForFilenet.filenet.iiop.port",portProps.getProperty("BOOTSTRAP_ADDRESS"));
    	property.setProperty("TSPMAdapterForFilenet.filenet.ce.domain",args[3]);
    	property.setProperty("TSPMAdapterForFilenet.filenet.ce.objectstore",args[4]);
    	// Install root C:\App gives C:\App\Config\samples\jaas.conf.WebSphere.
    	property.setProperty("TSPMAdapterForFilenet.java.security.auth.login.config",args[5]+"\\Config\\samples\\jaas.conf.WebSphere");
    	property.setProperty("TSPMAdapterForFilenet.wasp.location",args[5]+"\\EventHandler\\lib\\wsi");    	
    	try (FileOutputStream out = new FileOutputStream(new File(args[0]))) { property.store(out, ""); }
   }
}
