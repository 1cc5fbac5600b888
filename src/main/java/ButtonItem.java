/*
 * Centred push button that lays out and draws itself through the MenuItem contract, either inside
 * an LCDUI form via paint or directly onto a GameCanvas via render. Layout code supplies width,
 * height and y, and the lines array supplies the label rows. drawButton paints a shaded face, a
 * triple rounded outline and the centred label, then restores the caller's font and color. setFlag
 * marks the button pressed. DataSubmitter reads itemId as the action to submit and text as the URL
 * to post to.
 */
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ButtonItem extends CustomItem implements MenuItem {

    int height = 0;
    int width = 0;
    private int x = 0;
    private int y = 0;
    private int savedColor;
    private int offset = 0;
    private int normalColor = 0xCCCCCC;
    private int pressedColor = 0xFF0000;
    private int focusColor = 0xEEEE33;
    private int layout = 40;
    private boolean pressed = false;

    public boolean visible = true;

    private Font savedFont;
    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Field initialisers run before the constructor body, so this height always comes from the
     * bold font even when narrow screens switch f to a plain font.
     */
    public int lineHeight = f.getHeight();
    String[] lines = null;

    String itemId = "-1";
    String text = "";
    String loadingId = "-1";
    String hint = "";

    public ButtonItem(String string_) {
        super(null);
        if (BrowserCanvas.screenWidth < 175) {
            f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
    }

    public final String getText() {
        return text;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final int getLayout() {
        return layout;
    }

    public final void setFlag(boolean flag) {
        pressed = flag;
    }

    public final int getHeight() {
        return height;
    }

    public final void setWidth(int i) {
        width = i;
    }

    public final int getWidth() {
        return width;
    }

    public final void setSize(int i, int i1) {
        width = i;
        height = i1;
    }

    public final void setPosition(int i, int i1) {
        // The 4-pixel inset lasts only until the next draw, because drawButton recomputes x to
        // centre the button on the screen.
        x = i + 4;
        y = i1;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void moveX(int i) {
        x += i;
    }

    public final void moveY(int i) {
        y += i;
    }

    protected final void paint(Graphics g, int w, int h) {
        drawButton(g);
    }

    public final boolean render(GameCanvas canvas, Graphics g, boolean b) {
        drawButton(g);
        if (b && canvas != null) {
            canvas.flushGraphics();
        }
        return true;
    }

    protected final int getPrefContentHeight(int width) {
        return height;
    }

    protected final int getPrefContentWidth(int height) {
        return width;
    }

    protected final int getMinContentHeight() {
        return 5;
    }

    protected final int getMinContentWidth() {
        return width;
    }

    private void drawButton(Graphics g) {
        // Nothing is drawn until lines has been assigned.
        if (lines == null) {
            return;
        }

        // Let place this button on center of screen
        x = (BrowserCanvas.screenWidth / 2) - (width / 2);

        savedColor = g.getColor();

        // Draw 3D effect
        int color = 0xFFFFFF;
        int h = height - 4;
        // Rows run from the bottom (height - 4) up to row 3. They start white and get 0x050505
        // darker on each row until the color is no longer above 0x909090, which from white takes
        // 23 steps and ends at 0x8C8C8C. Row 3 is drawn shorter at both ends to round the top.
        for (int y2 = h; y2 >= 3; y2--) {
            g.setColor(color);
            if (y2 <= 3) {
                g.drawLine(x + 5, y + y2, x + width - 8, y + y2);
            } else {
                g.drawLine(x + 3, y + y2, x + width - 5, y + y2);
            }
            if (color > 0x909090) {
                color -= 0x050505;
            }
        }
        if (pressed) {
            g.setColor(pressedColor);
        }
        // Three nested rounded rectangles, each 1 pixel further in, form the outline; when the
        // button is not pressed they use the last gradient color.
        g.drawRoundRect(x, y, width - 2, height - 1, 15, 20);
        g.drawRoundRect(x + 1, y + 1, width - 4, height - 3, 15, 20);
        g.drawRoundRect(x + 2, y + 2, width - 6, height - 5, 15, 20);

        // Draw label
        if (pressed) {
            g.setColor(focusColor);
        } else {
            g.setColor(normalColor);
        }

        savedFont = g.getFont();
        g.setFont(f);
        g.setColor(0);
        int lineLength = lines.length;

        for (int y2 = 0; y2 < lineLength; y2++) {
            if (lines[y2].compareTo("-") != 0) { // PARSE DELIMETER
                // Each row is centred horizontally: with width 80 and a 30-pixel string it starts
                // at x + 25, and row n sits lineHeight * n + 3 below y. A "-" row is skipped but
                // keeps its slot.
                g.drawString(lines[y2], x + ((width / 2) - (f.stringWidth(lines[y2]) / 2)), y + (lineHeight * y2) + 3, 0);
            }
        }

        g.setFont(savedFont);
        g.setColor(savedColor);
    }

    public final String[] getLines() {
        return lines;
    }

    public final String getItemId() {
        return itemId;
    }

    public final String getActionId() {
        return "";
    }
}
