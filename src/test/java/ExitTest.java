import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {

    @Test
    public void j20ExitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.activate("Exit");
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != top10mobile.getMidlet());
        assertTrue(BrowserCanvas.exiting);
        assertNotSame(top10mobile.getMidlet(), MIDletBridge.getCurrentMIDlet());
    }
}
