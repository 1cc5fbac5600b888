/*
 * Runs the MIDlet's network jobs against the local content server that Phone starts once per JVM.
 * Each test drives the MIDlet with key presses, then checks what the canvas shows and the exact
 * request lines the server prints, so the query and form encoding is checked as text. All tests
 * share one emulator and one option store, so every test ends by restoring the gz and jpg options
 * and logging out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that reach the content server (the stand-in from stubs/): remote pages, pictures, the
 * picture menu, login, logout and forms.
 */
public class RemoteTest {

    /**
     * The address the pages name; with the proxy Phone sets, requests for it reach the local
     * server, whose log shows only the path and query.
     */
    static final String START = "http://localhost:8080/start.tdml?v=1";
    static final String FORM = "http://localhost:8080/form.tdml?v=1";

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * Options persist in the shared store, so a test that turns off gz or turns on jpg would
     * otherwise change the request lines the next test waits for.
     */
    @After
    public void logOutAndResetOptions() {
        OptionsStore.setOption("gz", "yes");
        OptionsStore.setOption("jpg", "no");
        Phone.logOut();
    }

    /**
     * Matches a whole logged line, such as "GET /start.tdml?v=1", or for a POST the line followed
     * by a space and the body; the list keeps every line since the server started.
     */
    static void waitForRequest(String request) throws Exception {
        Phone.waitFor("the server to get " + request, () -> Phone.requests.contains(request));
    }

    @Test
    public void j04RemotePagesOpenFromLinksAndBecomeTheStartPage() throws Exception {
        Phone.open("index.tdml", "", "Choose with left and right");
        // The bundled index page opens with its picture menu focused on the first entry, and
        // firing that entry loads the remote start page.
        Phone.fire();
        Phone.waitForPage("Stand-in server start page");
        Phone.waitFor("the start page", () -> START.equals(top10mobile.mainCanvas.startPage));
        waitForRequest("GET /start.tdml?v=1");

        Phone.activate("Members page");
        Phone.waitForPage("Back to the start page");
        // Logged out, the members link still carries login and pass, both empty.
        waitForRequest("GET /second.tdml?from=members&login=&pass=");
    }

    @Test
    public void j04PagesComeUncompressedWhenGzIsNo() throws Exception {
        OptionsStore.setOption("gz", "no");
        Phone.open("http://localhost:8080/second.tdml?v=plain", "url", "Back to the start page");
        // With gz set to no, the MIDlet appends gz=0 and the server answers uncompressed.
        waitForRequest("GET /second.tdml?v=plain&gz=0");
    }

    @Test
    public void j05RemotePicturesComeAtTheirRequestedSize() throws Exception {
        Phone.open(START, "url", "Stand-in server start page");
        // The picture is asked for at 40 percent of the screen width and 20 percent of its height,
        // rounded down: a 240 by 320 screen asks for 96 by 64.
        int width = BrowserCanvas.screenWidth * 40 / 100;
        int height = BrowserCanvas.screenHeight * 20 / 100;
        waitForRequest("GET /picture.png?id=3&sH=" + height + "&sW=" + width);
        // The server scales to exactly sW by sH, so an item of the requested width shows the
        // picture arrived and was placed.
        Phone.waitFor("the picture on the page", () -> Phone.first(BorderedImageItem.class).getWidth() == width);
        assertEquals(height, Phone.first(BorderedImageItem.class).getHeight());
    }

    @Test
    public void j05JpegPicturesWhenTheJpgOptionIsYes() throws Exception {
        OptionsStore.setOption("jpg", "yes");
        Phone.open(START, "url", "Stand-in server start page");
        int width = BrowserCanvas.screenWidth * 40 / 100;
        int height = BrowserCanvas.screenHeight * 20 / 100;
        // jpg=1 follows the size parameters, and the server then answers with JPEG.
        waitForRequest("GET /picture.png?id=3&sH=" + height + "&sW=" + width + "&jpg=1");
        Phone.waitFor("the picture on the page", () -> Phone.first(BorderedImageItem.class).getWidth() == width);
    }

    @Test
    public void j06PictureMenuLoadsThumbnailsScrollsAndOpensAnEntry() throws Exception {
        Phone.open(START, "url", "Stand-in server start page");
        ScrollMenuItem menu = (ScrollMenuItem) Phone.focused();
        // The percent falls as the screen widens: 40 below 200 pixels, 35 below 270, else 30, so a
        // 240-wide screen takes 35; the same number goes in sH and sW.
        int size = BrowserCanvas.percentOfScreen(true, BrowserCanvas.screenWidth < 200 ? 40 : BrowserCanvas.screenWidth < 270 ? 35 : 30);
        waitForRequest("GET /picture.png?id=2&sH=" + size + "&sW=" + size);
        Vector entries = (Vector) Phone.get(menu, "items");
        // A non-null image that is no longer dirty means entry 1 has its thumbnail in place.
        Phone.waitFor("the thumbnails", () -> ((PictureItem) entries.elementAt(1)).image != null
            && !((PictureItem) entries.elementAt(1)).dirty);
        assertEquals(size, ((PictureItem) entries.elementAt(1)).image.getWidth());

        // Each key press moves the menu one entry, and the caption follows the selection.
        Phone.press(GameCanvas.RIGHT_PRESSED);
        Phone.waitFor("the menu to scroll right", () -> "Picture two".equals(top10mobile.mainCanvas.menuCaption[0]));
        Phone.press(GameCanvas.LEFT_PRESSED);
        Phone.waitFor("the menu to scroll left", () -> "Picture one".equals(top10mobile.mainCanvas.menuCaption[0]));
        Phone.fire();
        Phone.waitForPage("Back to the start page");
        waitForRequest("GET /second.tdml?from=menu");
    }

    @Test
    public void j06MenuEntriesOpenBundledAndSystemPages() throws Exception {
        // shows[n - 1] is the text of the page that menu entry n opens.
        String[] shows = {"Username", "Slow keys", "No saved links yet", "SELECT DRIVE"};
        for (int entry = 1; entry <= 4; entry++) {
            // The index page is reopened each time so the menu starts again from entry 0.
            Phone.open("index.tdml", "", "Choose with left and right");
            scrollRight((ScrollMenuItem) Phone.focused(), entry);
            Phone.fire();
            Phone.waitForPage(shows[entry - 1]);
        }
        // On the remote start page, entry 1 leads back to the bundled index page.
        Phone.open(START, "url", "Stand-in server start page");
        scrollRight((ScrollMenuItem) Phone.focused(), 1);
        Phone.fire();
        Phone.waitForPage("Choose with left and right");
    }

    /** Scrolls the menu right, one entry a key press, to the entry at index. */
    static void scrollRight(ScrollMenuItem menu, int index) throws Exception {
        for (int i = 1; i <= index; i++) {
            final int next = i;
            Phone.press(GameCanvas.RIGHT_PRESSED);
            // Waits until the selection reaches entry next and scrollDirection is back to 0, so
            // each press starts from a menu at rest; an index of 0 presses nothing.
            Phone.waitFor("the menu to scroll", () -> (Integer) Phone.get(menu, "selectedIndex") == next
                && (Integer) Phone.get(menu, "scrollDirection") == 0);
        }
    }

    @Test
    public void j13LoginStoresTheLoginAndLaterRequestsCarryIt() throws Exception {
        Phone.open("options/index.tdml", "options", "Username");
        Phone.activate(Phone.withId("username_id"));
        Phone.type("bob");
        Phone.activate(Phone.withId("password_id"));
        Phone.type("secret");
        Phone.activate("Log in");
        Phone.waitForPage("You are logged in.");
        // The body lists the form's fields, then login data still empty at posting time, then
        // post_action=1; the server's login_ok callback returns the fields, after which the
        // username is stored and shown.
        waitForRequest("POST /login?v=1 &username_id=bob&password_id=secret&login=&pass=&post_action=1&");
        assertEquals("bob", OptionsStore.getOption("username_id"));
        assertEquals("bob", Phone.withId("username_id").getLines()[0]);

        Phone.open("http://localhost:8080/second.tdml?from=later", "url", "Back to the start page");
        // A plain page address gets no login parameters appended.
        waitForRequest("GET /second.tdml?from=later");
        Phone.open(START, "url", "Stand-in server start page");
        Phone.activate("Members page");
        Phone.waitForPage("Back to the start page");
        // The members link now carries the username and a ten-character hash prefix of the
        // password, built by buildLoginData.
        waitForRequest("GET /second.tdml?from=members&login=bob&pass=5ebe2294ec");
    }

    @Test
    public void j13RegisteringShowsRegisterOk() throws Exception {
        Phone.open("options/index.tdml", "options", "Username");
        Phone.activate(Phone.withId("username_id"));
        Phone.type("ann");
        Phone.activate("Register");
        Phone.waitForPage("Registration done");
        // Register posts the same fields with an empty password; the server's login_search
        // callback still stores the username.
        waitForRequest("POST /register?v=1 &username_id=ann&password_id=&login=&pass=&post_action=1&");
        assertEquals("ann", OptionsStore.getOption("username_id"));
    }

    @Test
    public void j14LogOut() throws Exception {
        // Logs in through the option store alone, without the server, so only the logout step goes
        // through the pages.
        OptionsStore.setOption("username_id", "bob");
        OptionsStore.setOption("password_id", "secret");
        OptionsStore.buildLoginData();
        Phone.open("index.tdml", "", "Choose with left and right");
        top10mobile.mainCanvas.showLoginOptions();
        Phone.waitForPage("You are logged in.");
        Phone.activate("Log out");
        Phone.waitForPage("Username");
        assertEquals("", OptionsStore.getOption("username_id"));
        assertEquals("&login=&pass=", OptionsStore.loginParams);
    }

    @Test
    public void j15FormPostsTheFieldsOfItsButton() throws Exception {
        Phone.open(FORM, "url", "Send news");
        Phone.activate("Send");
        Phone.waitForPage("Received:");
        // The button posts the form's fields in order, URL-encoded, as the "+" for a space shows;
        // the answer lists each as "name = value".
        waitForRequest("POST /form?v=1 &source=stand-in+form&name=Ann&date=2026-12-17&news=1&login=&pass=&post_action=1&");
        assertNotNull(Phone.item("name = Ann"));
        assertNotNull(Phone.item("news = 1"));
    }

    @Test
    public void j15AFormAnsweredWithAnErrorStatusShowsTheErrorPage() throws Exception {
        Phone.open(FORM, "url", "Send news");
        Phone.activate("Send to a missing address");
        Phone.waitForPage("HTTP response code: 404");
        // This button's form sends no fields of its own, only login data and post_action.
        assertTrue(Phone.requests.contains("POST /nowhere?v=1 &login=&pass=&post_action=1&"));
    }

    @Test
    public void j15AFormThatCannotReachItsServerShowsTheErrorPage() throws Exception {
        // A bundled page, so opening it needs no server; only its form's post fails.
        Phone.open("unreachable_form.tdml", "", "Send to an unreachable server");
        Phone.activate("Send to an unreachable server");
        Phone.waitForPage("Network error");
    }
}
