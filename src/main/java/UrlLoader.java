import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Opens url on its own thread and hands the stream to PageLoader. startPage changes only when
 * parsing reports success.
 */
final class UrlLoader extends Thread {
    
    private InputStream input;
    private final String url;
    private final String tag;
    private final PageLoader parser;
    
    UrlLoader(final PageLoader parser, final String url_param, final String tag_param) {
        this.parser = parser;
        url = url_param;
        tag = tag_param;
        input = null;
    }
    
    public final void run() {
        BrowserCanvas.connection = null;
        HttpConnection connection = null;
        try {
            String params = "";

            // ask for an uncompressed response when compression is off
            if (OptionsStore.getOption("gz").compareTo("no") == 0) {
                params+="&gz=0";
            }

            System.out.println("Loading URL: " + url + params);
            
            try {
                // If the connection cannot be opened, the current startPage is reloaded with empty
                // params and this load ends.
                connection = BrowserCanvas.connection = (HttpConnection)Connector.open(url + params, Connector.READ, true);
            } catch (Exception ce) {
                System.out.println("Exception while trying to open CONNECTION ");
                top10mobile.mainCanvas.openPage(top10mobile.mainCanvas.startPage, "");
                return;
            }
            
            
            // close the previous input stream
            if (input != null) {
                input.close();
            }

            
            // plain stream when compression is off, gzip stream otherwise
            if (OptionsStore.getOption("gz").compareTo("no") == 0) {
                input = BrowserCanvas.connection.openInputStream();
            } else {
                input = new GZIPInputStream(BrowserCanvas.connection.openInputStream()); 
            }
            // The connection is closed only after the page is read: on some phones closing it
            // closes the stream too. By then another load may hold BrowserCanvas.connection.
            if (PageLoader.parseDocumentFor(parser, input, tag)) {
                top10mobile.mainCanvas.startPage = url;
            }
            connection.close();
            
        } catch (SecurityException se) {
            System.out.println("SecurityException Application is not allowed access to network");
        } catch (IOException ioe) {
            try { if (connection != null) connection.close(); } catch (IOException e) { }
            top10mobile.mainCanvas.showError("IOException Bad Internet connection");
        }
    }
}
