/*
 * Supplies a MenuItem that takes no space and draws nothing: width, height and position report 0,
 * isVisible is false, getText, getActionId and getLines give null, and the setters, movers and
 * paint are no-ops. Only itemId, the fixed layout and an optionally loaded image hold any state.
 */
import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class EmptyItem extends CustomItem implements MenuItem {

    private int width = 0;  // general width of item (0 in custom items)
    private int height = 0;  // general height of item (0 in custom items)
    private int posX = 0;
    private int posY = 0;
    private boolean selected = false;
    private int layout = 80;
    String itemId = "-1";
    String[] headerLines;
    String[] valueLines;
    Image image;
    Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public EmptyItem(String text) {
        super(null);


    }

    /**
     * Leaves image null when the resource cannot be read, yet reports success either way.
     */
    public final boolean loadImage(String fName) {
        this.image = null;
        try {
            this.image = Image.createImage(fName);
        } catch (IOException ex) {
        }
        return true;
    }

    public final String getText() {
        return null;
    }

    public final String getItemId() {
        return itemId;
    }

    public final String getActionId() {
        return null;
    }

    public final boolean isVisible() {
        // Reports not visible whatever the item's state.
        return false;
    }

    /**
     * Returns layout, which nothing here changes from 80.
     */
    public final int getLayout() {
        return this.layout;
    }

    public final void setFlag(boolean flag) {
    }

    public final int getHeight() {
        return 0;
    }

    public final void setWidth(int value) {
    }

    public final int getWidth() {
        return 0;
    }

    public final void setSize(int w, int h) {
    }

    public final void setPosition(int x, int y) {
    }

    public final int getX() {
        return 0;
    }

    public final int getY() {
        return 0;
    }

    public final void moveX(int amount) {
    }

    public final void moveY(int amount) {
    }

    protected final void paint(Graphics g, int w, int h) {
    }

    /**
     * Draws nothing, never flushes the canvas and always reports success.
     */
    public final boolean render(GameCanvas gc, Graphics g, boolean update) {
        return true;
    }

    protected final int getPrefContentHeight(int width2) {
        return 0;
    }

    protected final int getPrefContentWidth(int height2) {
        return 0;
    }

    /**
     * The form minimum height stays 5 even though the preferred size is 0 by 0.
     */
    protected final int getMinContentHeight() {
        return 5;
    }

    protected final int getMinContentWidth() {
        return 0;
    }

    public final String[] getLines() {
        return null;
    }
} // CLASS END
