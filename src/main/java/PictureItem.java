/*
 * Image item that takes part in MenuItem layout and sizes itself from the picture it holds. Images
 * come either from application resources, loaded and optionally shrunk in setImagePath, or from
 * outside through setImage. Source "http" marks the item loaded at once and leaves the image to be
 * supplied later. width and height follow the picture, or the placeholder's size when a resource
 * fails to load. paint draws nothing, and render only flushes the canvas when asked.
 */
import java.io.IOException;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class PictureItem extends CustomItem implements MenuItem {

    int height = 0;
    int width = 0;
    private int x = 0;
    private int y = 0;
    /**
     * Percentage used by setImagePath to pick a target size; 0 disables scaling, so it must be set
     * before the path.
     */
    int scale = 0;
    public boolean visible = true;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public int fontHeight = font.getHeight();
    private int layout = 95;
    String[] lines = null;
    private String itemId = "-1";
    private String label = "";
    private String action = "-1";
    String source = "res";
    String imagePath = "";
    String protocol = "http";
    String url = "";
    Image image = null;
    public boolean loaded = false;
    public boolean needPass = false;
    public boolean dirty  = false;

    public PictureItem(String label) {
        super(null);
    }

    public final String getText() {
        return label;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final int getLayout() {
        return layout;
    }

    /**
     * The pressed flag has no effect on pictures.
     */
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

    public final void refresh() {
        // Repaints only the rectangle the picture occupies.
        repaint(x, y, width, height);
    }

    public final boolean render(GameCanvas canvas, Graphics g, boolean b) {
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

    public final String[] getLines() {
        return lines;
    }

    public final String getItemId() {
        return itemId;
    }

    public final String getActionId() {
        return action;
    }

    public final void setSource(String _source) {
        source = _source;
        // Only the exact string "http" counts; setSource must precede setImagePath, which does
        // nothing unless source is "res".
        if (source.compareTo("http") == 0) {
            loaded = true;
        }
    }

    public final void setImagePath(String _imagePath) {
        imagePath = _imagePath;

        if (source.compareTo("res") == 0) {
            image = null;
            if (_imagePath.compareTo("") == 0) {
                _imagePath = " ";
            }
            try {
                image = Image.createImage(_imagePath);

                if (scale > 0) {
                    // AUTO SCALE IMAGE
                    int desiredSize  = 0;
                    // Target size comes from BrowserCanvas.percentOfScreen: screens under 200 wide
                    // add 5 percent to scale, widths 200 to 269 use scale as is, and wider screens
                    // take 5 percent off. For example, width 240 with scale 30 gives
                    // percentOfScreen(true, 30).
                    if (BrowserCanvas.screenWidth < 200) {
                        desiredSize  = BrowserCanvas.percentOfScreen(true, scale) + BrowserCanvas.percentOfScreen(true,  5);
                    } else if (BrowserCanvas.screenWidth < 270) {
                        desiredSize  = BrowserCanvas.percentOfScreen(true, scale);
                    } else {
                        desiredSize  = BrowserCanvas.percentOfScreen(true, scale) - BrowserCanvas.percentOfScreen(true,  5);
                    }
                    // Images are only shrunk, never enlarged, and become a square desiredSize by
                    // desiredSize whatever their aspect ratio.
                    if (desiredSize < image.getWidth()) { // Let resize
                        System.out.println("Let scale tOOOOOOOO " + desiredSize);
                        image = ImageUtil.scaleImage(image, desiredSize,desiredSize);
                    }
                }

                width = image.getWidth();
                height = image.getHeight();

                loaded  = true;
                System.out.println(_imagePath + " Loaded OK");
            } catch (IOException ex) {
                // On a missing resource, image stays null and loaded stays false, but the item
                // takes the placeholder's size so layout leaves room for it.
                System.out.println(_imagePath + " Loaded NOT OK.");

                width = BrowserCanvas.noPhotoImage.getWidth();
                height = BrowserCanvas.noPhotoImage.getHeight();
            }
            refresh();
        }
    }

    public final void setImage(Image _image) {
        // A null image throws inside the try and is swallowed, leaving image null and the old size
        // and loaded state; refresh still runs.
        try {
            image = _image;
            width = image.getWidth();
            height = image.getHeight();
            loaded  = true;
            System.out.println(" Loaded FROM RES OK.");
        } catch (Exception ex) {
        }
        refresh();
    }

    public final String getUrl() {
        // With needPass set, the login parameters are appended each time the URL is read.
        if (needPass) {
             return url + OptionsStore.loginParams;
        } else {
            return url;
        }
    }
}
