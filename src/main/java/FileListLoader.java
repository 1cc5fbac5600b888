import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileListLoader extends Thread {
    
    String path;
    private final MyCitiesPage browser;
    
    FileListLoader(final MyCitiesPage browser) {
        this.browser = browser;
        path = "";
    }
    
    public final void run() {
        System.out.println("Getting list of files from: file:///" + path);
        try {
            // Only one connection is held at a time, so the old one is closed before being
            // replaced; a failing close lands in the outer IOException handler and nothing is
            // opened.
            if (MyCitiesPage.getFileConnection() != null) {
                MyCitiesPage.getFileConnection().close();
            }
            try {
                // On failure the message goes to browser.output and nothing is listed.
                MyCitiesPage.setFileConnection((FileConnection)Connector.open("file:///" + this.path, Connector.READ));
            } catch (Exception ce) {
                browser.output.append("<br /><text value='Exception: "+ce+"'  color='0xFF0000' bold='yes' align='center' /><br />");
                return;
            }
        } catch (IOException ioe) {
                System.out.println("FileConnection exception: " + ioe);
                MyCitiesPage.getDriveBuffer().append("<br /><text align='center' value='Error opening target directory `file:///"+path+"`' color='ff0000' sel='no' bold='yes' /><br />");
            return;
        }
        
        MyCitiesPage.getDriveBuffer().append("<br /><hr /><text value='Files list in `file:///"+path+"`:'  color='0xFF0000' bold='yes' align='center' /><br />");
        try
        {
            int count=0;
            // The false flag leaves hidden files out of the listing.
            Enumeration filesEnum = MyCitiesPage.getFileConnection().list("*", false);
            while (filesEnum.hasMoreElements()) {
            String fileName = (String) filesEnum.nextElement();
                count++;
                MyCitiesPage.getDriveBuffer().append("<br /><text value='  -"+fileName+"'  color='0xFFFFFF' bold='yes' width='90%' align='center' />");
            }
            if (count == 0)
            {
                MyCitiesPage.getDriveBuffer().append("<br /><text value='  0 ELEMENTS RECEIVED'  color='0xFFFFFF' bold='yes' width='90%' align='center' />");
            }
        }
        catch(IOException e)
        {
                System.out.println("Error getting file lsit : "+e);
                browser.output.append("<br /><text align='center' value='Exception getting files list: "+e+"' color='ff0000' sel='no' bold='yes' /><br /><br />");return;
        }
    }
}
