/*
 * Starts the application: the constructor gets the display, creates the browser canvas, item
 * storage and cities page, and stores them in static fields. It then attaches the Select and Exit
 * commands to the canvas and opens the start page "index.tdml". Commands from the canvas come back
 * here.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. Its static fields are the global access points that menu items use, such as
 * mainCanvas and myCities.
 */
public final class top10mobile extends MIDlet implements CommandListener {

    private static Command exitCommand;
    private static Command selectCommand;
    private static MIDlet midlet = null;
    /**
     * Null until the constructor runs, so code reading it depends on the MIDlet having been built
     * first.
     */
    public static BrowserCanvas mainCanvas = null;
    public static ItemStorage menuManager;
    public static MyCitiesPage myCities;
    public static ImageUtil textUtil = new ImageUtil();
    public static Display display;

    public top10mobile() {
        exitCommand = new Command("Exit", Command.EXIT, 1);
        selectCommand = new Command("Select", Command.ITEM, 1);
        display = Display.getDisplay(this);
        top10mobile.midlet = this;
        top10mobile.mainCanvas = new BrowserCanvas();
        top10mobile.menuManager = new ItemStorage();
        top10mobile.myCities = new MyCitiesPage();

        top10mobile.mainCanvas.addCommand(selectCommand);
        top10mobile.mainCanvas.addCommand(exitCommand);
        top10mobile.mainCanvas.setCommandListener(this);
        // The start page is opened during construction, before the platform calls startApp.
        top10mobile.mainCanvas.openPage("index.tdml", "");
    }

    protected final void startApp() {
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        BrowserCanvas.exiting = true;
        exitApp();
    }

    private void exitApp() {
        BrowserCanvas.exiting = true;
        notifyDestroyed();
    }

    public static MIDlet getMidlet() {
        return midlet;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            exitApp();
            return;
        }
        if (c == selectCommand) {
            // Select is passed on as a fire key press, so it acts exactly like the canvas fire
            // key.
            mainCanvas.handleKeys(GameCanvas.FIRE_PRESSED);
        }
    }
} // CLASS END
