/*
 * Common contract that lets storage, layout and submit code treat button, picture and text items
 * alike: identity, label lines, size, position and rendering onto a GameCanvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public interface MenuItem {
    void setFlag(boolean flag);

    boolean isVisible();

    int getLayout();

    String getText();

    String getItemId();

    String getActionId();

    String[] getLines();

    int getHeight();

    void setWidth(int i);

    int getWidth();

    void setSize(int width, int height);

    void setPosition(int x, int y);

    int getX();

    int getY();

    void moveX(int offset);

    void moveY(int offset);

    boolean render(GameCanvas canvas, Graphics g, boolean b);
}
