/*
 * Appends one clickable text line per file system root to the shared drive buffer, each linked to
 * the saveRoot action with that root as its parameter; a SecurityException while listing roots
 * writes an error to browser.output instead.
 */
import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

final class RootsLister implements Runnable {
    
    private final MyCitiesPage browser;
    
    RootsLister(final MyCitiesPage browser) {
        this.browser = browser;
    }
    
    public final void run() {
        
        try
        {
            Enumeration en = FileSystemRegistry.listRoots();
            while (en.hasMoreElements()) 
            {
                String root = (String)en.nextElement();
                MyCitiesPage.getDriveBuffer().append("<br /><text value='"+root+"'  color='0xFFFFFF' bold='yes' width='90%' align='center' type='system' href='saveRoot' params='"+root+"' />");
            }
        } catch (SecurityException se) {
            browser.output.append("<br /><text align='center' value=' No roots was found' color='ff0000' sel='no' bold='yes' /><br /><br />");
            return;
        }
    }
}
