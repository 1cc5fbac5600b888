/*
 * Checks on its own thread whether the directory named by path under the file URL root exists, and
 * creates it if not. It then reports success or failure to the owning page through a static
 * setter. Since run reads path, path must be set before start().
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/*
 * Creates a directory (if necessary).
 */
final class DirectoryCreator extends Thread {
    static final String URL_FILE = "file:///";

    private final MyCitiesPage owner;
    String path;

    DirectoryCreator(MyCitiesPage m) {
	this.owner = m;
	path = "";
    }
    
    public final void run() {
	FileConnection filecon = null;
	
	try {
            filecon = (FileConnection) Connector.open(URL_FILE + path);
            System.out.println("FileConnection, trying to open: " + URL_FILE + path);
            if (!filecon.exists()) {
                	System.out.println(URL_FILE + path + " NOT EXISTS, try to MKDIR");
                	filecon.mkdir(); // create directory
                    } else {
                	System.out.println(URL_FILE + path + " EXISTS");
                    }
            MyCitiesPage.setFolderAvailable(owner, true);
        }
        catch (Exception e) {
            // Any exception thrown by open, exists or mkdir reports the folder as unavailable.
            MyCitiesPage.setFolderAvailable(owner, false);
        }
        try {
            filecon.close();
        }
        catch (Exception e) {
        }
    }
}
