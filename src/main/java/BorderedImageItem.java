/*
 * Draws one image item at its own stored position. The form path goes through paint and the canvas
 * path through render, and both end in drawImageItem. The image comes from setImage or from
 * loadImage, which reads an application resource only when imageSource is "res"; either way the
 * item is resized to the image. With no image loaded, a shared placeholder frame from
 * BrowserCanvas is drawn with fallbackImage or a default picture inside it. The highlighted,
 * drawBorder, bgColor and layout values decide which fills and outlines surround the image.
 */
import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class BorderedImageItem extends CustomItem implements MenuItem {

    private int height = 20;
    int width = 20;
    private int posX = 0;
    private int posY = 0;
    /**
     * -1 means no background fill; any other value is the fill colour used by drawImageItem.
     */
    int bgColor = -1;
    int scale = -1;
    private int frameStep = 0;
    private int clipWidth = -1;
    private int clipHeight = -1;
    private int offsetY = 0;
    private boolean highlighted = false;
    boolean visible = true;
    public boolean enabled = true;
    int borderWidth = 0;
    String itemId = "-1";
    String caption = "";
    private String actionId = "-1";
    int align = 1001;
    boolean needPass = false;
    public String imageSource = "res";
    String imagePath = "";
    public int prefWidth = 100;
    public int prefHeight = 100;
    /**
     * Half the height of the horizontal band drawn when drawBorder is set.
     */
    private int scaledPad;
    private Image loadedImage = null;
    Image fallbackImage = null;
    /**
     * Layout codes 11, 13, 14, 16 and 17 turn on the outline in drawImageItem; the default 10 does
     * not.
     */
    int layout = 10;
    boolean drawBorder = false;
    /**
     * Colour of the horizontal band; 65280 is 0x00FF00.
     */
    int borderColor = 65280;

    public BorderedImageItem(String label) {
        super(null);
        // pct is the screen width times 100, so scaledPad comes out at 8% of the width: on a
        // 240-pixel screen pct is 24000, shifting left by 3 gives 192000, and dividing by 10000
        // gives 19.
        int pct = BrowserCanvas.screenWidth * 10000 / 100;
        scaledPad = (pct << 3) / 10000;
    }

    public final String getText() {
        return caption;
    }

    public final boolean isVisible() {
        // Reports the enabled flag; whether anything is drawn depends on the separate visible
        // field.
        return enabled;
    }

    public final int getLayout() {
        return layout;
    }

    public final void setFlag(boolean flag) {
        highlighted = flag;
    }

    public final int getHeight() {
        return height;
    }

    public final void setWidth(int value) {
        width = value;
    }

    public final int getWidth() {
        return width;
    }

    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final void moveX(int amount) {
        posX += amount;
    }

    public final void moveY(int amount) {
        posY += amount;
    }

    public final boolean setBgColor(int color) {
        try {
            bgColor = color;
            return true;
        } catch (Exception e) {
            bgColor = -1;
            System.out.println("setBgColor(int RGB) receive incorrect value " + color);
            return false;
        }
    }

    protected final void paint(Graphics g, int w, int h) {
        drawImageItem(g, w, h);
    }

    public final void refresh() {
        try {
            // Repaints only the item's stored rectangle; any exception from repaint is dropped and
            // refresh returns normally.
            repaint(posX, posY, width, height);
        } catch (Exception e) {
        }
    }

    /**
     * Draws with the item's own width and height, then flushes the canvas buffer only when update
     * is true and a canvas is given; the result is always true.
     */
    public final synchronized boolean render(GameCanvas gc, Graphics g, boolean update) {
        drawImageItem(g, width, height);
        if (update && gc != null) {
            gc.flushGraphics();
        }
        return true;
    }

    /**
     * Form layout callbacks report the current stored size, with a fixed minimum height of 5.
     */
    protected final int getPrefContentHeight(int width2) {
        return height;
    }

    protected final int getPrefContentWidth(int height2) {
        return width;
    }

    protected final int getMinContentHeight() {
        return 5;
    }

    protected final int getMinContentWidth() {
        return width;
    }

    private void drawImageItem(Graphics g, int w, int h) {
        if (visible == false) {
            return;
        }
        // Clips from the graphics origin whenever either clip dimension differs from -1.
        if (clipWidth != -1 || clipHeight != -1) {
            g.setClip(0, 0, clipWidth, clipHeight);
        }
        if (bgColor != -1) {
            g.setColor(bgColor);
            // Fills inside a 2-pixel margin: a 40x30 area at (10,10) becomes 36x26 at (12,12).
            g.fillRect(this.posX + 2, this.posY + 2, w - 4, h - 4);
        }
        if (drawBorder == true) {
            g.setColor(borderColor);
            // The band is 2*scaledPad high, spans the whole screen width and is centred on the
            // item's vertical middle: with height 40 and scaledPad 19 it starts at posY+1 and is
            // 38 pixels high.
            g.fillRect(0, this.posY + height / 2 - scaledPad, BrowserCanvas.screenWidth, scaledPad + scaledPad);
            // The double red outline is added only when a border width is set or the item is wider
            // than 25 pixels.
            if (borderWidth > 0 || width > 25) {
                g.setColor(0xdd2244);
                g.drawRoundRect(this.posX - 1, this.posY - 1, this.width + 1, this.height + 1, 4, 4);
                g.drawRoundRect(this.posX - 2, this.posY - 2, this.width + 3, this.height + 3, 4, 4);
            }
        }
        if (loadedImage != null) {
            g.drawImage(loadedImage, posX, posY, 0);
        } else {
            // Without a loaded image the placeholder frame is drawn first and the inner picture
            // one pixel in, so fallbackImage replaces only the default inner picture.
            if (fallbackImage == null) {
                g.drawImage(BrowserCanvas.noPhotoImage, this.posX, this.posY, 0);
                g.drawImage(BrowserCanvas.noPicImage, this.posX + 1, this.posY + 1, 0);
            } else {
                g.drawImage(BrowserCanvas.noPhotoImage, this.posX, this.posY, 0);
                g.drawImage(fallbackImage, this.posX + 1, this.posY + 1, 0);
            }
        }
        // The outline is blue for the listed layout codes and red when highlighted, but the
        // rectangles are drawn only if borderWidth is positive or the item is highlighted.
        if (layout == 11 || layout == 13 || layout == 14 || layout == 16 || layout == 17 || highlighted == true) {
            g.setColor(0x0000ff);
            if (highlighted == true) {
                g.setColor(0xff0000);
            }
            if (borderWidth > 0 || highlighted == true) {
                g.drawRoundRect(this.posX, this.posY, this.width, this.height + 1, 4, 4);
                g.drawRoundRect(this.posX + 1, this.posY + 1, this.width - 2, this.height - 1, 4, 4);
            }
        }

    }

    public final void setItemId(String value) {
        try {
            itemId = value;
        } catch (Exception e) {
            System.out.println("setId(int i) receive incorrect value: " + value);
        }
    }

    public final String getItemId() {
        return itemId;
    }

    public final String getActionId() {
        return actionId;
    }

    public final String[] getLines() {
        return null;
    }

    public final boolean setImage(Image img) {
        try {
            loadedImage = img;
        } catch (Exception ex) {
            return false;
        }
        // Resizes the item to the new image so later paint and repaint calls cover all of it.
        setSize(loadedImage.getWidth(), loadedImage.getHeight());
        return true;
    }

    public final boolean loadImage(String fName) {
        this.loadedImage = null;
        // An empty name is replaced by a single space before it is stored and looked up.
        if (fName.compareTo("") == 0) {
            fName = " ";
        }
        this.imagePath = fName;
        try {
            // For any other imageSource the image stays null and the size is left as it was, so
            // the placeholder is drawn.
            if (this.imageSource.compareTo("res") == 0) {
                this.loadedImage = Image.createImage(fName);
                setSize(this.loadedImage.getWidth(), this.loadedImage.getHeight());
            }
        } catch (IOException ex) {
            // A resource that cannot be read sizes the item to the placeholder frame instead; the
            // method still returns true.
            setSize(BrowserCanvas.noPhotoImage.getWidth(), BrowserCanvas.noPhotoImage.getHeight());
        }
        refresh();
        return true;
    }

    public final void setBorder(int value) {
        try {
            borderWidth = value;
        } catch (Exception e) {
            System.out.println("setBorder(int b) in image receive incorrect value: " + value);
        }
    }
} // CLASS END
