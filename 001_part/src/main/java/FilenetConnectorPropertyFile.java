/*
 * Rewrites args[0] with three adapter servlet URLs built from the host in args[2] and the
 * WC_defaulthost_secure port read from the properties file args[1]. Other keys stay as loaded.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class FilenetConnectorPropertyFile {
    public static void main(String[] args) throws IOException  {
		Properties property = new Properties();
		Properties portProps = new Properties();
		try (FileInputStream in = new FileInputStream(new File(args[0]))) { property.load(in); }
    	try (FileInputStream in = new FileInputStream(new File(args[1]))) { portProps.load(in); }
    	String ip = args[2];
    	String port = portProps.getProperty("WC_defaulthost_secure");
    	property.setProperty("TSPMAdapterForFilenet.ApplicationModelUrl","https://"+ip+":"+port+"/TSPMAdapterForFilenet/TSPMAdapterMetadataServlet?data=model");
    	property.setProperty("TSPMAdapterForFilenet.ApplicationMetadataUrl","https://"+ip+":"+port+"/TSPMAdapterForFilenet/TSPMAdapterMetadataServlet?data=metadata");
    	property.setProperty("TSPMAdapterForFilenet.ConnectorUrl","https://"+ip+":"+port+"/TSPMAdapterForFilenet/TSPMAdapterConnectorServlet");
    	try (FileOutputStream out = new FileOutputStream(new File(args[0]))) { property.store(out, ""); }
   }
}
