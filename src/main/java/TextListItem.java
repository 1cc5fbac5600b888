/*
 * Multi-line text item that lays out and draws itself through the MenuItem contract, either in an
 * LCDUI form or directly onto a GameCanvas. Callers set font, colors, alignment and layout, then
 * hand in lines, from which the height is derived. drawContent paints an optional rounded
 * background, a border while the setFlag flag is on, and each line left, centred or right aligned,
 * then restores the caller's font and color. Layout 29 keeps its height when lines change, and
 * render draws nothing for it.
 */
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class TextListItem extends CustomItem implements MenuItem {
    private int height = 0;
    int width = 0;
    private int x = 0;
    private int y = 0;
    private int savedColor;
    /**
     * -1 means no background; any other value is an RGB fill color.
     */
    private int bgColor = -1;
    int textColor = 0xFFFFFF;
    /**
     * -1 selects the default red border; setLayout switches to blue for certain layout codes.
     */
    private int borderColor = -1;
    private int offset = 0;
    private int clipX = -1;
    private int clipY = -1;
    private int gap = 0;
    private boolean border = false;

    public boolean visible = true;

    String[] lines = null;
    private Font savedFont;
    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public int lineHeight = f.getHeight();
    private int layout = 20;
    String params = "";
    String itemId = "-1"; // By default like "UNDEFINED"
    String text = "";
    String actionId = "-1";
    String loadingId = "-1";

    int align = 1001;
    /**
     * 1005 centres lines, 1006 right-aligns them, and any other value draws them left-aligned.
     */
    int alignment = 1004;
    boolean needPass = false;

    public TextListItem(String string) {
        super(string);
    }

    public final String getText() {
        return text;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setLayout(int mode) {
        this.layout = mode;
        // Other layout codes keep the current border color, so changing layout never clears a blue
        // border.
        if (layout == 21 || layout == 30 || layout == 17 || layout == 28 || layout == 27 || layout == 25) {
            borderColor = 0xFF;
        }
    }

    public final int getLayout() {
        return layout;
    }

    public final void setFlag(boolean flag) {
        border = flag;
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
        x = i;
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

    public final boolean setBgColor(int _bgColor) {
        try {
            bgColor = _bgColor;
            return true;
        } catch (Exception ex) {
            System.out.println("setBgColor(int RGB) receive incorrect value: " + _bgColor);
        }
        return false;
    }

    protected void paint(Graphics g, int w, int h) {
        drawContent(g, w, h);
    }

    public final boolean render(GameCanvas canvas, Graphics g, boolean b) {
        // Layout 29 items are skipped entirely, including the flush.
        if (layout == 29) {
            return true;
        }
        drawContent(g, width, height);
        if (b && canvas != null) {
            canvas.flushGraphics();
        }
        return true;
    }

    protected int getPrefContentHeight(int width) {
        return height;
    }

    protected int getPrefContentWidth(int height) {
        return width;
    }

    protected int getMinContentHeight() {
        return 5;
    }

    protected int getMinContentWidth() {
        return width;
    }

    private void drawContent(final Graphics g, final int width, final int height) {
        if (lines == null) {
            return;
        }

        if ((clipX != -1) || (clipY != -1)) {
            g.setClip(0, 0, clipX, clipY);
        }

        savedColor = g.getColor();

        // Draw background
        if (bgColor != -1) {
            g.setColor(bgColor);
            // The fill uses the width and height passed in: the item's own size from render, the
            // content area from paint. It reaches 2 pixels below the text block.
            g.fillRoundRect(x + 2, y, width - 3, height + 2, 8, 8);
        }

        savedFont = g.getFont();

        g.setFont(f);

        // Draw border
        if (border) {
            if (borderColor == -1) {
                g.setColor(0xFF0000);
            } else {
                g.setColor(borderColor);
            }
            // The border uses the item's fields, not the paint arguments, and extends 2 pixels
            // above and 3 below the text block.
            g.drawRoundRect(x, y - 2, this.width, this.height + 5, 6, 6);
            g.drawRoundRect(x + 1, y - 1, this.width - 2, this.height + 3, 6, 6);
        }

        g.setColor(textColor);
        int leng = lines.length;

        // Draw Lines
        for (int y2 = 0; y2 < leng; y2++) {
            // Blank lines are normalised to "" in the array itself, so the caller's array is
            // changed.
            if (lines[y2].trim().compareTo("") == 0) {
                lines[y2] = "";
            }

            // A "-" line is not drawn but still occupies its row, since y is derived from the line
            // index.
            if (lines[y2].compareTo("-") != 0) { // PARSE DELIMETER
                if (alignment == 1005){
                    int w = f.stringWidth(lines[y2]);

                    // Centring applies only when the item is more than 10 pixels wider than the
                    // text: width 100 and a 40-pixel line start at x + 30 + 2. Otherwise the line
                    // falls back to the left inset.
                    if (this.width > (w + 10)){
                        int xw = x + (this.width / 2) - (w / 2);
                        g.drawString(lines[y2], xw + 2, y + (lineHeight * y2), 0);
                    } else {
                        g.drawString(lines[y2], x + 2, y + (lineHeight * y2), 0);
                    }
                } else if (alignment == 1006){
                    int w = f.stringWidth(lines[y2]);

                    if (this.width > (w + 10)) {
                        // Right alignment ends the text at the item's right edge plus the 2-pixel
                        // inset: width 100 and a 40-pixel line start at x + 62.
                        int xw = x + (this.width-w);
                        g.drawString(lines[y2], xw+2, y + (lineHeight * y2), 0);
                    } else {
                        g.drawString(lines[y2], x + 2, y + (lineHeight * y2), 0);
                    }
                } else { // Default alignment
                    // MIDP treats anchor 0 as TOP|LEFT, so each row's y is its top edge.
                    g.drawString(lines[y2], x + 2, y + (lineHeight * y2), 0);
                }
            }
        }

        g.setFont(savedFont);
        g.setColor(savedColor);
    }

    public final void setItemId(String i) {
        try {
            itemId = i;
        } catch (Exception ex) {
            System.out.println("setId(int i) receive incorrect value: " + i);
        }
    }

    public final String getItemId() {
        return itemId;
    }

    public final String getActionId() {
        return actionId;
    }

    public final boolean setTextColor(int rgb) {
        try {
            textColor = rgb;
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void setLines(String[] lines) {
        this.lines = lines;
        if (layout != 29) {
            // Height is the line count times lineHeight, e.g. 3 lines at 16 pixels gives 48, so
            // setFontSize must come before setLines for the height to match the font.
            height = lines.length * lineHeight;
        }
    }

    public final String[] getLines() {
        return lines;
    }

    public final void setStyle(boolean bold, boolean italic, boolean underline) {
        // Styles only accumulate on the current font and cannot be removed, and lineHeight is not
        // recomputed here.
        if (bold) {
            f = Font.getFont(f.getFace(), f.getStyle() | Font.STYLE_BOLD, f.getSize());
        }
        if (italic) {
            f = Font.getFont(f.getFace(), f.getStyle() | Font.STYLE_ITALIC, f.getSize());
        }
        if (underline) {
            f = Font.getFont(f.getFace(), f.getStyle() | Font.STYLE_UNDERLINED, f.getSize());
        }
    }

    public final boolean setFontSize(int size) {
        // Sizes other than the three MIDP size constants are rejected and leave the font
        // unchanged.
        if (!((size == Font.SIZE_LARGE) || (size == Font.SIZE_MEDIUM) || (size == Font.SIZE_SMALL))) {
            return false;
        }

        f = Font.getFont(f.getFace(), f.getStyle(), size);
        lineHeight = f.getHeight();
        return true;
    }
}
