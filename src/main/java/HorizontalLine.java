import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Row break (layout 1, br) or horizontal rule (layout 2, hr). A break only takes its height and
 * draws nothing; a rule is given the screen width by appendItem and is drawn across it in its
 * colour. Neither takes focus.
 */
public final class HorizontalLine extends CustomItem implements MenuItem {

    private int height = 1;
    private int width = 0;
    private int x = 0;
    private int y = 0;
    private int layout = 1;
    private int color = 0x808080;

    public HorizontalLine(String label) {
        super(null);
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setLayout(int layout) {
        this.layout = layout;
    }

    public final void setColor(int rgb) {
        color = rgb;
    }

    public final String getText() {
        return "";
    }

    public final boolean isVisible() {
        return false;
    }

    public final int getLayout() {
        return layout;
    }

    public final void setFlag(boolean flag) {
    }

    public final int getHeight() {
        return height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getWidth() {
        return width;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void moveX(int offset) {
        x += offset;
    }

    public final void moveY(int offset) {
        y += offset;
    }

    protected final void paint(Graphics g, int w, int h) {
    }

    /**
     * appendItem places a rule at x = -width, so the rule is drawn from the left edge.
     */
    public final boolean render(GameCanvas canvas, Graphics g, boolean b) {
        if (layout == 2) {
            int savedColor = g.getColor();
            g.setColor(color);
            g.fillRect(0, y, width, height);
            g.setColor(savedColor);
        }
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

    public final String getItemId() {
        return "-1";
    }

    public final String getActionId() {
        return "-1";
    }

    public final String[] getLines() {
        return null;
    }
}
