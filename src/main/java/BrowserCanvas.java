/*
 * Lays out a page of MenuItem objects in rows on a full-screen canvas, moves focus among them with
 * the keys, acts on the focused item, and paints one of four views: the page, a loading panel, a
 * list panel or a pop-up overlay. openPage and openStream clear the layout and start a loader
 * thread. setItems and refreshItems rebuild the page by passing each item through appendItem,
 * which works out its position from the running row state (columnX, rowY, rowHeight, rowItems). A
 * thread started in the constructor runs run(), which polls key states, calls handleKeys and
 * repaints at a rate set by screenState, loading, paused and the focused item's type. The items
 * vector, selectedIndex and focusedItem, screenState, inOverlay and inListMode are shared by all
 * these paths, and the synchronized methods lock the canvas so layout and painting do not
 * interleave.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Extends GameCanvas so that painting goes to an off-screen buffer that flushGraphics shows, and
 * so that run() can read held keys through getKeyStates. It also listens for the Save command of
 * the date text box.
 */
public final class BrowserCanvas extends GameCanvas
  implements Runnable, CommandListener
{
  private static boolean ready = false;
  /**
   * Set by the exit action. redraw and run() check it, so no further painting or polling happens
   * once the midlet has been told to end.
   */
  public static boolean exiting = false;
  /**
   * Set in the constructor from the canvas size or the clip size. It is static so that
   * percentOfScreen and the layout code can read it without an instance.
   */
  public static int screenWidth;
  public static int centerX;
  public static int screenHeight;
  private static int centerY;
  /**
   * One percent of screen height, truncated. For a height of 320, 320*10000/100/10000 gives 3. The
   * loading panel uses ten of these units to lift the spinner.
   */
  private static int unitSize;
  /**
   * Left inset of the loading and list panels. It comes from percentOfScreen(false, 8), which
   * takes 8 percent of the screen height.
   */
  public static int marginLeft;
  /**
   * Twice marginLeft. The panels are screenWidth minus this wide, so the right margin equals the
   * left one.
   */
  private static int horizontalPadding;
  /**
   * Top inset of the panels. It comes from percentOfScreen(true, 12), which takes 12 percent of
   * the screen width.
   */
  public static int marginTop;
  /**
   * Twice marginTop, which gives equal top and bottom margins for the panels. List scrolling in
   * handleKeys and moveUp also measures against it.
   */
  private static int verticalPadding;
  private int keyStates;
  private int itemCounter;
  /**
   * Height of the row being built. appendItem and addToRow raise it to the tallest item in the
   * row, and addFirstInRow uses it to find where the next row starts.
   */
  private int rowHeight;
  /**
   * Index into items of the focused item, or -1 when nothing is focused. The navigation methods
   * change it and refreshItems restores it after a rebuild.
   */
  private int selectedIndex;
  /**
   * Number of items passed to appendItem since the last resetLayout. The navigation code uses it
   * as the upper bound when stepping forward.
   */
  private int itemTotal;
  /**
   * Right edge of the last item placed in the current row. placeItem sets the next item's x to
   * columnX minus that item's width.
   */
  private int columnX;
  /**
   * Top y of the row being built. Each item placed in the row gets this y.
   */
  private int rowY;
  /**
   * Colour paintScreen fills the screen with before drawing anything else. setBackground replaces
   * it.
   */
  public static int backgroundColor = 16777215;
  /**
   * Pause in milliseconds between key polls in run() while a page is shown normally. loadSettings
   * sets it to 500 when the slow-buttons option is "yes" and to 100 otherwise.
   */
  private static int sleepInterval = 100;
  /**
   * While true, the arrow keys move the overlay text by 15 px and paintScreen draws the selected
   * BrowserScreen instead of the page. selectTab sets and clears it.
   */
  private boolean inOverlay;
  /**
   * While true, run() only sleeps in 500 ms steps. handleAction sets it before showing the date
   * text box, and commandAction clears it on Save.
   */
  private boolean paused;
  /**
   * While true, keys and fire act on the ItemContainer at activeListIndex, and paintScreen draws
   * that list in a panel over the page.
   */
  private boolean inListMode;
  /**
   * Index into items of the open list container. It is set from the menu manager's indexOfId
   * result and read from items, so the two indexes must refer to the same element.
   */
  private int activeListIndex;
  /**
   * keyPressed sets this after it handles a key, and nothing in this class sets it back to false.
   * Once it is set, handleKeys acts only on the FIRE bit and leaves direction bits to keyPressed.
   */
  private static boolean keyHandled = false;
  /**
   * 750 and 755 are the loading states: paintScreen draws the loader panel and run() repaints on a
   * timer. handleKeys and keyPressed ignore input in 750, 720 and 730.
   */
  public static int screenState = 750;
  /**
   * Counter for the dots after "Loading" on the loading panel. It runs 0 to 6, which gives 1 to 7
   * dots, then starts again.
   */
  private static int loadingDots = 0;
  /**
   * Stored by showError just before the error page is opened.
   */
  public String errorMessage;
  public String startPage;
  private static Graphics graphics;
  /**
   * Used by paintLoading to hold the caller's font while it draws, and restored at the end of that
   * method.
   */
  private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  /**
   * Font for the loading panel text. It is switched to a small plain font on screens narrower than
   * 140 px.
   */
  private static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  /**
   * Single editor for date items. handleAction fills it and makes it current, and commandAction
   * reads it back on Save.
   */
  private static TextBox textBox;
  private static OptionsStore optionsStore;
  /**
   * Item whose image and text lines the loading panel shows while a page loads. handleAction sets
   * it from the target id of the item that was fired, and paintLoading(null) clears it.
   */
  private static EmptyItem selectedNode;
  public static Image noPhotoImage;
  public static Image noPicImage;
  public static Image noPhotoThumb;
  /**
   * Three frames that paintScreen rotates into remote images while screenState is 755.
   */
  private static Image[] downloadFrames = new Image[3];
  /**
   * Eight spinner frames for the loading panel, filled in the constructor into slots 0 to 7.
   */
  private static Image[] loaderFrames = new Image[8];
  public static Image[] smallLoaderFrames = new Image[8];
  /**
   * true only when every engine image loaded. The spinner is drawn only when this is set.
   */
  private boolean imagesLoaded;
  /**
   * Spinner frame to draw next, 0 to 7, advanced once per loading paint.
   */
  private int loaderFrame;
  /**
   * Next download frame to hand out in state 755. It wraps to 0 before it would exceed 2.
   */
  private static int downloadFrameIndex = 0;
  /**
   * Laid-out page items in append order. selectedIndex, activeListIndex and the navigation scans
   * all index into this vector.
   */
  public Vector items;
  /**
   * Items of the row under construction. appendItem searches it for a horizontal gap when the next
   * item does not fit at the row's end.
   */
  private static Vector rowItems = new Vector();
  /**
   * When true, the next regular item starts a new row at x 0 instead of going to the right of
   * columnX.
   */
  private boolean needsNewRow;
  /**
   * While true, run() repaints every visible ScrollMenuItem each 200 ms, polls keys and redraws
   * the screen.
   */
  public boolean loading;
  public String[] menuCaption;
  protected PageLoader pageLoader;
  private ItemContainer currentList;
  public static HttpConnection connection = null;
  private int itemX;
  private int itemY;
  private int scanIndex;
  private int zeroRunCount;
  /**
   * Holds minus the focused item's y across a rebuild in refreshItems, so every item can be
   * shifted by that amount afterwards.
   */
  private int savedScroll;
  private int itemCount;
  private int drawIndex;
  /**
   * Loop counter shared by the constructor, shiftAllItems, resetItemFlags, refreshItems and
   * setItems. A call to any of them overwrites whatever value it held.
   */
  private int loopIndex;
  private int lastIndex;
  private int scanIndex2;
  private int rowScanIndex;
  private int rowEnd;
  private int actionType;
  private int itemTop;
  private int itemLeft;
  private int lastItemIndex;
  private int firstVisibleIndex;
  private int previousIndex;
  private int candidateX;
  private int candidateWidth;
  private String groupKey;
  private String actionName;
  private String targetId;
  private Object scratchItem;
  private Object tempItem;
  private Object selectedItem;
  private Object drawItem;
  private Vector savedItems;
  private StringBuffer urlBuffer;
  private Command saveCommand;
  /**
   * Item last focused through focusItem(item, true). Movement and fire act on it. It keeps
   * pointing at that item after its flag is cleared, and resetLayout does not touch it.
   */
  private MenuItem focusedItem;

  public BrowserCanvas()
  {
    // true asks GameCanvas to suppress the regular key events for game keys, so run() mainly sees
    // them through getKeyStates.
    super(true);
    this.keyStates = 0;
    this.itemCounter = 1;
    this.rowHeight = 0;
    // Nothing is focused until the first key moves focus.
    this.selectedIndex = -1;
    this.itemTotal = 0;
    this.columnX = 0;
    this.rowY = 0;
    this.inOverlay = false;
    this.paused = false;
    this.inListMode = false;
    this.activeListIndex = -1;
    this.startPage = "index.tdml";
    this.imagesLoaded = false;
    this.loaderFrame = 0;
    this.items = new Vector();
    this.needsNewRow = true;
    this.loading = false;
    this.menuCaption = new String[] { " " };

    // This command is attached only to the text box used to edit date fields.
    this.saveCommand = new Command("Save", Command.ITEM, 1);
    this.focusedItem = null;

    // The off-screen Graphics from this call provides the clip size on platforms other than the
    // vendor named in the check below.
    this.graphics = getGraphics();
    try
    {
      // If the platform property contains one vendor's name, the size comes from getWidth and
      // getHeight. Otherwise it comes from the clip and full-screen mode is switched on. Any
      // exception, such as a missing property, falls back to getWidth and getHeight.
      if (System.getProperty("microedition.platform").
        toLowerCase().indexOf("nokia") != -1) {
        this.screenHeight = getHeight();
        this.screenWidth = getWidth();
      }
      else {
        this.screenHeight = this.graphics.getClipHeight();
        this.screenWidth = this.graphics.getClipWidth();
        setFullScreenMode(true);
      }
    }
    catch (Exception e) {
      this.screenHeight = getHeight();
      this.screenWidth = getWidth();
    }

    // Sets the poll interval and scroll speed from the stored options before the run thread
    // starts.
    loadSettings();
    // The integer arithmetic keeps only whole percent. A height of 250 gives 250*100/10000, which
    // is 2.
    this.unitSize = this.screenHeight * 10000 / 100 / 10000;
    // For a height of 320, percentOfScreen(false, 8) is 320*100*8/10000, which is 25. Doubled,
    // this gives 50, so the panel is screenWidth - 50 wide with 25 px on each side.
    this.marginLeft = horizontalPadding = percentOfScreen(false, 8);
    // For a width of 240, 12 percent is 240*100*12/10000, which is 28, so the panel keeps 28 px
    // above and below.
    this.horizontalPadding *= 2; this.marginTop = verticalPadding = percentOfScreen(true, 12);
    this.verticalPadding *= 2;
    if (this.screenWidth < 140) {
      this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    this.centerX = (this.screenWidth / 2);
    this.centerY = (this.screenHeight / 2);
    try
    {
      this.noPhotoImage = Image.createImage("/png/tbrowser_engine/no_photo.png");
      try
      {
        // Side of the square no-photo thumbnail: 40 percent of the width below 200 px, 35 percent
        // below 270 px and 30 percent otherwise. For example, a width of 240 gives 84.
        int loops;
        if (this.screenWidth < 200) {
          loops = percentOfScreen(true, 40);
        } else {
          if (this.screenWidth < 270) {
            loops = percentOfScreen(true, 35);
          }
          else {
            loops = percentOfScreen(true, 30);
          }
        }
        try
        {
          // The three device models listed in the condition load a prebuilt small image, and all
          // others scale no_photo.png to loops by loops. If this step throws, the exception is
          // swallowed and noPhotoThumb is left as it was.
          if ((System.getProperty("microedition.platform").
            toLowerCase().indexOf("nokia6600") == -1) && (System.getProperty("microedition.platform").
            toLowerCase().indexOf("nokia3230") == -1) && (System.getProperty("microedition.platform").
            toLowerCase().indexOf("nokia7610") == -1))
            this.noPhotoThumb = ImageUtil.scaleImage(this.noPhotoImage, loops, loops);
          else
            this.noPhotoThumb = Image.createImage("/png/tbrowser_engine/no_photo_sm.png");
        }
        catch (Exception e)
        {
        }
      }
      catch (Exception e)
      {
        // Reached only if choosing the size throws. The thumbnail then falls back to the no_pic
        // image.
        this.noPhotoThumb = Image.createImage("/png/tbrowser_engine/no_pic.png");
      }

      // noPhotoImage served as the source for the thumbnail and from here on holds the background
      // picture instead.
      this.noPhotoImage = Image.createImage("/png/tbrowser_engine/bg_pic.png");
      this.noPicImage = Image.createImage("/png/tbrowser_engine/no_pic.png");
      this.downloadFrames[0] = Image.createImage("/png/tbrowser_engine/downl_1.png");
      this.downloadFrames[1] = Image.createImage("/png/tbrowser_engine/downl_2.png");
      this.downloadFrames[2] = Image.createImage("/png/tbrowser_engine/downl_3.png");
      // Counts 1 to 8 to build file names like ldr/1_ldr.png and stores each frame one slot lower,
      // in 0 to 7.
      for (loopIndex = 1; loopIndex <= 8; loopIndex++)
        loaderFrames[(loopIndex - 1)] = Image.createImage(new StringBuffer().append("/png/tbrowser_engine/ldr/").append(loopIndex).append("_ldr.png").toString());
      for (loopIndex = 1; loopIndex <= 8; loopIndex++)
        smallLoaderFrames[(loopIndex - 1)] = Image.createImage(new StringBuffer().append("/png/tbrowser_engine/ldr_sm/").append(loopIndex).append("_ldr.png").toString());
      this.imagesLoaded = true;
    }
    catch (IOException e) {
      System.out.println(new StringBuffer().append("Error loading degault pictures for engine: ").append(e).toString());
      // An IOException ends the constructor here. No thread is started, the canvas is not made
      // current, textBox and optionsStore stay null and imagesLoaded stays false.
      return;
    }

    // The drawing thread starts and the canvas is made current before textBox and optionsStore
    // exist, so run() can begin painting while these two are still being created.
    Thread localThread = new Thread(this);
    localThread.start();
    top10mobile.display.setCurrent(this);
    // At most 1000 characters.
    this.textBox = new TextBox("Textarea", "", 1000, TextField.ANY);
    // Routes the Save command to commandAction on this canvas.
    this.textBox.setCommandListener(this);

    this.textBox.addCommand(this.saveCommand);

    this.optionsStore = new OptionsStore();
  }

  /**
   * true measures against the width and false against the height, truncating to whole pixels. For
   * a width of 176 and 35 percent, 176*100*35/10000 gives 61.
   */
  public static int percentOfScreen(boolean paramBoolean, int paramInt)
  {
    if (paramBoolean) {
      return screenWidth * 10000 / 100 * paramInt / 10000;
    }
    return screenHeight * 10000 / 100 * paramInt / 10000;
  }

  public static void setBackground(int paramInt)
  {
    // -1 selects the fixed default 1048575. Any other value becomes the colour as given.
    if (paramInt == -1)
    {
      backgroundColor = 1048575;
      return;
    }
    backgroundColor = (paramInt);
  }

  /**
   * Makes the next appendItem start a fresh row at y 0 with nothing selected. focusedItem and
   * screenState are left as they are. Synchronized, so a paint under way never sees the items
   * cleared.
   */
  private synchronized void resetLayout()
  {
    this.items.removeAllElements();
    this.rowItems.removeAllElements();
    this.needsNewRow = true;
    this.loading = false;
    this.itemCounter = 1;
    this.rowHeight = 0;
    this.selectedIndex = -1;
    this.itemTotal = 0;
    this.columnX = 0;
    this.rowY = 0;
  }

  /**
   * State 755 makes paintScreen put the rotating download frames into remote images before the
   * normal paint. An ImageLoader is also constructed here with an empty name and 0.
   */
  public final synchronized void showLoadingScreen()
  {
    this.screenState = 755;
    new ImageLoader("",0);
  }

  /**
   * Marks every BorderedImageItem visible and repaints. setElementAt stores the same object back
   * at its own index.
   */
  public final synchronized void resetItemFlags()
  {
    this.lastIndex = (this.items.size() - 1);
    for (this.loopIndex = 0; this.loopIndex <= this.lastIndex; this.loopIndex++) {
      Object localObject = this.items.elementAt(this.loopIndex);
      if ((localObject instanceof BorderedImageItem)) {
        ((BorderedImageItem)localObject).visible = (true);
        this.items.setElementAt(localObject, this.loopIndex);
      }
    }
    redraw();
  }

  /**
   * Rebuilds the layout from the current items and keeps the focus index. loopIndex carries
   * selectedIndex across resetLayout, which resets it to -1. Each item is then re-appended in its
   * old order, so positions are worked out again from y 0.
   */
  public final synchronized void refreshItems(boolean paramBoolean)
  {
    this.savedItems = new Vector();
    this.lastIndex = (this.items.size() - 1);
    for (this.loopIndex = 0; this.loopIndex <= this.lastIndex; this.loopIndex++)
      this.savedItems.addElement(this.items.elementAt(this.loopIndex));
    this.loopIndex = (this.selectedIndex);
    if (this.selectedIndex != -1)
      this.savedScroll = -this.focusedItem.getY();
    resetLayout();
    this.selectedIndex = (this.loopIndex);
    if (this.selectedIndex != -1)
      this.focusedItem = ((MenuItem)this.savedItems.elementAt(this.selectedIndex));
    this.lastIndex = (this.savedItems.size() - 1);
    for (this.loopIndex = 0; this.loopIndex <= this.lastIndex; this.loopIndex++)
      appendItem((MenuItem)this.savedItems.elementAt(this.loopIndex));
    // Moves every item by the saved amount, which is minus the focused item's old y. An item that
    // sat at y 40 before the rebuild makes all items move up 40. appendItem cleared every flag, so
    // the focus flag is set again afterwards.
    if (this.selectedIndex != -1) {
      shiftAllItems(this.savedScroll);
      ((MenuItem)this.savedItems.elementAt(this.selectedIndex)).setFlag(true);
    }
    redraw();
  }

  /**
   * The size is read before resetLayout. Each element is then appended in order and focus starts
   * from -1.
   */
  public final void setItems(Vector paramVector)
  {
    this.lastIndex = paramVector.size();
    resetLayout();

    for (this.loopIndex = 0; this.loopIndex < this.lastIndex; this.loopIndex++)
      appendItem((MenuItem)paramVector.elementAt(this.loopIndex));
  }

  /**
   * exiting is checked both before painting and before flushing, so a paint that overlaps the exit
   * action does not push a frame to the screen.
   */
  public final synchronized void redraw()
  {
    if (this.exiting) return;
    paintScreen(getGraphics());
    if (this.exiting) return;
    flushGraphics();
  }

  public final void showError(String paramString)
  {
    this.errorMessage = paramString;
    openPage("error.tdml", "");
  }

  /**
   * State 750 shows the loading panel, while overlay and list mode are closed and the layout and
   * menu manager are cleared. The page name and kind then go to a new PageLoader2 thread.
   * handleAction passes "" for resources and "url" for addresses. The method returns true in every
   * case.
   */
  public final boolean openPage(String paramString1, String paramString2)
  {
    this.screenState = 750;
    this.inOverlay = false;
    this.inListMode = false;
    resetLayout();
    this.needsNewRow = true;
    top10mobile.menuManager.clear();
    resetLayout();
    PageLoader2 localPageLoader = new PageLoader2(this);
    localPageLoader.pageName = paramString1;
    localPageLoader.kind = paramString2;
    localPageLoader.start();
    return true;
  }

  /**
   * Same preparation as openPage, but a DownloadStarter thread reads the page from the given
   * stream, using the file name and overwrite flag given here. The method returns true in every
   * case.
   */
  public final boolean openStream(InputStream paramInputStream, String paramString, boolean paramBoolean)
  {
    this.screenState = 750;
    this.inOverlay = false;
    this.inListMode = false;
    resetLayout();
    this.needsNewRow = true;
    top10mobile.menuManager.clear();
    resetLayout();
    DownloadStarter localDownloadStarter = new DownloadStarter(this);
    localDownloadStarter.input = paramInputStream;
    localDownloadStarter.overwrite = paramBoolean;
    localDownloadStarter.fileName = paramString;
    localDownloadStarter.start();
    return true;
  }

  private synchronized void shiftItem(MenuItem paramMenuItem, int paramInt)
  {
    paramMenuItem.moveY(paramInt);
  }

  private synchronized void moveItemX(MenuItem paramMenuItem, int paramInt)
  {
    paramMenuItem.moveX(paramInt);
  }

  /**
   * Moves every item vertically. Positive values move the page down. Scrolling uses steps of 15 or
   * -15.
   */
  private synchronized void shiftAllItems(int paramInt)
  {
    for (this.loopIndex = 0; this.loopIndex <= this.items.size() - 1; this.loopIndex++)
      shiftItem((MenuItem)this.items.elementAt(this.loopIndex), paramInt);
  }

  private synchronized void drawItem(MenuItem paramMenuItem)
  {
    // Skips items lying wholly outside the screen. The vertical test allows getHeight above and
    // below the item's y.
    if ((paramMenuItem.getX() < -paramMenuItem.getWidth()) || (paramMenuItem.getX() >= screenWidth) || (paramMenuItem.getY() + paramMenuItem.getHeight() < 0) || (paramMenuItem.getY() - paramMenuItem.getHeight() >= screenHeight)) {
      return;
    }
    // An exception from one item's render is swallowed, so the paint loop goes on to the next
    // item.
    try
    {
      paramMenuItem.render(this, getGraphics(), false);
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * An invisible item refuses focus and returns false, which lets the stepping loops skip it.
   * Passing true also makes the item focusedItem, while false only clears its flag.
   */
  private synchronized boolean focusItem(MenuItem paramMenuItem, boolean paramBoolean)
  {
    if (!paramMenuItem.isVisible()) {
      return false;
    }
    paramMenuItem.setFlag(paramBoolean);
    if (paramBoolean) {
      this.focusedItem = paramMenuItem;
    }
    return true;
  }

  /**
   * With an item focused that is not the last, a bottom edge below the screen only scrolls the
   * page up 15 px. An item pushed left is first pulled back to x 0. The scan then looks for the
   * first later item lower than the focus and walks along from it to the first item whose x is at
   * least the focused x.
   */
  public final void moveDown()
  {
    if ((this.selectedIndex >= 0) && (this.selectedIndex < this.itemTotal - 1)) {
      this.itemX = this.focusedItem.getX();
      this.itemY = this.focusedItem.getY();
      if (this.itemY + this.focusedItem.getHeight() > screenHeight) {
        shiftAllItems(-15);
        return;
      }
      if (this.itemX < 0) {
        moveItemX((MenuItem)this.items.elementAt(this.selectedIndex), 0 - this.itemX);
        this.itemX = 0;
      }
      this.scanIndex = (this.selectedIndex + 1);
      this.zeroRunCount = 0;
      this.firstVisibleIndex = 0;
      this.itemTop = 0;
      this.itemLeft = 0;
      this.lastItemIndex = (this.itemTotal - 1);
      // Example: focus at x 60, y 100, with the next row at y 120 holding items at x 0, 50 and
      // 100. The walk passes x 0 and 50 and stops at x 100. selectedIndex is set one before that
      // item because selectNextItem starts by stepping forward.
      search: while (true) {
        if (this.scanIndex > this.lastItemIndex) {
          return;
        }
        if (this.scanIndex == this.lastItemIndex) {
          break;
        }
        this.scratchItem = this.items.elementAt(this.scanIndex);
        this.itemTop = ((MenuItem)this.scratchItem).getY();
        this.itemLeft = ((MenuItem)this.scratchItem).getX();
        if (this.itemTop > this.itemY) {
          this.firstVisibleIndex = (this.scanIndex - 1);
          while (this.scanIndex < this.lastItemIndex) {
            if ((this.itemLeft == 0) && (this.zeroRunCount++ > 1)) {
              focusItem((MenuItem)this.items.elementAt(this.selectedIndex), false);
              this.selectedIndex = (this.firstVisibleIndex);
              break search;
            }
            if (this.itemLeft >= this.itemX) {
              focusItem((MenuItem)this.items.elementAt(this.selectedIndex), false);
              this.selectedIndex = (this.scanIndex - 1);
              break search;
            }
            this.scanIndex += 1;
            this.itemLeft = ((MenuItem)this.items.elementAt(this.scanIndex)).getX();
          }
          // The row walk ran out before the last item without a match, so focus stays where it is.
          return;
        }

        this.scanIndex += 1;
      }
    }

    // Also reached with nothing focused, with the last item focused, or when the scan gets to the
    // last item.
    selectNextItem();
  }

  /**
   * Steps forward to the next visible item and scrolls 15 px toward it. Starting from -1, item 0
   * is tried first and, if visible, focused without scrolling. The items vector must not be empty.
   */
  private void selectNextItem()
  {
    boolean flag = false;
    if (this.selectedIndex == -1) {
      this.selectedIndex = 0;
      if (focusItem((MenuItem)this.items.elementAt(this.selectedIndex), true)) {
        return;
      }
    }
    this.previousIndex = (this.selectedIndex);
    focusItem((MenuItem)this.items.elementAt(this.selectedIndex), false);

    while (this.selectedIndex < this.itemTotal - 1) {
      this.selectedIndex += 1;
      if (focusItem((MenuItem)this.items.elementAt(this.selectedIndex), true)) {
        flag = true;
        break;
      }
    }
    // No visible item follows, so focus goes back to the item it started on.
    if (!flag) {
      focusItem((MenuItem)this.items.elementAt(this.previousIndex), true);
      alignItem((MenuItem)this.items.elementAt(this.previousIndex), true);
      return;
    }

    alignItem((MenuItem)this.items.elementAt(this.selectedIndex), true);
  }

  /**
   * Moves focus to the row above. An item pushed left goes through alignPrevious, and an item
   * above the top only scrolls the page down 15 px. The scan skips invisible items back to the
   * first item higher than the focus, then walks left to the first item whose x is at or left of
   * the focused x.
   */
  private void selectPreviousItem()
  {
    if (this.selectedIndex >= 0) {
      this.itemX = this.focusedItem.getX();
      this.itemY = this.focusedItem.getY();
      this.scanIndex = (this.selectedIndex - 1);
      if (this.itemX < 0) {
        alignPrevious();
        return;
      }
      if (this.itemY < 0) {
        shiftAllItems(15);
        return;
      }
      this.zeroRunCount = 0;
      this.itemTop = 0;
      this.itemLeft = 0;
      search: while (true) {
        if (this.scanIndex <= 0) {
          return;
        }
        this.scratchItem = this.items.elementAt(this.scanIndex);
        this.itemTop = ((MenuItem)this.scratchItem).getY();
        this.itemLeft = ((MenuItem)this.scratchItem).getX();
        if (!((MenuItem)this.scratchItem).isVisible()) {
          this.scanIndex -= 1;
          continue;
        }
        // Example: focus at index 6, x 60, y 120, with indexes 3 to 5 at y 100 and x 0, 50, 100.
        // The walk passes index 5 and stops at index 4 (x 50). selectedIndex becomes 3, the two
        // selectNextItem calls reach 5, and alignPrevious after the loop steps back to 4.
        if (this.itemTop < this.itemY) {
          int i = this.scanIndex - 1;
          do {
            if (this.scanIndex <= 0) {
              return;
            }
            if ((this.itemLeft <= this.itemX) && (this.zeroRunCount++ > 1)) {
              focusItem((MenuItem)this.items.elementAt(this.selectedIndex), false);
              this.selectedIndex = (i);
              break search;
            }
            if (this.itemLeft <= this.itemX) {
              focusItem((MenuItem)this.items.elementAt(this.selectedIndex), false);
              this.selectedIndex = (this.scanIndex - 1);
              selectNextItem();
              selectNextItem();
              break search;
            }
            this.scanIndex -= 1;
            this.itemLeft = ((MenuItem)this.items.elementAt(this.scanIndex)).getX();
          } while (this.scanIndex != 0);
          // The walk reached index 0. selectNextItem then moves focus from item 0 to the next
          // visible item after it.
          focusItem((MenuItem)this.items.elementAt(this.selectedIndex), false);
          this.selectedIndex = (0);
          selectNextItem();
          return;
        }

        this.scanIndex -= 1;
      }
    }

    alignPrevious();
  }

  /**
   * If the focused item is within the left edge but above the top, it is only scrolled 15 px
   * toward view. Otherwise focus steps back to the previous visible item, or stays where it is if
   * there is none, and alignItem runs in its backward form.
   */
  private void alignPrevious()
  {
    if (this.selectedIndex <= -1) {
      return;

    }if ((this.focusedItem.getX() >= 0) && (this.focusedItem.getY() < 0)) {
      alignItem((MenuItem)this.items.elementAt(this.selectedIndex), true);
      return;
    }
    int i = (this.selectedIndex);
    boolean flag = false;
    focusItem((MenuItem)this.items.elementAt(this.selectedIndex), false);
    while (this.selectedIndex > 0) {
      this.selectedIndex -= 1;
      if (focusItem((MenuItem)this.items.elementAt(this.selectedIndex), true)) {
        flag = true;
        break;
      }
    }
    if (!flag) {
      focusItem((MenuItem)this.items.elementAt(i), true);
      alignItem((MenuItem)this.items.elementAt(i), false);
      return;
    }

    alignItem((MenuItem)this.items.elementAt(this.selectedIndex), false);
  }

  /**
   * Scrolls at most 15 px per call, so a distant item comes into view over several key presses. In
   * the forward form, a bottom edge below the screen scrolls up and a top above it scrolls down.
   * In the backward form, only an item above the top scrolls the page.
   */
  private void alignItem(MenuItem paramMenuItem, boolean paramBoolean)
  {
    // Applies to invisible targets while the last item's y is still greater than its own height,
    // so the page keeps scrolling up past items that cannot be shown.
    if ((!paramMenuItem.isVisible()) && (((MenuItem)this.items.lastElement()).getY() > ((MenuItem)this.items.lastElement()).getHeight()))
    {
      shiftAllItems(-15);
      return;
    }if (paramBoolean) {
      if (paramMenuItem.getY() + paramMenuItem.getHeight() > screenHeight) {
        shiftAllItems(-15);
        return;
      }
      if (paramMenuItem.getY() < 0) {
        shiftAllItems(15);
        return;
      }if (paramMenuItem.getY() > screenHeight) {
        shiftAllItems(-15);
      }
    }
    else if (paramMenuItem.getY() < 0) {
      shiftAllItems(15);
    }
  }

  /**
   * Starts a new row holding only this item, placed at x 0 unless placeItem realigns it.
   */
  private boolean addFirstInRow(MenuItem paramMenuItem)
  {
    this.needsNewRow = false;
    this.columnX = (paramMenuItem.getWidth());
    // When the old row had several items, the new row starts at the first one's y plus rowHeight.
    // The += cancels rowY, so a first item at y 40 with rowHeight 30 gives 70.
    if (this.rowItems.size() > 1) {
      this.rowY += ((MenuItem)this.rowItems.firstElement()).getY() + this.rowHeight - this.rowY;
    }
    else {
      this.rowY += this.rowHeight;
    }
    this.rowHeight = (paramMenuItem.getHeight());

    this.rowItems.removeAllElements();
    this.rowItems.addElement(paramMenuItem);
    placeItem(paramMenuItem, 0);
    return true;
  }

  /**
   * Places the item right after columnX and raises rowHeight if the item is taller.
   */
  private boolean addToRow(MenuItem paramMenuItem)
  {
    this.needsNewRow = false;
    this.columnX += (paramMenuItem.getWidth());
    if (paramMenuItem.getHeight() > this.rowHeight) {
      this.rowHeight = (paramMenuItem.getHeight());
    }
    placeItem(paramMenuItem, 0);
    this.rowItems.addElement(paramMenuItem);
    return true;
  }

  /**
   * columnX is the item's right edge, so x becomes columnX minus its width. The casts require
   * layouts 20 to 28 to be TextListItem and layouts 10 and 13 to be BorderedImageItem.
   */
  private void placeItem(MenuItem paramMenuItem, int paramInt)
  {
    if ((paramMenuItem.getLayout() >= 20) && (paramMenuItem.getLayout() <= 28) && (((TextListItem)paramMenuItem).align == 1002))
      this.columnX += ((screenWidth - this.columnX) / 2);
    if ((paramMenuItem.getLayout() >= 20) && (paramMenuItem.getLayout() <= 28) && (((TextListItem)paramMenuItem).align == 1003))
      this.columnX += this.screenWidth - this.columnX;
    if ((paramMenuItem.getLayout() >= 10) && (paramMenuItem.getLayout() <= 17)) {
      if (((paramMenuItem.getLayout() == 20) || (paramMenuItem.getLayout() == 10) || (paramMenuItem.getLayout() == 13)) && (((BorderedImageItem)paramMenuItem).align == 1002))
        this.columnX += ((screenWidth - this.columnX) / 2);
      if ((paramMenuItem.getLayout() == 20) || (paramMenuItem.getLayout() == 10) || (paramMenuItem.getLayout() == 13)) {
        if (((BorderedImageItem)paramMenuItem).align == 1003)
          this.columnX += this.screenWidth - this.columnX;
      }
    }
    if ((paramMenuItem.getLayout() == 50) || (paramMenuItem.getLayout() == 51)) {
      // Layouts 50 and 51 get an extra 3 percent of the width as a gap. A 240 px width gives 7 px.
      this.columnX += (percentOfScreen(true, 3));
    }
    // Every call in this class passes 0 as the extra offset.
    this.columnX += paramInt;
    paramMenuItem.setPosition(this.columnX - paramMenuItem.getWidth(), this.rowY);
    this.items.addElement(paramMenuItem);
  }

  /**
   * Every item counts toward itemTotal and has its focus flag cleared. Layouts 1 and 2 force a row
   * break, and the rest are placed at the row end, after a shorter item, or on a new row.
   */
  private synchronized boolean appendItem(MenuItem paramMenuItem)
  {
    this.itemTotal += 1;
    paramMenuItem.setFlag(false);

    switch (paramMenuItem.getLayout())
    {
    // Break item: the next row starts below the old row plus this item's height and 2 px, and the
    // item's x is minus its width.
    case 1:
      this.needsNewRow = true;
      this.rowItems.removeAllElements();
      this.itemCounter += 1;
      this.columnX = 0;
      this.rowY += this.rowHeight + paramMenuItem.getHeight();
      this.rowHeight = (paramMenuItem.getHeight());
      this.rowY += 2;
      paramMenuItem.setPosition(this.columnX - paramMenuItem.getWidth(), this.rowY);
      this.items.addElement(paramMenuItem);
      return true;
    // Full-width separator. With rowY 50, rowHeight 20 and an item height of 4, rowY becomes 50 +
    // 20 + 4 + 2 = 76 and rowHeight becomes 6.
    case 2:
      this.needsNewRow = true;
      this.rowItems.removeAllElements();
      paramMenuItem.setWidth(screenWidth);
      this.itemCounter += 1;
      this.columnX = 0;
      this.rowY += this.rowHeight + paramMenuItem.getHeight();
      this.rowHeight = (2+paramMenuItem.getHeight());
      this.rowY += 2;
      paramMenuItem.setPosition(this.columnX - paramMenuItem.getWidth(), this.rowY);
      this.items.addElement(paramMenuItem);
      return true;
    }
    if (this.needsNewRow)
      return addFirstInRow(paramMenuItem);
    // The test is strict: with columnX 200, a width of 40 and a 240 px screen, 240 < 240 fails and
    // the item does not join this row.
    if (this.columnX + paramMenuItem.getWidth() < screenWidth) {
      return addToRow(paramMenuItem);
    }
    // The row's last item is as tall as the row, so there is no shorter item to fit beside. A new
    // row starts directly below the last placed item.
    if (((MenuItem)this.rowItems.lastElement()).getHeight() == this.rowHeight) {
      this.needsNewRow = false;
      this.rowItems.removeAllElements();
      this.rowHeight = (paramMenuItem.getHeight());
      this.columnX = (paramMenuItem.getWidth());
      this.rowY += ((MenuItem)this.items.lastElement()).getHeight();
      this.rowItems.addElement(paramMenuItem);
      placeItem(paramMenuItem, 0);
      return true;
    }
    // The row has uneven heights. The item drops by the last row item's height and is placed
    // beside an earlier, shorter item if there is room.
    this.rowY += ((MenuItem)this.rowItems.lastElement()).getHeight();
    this.rowScanIndex = (this.rowItems.size() - 1);
    this.candidateX = 0;
    this.candidateWidth = 0;
    // walk back through the current row looking for a gap wide enough for the item
    while (this.rowScanIndex >= 0) {
      this.candidateX = ((MenuItem)this.rowItems.elementAt(this.rowScanIndex)).getX();
      this.candidateWidth = ((MenuItem)this.rowItems.elementAt(this.rowScanIndex)).getWidth();
      if (this.candidateX + this.candidateWidth + paramMenuItem.getWidth() < screenWidth) {
        this.columnX = (this.candidateX + this.candidateWidth);
        // The candidate starts above the new y, so the scan goes further back for an item that
        // still reaches below it and places the new item after that one.
        if (((MenuItem)this.rowItems.elementAt(this.rowScanIndex)).getY() < this.rowY) {
          this.scanIndex2 = this.rowScanIndex;
          this.rowEnd = 0;
          while (this.scanIndex2 >= 0) {
            this.rowEnd = (((MenuItem)this.rowItems.elementAt(this.scanIndex2)).getY() + ((MenuItem)this.rowItems.elementAt(this.scanIndex2)).getHeight());
            if (this.rowEnd > this.rowY) {
              this.columnX = (((MenuItem)this.rowItems.elementAt(this.scanIndex2)).getX() + ((MenuItem)this.rowItems.elementAt(this.scanIndex2)).getWidth());
              return addToRow(paramMenuItem);
            }
            this.scanIndex2 -= 1;
          }
        }
        return addToRow(paramMenuItem);
      }
      // This row item reaches the bottom of the row, so no gap lies left of it. The row height
      // grows by its height and the item starts a new row.
      if (((MenuItem)this.rowItems.elementAt(this.rowScanIndex)).getY() + ((MenuItem)this.rowItems.elementAt(this.rowScanIndex)).getHeight() >= ((MenuItem)this.rowItems.firstElement()).getY() + this.rowHeight) {
        if (this.rowHeight > 0) {
          this.rowHeight += (((MenuItem)this.rowItems.elementAt(this.rowScanIndex)).getHeight());
        }
        return addFirstInRow(paramMenuItem);
      }
      this.rowScanIndex -= 1;
    }
    return true;
  }

  /**
   * null closes the overlay. Otherwise the menu manager's displayItems are searched for a
   * BrowserScreen whose popupId matches, and the manager's selectedIndex is set to it. The local
   * is reset to null on every miss, so after the loop it is non-null only on a match.
   */
  private boolean selectTab(String paramString)
  {
    if (paramString == null) {
      this.inOverlay = false;
      return true;
    }

    BrowserScreen localBrowserScreen = null;
    ItemStorage localItemStorage = top10mobile.menuManager;

    for (int i = 0; i < localItemStorage.displayItems.size(); i++) {
      localBrowserScreen = (BrowserScreen)localItemStorage.displayItems.elementAt(i);
      if (localBrowserScreen.popupId.compareTo(paramString) == 0) {
        localItemStorage.selectedIndex = (i);
        break;
      }

      localBrowserScreen = null;
    }

    if (localBrowserScreen != null) {
      // overlayY is the y at which paintScreen draws the overlay content. Keys move it in 15 px
      // steps.
      top10mobile.menuManager.overlayY = (10);
      this.inOverlay = true;
      return true;
    }
    return false;
  }

  /**
   * null leaves list mode and has the open container lay out its elements again, so
   * activeListIndex must still be valid. Otherwise the id is looked up in the menu manager, and an
   * id that is not found leaves list mode off and activeListIndex at -1.
   */
  private boolean selectListItem(String paramString) {
    if (paramString == null) {
      this.inListMode = false;
      ((ItemContainer)this.items.elementAt(this.activeListIndex)).layoutElements();
      return true;
    }

    this.activeListIndex = top10mobile.menuManager.indexOfId(paramString);
    if (this.activeListIndex != -1) {
      this.inListMode = true;

      return true;
    }
    return false;
  }

  /**
   * The id of the first layout-40 item becomes the group key. Every item whose action id equals
   * that key is saved under its own item id: layout 50 as its joined values, and layout 60 as
   * "yes" or "no". If no layout-40 item exists, nothing is stored.
   */
  private void saveOptions()
  {
    this.groupKey = "";
    this.lastIndex = (this.items.size());
    for (int i = 0; i < this.lastIndex; i++) {
      this.tempItem = this.items.elementAt(i);
      if (((MenuItem)this.tempItem).getLayout() == 40) {
        this.groupKey = ((MenuItem)this.tempItem).getItemId();
        break;
      }
    }

    if (this.groupKey.compareTo("") != 0)
    {
      this.lastIndex = (this.items.size() - 1);
      for (int i = 0; i <= this.lastIndex; i++) {
        this.tempItem = this.items.elementAt(i);
        if (((MenuItem)this.tempItem).getActionId().compareTo(this.groupKey) != 0)
          continue;
        switch (((MenuItem)this.tempItem).getLayout())
        {
        case 50:
          DateCardItem localDateCardItem = (DateCardItem)this.tempItem;
          OptionsStore.setOption(((MenuItem)this.tempItem).getItemId(), ImageUtil.join(localDateCardItem.values));
          break;
        case 60:
          CheckBoxItem localCheckBoxItem = (CheckBoxItem)this.tempItem;
          if (!localCheckBoxItem.checked)
          {
            OptionsStore.setOption(((MenuItem)this.tempItem).getItemId(), "no");
            break;
          }

          OptionsStore.setOption(((MenuItem)this.tempItem).getItemId(), "yes");
        }
      }

      OptionsStore.buildLoginData();
    }

    // Reloads the settings so a changed slow-buttons option takes effect, then shows the loading
    // state and opens the login options page.
    loadSettings();
    this.screenState = 750;

    showLoginOptions();
  }

  private static void saveLogin(String paramString1, String paramString2)
  {
    OptionsStore.setOption("username_id", paramString1);
    OptionsStore.setOption("password_id", paramString2);
    OptionsStore.buildLoginData();
  }

  public final void showLoginOptions()
  {
    System.out.println("setOptions() from engine called");
    // Both stored values are concatenated, so the options index page opens only when both are
    // empty. Otherwise the logout page opens.
    if (new StringBuffer().append(OptionsStore.getOption("username_id")).append(OptionsStore.getOption("password_id")).toString().compareTo("") == 0)
    {
      System.out.println("Login data not found");
      openPage("options/index.tdml", "options");
      return;
    }
    System.out.println("Login data found");
    openPage("options/logout.tdml", "options");
  }

  public final void showSettings()
  {
    openPage("options/settings.tdml", "options");
  }

  /**
   * The reply name is trimmed first. Both known replies need at least two strings in the array,
   * the user name and the password. Any other name opens the error page.
   */
  public final void handleServerReply(String paramString, String[] paramArrayOfString)
  {
    if (paramString.trim().compareTo("login_search") == 0)
    {
      saveLogin(paramArrayOfString[0], paramArrayOfString[1]);
      openPage("options/register_ok.tdml", "");
      return;
    }if (paramString.trim().compareTo("login_ok") == 0)
    {
      saveLogin(paramArrayOfString[0], paramArrayOfString[1]);
      showLoginOptions();
      return;
    }
    showError("Wrong data received from server");
  }

  protected final void keyPressed(int paramInt)
  {
    // Input is dropped while screenState is 750, 720 or 730.
    if ((this.screenState == 750) || (this.screenState == 720) || (this.screenState == 730)) return;
    int gameAction = getGameAction(paramInt);
    // FIRE goes through handleKeys with the FIRE_PRESSED bit, the same path a polled fire press
    // takes.
    if (gameAction == FIRE) {
      handleKeys(FIRE_PRESSED);

      this.keyHandled = true;
      return;
    }if (gameAction == LEFT) {
      this.keyHandled = true;

      moveLeft(); return;
    }if (gameAction == RIGHT) {
      this.keyHandled = true;

      moveRight(); return;
    }if (gameAction == UP) {
      this.keyHandled = true;

      moveUp(); return;
    }if (gameAction == DOWN) {
      this.keyHandled = true;

      moveDown(); return;
    }if (paramInt == KEY_NUM2) {
      // Key 2 scrolls the page up 15 px while the last item is below y 10. Focus does
      // not move.
      if (((MenuItem)this.items.elementAt(this.items.size() - 1)).getY() > 10) {
        shiftAllItems(-15);
        redraw();
      }
    }
    else if (paramInt == KEY_NUM8) {
      // Key 8 scrolls down while item 1 is above the top. The page needs at least two
      // items.
      if (((MenuItem)this.items.elementAt(1)).getY() < 0) {
        shiftAllItems(15);
        redraw();
      }
    }
  }

  /**
   * In list mode the action applies to the open container's selected element. Otherwise the item
   * is dispatched by its layout number, and the first matching branch handles it. A null item does
   * nothing.
   */
  private void handleAction(MenuItem paramMenuItem)
  {
    if (paramMenuItem == null) {
      return;
    }

    System.out.println(new StringBuffer().append("FIRRRRRRE").append(paramMenuItem.getLayout()).toString());
    String str;
    if (this.inListMode) {
      ItemContainer localItemContainer = (ItemContainer)this.items.elementAt(this.activeListIndex);
      if (localItemContainer.selectedIndex != -1) {
        this.selectedItem = localItemContainer.elements.elementAt(localItemContainer.selectedIndex);
        this.actionType = (((MenuItem)this.selectedItem).getLayout());
        this.actionName = ((MenuItem)this.selectedItem).getText();
        // Layouts 17 and 11 with text leave list mode and run this method again on the element as
        // a normal item.
        if (((this.actionType == 17) || (this.actionType == 11)) && (this.actionName.compareTo("") != 0)) {
          this.inListMode = false;
          handleAction((MenuItem)this.selectedItem);
          return;
        }
        else if (this.actionType == 27)
        {
          if (this.actionName.compareTo("closeCurList") == 0) {
            ((MenuItem)localItemContainer.elements.elementAt(localItemContainer.selectedIndex)).setFlag(false);
            localItemContainer.selectedIndex = (-1);
            selectListItem(null);
            return;
          }if (this.actionName.compareTo("exit") == 0) {
            top10mobile.getMidlet().notifyDestroyed();
            return;
          }

        }

        // Any other element is used as a ButtonItem. A loadingId of "-1" means there is no loading
        // node, and an id that is missing from the container ends the action.
        ButtonItem localObject = (ButtonItem)this.selectedItem;
        this.targetId = localObject.loadingId;

        if (this.targetId.compareTo("-1") != 0) {
          if (localItemContainer.indexOfId(this.targetId) == -1) {
            selectedNode = null;
            return;
          }
          int index = localItemContainer.indexOfId(this.targetId);
          this.selectedNode = (EmptyItem)(index != -1 ? (MenuItem)localItemContainer.elements.elementAt(index) : null);
          if (((ButtonItem)this.selectedItem).text.compareTo("") != 0) {
            if (((ButtonItem)this.selectedItem).hint.startsWith("res")) {
              openPage(((ButtonItem)this.selectedItem).text, "");
            }
            if (((ButtonItem)this.selectedItem).hint.startsWith("url")) {
              openPage(((ButtonItem)this.selectedItem).text, "url");
              return;
            }
          }
        }
        else
        {
          selectedNode = null;
        }
      }
    }
    else
    {
      // Layout 27 items name engine commands in their text. A text that matches none of them falls
      // through to the checks below.
      if (paramMenuItem.getLayout() == 27)
      {
        if (paramMenuItem.getText().compareTo("exit") == 0) {
          resetLayout();
          this.exiting = true;
          top10mobile.getMidlet().notifyDestroyed();
          return;
        }
        if (paramMenuItem.getText().compareTo("setOptions") == 0) {
          showLoginOptions();
          return;
        }
        if (paramMenuItem.getText().compareTo("addLink") == 0) {
          TextListItem localTextListItem = (TextListItem)paramMenuItem;
          MyCitiesPage.saveLink(localTextListItem.params);
          openStream(top10mobile.myCities.getPage("first_page"), "root", false);
          return;
        }
        if (paramMenuItem.getText().compareTo("deleteLink") == 0) {
          TextListItem localTextListItem = (TextListItem)paramMenuItem;
          MyCitiesPage.deleteLinksExcept(localTextListItem.params);
          openStream(top10mobile.myCities.getPage("first_page"), "root", false);
          return;
        }
        // The chosen root is accepted only if two expected subfolders under it can be probed. It
        // is then stored as the root folder option and the cities list opens. Empty params do
        // nothing.
        if (paramMenuItem.getText().compareTo("saveRoot") == 0) {
          str = "";
          if ((paramMenuItem instanceof TextListItem)) {
            TextListItem localTextListItem = (TextListItem)paramMenuItem;
            str = localTextListItem.params;
          }
          if (str.compareTo("") != 0) {
            if (!top10mobile.myCities.probeFolder(new StringBuffer().append(str).append("Others").toString())) {
              openStream(top10mobile.myCities.getPage("cannot_use_selected_root"), "root", false);
              return;
            }
            if (!top10mobile.myCities.probeFolder(new StringBuffer().append(str).append("Others/TOP10").toString())) {
              openStream(top10mobile.myCities.getPage("cannot_use_selected_root"), "root", false);
              return;
            }
            OptionsStore.setOption("top10RootFldr", str);
            openStream(top10mobile.myCities.getPage("cities_list_page"), "root", false);
          }
          return;
        }
      }

      // For these layouts, the item's loadingId picks the node from the menu manager's items that
      // the loading panel shows. "-1" or an unknown id shows the plain loading text. Items that
      // are neither TextListItem nor ButtonItem look up " ".
      if (((paramMenuItem.getLayout() >= 20) && (paramMenuItem.getLayout() <= 28)) || (paramMenuItem.getLayout() == 40) || (paramMenuItem.getLayout() == 17)) {
        this.targetId = " ";
        if ((paramMenuItem instanceof TextListItem)) {
          TextListItem localTextListItem = (TextListItem)paramMenuItem;
          this.targetId = localTextListItem.loadingId;
        }
        else if ((paramMenuItem instanceof ButtonItem)) {
          ButtonItem localButtonItem = (ButtonItem)paramMenuItem;
          this.targetId = localButtonItem.loadingId;
        }

        if (this.targetId.compareTo("-1") != 0) {
          if (top10mobile.menuManager.indexOfId(this.targetId) != -1) {
            ItemStorage localItemStorage = top10mobile.menuManager;
            int i = localItemStorage.indexOfId(this.targetId);
            this.selectedNode = (EmptyItem)(i != -1 ? (MenuItem)localItemStorage.items.elementAt(i) : null);
          }
          else {
            this.selectedNode = null;
          }
        }
        else
        {
          this.selectedNode = null;
        }

      }

      // Layouts 21 and 11 pass their text to the platform through platformRequest. Failures are
      // printed and the page stays as it is.
      if (((paramMenuItem.getLayout() == 21) || (paramMenuItem.getLayout() == 11)) && (paramMenuItem.getText().compareTo("") != 0)) {
        try {
          top10mobile.getMidlet().platformRequest(paramMenuItem.getText());
        } catch (ConnectionNotFoundException localConnectionNotFoundException) {
          System.out.println(new StringBuffer().append("ConnectionNotFoundError ").append(localConnectionNotFoundException).toString());
        } catch (Exception localException) {
          System.out.println(new StringBuffer().append("Error in platformRequest URL page opening ").append(localException).toString());
        }return;
      }if (((paramMenuItem.getLayout() == 30) || (paramMenuItem.getLayout() == 13)) && (paramMenuItem.getText().compareTo("") != 0))
      {
        if (!this.inOverlay)
          selectTab(paramMenuItem.getText());
        else {
          selectTab(null);
        }

        return;
      }if (((paramMenuItem.getLayout() == 26) || (paramMenuItem.getLayout() == 70))) {
        if (!this.inListMode) {
          selectListItem(paramMenuItem.getText());
          return;
        }

        selectListItem(null);

        return;
      }if (((paramMenuItem.getLayout() == 25) || (paramMenuItem.getLayout() == 16)) && (paramMenuItem.getText().compareTo("") != 0))
      {
        openPage(paramMenuItem.getText(), "");
        return;
      }if (((paramMenuItem.getLayout() == 17) || (paramMenuItem.getLayout() == 28)) && (paramMenuItem.getText().compareTo("") != 0)) {
        this.urlBuffer = new StringBuffer();
        if (((paramMenuItem instanceof BorderedImageItem)) && (((BorderedImageItem)paramMenuItem).needPass)) {
          this.urlBuffer.append(OptionsStore.loginParams);
        }
        if (((paramMenuItem instanceof TextListItem)) && (((TextListItem)paramMenuItem).needPass)) {
          this.urlBuffer.append(OptionsStore.loginParams);
        }

        openPage(new StringBuffer().append(paramMenuItem.getText()).append(this.urlBuffer.toString()).toString(), "url");
        return;
      }if ((paramMenuItem.getLayout() == 40) && (paramMenuItem.getText().compareTo("") != 0))
      {
        if (((ButtonItem)paramMenuItem).hint.startsWith("list_link")) {
          selectListItem(paramMenuItem.getText());
          return;
        }if (((ButtonItem)paramMenuItem).hint.startsWith("res")) {
          openPage(paramMenuItem.getText(), "");
          return;
        }
        if (((ButtonItem)paramMenuItem).hint.startsWith("url")) {
          openPage(paramMenuItem.getText(), "url");
          return;
        }if (((ButtonItem)paramMenuItem).hint.startsWith("system")) {
          if (paramMenuItem.getText().compareTo("saveOptions") == 0) {
            saveOptions();
          }

          if (paramMenuItem.getText().compareTo("getMyCitiesFirstPage") == 0) {
            openStream(top10mobile.myCities.getPage("first_page"), "root", false);
          }

          if (paramMenuItem.getText().compareTo("setOptions") == 0) {
            showLoginOptions();
          }

          if (paramMenuItem.getText().compareTo("logoffProcess") == 0) {
            OptionsStore.setOption("username_id", "");
            OptionsStore.setOption("password_id", "");
            OptionsStore.buildLoginData();
            showLoginOptions();
          }

          return;
        }if (this.screenState == 700) {
          new DataSubmitter(this.selectedIndex);
        }
      }
      else if ((paramMenuItem.getLayout() == 50) || (paramMenuItem.getLayout() == 51))
      {
        // Date items stop the run loop and open the text box with their joined values. For layout
        // 51, an empty or invalid date shows the YYYY-MM-DD pattern instead. commandAction
        // restores the canvas on Save.
        this.paused = true;
        String str1 = ImageUtil.join(((DateCardItem)paramMenuItem).values);
        if (paramMenuItem.getLayout() == 51) {
          if (str1.trim().compareTo("") == 0)
            this.textBox.setString("YYYY-MM-DD");
          else if (!top10mobile.textUtil.isValidDate(str1))
            this.textBox.setString("YYYY-MM-DD");
          else
            this.textBox.setString(str1);
        }
        else this.textBox.setString(str1);

        top10mobile.display.setCurrent(this.textBox);
      }
      else if (paramMenuItem.getLayout() == 60) {
        CheckBoxItem localCheckBoxItem = (CheckBoxItem)paramMenuItem;
        localCheckBoxItem.checked = (!localCheckBoxItem.checked);
        redraw();
      }
      else if (paramMenuItem.getLayout() == 90) {
        ((ScrollMenuItem)paramMenuItem).openSelected();
        redraw();
      }
    }
  }

  /**
   * Takes the GameCanvas key-state bits. FIRE wins over the directions.
   */
  public final void handleKeys(int paramInt)
  {
    // The same input block as keyPressed applies.
    if ((this.screenState == 750) || (this.screenState == 720) || (this.screenState == 730)) return;
    if ((paramInt & FIRE_PRESSED) != 0) {
      handleAction(this.focusedItem);
    }
    else if (paramInt != 0) {
      if (this.keyHandled) {
        return;
      }
      // UP is tested before DOWN, so holding both moves up.
      if ((paramInt & UP_PRESSED) != 0) {
        moveUp();
        return;
      }
      if ((paramInt & DOWN_PRESSED) != 0) {
        if (!this.inOverlay) {
          if ((this.focusedItem instanceof ScrollMenuItem)) {
            ((ScrollMenuItem)this.focusedItem).advanceSelection();
          } else if (this.inListMode) {
            // In list mode, DOWN moves the container's selection to the next visible element, or
            // leaves it if there is none. The container then scrolls up by the element's height
            // once it passes a limit. For a height of 320, a padding of 56, a 16 px font and a 20
            // px element, the limit is 228. Layout-27 elements never scroll the list.
            ItemContainer localObject = (ItemContainer)this.items.elementAt(this.activeListIndex);

            int last = localObject.elements.size() - 1;
            for (int i = localObject.selectedIndex + 1; i <= last; i++) {
              if (!((MenuItem)localObject.elements.elementAt(i)).isVisible()) continue;
              ((MenuItem)localObject.elements.elementAt(i)).setFlag(true);
              if (localObject.selectedIndex != -1) {
                ((MenuItem)localObject.elements.elementAt(localObject.selectedIndex)).setFlag(false);
              }
              localObject.selectedIndex = (i);
              break;
            }
            this.tempItem = localObject.elements.elementAt(localObject.selectedIndex);
            if ((((MenuItem)this.tempItem).getY() > screenHeight - verticalPadding - this.boldFont.getHeight() - ((MenuItem)this.tempItem).getHeight()) && (((MenuItem)this.tempItem).getLayout() != 27)) {
              localObject.notifyElements(-((MenuItem)this.tempItem).getHeight());
            }
            return;
          }
          moveDown();
        }
        else {
          top10mobile.menuManager.overlayY -= 15;
        }
      }
      else if ((paramInt & RIGHT_PRESSED) != 0) {
        moveRight();
      }
      else if ((paramInt & LEFT_PRESSED) != 0) {
        moveLeft();
      }
    }
  }

  /**
   * Does nothing when no item is focused. In the overlay it moves the text down 15 px.
   */
  private void moveUp()
  {
    if (this.selectedIndex == -1) {
      return;
    }

    if (this.inOverlay) {
      top10mobile.menuManager.overlayY += 15;
      return;
    }

    // The list scrolls down by the selected element's height in two cases: when that element is
    // above the top padding, or when the first element is hidden above marginTop and a visible
    // element still follows. selectPrevious then moves the selection.
    if (this.inListMode) {
      ItemContainer localItemContainer = (ItemContainer)this.items.elementAt(this.activeListIndex);
      if (localItemContainer.selectedIndex == -1) return;

      this.tempItem = localItemContainer.elements.elementAt(localItemContainer.selectedIndex);
      if ((((MenuItem)this.tempItem).getY() < verticalPadding) && (((MenuItem)this.tempItem).getLayout() != 27)) {
        localItemContainer.notifyElements(((MenuItem)this.tempItem).getHeight());
      }
      else if (localItemContainer.selectedIndex != 0) {
        if (((MenuItem)localItemContainer.elements.firstElement()).getY() < marginTop) {
          boolean found = false;
          int last = localItemContainer.elements.size() - 1;
          for (int i = localItemContainer.selectedIndex + 1; i <= last; i++) {
            if (!((MenuItem)localItemContainer.elements.elementAt(i)).isVisible()) continue;
            found = true;
            break;
          }
          if (found) {
            localItemContainer.notifyElements(((MenuItem)this.tempItem).getHeight());
          }
        }
      }

      localItemContainer.selectPrevious();
      return;
    }

    if ((this.focusedItem instanceof ScrollMenuItem)) {
      ((ScrollMenuItem)this.focusedItem).advanceSelection();
      selectPreviousItem();
      return;
    }
    // When the page's first item is above the top, each UP press also scrolls down 15 px before
    // focus moves.
    if (!this.items.isEmpty()) {
      if (((MenuItem)this.items.firstElement()).getY() < 0) {
        shiftAllItems(15);
      }
    }

    // An item pushed both left and above only scrolls down 15 px. An item pushed left alone is
    // pulled back to x 0 before focus moves up.
    if ((this.focusedItem.getX() < 0) && (this.focusedItem.getY() < 0)) {
      shiftAllItems(15);
      return;
    }
    if (this.focusedItem.getX() < 0) {
      moveItemX((MenuItem)this.items.elementAt(this.selectedIndex), 0 - this.focusedItem.getX());
    }

    selectPreviousItem();
  }

  /**
   * In the overlay it moves the text up 15 px. With nothing focused, the first visible item is
   * focused first and the rest of the method then acts on it.
   */
  private void moveRight()
  {
    if (this.inOverlay) {
      top10mobile.menuManager.overlayY -= 15;
      return;
    }
    if (this.selectedIndex == -1)
      selectNextItem();
    if ((this.focusedItem instanceof ScrollMenuItem)) {
      ((ScrollMenuItem)this.focusedItem).startScrollNext();
      return;
    }
    // An item wider than the space to its right slides 15 px left per press, and focus moves on
    // only once its right edge is on screen.
    if (this.focusedItem.getX() + this.focusedItem.getWidth() > screenWidth) {
      moveItemX((MenuItem)this.items.elementAt(this.selectedIndex), -15);
      return;
    }

    if (this.focusedItem.getX() < 0) {
      moveItemX((MenuItem)this.items.elementAt(this.selectedIndex), 0 - this.focusedItem.getX());
    }
    selectNextItem();
  }

  /**
   * Mirror of moveRight: an item pushed left slides back 15 px per press before alignPrevious
   * moves focus back.
   */
  private void moveLeft()
  {
    if (this.inOverlay) {
      top10mobile.menuManager.overlayY += 15;
      return;
    }

    if (this.selectedIndex == -1)
      return;
    if ((this.focusedItem instanceof ScrollMenuItem)) {
      ((ScrollMenuItem)this.focusedItem).startScrollPrev();
      return;
    }

    if (this.focusedItem.getX() < 0) {
      moveItemX((MenuItem)this.items.elementAt(this.selectedIndex), 15);
      return;
    }

    alignPrevious();
  }

  /**
   * Each pass takes the first mode that applies: paused, focused ScrollMenuItem, loading, normal
   * page, or the loading states 750 and 755. Only the normal-page mode ends the thread, and only
   * when exiting is set.
   */
  public final void run() {
    redraw();
    while (true) {
      if (this.paused) {
        try {
          Thread.sleep(500L);
        }
        catch (InterruptedException localInterruptedException1)
        {
        }
        continue;
      }

      // A focused ScrollMenuItem animates every 30 ms. The whole screen is redrawn only while a
      // key is held.
      if ((this.focusedItem instanceof ScrollMenuItem)) {
        try {
          this.focusedItem.render(this, getGraphics(), true);
        }
        catch (Exception localException1)
        {
        }
        this.keyStates = getKeyStates();
        if (this.keyStates != 0) {
          handleKeys(this.keyStates);
          redraw();
        }
        try
        {
          Thread.sleep(30L);
        }
        catch (InterruptedException localInterruptedException2)
        {
        }
        continue;
      }

      if (this.loading) {
        this.itemCount = (this.items.size());
        for (this.drawIndex = 0; this.drawIndex < this.itemCount; this.drawIndex++) {
          if ((!(this.items.elementAt(this.drawIndex) instanceof ScrollMenuItem)) || (!((ScrollMenuItem)this.items.elementAt(this.drawIndex)).visible))
            continue;
          try {
            ((ScrollMenuItem)this.items.elementAt(this.drawIndex)).render(this, getGraphics(), true);
          }
          catch (Exception localException2)
          {
          }
        }

        this.keyStates = getKeyStates();
        if (this.keyStates != 0) {
          handleKeys(this.keyStates);
        }
        if (!this.exiting) {
          redraw();
        }
        try
        {
          Thread.sleep(200L);
        }
        catch (InterruptedException localInterruptedException3)
        {
        }
        continue;
      }

      // Normal page: keys are polled every sleepInterval ms and the screen is redrawn only while a
      // key is held.
      if ((this.screenState != 750) && (this.screenState != 755)) {
        if (this.exiting) return;
        this.keyStates = getKeyStates();
        if (this.keyStates != 0) {
          handleKeys(this.keyStates);
          if (!this.exiting) {
            redraw();
          }
        }
        try
        {
          Thread.sleep(this.sleepInterval);
        } catch (InterruptedException localInterruptedException5) {
          System.out.println(new StringBuffer().append("Thred sleep exception ").append(localInterruptedException5).toString());
        }
        continue;
      }

      // Loading states: the screen is redrawn every 100 ms so the spinner and the dots advance
      // even without input.
      this.keyStates = getKeyStates();
      if (this.keyStates != 0) {
        handleKeys(this.keyStates);
      }
      if (!this.exiting) {
        redraw();
      }
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException localInterruptedException4)
      {
      }
    }
  }

  /**
   * State 750 draws the loading panel and returns. State 755 swaps download frames into remote
   * images and then continues into the normal paint. Every other state draws either the page, with
   * an optional list panel, or the overlay.
   */
  private synchronized void paintScreen(Graphics paramGraphics)
  {
    paramGraphics.setColor(this.backgroundColor);
    paramGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    int i = this.items.size() - 1;
    int j = 0;
    switch (this.screenState) {
    case 750:
      for (i = 0; i <= this.items.size() - 1; i++) {
        drawItem((MenuItem)this.items.elementAt(i));
      }
      // The panel is drawn over the page. It has six nested rounded borders, 1 px apart, and the
      // colour rises by 13107 for each border.
      paramGraphics.setColor(3355443);
      paramGraphics.fillRoundRect(this.marginLeft, this.marginTop, this.screenWidth - this.horizontalPadding, this.screenHeight - this.verticalPadding, 6, 6);
      for (i = 0; i < 6; i++) {
        paramGraphics.setColor(16711680 + i * 13107);
        paramGraphics.drawRoundRect(this.marginLeft + i, this.marginTop + i, this.screenWidth - (this.horizontalPadding + i * 2), this.screenHeight - (this.verticalPadding + i * 2), 6, 6);
      }

      // On screens taller than 200 px with no node to show, the spinner is lifted by ten units. A
      // height of 320 gives 3 * 10 = 30 px.
      int k = 0;
      if ((this.screenHeight > 200) && (this.selectedNode == null)) {
        k = this.unitSize * 10;
      }
      if (this.imagesLoaded) {
        paramGraphics.drawImage(this.loaderFrames[this.loaderFrame], this.centerX - this.loaderFrames[this.loaderFrame].getWidth() / 2, this.centerY - this.loaderFrames[this.loaderFrame].getHeight() - k, 0);
        this.loaderFrame += 1;
        if (this.loaderFrame > 7) {
          this.loaderFrame = 0;
        }
      }
      // Passing null clears selectedNode, so a node is shown only while an item is focused and a
      // node was found for it.
      if (this.focusedItem != null) {
        if (this.selectedNode != null) {
          paintLoading(paramGraphics, this.selectedNode);
        } else {
          paintLoading(paramGraphics, null);
        }
      }
      else paintLoading(paramGraphics, null);

      return;
    case 755:
      j = this.items.size();
      for (i = 0; i < j; i++) {
        // Only layout-10 images whose imageSource is "http" get a frame. Frames are handed out 0,
        // 1, 2 across those items and across paints.
        if ((((MenuItem)this.items.elementAt(i)).getLayout() != 10) || (((BorderedImageItem)this.items.elementAt(i)).imageSource.compareTo("http") != 0))
          continue;
        if (this.downloadFrameIndex > 2) this.downloadFrameIndex = 0;
        BorderedImageItem localBorderedImageItem = (BorderedImageItem)this.items.elementAt(i);
        Image localImage = this.downloadFrames[(this.downloadFrameIndex++)];
        localBorderedImageItem.fallbackImage = (localImage);
        localBorderedImageItem.refresh();
      }
    }

    paramGraphics.setColor(this.backgroundColor);
    paramGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
    paramGraphics.setColor(16746079);
    if (!this.inOverlay) {
      j = this.items.size();
      for (i = 0; i < j; i++) {
        drawItem((MenuItem)this.items.elementAt(i));
      }
      // The list panel has three borders. An element is drawn when its y is at least marginTop and
      // it is either within the panel's lower limit or has layout 27.
      if (this.inListMode) {
        paramGraphics.setColor(3355443);
        paramGraphics.fillRoundRect(this.marginLeft, this.marginTop, this.screenWidth - this.horizontalPadding, this.screenHeight - this.verticalPadding, 6, 6);
        for (i = 0; i < 3; i++) {
          paramGraphics.setColor(16711680 + i * 13107);
          paramGraphics.drawRoundRect(this.marginLeft + i, this.marginTop + i, this.screenWidth - (this.horizontalPadding + i * 2), this.screenHeight - (this.verticalPadding + i * 2), 6, 6);
        }
        this.currentList = (ItemContainer)this.items.elementAt(this.activeListIndex);

        int m = this.currentList.elements.size() - 1;
        this.drawItem = null;
        if (this.activeListIndex != -1) {
          for (i = 0; i <= m; i++) {
            this.drawItem = this.currentList.elements.elementAt(i);
            if ((((MenuItem)this.drawItem).getY() <= this.screenHeight - this.verticalPadding - this.boldFont.getHeight()) || (((MenuItem)this.drawItem).getY() <= this.marginTop) || (((MenuItem)this.drawItem).getLayout() == 27))
              if (((MenuItem)this.drawItem).getY() >= this.marginTop) {
                drawItem((MenuItem)this.drawItem);
              }
          }
        }
        // The continuation arrow checks the second-to-last element and needs at least three
        // elements. Drawing it ends the paint, so nothing after it runs.
        if (m - 1 > 0) {
          this.drawItem = this.currentList.elements.elementAt(m - 1);
          if (((MenuItem)this.drawItem).getY() > this.screenHeight - this.verticalPadding - this.boldFont.getHeight()) {
            System.out.println("drawMazayItemdrawMazayItemdrawMazayItem ");
            // small downward arrow showing that the list continues below
            j = this.screenWidth / 30;
            // The arrow is drawn line by line, each one narrower. For example, a width of 240
            // gives j 8 and n 2, so 4 lines. Screens under 100 px step by 1.
            int n = Math.max(1, this.screenWidth / 100);
            int offset = 0;
            for (int k2 = j; k2 > 0; k2 -= n) {
              paramGraphics.drawLine(this.centerX + offset, this.screenHeight - this.marginTop - 10 + offset, this.centerX + 10 - offset, this.screenHeight - this.marginTop - 10 + offset);
              offset++;
            }

            return;
          }
        }
      }
    }
    else {
      // The overlay shows the menu manager's selected BrowserScreen. Its icon is drawn centred at
      // overlayY, followed by the centred header lines, the description lines, a blank line and
      // the body lines.
      BrowserScreen localBrowserScreen = (BrowserScreen)top10mobile.menuManager.displayItems.elementAt(top10mobile.menuManager.selectedIndex);

      Graphics localGraphics = getGraphics();
      int i5 = this.screenHeight;
      int i7 = this.screenWidth / 2;
      // Overlay content starts at overlayY and is nudged 15 px a frame back toward the screen.
      int i6 = top10mobile.menuManager.overlayY;
      if (localBrowserScreen.statusText.compareTo("info") == 0)
      {
        localBrowserScreen.loadImage("/png/tbrowser_engine/i.png");
      }
      else if (localBrowserScreen.statusText.compareTo("alert") == 0) {
        localBrowserScreen.loadImage("/png/tbrowser_engine/a.png");
      }
      localGraphics.drawImage(localBrowserScreen.image, i7 - localBrowserScreen.image.getWidth() / 2, i6, 0);

      // If the text would start below the screen, overlayY moves up 15 for the next frame.
      if ((i6 += localBrowserScreen.image.getHeight() + 10) >= i5) {
        top10mobile.menuManager.overlayY -= 15;
      }
      localBrowserScreen.savedColor = localGraphics.getColor();
      localGraphics.setColor(16777215);
      localBrowserScreen.savedFont = localGraphics.getFont();

      localGraphics.setFont(localBrowserScreen.titleFont);

      String[] arrayOfString = localBrowserScreen.headerLines; j = arrayOfString.length;
      int i4;
      for (i4 = 0; i4 < j; i4++) {
        int i3 = i7 - localBrowserScreen.titleFont.stringWidth(arrayOfString[i4]) / 2;
        localGraphics.drawString(arrayOfString[i4], i3, i6 + i4 * localBrowserScreen.titleFont.getHeight(), 0);
      }
      // Moves past the lines drawn plus one blank line. Three header lines at a 16 px font height
      // advance 64 px.
      i6 += (i4 + 1) * localBrowserScreen.titleFont.getHeight();

      localGraphics.setFont(localBrowserScreen.boldFont);
      arrayOfString = localBrowserScreen.descriptionLines; j = arrayOfString.length;
      for (i4 = 0; i4 < j; i4++) {
        localGraphics.drawString(arrayOfString[i4], 2, i6 + i4 * localBrowserScreen.boldFont.getHeight(), 0);
      }
      i6 += (i4 + 1) * localBrowserScreen.boldFont.getHeight();

      localGraphics.setFont(localBrowserScreen.plainFont);
      i6 += localBrowserScreen.plainFont.getHeight();

      localGraphics.setColor(localBrowserScreen.textColor);

      arrayOfString = localBrowserScreen.lines; j = arrayOfString.length;
      for (i4 = 0; i4 < j; i4++) {
        localGraphics.drawString(arrayOfString[i4], 2, i6 + i4 * localBrowserScreen.lineHeight, 0);
      }
      // If the body starts above the screen, overlayY moves down 15 for the next frame.
      if (i6 < 0) {
        top10mobile.menuManager.overlayY += 15;
      }
      localGraphics.setColor(localBrowserScreen.savedColor);
      localGraphics.setFont(localBrowserScreen.savedFont);
      // The overlay path flushes here as well as in redraw.
      flushGraphics();
    }
  }

  /**
   * Shows either "Please wait" with animated dots, or the node's image, header lines and value
   * lines. The caller's font is kept in smallFont and restored at the end.
   */
  private synchronized void paintLoading(Graphics paramGraphics, EmptyItem paramEmptyItem)
  {
    System.out.println("showLoading() called");

    this.smallFont = paramGraphics.getFont();
    paramGraphics.setFont(this.boldFont);
    paramGraphics.setColor(16777215);

    if (paramEmptyItem == null) {
      this.selectedNode = null;
      String str2 = "Please wait";
      StringBuffer localStringBuffer = new StringBuffer();
      localStringBuffer.append("Loading");
      // Draws loadingDots + 1 dots, so 1 to 7. The x is based on the width of "Loading" alone, so
      // the dots grow to the right without moving the word.
      for (int j = 0; j <= this.loadingDots; j++) {
        localStringBuffer.append(".");
      }
      if (this.loadingDots++ > 5) {
        this.loadingDots = 0;
      }
      paramGraphics.drawString(str2, this.centerX - this.boldFont.stringWidth(str2) / 2, this.centerY - this.smallFont.getHeight(), 0);

      paramGraphics.drawString(localStringBuffer.toString(), this.centerX - this.boldFont.stringWidth("Loading") / 2, this.centerY, 0);
    }
    else
    {
      Font localFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      paramGraphics.setFont(localFont);
      this.selectedNode = paramEmptyItem;
      // The image sits 15 px below marginTop, or 5 px below it on screens under 200 px high.
      int i = 15;
      if (this.screenHeight < 200) {
        i -= 10;
      }
      if (this.selectedNode.image != null) {
        paramGraphics.drawImage(this.selectedNode.image, this.centerX - this.selectedNode.image.getWidth() / 2, this.marginTop + i, 0);
      }

      int imageHeight = this.selectedNode.image != null ? this.selectedNode.image.getHeight() : 0;
      int k = imageHeight;
      if (this.screenHeight < 200) {
        k -= localFont.getHeight();
      }
      String[] arrayOfString = this.selectedNode.headerLines; int m = arrayOfString.length;
      for (int n = 0; n <= m - 1; n++) {
        paramGraphics.drawString(arrayOfString[n], this.centerX - localFont.stringWidth(arrayOfString[n]) / 2, this.marginTop + 15 + k + localFont.getHeight() * (n + 1), 0);
      }

      // The value lines start at centerY when image height plus k ends above it, and are pushed
      // further down otherwise. With an 80 px image on a tall screen, j is 160. If centerY is 160,
      // i stays 160, while a 100 px image gives j 200 and i 240.
      int j = k + imageHeight;
      if (j < this.centerY)
        i = this.centerY;
      else {
        i = j + (j - this.centerY);
      }
      arrayOfString = this.selectedNode.valueLines; m = arrayOfString.length;
      for (int n = 0; n <= m - 1; n++) {
        paramGraphics.drawString(arrayOfString[n], this.centerX - localFont.stringWidth(arrayOfString[n]) / 2, i + localFont.getHeight() * (n + 1), 0);
      }

    }

    paramGraphics.setFont(this.smallFont);
  }

  /**
   * The slow option also switches ScrollMenuItem to its fast-scroll setting, and the normal option
   * switches it off.
   */
  private static void loadSettings()
  {
    if (OptionsStore.getOption("slow_buttons").compareTo("yes") == 0) {
      sleepInterval = 500;
      ScrollMenuItem.setFastScroll(true);
    }
    else {
      sleepInterval = 100;
      ScrollMenuItem.setFastScroll(false);
    }
  }

  /**
   * Only Save is handled. The focused item must be the DateCardItem that opened the editor, and
   * pageLoader must be set.
   */
  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (paramCommand == this.saveCommand) {
      String str = textBox.getString();
      if (str.compareTo("") != 0) {
        DateCardItem localDateCardItem = (DateCardItem)this.focusedItem;
        // The text is wrapped into lines using the item's font and the screen width. A hyphen at
        // the end of any line but the last is removed before the lines become the item's values.
        // Empty text leaves the values unchanged.
        String[] arrayOfString = this.pageLoader.wrapText(str, 32, localDateCardItem.font, this.screenWidth);
        for (int i = 0; i < arrayOfString.length - 1; i++) {
          if (arrayOfString[i].charAt(arrayOfString[i].length() - 1) != '-') {
            continue;
          }
          arrayOfString[i] = arrayOfString[i].substring(0, arrayOfString[i].length() - 1);
        }

        ((DateCardItem)this.focusedItem).setValues(arrayOfString);
      }
      // Resumes the run loop, repaints and returns the display to the canvas.
      this.paused = false;
      redraw();
      top10mobile.display.setCurrent(this);
    }
  }
}
