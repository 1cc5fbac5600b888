/*
 * Checks the settings pages and OptionsStore by reading back what lands in RMS and the key and
 * scroll timing the MIDlet derives from the slow-keys option. stored reads the record store
 * directly, so a test sees what was written rather than a cached value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Settings and the option store behind them, and the login parameters built from it. */
public class SettingsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * The option store is shared by every test in the JVM, so a login set here must not carry
     * over.
     */
    @After
    public void logOut() {
        Phone.logOut();
    }

    /** The value RMS holds for the option, read as OptionsStore writes it: key, then value. */
    static String stored(String option) throws Exception {
        // Opened with create set to false, so a missing store throws rather than being made empty;
        // finally closes it again.
        RecordStore store = RecordStore.openRecordStore("tdml_browser_options", false);
        try {
            // Walks record ids from 1 to the record count; each record holds two UTF strings, the
            // key and then its value.
            for (int id = 1; id <= store.getNumRecords(); id++) {
                DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                if (record.readUTF().equals(option)) {
                    return record.readUTF();
                }
            }
            // null when no record has the key, whereas getOption gives an empty string.
            return null;
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void j12SettingsAreStoredAndSlowButtonsSlowTheKeys() throws Exception {
        Phone.open("options/settings.tdml", "options", "Slow keys");
        CheckBoxItem slow = (CheckBoxItem) Phone.withId("slow_buttons");
        assertFalse(slow.checked);
        // Activating the check box toggles it; Save stores the page's options and returns to the
        // options index page.
        Phone.activate(slow);
        Phone.activate("Save");
        Phone.waitForPage("Username");
        // Untouched options are stored too, with their current values.
        assertEquals("yes", stored("slow_buttons"));
        assertEquals("no", stored("jpg"));
        assertEquals("yes", stored("gz"));
        // Slow keys sets sleepInterval to 500 and scrollStep to 6.
        assertEquals(500, Phone.get(BrowserCanvas.class, "sleepInterval"));
        assertEquals(6, Phone.get(ScrollMenuItem.class, "scrollStep"));

        Phone.open("options/settings.tdml", "options", "Slow keys");
        assertTrue(((CheckBoxItem) Phone.withId("slow_buttons")).checked);
        Phone.activate(Phone.withId("slow_buttons"));
        Phone.activate("Save");
        Phone.waitForPage("Username");
        assertEquals("no", stored("slow_buttons"));
        // Unchecked again, the values go back to 100 and 8.
        assertEquals(100, Phone.get(BrowserCanvas.class, "sleepInterval"));
        assertEquals(8, Phone.get(ScrollMenuItem.class, "scrollStep"));
    }

    @Test
    public void j12TextFieldsAreStoredAndShownAgain() throws Exception {
        Phone.open("text_option.tdml", "options", "Save");
        Phone.activate(Phone.withId("nickname"));
        Phone.type("Zed");
        Phone.activate("Save");
        Phone.waitForPage("Username");
        assertEquals("Zed", stored("nickname"));
        // Waiting for "Zed" checks that the stored text fills the field when the page reopens.
        Phone.open("text_option.tdml", "options", "Zed");
    }

    @Test
    public void optionsAreCachedAndUpdatedInTheirRecord() throws Exception {
        OptionsStore.setOption("colour", "red");
        int id = OptionsStore.findRecordId("colour");
        OptionsStore.setOption("colour", "blue");
        // Rewriting an option updates its existing record, keeping its id, and the cached value
        // matches RMS.
        assertEquals(id, OptionsStore.findRecordId("colour"));
        assertEquals("blue", stored("colour"));
        assertEquals("blue", OptionsStore.getOption("colour"));
        // An unknown option reads as an empty string and has record id -1.
        assertEquals("", OptionsStore.getOption("no_such_option"));
        assertEquals(-1, OptionsStore.findRecordId("no_such_option"));
    }

    @Test
    public void loginParametersCarryTheHashPrefixOfThePassword() throws Exception {
        OptionsStore.setOption("username_id", "bob");
        OptionsStore.setOption("password_id", "secret");
        OptionsStore.buildLoginData();
        // %032x pads to 32 hex digits, keeping leading zeros that BigInteger drops; pass takes the
        // first 10.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("secret".getBytes("UTF-8"))));
        assertEquals("&login=bob&pass=" + md5.substring(0, 10), OptionsStore.loginParams);

        // A password of only spaces counts as none, leaving pass empty.
        OptionsStore.setOption("password_id", "   ");
        OptionsStore.buildLoginData();
        assertEquals("&login=bob&pass=", OptionsStore.loginParams);
    }
}
