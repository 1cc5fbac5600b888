/**
 * Thread that replaces the canvas's page loader with a new PageLoader chosen by kind and starts
 * it; kind and pageName must be set before start, because a null kind throws.
 */
final class PageLoader2 extends Thread {

    String pageName;
    String kind;
    private final BrowserCanvas canvas;

    PageLoader2(BrowserCanvas canvas) {

        this.canvas = canvas;
    }

    public final void run() {

        this.canvas.pageLoader = null;

        // "url" passes pageName unchanged; "options" and all other kinds load it under /pages/
        // with different mode numbers.
        if (this.kind.compareTo("url") == 0) {
            this.canvas.pageLoader = new PageLoader(this.pageName, 0x02);
        }
        else if (this.kind.compareTo("options") == 0) {
            this.canvas.pageLoader = new PageLoader("/pages/" + this.pageName, 4);
        }
        else {
            this.canvas.pageLoader = new PageLoader("/pages/" + this.pageName, 1);
        }
        // Pass the current screen width to the page loader
        PageLoader.setScreenWidth(BrowserCanvas.screenWidth);
        this.canvas.pageLoader.start();
    }
}
