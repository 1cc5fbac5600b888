/*
 * Checks MyCitiesPage's saved links, its link record store and the storage-folder pages. Page
 * content is read as text from the streams getPage returns. Before each test the link store is
 * emptied, by deleting it and opening it again. The storage tests use a file-system folder that
 * Phone exposes, and store the chosen root in OptionsStore.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Saved links and the storage folder: MyCitiesPage's pages, its link store and the file roots. */
public class MyCitiesTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void noSavedLinks() throws Exception {
        // made first, as a test may have deleted it
        RecordStore.openRecordStore("tdml_browser_my_cities_links", true).closeRecordStore();
        RecordStore.deleteRecordStore("tdml_browser_my_cities_links");
        RecordStore.openRecordStore("tdml_browser_my_cities_links", true).closeRecordStore();
    }

    static String text(InputStream page) {
        // The \A delimiter makes the whole stream one token, so next() returns all of it.
        return new Scanner(page, "UTF-8").useDelimiter("\\A").next();
    }

    /** Opens the storage folder page from the picture menu of the index page. */
    static void openStoragePage() throws Exception {
        Phone.open("index.tdml", "", "Choose with left and right");
        // Four steps right on the index menu reach the storage entry, and firing it opens the page
        // listing the roots.
        RemoteTest.scrollRight((ScrollMenuItem) Phone.focused(), 4);
        Phone.fire();
        Phone.waitForPage("e/");
    }

    @Test
    public void j16SavedLinksAreListedOpenedAndDeleted() throws Exception {
        Phone.open("http://localhost:8080/start.tdml?v=1", "url", "Stand-in server start page");
        Phone.activate("Save this site");
        Phone.waitForPage("Delete");
        Phone.activate("Stand-in site");
        Phone.waitForPage("Stand-in server start page");

        Phone.activate("Save this site");
        Phone.waitForPage("Delete");
        // Saving the same site twice lists it once, so there is exactly one Delete entry.
        assertEquals(1, Phone.items("Delete").size());
        Phone.activate("Delete");
        Phone.waitForPage("No saved links yet");
        assertNull(Phone.item("Stand-in site"));
    }

    @Test
    public void j16ABlankLinkIsRefused() throws Exception {
        // A blank link is refused, and the first page still reports no saved links.
        assertFalse(MyCitiesPage.saveLink("  "));
        assertTrue(text(top10mobile.myCities.getPage("first_page")).contains("No saved links yet"));
    }

    @Test
    public void j16WithoutTheLinkStoreThereAreNoLinks() throws Exception {
        // With the store gone, saving and deleting both report false, and the page lists no links.
        RecordStore.deleteRecordStore("tdml_browser_my_cities_links");
        assertTrue(text(top10mobile.myCities.getPage("first_page")).contains("No saved links yet"));
        assertFalse(MyCitiesPage.saveLink("A|http://a/?"));
        assertFalse(MyCitiesPage.deleteLinksExcept("A|http://a/?"));
    }

    @Test
    public void j16LinksAreKeptInDescendingOrderOnceEach() throws Exception {
        for (String link : new String[] {"A|http://a/?", "C|http://c/?", "B|http://b/?", "C|http://c/?"}) {
            // Saving returns true even for the repeated C.
            assertTrue(MyCitiesPage.saveLink(link));
        }
        String page = text(top10mobile.myCities.getPage("first_page"));
        // Saved links are listed in descending order, C, B, A, and C appears only once.
        assertTrue(page.indexOf("value='C'") < page.indexOf("value='B'"));
        assertTrue(page.indexOf("value='B'") < page.indexOf("value='A'"));
        assertEquals(page.indexOf("value='C'"), page.lastIndexOf("value='C'"));

        // Whatever its name says, this call removes the link it is given, B, and leaves C and A in
        // order.
        assertTrue(MyCitiesPage.deleteLinksExcept("B|http://b/?"));
        page = text(top10mobile.myCities.getPage("first_page"));
        assertFalse(page.contains("value='B'"));
        assertTrue(page.indexOf("value='C'") < page.indexOf("value='A'"));
    }

    @Test
    public void j17ChoosingARootMakesItsFoldersAndListsIt() throws Exception {
        openStoragePage();
        Phone.activate("c/");
        Phone.waitForPage("Path for ROOT folder was found!");
        // Choosing a root creates Others/TOP10 under it and stores "c/" as the root option.
        assertTrue(new File(Phone.fileSystem, "c/Others/TOP10").isDirectory());
        assertEquals("c/", OptionsStore.getOption("top10RootFldr"));
        assertTrue(Phone.shows("-Others/"));
    }

    @Test
    public void j17ARootWhereTheFolderCannotBeMadeIsRefused() throws Exception {
        openStoragePage();
        // A plain file named Others blocks the folder from being made, so the choice is refused
        // and the root option keeps its earlier value.
        assertTrue(new File(Phone.fileSystem, "e/Others").createNewFile());
        String root = OptionsStore.getOption("top10RootFldr");
        Phone.activate("e/");
        Phone.waitForPage("System cannot create TOP10 folder");
        assertEquals(root, OptionsStore.getOption("top10RootFldr"));
    }

    @Test
    public void j17WithoutTheFileApiTheStoragePageSaysSo() throws Exception {
        // clearProperty returns the old value, which the finally block restores once the page is
        // built, so other tests still see the file API.
        String version = System.clearProperty("microedition.io.file.FileConnection.version");
        MyCitiesPage page;
        try {
            page = new MyCitiesPage();
        } finally {
            System.setProperty("microedition.io.file.FileConnection.version", version);
        }
        // Without the property, the roots page says there is no file access, while the links page
        // still works.
        assertTrue(text(page.getPage("cities_list_page")).contains("no file access"));
        assertTrue(text(page.getPage("first_page")).contains("No saved links yet"));
    }
}
