import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class FilenetConnectorPropertyFile {
    public static void main(String[] args) throws IOException  {
		Properties property = new Properties();
		Properties portProps = new Properties();
		property.load(new FileInputStream(new File(args[0])));
    	portProps.load(new FileInputStream(new File(args[1])));
    	String ip = args[2];
    	// A missing WC_defaulthost_secure is concatenated as the text "null".
    	String port = portProps.getProperty("WC_defaulthost_secure");
    	property.setProperty("TSPMAdapterForFilenet.ApplicationModelUrl","https://"+ip+":"+port+"/TSPMAdapterForFilenet/TSPMAdapterMetadataServlet?data=model");
    	property.setProperty("TSPMAdapterForFilenet.ApplicationMetadataUrl","https://"+ip+":"+port+"/TSPMAdapterForFilenet/TSPMAdapterMetadataServlet?data=metadata");
    	property.setProperty("TSPMAdapterForFilenet.ConnectorUrl","https://"+ip+":"+port+"/TSPMAdapterForFilenet/TSPMAdapterConnectorServlet");
    	property.store(new FileOutputStream(new File(args[0])), "");
   }
}
