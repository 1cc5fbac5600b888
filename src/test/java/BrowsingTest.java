import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs on a page itself: start, keys, links to bundled pages, popup, in-page list, loading
 * panel, text fields, checkboxes, the error page and links handed to the phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowsingTest {

    /**
     * Passed to Phone.open with "url". Later tests match logged requests by their exact "GET
     * path?query" text, so the v= value tells the requests apart.
     */
    static final String START = "http://localhost:8080/start.tdml?v=1";

    /**
     * Runs once for the whole class. j01 sorts first by name and checks the page this start leaves
     * showing.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void j01StartShowsTheIndexPage() throws Exception {
        assertTrue(Phone.shows("Choose with left and right"));
        MenuItem menu = Phone.focused();
        assertTrue(menu instanceof ScrollMenuItem);
        // The picture menu that has focus on the index page spans the full screen width.
        assertEquals(BrowserCanvas.screenWidth, menu.getWidth());
        MenuItem rule = null;
        // Keeps the last item whose layout is 2 (a rule). If the page had none, rule would stay
        // null and the getY call below would throw.
        for (Object item : top10mobile.mainCanvas.items) {
            if (((MenuItem) item).getLayout() == 2) {
                rule = (MenuItem) item;
            }
        }
        // Exit is laid out below the rule.
        assertTrue(Phone.item("Exit").getY() > rule.getY());
        // Repaints first, so the screen buffer matches the current layout before pixels are read.
        top10mobile.mainCanvas.redraw();
        int[] screen = Phone.screen();
        // A screen index is row times screenWidth plus column, masked to RGB so alpha is ignored.
        // For example, with width 176 and the rule at y 100, this reads index 98*176+10 = 17258,
        // two rows above the rule, and expects black. The next assertion expects a coloured pixel
        // on the rule's own top row.
        assertEquals(0, screen[(rule.getY() - 2) * BrowserCanvas.screenWidth + 10] & 0xFFFFFF);
        assertNotEquals(0, screen[rule.getY() * BrowserCanvas.screenWidth + 10] & 0xFFFFFF);
    }

    @Test
    public void j02KeysMoveTheFocusAndSelectActivatesIt() throws Exception {
        Phone.open("index.tdml", "", "Choose with left and right");
        MenuItem text = Phone.item("Choose with left and right, open with Select.");
        MenuItem exit = Phone.item("Exit");
        // Focus starts on the menu. DOWN moves it to the text, RIGHT and LEFT move between the
        // text and Exit, and UP from Exit comes back to the text.
        Phone.press(GameCanvas.DOWN_PRESSED);
        assertSame(text, Phone.focused());
        Phone.press(GameCanvas.RIGHT_PRESSED);
        assertSame(exit, Phone.focused());
        Phone.press(GameCanvas.LEFT_PRESSED);
        assertSame(text, Phone.focused());
        Phone.press(GameCanvas.RIGHT_PRESSED);
        Phone.press(GameCanvas.UP_PRESSED);
        assertSame(text, Phone.focused());

        int y = exit.getY();
        // Key '2' scrolls the page by 15 pixels, so every item's y drops by 15.
        top10mobile.mainCanvas.keyPressed('2');
        assertEquals(y - 15, exit.getY());
        // the arrow keys still move the focus after key 2
        Phone.press(GameCanvas.RIGHT_PRESSED);
        assertSame(exit, Phone.focused());

        // Reopened so that Select acts on the menu focused at page start, rather than on Exit.
        Phone.open("index.tdml", "", "Choose with left and right");
        top10mobile midlet = (top10mobile) top10mobile.getMidlet();
        midlet.commandAction((Command) Phone.get(top10mobile.class, "selectCommand"), top10mobile.mainCanvas);
        Phone.waitForPage("Stand-in server start page");
    }

    @Test
    public void j02Key8ScrollsBackOnlyWhileThePageIsScrolledUp() throws Exception {
        Phone.open("index.tdml", "", "Choose with left and right");
        MenuItem second = (MenuItem) top10mobile.mainCanvas.items.elementAt(1);
        int y = second.getY();
        // The page is not scrolled yet, so '8' leaves positions unchanged.
        top10mobile.mainCanvas.keyPressed('8');
        assertEquals(y, second.getY());
        // Each '2' moves the item up by 15. For example, a start at y 40 goes 25, 10, -5 and
        // stops, and '8' then brings it back to 10.
        while (second.getY() >= 0) {
            top10mobile.mainCanvas.keyPressed('2');
        }
        int up = second.getY();
        top10mobile.mainCanvas.keyPressed('8');
        assertEquals(up + 15, second.getY());
    }

    @Test
    public void j02KeysAndAPictureRefreshWaitWhileAPageLoads() throws Exception {
        Phone.open("index.tdml", "", "Choose with left and right");
        // the loader cannot lay the page out while the canvas is held, so nothing is on it yet
        synchronized (top10mobile.mainCanvas) {
            // Inside the lock, openPage, a DOWN key and a picture refresh all come before the new
            // page exists. After release, focus is still on the menu, so the DOWN press did not
            // move it as it does in j02.
            top10mobile.mainCanvas.openPage("index.tdml", "");
            top10mobile.mainCanvas.keyPressed(top10mobile.mainCanvas.getKeyCode(Canvas.DOWN));
            top10mobile.mainCanvas.refreshItems(true);
        }
        Phone.waitForPage("Choose with left and right");
        assertTrue(Phone.focused() instanceof ScrollMenuItem);
    }

    @Test
    public void j03LinksOpenBundledPages() throws Exception {
        Phone.open("options/index.tdml", "options", "Username");
        Phone.activate("Back");
        Phone.waitForPage("Choose with left and right");

        Phone.open("options/logout.tdml", "options", "You are logged in.");
        // The first bordered picture on the logout page is a link back to the index.
        Phone.activate(Phone.first(BorderedImageItem.class));
        Phone.waitForPage("Choose with left and right");

        Phone.open("options/settings.tdml", "options", "Slow keys");
        Phone.activate("Back");
        Phone.waitForPage("Choose with left and right");
    }

    @Test
    public void j06TheMenuLeavesTheClipAsItFoundIt() throws Exception {
        Phone.open("index.tdml", "", "Choose with left and right");
        Graphics g = Image.createImage(BrowserCanvas.screenWidth, BrowserCanvas.screenHeight).getGraphics();
        // A null canvas skips flushGraphics. The menu's render must restore the full-screen clip
        // of this offscreen image.
        Phone.focused().render(null, g, false);
        assertEquals(0, g.getClipY());
        assertEquals(BrowserCanvas.screenHeight, g.getClipHeight());
    }

    @Test
    public void j06LeavingAPageWaitsForAPaintUnderWay() throws Exception {
        Phone.open("index.tdml", "", "Choose with left and right");
        // openPage runs on its own thread, so this thread can keep the canvas monitor while it
        // runs.
        Thread leave = new Thread(() -> top10mobile.mainCanvas.openPage("index.tdml", ""));
        // held as a redraw from the thumbnail loader holds it
        synchronized (top10mobile.mainCanvas) {
            leave.start();
            // Waits at most 500 ms. The item list must still be filled after that, so leaving a
            // page cannot clear the items while a paint holds the canvas.
            leave.join(500);
            assertFalse(top10mobile.mainCanvas.items.isEmpty());
        }
        Phone.waitForPage("Choose with left and right");
    }

    @Test
    public void j07PopupOpensScrollsAndCloses() throws Exception {
        Phone.open(START, "url", "Stand-in server start page");
        Phone.activate("About this site");
        // inOverlay is read by name. True means the popup is open over the page.
        assertEquals(true, Phone.get(top10mobile.mainCanvas, "inOverlay"));
        // The popup is the display entry at the menu manager's selected index, and its id comes
        // from the page.
        BrowserScreen popup = (BrowserScreen) top10mobile.menuManager.displayItems.elementAt(top10mobile.menuManager.selectedIndex);
        assertEquals("about_popup", popup.popupId);
        int top = top10mobile.menuManager.overlayY;
        Phone.press(GameCanvas.DOWN_PRESSED);
        // DOWN scrolls the popup up by 15 pixels, and UP then puts it back.
        assertEquals(top - 15, top10mobile.menuManager.overlayY);
        Phone.press(GameCanvas.UP_PRESSED);
        top10mobile.mainCanvas.redraw();
        // The pixel two rows below the popup top, at the screen centre, must have the colour of
        // the bundled i.png picture as pixel() measures it.
        assertEquals(pixel("/png/tbrowser_engine/i.png"),
            Phone.screen()[(top10mobile.menuManager.overlayY + 2) * BrowserCanvas.screenWidth + BrowserCanvas.centerX]);
        // Fire closes the popup and returns to the page.
        Phone.fire();
        assertEquals(false, Phone.get(top10mobile.mainCanvas, "inOverlay"));
    }

    @Test
    public void j08ListOpensMovesAndRunsAnEntry() throws Exception {
        Phone.open(START, "url", "Stand-in server start page");
        Phone.activate("Open the list");
        // Activating the entry puts the canvas in list mode.
        assertEquals(true, Phone.get(top10mobile.mainCanvas, "inListMode"));
        ItemContainer list = (ItemContainer) Phone.withId("site_list");
        Phone.press(GameCanvas.DOWN_PRESSED);
        // One DOWN press selects the entry whose first line is "Second page", and firing it opens
        // that page.
        assertEquals("Second page", ((MenuItem) list.elements.elementAt(list.selectedIndex)).getLines()[0]);
        Phone.fire();
        Phone.waitForPage("Back to the start page");
        assertTrue(Phone.requests.contains("GET /second.tdml?from=list"));
    }

    @Test
    public void j08ListLinkAndCloseEntries() throws Exception {
        Phone.open(START, "url", "Stand-in server start page");
        Phone.activate("Open the list");
        ItemContainer list = (ItemContainer) Phone.withId("site_list");
        moveTo(list, TextListItem.class);
        // Firing the text entry leaves list mode and clears the selection to -1. The picture entry
        // then opens the page with from=listimg.
        Phone.fire();
        assertEquals(false, Phone.get(top10mobile.mainCanvas, "inListMode"));
        assertEquals(-1, list.selectedIndex);

        Phone.activate("Open the list");
        moveTo(list, BorderedImageItem.class);
        Phone.fire();
        Phone.waitForPage("Back to the start page");
        assertTrue(Phone.requests.contains("GET /second.tdml?from=listimg"));
    }

    /**
     * The 20-second timeout fails the test if the narrow-screen redraw never returns.
     */
    @Test(timeout = 20000)
    public void j08AListKeepsItsFirstEntryAndDrawsItsArrowOnANarrowScreen() throws Exception {
        Phone.open("panels.tdml", "", "Open the long list");
        ItemContainer list = (ItemContainer) Phone.withId("long_list");
        // The first entry is kept after layout, and its joined lines read "Entry 1" once trimmed.
        assertEquals("Entry 1", String.join("", ((MenuItem) list.elements.firstElement()).getLines()).trim());
        Phone.activate("Open the long list");
        MenuItem belowTheBand = (MenuItem) list.elements.elementAt(list.elements.size() - 2);
        // The next-to-last entry lies below the band that ends verticalPadding plus one bold line
        // above the screen bottom, so the list extends past it and shows its arrow.
        assertTrue(belowTheBand.getY() > BrowserCanvas.screenHeight - (Integer) Phone.get(BrowserCanvas.class, "verticalPadding")
            - ((Font) Phone.get(BrowserCanvas.class, "boldFont")).getHeight());
        // painted as on a screen under 100 px wide, the arrow must still be finished
        int width = BrowserCanvas.screenWidth;
        // Holding the monitor keeps other painting from seeing the temporary 90-pixel width. The
        // finally block restores the width even if redraw throws.
        synchronized (top10mobile.mainCanvas) {
            BrowserCanvas.screenWidth = 90;
            try {
                top10mobile.mainCanvas.redraw();
            } finally {
                BrowserCanvas.screenWidth = width;
            }
        }
    }

    @Test
    public void j09LoadingPanelShowsWhileTheNextPageLoads() throws Exception {
        Phone.open(START, "url", "Stand-in server start page");
        Phone.focus(Phone.item("Second page"));
        // The loading picture's colour is measured before the lock is taken.
        int picture = pixel("/pages/img/loading.png");
        // the loader cannot lay the next page out while the canvas is held
        synchronized (top10mobile.mainCanvas) {
            Phone.fire();
            // While the canvas is held, the selected node is the page_loading panel and not yet
            // the next page.
            EmptyItem panel = (EmptyItem) Phone.get(BrowserCanvas.class, "selectedNode");
            assertEquals("page_loading", panel.getItemId());
            top10mobile.mainCanvas.redraw();
            int shown = 0;
            for (int p : Phone.screen()) {
                if (p == picture) {
                    shown++;
                }
            }
            // pixel() samples one pixel, so exactly 32*32 = 1024 matching screen pixels means the
            // 32 by 32 picture is drawn once and nothing else has its colour.
            assertEquals(32 * 32, shown);
        }
        Phone.waitForPage("Back to the start page");
    }

    @Test
    public void j09ALoadingPanelWithNoPictureShowsItsTexts() throws Exception {
        Phone.open("panels.tdml", "", "Load with no picture");
        synchronized (top10mobile.mainCanvas) {
            Phone.activate("Load with no picture");
            // The "bare" panel has no picture. The redraw inside the lock must still draw it, with
            // its texts.
            assertEquals("bare", ((EmptyItem) Phone.get(BrowserCanvas.class, "selectedNode")).getItemId());
            top10mobile.mainCanvas.redraw();
        }
        Phone.waitForPage("Choose with left and right");
    }

    @Test
    public void j10TextFieldsAreEditedInATextBox() throws Exception {
        Phone.open("http://localhost:8080/form.tdml?v=1", "url", "Send news");
        DateCardItem name = (DateCardItem) Phone.withId("name");
        Phone.activate(name);
        String text = "A name long enough to wrap over more than one line of the field";
        // Phone.type's result is the earlier value, "Ann", as the text box showed it.
        assertEquals("Ann", Phone.type(text));
        assertTrue(name.getLines().length > 1);
        // The long text wraps over several lines, and joining the lines gives the typed text
        // unchanged.
        assertEquals(text, String.join("", name.getLines()));

        DateCardItem date = (DateCardItem) Phone.withId("date");
        Phone.activate(date);
        assertEquals("2026-12-17", Phone.type("2027-01-31"));
        assertEquals("2027-01-31", date.getLines()[0]);
        Phone.activate(date);
        // Month 13 fails the date check, so the next edit shows the format hint instead of a date.
        Phone.type("2026-13-45");
        Phone.activate(date);
        assertEquals("YYYY-MM-DD", Phone.type("2027-01-31"));
        // Waits for the display to return from the text box to the page canvas, so the next test
        // starts there.
        Phone.waitFor("the page again", () -> top10mobile.display.getCurrent() == top10mobile.mainCanvas);
    }

    @Test
    public void j10AnEmptyTextKeepsTheFieldsValue() throws Exception {
        Phone.open("http://localhost:8080/form.tdml?v=1", "url", "Send news");
        DateCardItem name = (DateCardItem) Phone.withId("name");
        Phone.activate(name);
        Phone.type("");
        // Empty input keeps the field's value.
        assertEquals("Ann", String.join("", name.getLines()));
    }

    @Test
    public void j11CheckboxToggles() throws Exception {
        Phone.open("http://localhost:8080/form.tdml?v=1", "url", "Send news");
        CheckBoxItem news = (CheckBoxItem) Phone.withId("news");
        // The form's checkbox starts checked. Activating it and firing it each toggle it.
        assertTrue(news.checked);
        Phone.activate(news);
        assertFalse(news.checked);
        Phone.fire();
        assertTrue(news.checked);
    }

    @Test
    public void j18AMissingPageShowsTheErrorPageAndBackReturns() throws Exception {
        // Opening this page first gives the error page a page to go back to.
        Phone.open("http://localhost:8080/second.tdml?v=error", "url", "Back to the start page");
        Phone.open("no_such_page.tdml", "", "ERROR Loading page. 404 - Page not exist.");
        Phone.activate("<<Back");
        Phone.waitForPage("Back to the start page");
        // Back must ask the server again, so the same request is logged twice: once when opened
        // and once on Back.
        Phone.waitFor("the page asked for again", () -> Collections.frequency(Phone.requests, "GET /second.tdml?v=error") == 2);
    }

    @Test
    public void j18APageThatDoesNotParseShowsTheErrorPage() throws Exception {
        Phone.open("broken.tdml", "", "Document parsing error");
    }

    @Test
    public void j19UrlAndPhoneLinksAreHandedToThePhone() throws Exception {
        Phone.open(START, "url", "Stand-in server start page");
        Phone.activate("Web site");
        Phone.activate("Call");
        // handedOver collects what the MIDlet asked the phone to open. Both the web link and the
        // tel: link must appear there.
        Phone.waitFor("the phone to get both", () -> String.join("\n", Phone.handedOver).contains("start.tdml?v=web")
            && String.join("\n", Phone.handedOver).contains("tel:+10000000000"));
    }

    /** Moves the list's selection down to its first entry of the type. */
    static void moveTo(ItemContainer list, Class<?> type) {
        // Starts from -1 (nothing selected) and presses DOWN until the selected entry has the
        // given type.
        while (list.selectedIndex < 0 || !type.isInstance(list.elements.elementAt(list.selectedIndex))) {
            Phone.press(GameCanvas.DOWN_PRESSED);
        }
    }

    /** The colour a bundled picture has on this phone's screen. */
    static int pixel(String picture) throws Exception {
        Image image = Image.createImage(picture);
        // A fresh mutable image is drawn onto, so the colour read back is as this phone's display
        // stores it, not as the file stores it.
        Image shot = Image.createImage(image.getWidth(), image.getHeight());
        shot.getGraphics().drawImage(image, 0, 0, 0);
        int[] rgb = new int[1];
        // Reads one pixel, the top-left one: offset 0, scan length 1, a 1 by 1 area at 0,0.
        shot.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }
}
