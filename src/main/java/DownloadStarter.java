import java.io.InputStream;

/**
 * Starts a new page loader for the given input stream.
 * 
 * @see PageLoader
 */
final class DownloadStarter extends Thread {
    private final BrowserCanvas engine;
    InputStream input;
    String fileName;
    public boolean overwrite;

    DownloadStarter(BrowserCanvas c) {
        this.engine = c;
    }

    /**
     * input, fileName and overwrite must be set before start, since they are handed unchanged to
     * the new loader.
     */
    public final void run() {
	engine.pageLoader = null; // drop the previous loader
	// The width is set before the PageLoader is created and started.
	PageLoader.setScreenWidth(BrowserCanvas.screenWidth);
	engine.pageLoader = new PageLoader(input, fileName, overwrite);
	engine.pageLoader.start();
    }
}
