/*
 * Groups MenuItem elements in one Vector and arranges them in a vertical column on the
 * BrowserCanvas screen. layoutElements places each element according to its layout code at a
 * running y that grows by each element's height. notifyElements shifts the elements for scrolling,
 * and selectPrevious moves the selection flag back to the nearest visible element. As a MenuItem
 * itself, the container reports fixed values: zero size and position, no text, invisible, layout
 * 70.
 */
import java.util.Vector;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ItemContainer extends CustomItem implements MenuItem {

    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    private boolean changed = false;

    
    int layout = 70;
    String itemId = "-1";
    /**
     * MenuItem objects in display order; these indexes are the ones selectedIndex and indexOfId
     * refer to.
     */
    Vector elements;
    /**
     * Index of the flagged element, -1 when none is selected; from -1 selectPrevious does nothing
     * and returns false.
     */
    public int selectedIndex;

    
    public ItemContainer(String id)
    {
        super(null);
        elements = new Vector();
        selectedIndex = -1;
    }
    
    public final String getText()
    {
        return null;
    }

    public final boolean isVisible()
    {
        return false;
    }

    public final int getLayout()
    {
        return layout;
    }

    public final void setFlag(boolean flag)
    {
        
    }

    public final int getHeight()
    {
        return 0;
    }

    public final void setWidth(int width)
    {
        
    }

    public final int getWidth()
    {
        return 0;
    }

    public final void setSize(int width, int height)
    {
        
    }

    public final void setPosition(int x, int y)
    {
        
    }

    public final int getX()
    {
        return 0;
    }

    public final int getY()
    {
        return 0;
    }

    public final void moveX(int x)
    {
        
    }

    public final void moveY(int y)
    {
        
    }

    protected final void paint(Graphics g, int w, int h)
    {
        
    }

    public final boolean render(GameCanvas gc, Graphics g, boolean drawPartial)
    {
        return true;
    }

    protected final int getPrefContentHeight(int width)
    {
        return 0;
    }

    protected final int getPrefContentWidth(int width)
    {
        return 0;
    }

    protected final int getMinContentHeight()
    {
        return 5;
    }

    protected final int getMinContentWidth()
    {
        return 0;
    }

    public final String[] getLines()
    {
        return null;
    }

    public final String getItemId()
    {
        return itemId;
    }

    public final String getActionId() {
        return null;
    }

    
    public final void addElement(MenuItem elem)
    {
        elements.addElement(elem);

    }

    /**
     * Scans backwards from the element before the current one and stops at the first visible one,
     * setting its flag and clearing the current one's. Example: selectedIndex 3, element 2 hidden
     * and element 1 visible ends at 1 and returns true. False means nothing visible lies before
     * the current element, and the selection stays where it was.
     */
    public final boolean selectPrevious()
    {
        int newIndex = selectedIndex;
        for (int i = selectedIndex -1 ; i >= 0; i--)
        {
           newIndex--;
           if (newIndex < 0) return false;
           else if (((MenuItem)elements.elementAt(newIndex)).isVisible())
           {
               ((MenuItem)elements.elementAt(newIndex)).setFlag(true);
               ((MenuItem)elements.elementAt(selectedIndex)).setFlag(false);
               selectedIndex = newIndex;

              return true;
           }
        }
        return false;
    }



     /**
      * Adds yShift to each element's y position except layout 27 items, which layoutElements
      * anchors to the bottom of the screen.
      */
     public final void notifyElements(int yShift)
    {
        int len = elements.size() - 1;
        for (int i = 0; i <= len; i++)
        {
            // layout 27 stays fixed on screen
            if (((MenuItem)elements.elementAt(i)).getLayout() != 27)
                 ((MenuItem)elements.elementAt(i)).moveY(yShift);
        }
    }

    /**
     * Linear search that returns the index of the first element whose id compares equal, or -1.
     */
    public final int indexOfId(String itemId)
    {
        System.out.println("Sealching element with ID: ("+itemId+")");
        for (int i=0; i < elements.size(); i++){
            MenuItem elem = ((MenuItem)elements.elementAt(i));
            if (elem.getItemId().compareTo(itemId) == 0)
               return i;
        }
        return -1;
    }

    /**
     * Starts 5 pixels below the top margin at the left margin; each element, whatever its layout,
     * then advances y by its own height.
     */
    public final void layoutElements()
    {
        int y = BrowserCanvas.marginTop + 5;
        int x = BrowserCanvas.marginLeft;
        int len = elements.size()-1;
        MenuItem elem;
        MenuItem prevElem = null;
        for (int i = 0; i <= len; i++)
        {
            elem = ((MenuItem)elements.elementAt(i));

            // footers

            if ((elem.getLayout() >= 20) && (elem.getLayout() <= 28))
            {
                // Layout 27 is pinned above the bottom margin. On screens taller than 200 pixels
                // it sits half its height higher; on smaller screens it switches to the small
                // font, which requires the element to be a TextListItem.
                if (elem.getLayout() == 27)
                {
                    if ((BrowserCanvas.screenHeight > 200))
                    {
                        ((MenuItem)elements.elementAt(i)).setPosition(
                            (BrowserCanvas.marginLeft + 5),
                            BrowserCanvas.screenHeight - BrowserCanvas.marginTop - elem.getHeight() - (elem.getHeight() / 2));

                    }
                    else{
                        ((MenuItem)elements.elementAt(i)).setPosition(
                            (BrowserCanvas.marginLeft + 5),
                            BrowserCanvas.screenHeight - BrowserCanvas.marginTop - elem.getHeight());
                        ((TextListItem)elements.elementAt(i)).setFontSize(Font.SIZE_SMALL);
                    }
                }
                else
                {
                    ((MenuItem)elements.elementAt(i)).setPosition(BrowserCanvas.centerX / 2, y);
                }
            }
            // centered images
            else if ((elem.getLayout() >= 10) && (elem.getLayout() <= 17))
            {
                // Layouts 10 to 17 must be BorderedImageItem; the image is centered by subtracting
                // half its width from centerX, so centerX 120 and width 100 give x 70.
                BorderedImageItem biElem = (BorderedImageItem)elem;

                ((MenuItem)elements.elementAt(i)).setPosition(BrowserCanvas.centerX - (biElem.width / 2),y);
            }



            else{
                ((MenuItem)elements.elementAt(i)).setPosition(x, y);
            }
            y += ((MenuItem)elements.elementAt(i)).getHeight();
        }

    }



}
