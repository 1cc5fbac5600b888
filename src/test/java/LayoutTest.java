/*
 * Checks PageLoader.wrapText with a medium system font, and the row layout of the bundled
 * layout_rules page. wrapText takes the text, the first line's indent, the font and a width. The
 * assertions show an 8-pixel margin taken off every line and the indent taken off only the first.
 * The phone, font and loader are set up once for all tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** How a page's text is wrapped and its items are laid out in rows. */
public class LayoutTest {

    static Font font;
    static PageLoader loader;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        loader = new PageLoader("none", 1);
    }

    /**
     * Builds a run of 'x' characters by filling a new NUL-filled array.
     */
    static String xs(int count) {
        return new String(new char[count]).replace('\0', 'x');
    }

    @Test
    public void wrappedLinesFitTheWidthLessIndentAndMargin() {
        String text = "the quick brown fox jumps over the lazy dog, the quick brown fox jumps over the lazy dog";
        String[] lines = loader.wrapText(text, 30, font, 120);
        assertTrue(lines.length > 2);
        assertEquals(text, String.join("", lines));
        // The first line, less its last character, fits 120 - 30 - 8 = 82 pixels. The second line
        // is wider than 82, so the indent applies to the first line only. Middle lines fit 112.
        assertTrue(font.stringWidth(lines[0].substring(0, lines[0].length() - 1)) < 120 - 30 - 8);
        assertTrue(font.stringWidth(lines[1]) > 120 - 30 - 8);
        for (int i = 1; i < lines.length - 1; i++) {
            assertTrue(font.stringWidth(lines[i].substring(0, lines[i].length() - 1)) < 120 - 8);
        }
    }

    @Test
    public void brBreaksTheLineAndLeavesASpace() {
        // A br tag ends the line and leaves a space: "ab " and "cd", and two tags give a line
        // holding just a space. An unclosed "<br" stays as text. Empty input gives one empty line.
        assertArrayEquals(new String[] {"ab ", "cd"}, loader.wrapText("ab<br>cd", 0, font, 120));
        assertArrayEquals(new String[] {"ab ", " ", "cd"}, loader.wrapText("ab<br><br>cd", 0, font, 120));
        assertArrayEquals(new String[] {"ab<br"}, loader.wrapText("ab<br", 0, font, 120));
        assertArrayEquals(new String[] {""}, loader.wrapText("", 0, font, 120));
    }

    @Test
    public void aSingleLeftoverCharacterStaysOnTheLine() {
        int k = 1;
        // k is the fewest x's whose width reaches 60 - 8 = 52.
        while (font.stringWidth(xs(k)) < 60 - 8) {
            k++;
        }
        // One character past the width stays on the line, while two go to a new line.
        assertEquals(1, loader.wrapText(xs(k + 1), 0, font, 60).length);
        assertArrayEquals(new String[] {xs(k), "xx"}, loader.wrapText(xs(k + 2), 0, font, 60));
    }

    @Test
    public void itemsAreLaidOutInRows() throws Exception {
        Phone.open("layout_rules.tdml", "", "A");
        int width = BrowserCanvas.screenWidth;
        MenuItem a = Phone.withId("a");
        MenuItem b = Phone.withId("b");
        assertEquals(a.getY(), b.getY());
        assertEquals(40, b.getX());
        // a break ends the row; its height is added below the row and again as the next row's top
        assertEquals(a.getY() + a.getHeight() + 6 + 2 + 6, Phone.withId("c").getY());
        // c is centred and d is right-aligned. Both assertions imply these items are 40 pixels
        // wide.
        assertEquals((width - 40) / 2, Phone.withId("c").getX());
        assertEquals(width, Phone.withId("d").getX() + 40);
        MenuItem e = Phone.withId("e");
        MenuItem f = Phone.withId("f");
        assertEquals(0, f.getX());
        assertEquals(e.getY() + e.getHeight(), f.getY());
        MenuItem picture = Phone.withId("j");
        assertEquals((width - picture.getWidth()) / 2, picture.getX());
    }

    @Test
    public void aBundledPictureWiderThanTheScreenIsScaledDownToIt() throws Exception {
        Phone.open("layout_rules.tdml", "", "A");
        MenuItem wide = Phone.withId("k");
        assertEquals(BrowserCanvas.screenWidth, wide.getWidth());
        // For example, on a 176-pixel screen the picture is 176 wide and 120*176/480 = 44 high.
        assertEquals(120 * BrowserCanvas.screenWidth / 480, wide.getHeight());
    }

    @Test
    public void percentagesAreOfTheScreen() throws Exception {
        Phone.open("layout_rules.tdml", "", "A");
        // Percentages are of the screen, less one pixel. For example, a quarter of 176 gives 44 -
        // 1 = 43.
        assertEquals(BrowserCanvas.screenWidth - 1, Phone.withId("f").getWidth());
        assertEquals(BrowserCanvas.screenWidth / 4 - 1, Phone.withId("g").getWidth());
        assertEquals(BrowserCanvas.screenWidth / 2 - 1, Phone.withId("h").getWidth());
        MenuItem i = Phone.withId("i");
        // The tall item is the one placed just before i.
        MenuItem tall = (MenuItem) top10mobile.mainCanvas.items.elementAt(top10mobile.mainCanvas.items.indexOf(i) - 1);
        assertEquals(BrowserCanvas.screenHeight / 10 - 1, tall.getHeight());
    }
}
