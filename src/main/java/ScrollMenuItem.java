/*
 * Shows a horizontally scrolling strip of PictureItem thumbnails with the selected entry centred
 * and a caption line below it. startScrollNext or startScrollPrev sets scrollDirection, and each
 * later drawMenu call shifts scrollOffset by scrollStep until the target entry reaches the screen
 * centre, where advanceSelection commits the new index. As the selection moves past entries
 * already requested, loadVisibleImages queues up to five more on the static ImageLoader2, which
 * fills the shared items vector in the background; entries show a loader animation while dirty.
 * openSelected stops the loader and acts on the chosen entry's protocol.
 */
import java.util.Vector;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class ScrollMenuItem extends CustomItem implements MenuItem {

    private int height = 0;  // general height of item (0 in custom items)
    private int width = 0;  // general width of item (0 in custom items)
    private int posX = 0;
    private int posY = 0;
    private int savedColor;
    private boolean selected = false;
    private javax.microedition.lcdui.Font savedFont;
    private javax.microedition.lcdui.Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Overwritten with 90 in the constructor.
     */
    private int layout = itemFont.getHeight();
    private String[] labels;
    private String itemId = "-1"; // id
    private String title;
    private String actionId = "-1";
    private Image currentImage;
    private Vector items;
    /**
     * Horizontal shift of the whole strip; it accumulates across scrolls, so entry n sits at
     * n*(3*itemPad+iconSize)+scrollOffset from the screen centre.
     */
    private int scrollOffset;
    private int rowPos;
    private int itemCount;
    /**
     * A single loader thread shared by every instance, started when the class is initialised.
     */
    private static ImageLoader2 imageLoader = new ImageLoader2();
    private PictureItem currentEntry = null;
    private int itemPad;
    private int iconSize;
    private int halfIcon;
    /**
     * Half the strip height, used as the distance from an entry's centre x to its left edge; it is
     * 0 until setSize runs.
     */
    private int centerOffset = 0;
    /**
     * Frames drawn since the current scroll began; times animStep, it shrinks the old selection's
     * frame and grows the target's.
     */
    private int animFrame = 0;
    private int selectedIndex = 0;
    /**
     * Index at which loadVisibleImages starts its next window of requests.
     */
    private int loadedCount = 0;
    private int animTick = 0;
    private int frameIndex = 0;
    private int scrollDirection = 0; // -1 previous, 1 next, 0 idle
    /**
     * Pixels the strip moves per frame while scrolling; setFastScroll switches it between 8 and 6.
     */
    private static int scrollStep = 8;
    private static int itemX = 0;
    private static int animStep = 2;
    /**
     * Static, so these drawing scratch values are shared by all instances; drawMenu reassigns them
     * on every call.
     */
    private static int drawX, drawY, drawIndex;
    private boolean clipEnabled = true;
    public boolean visible = true;

    public ScrollMenuItem(String text) {
        super(null)
        ;
        layout = 90;
        labels = null;
        itemId = "-1";
        title = "";
        actionId = "-1";
        items = new Vector();
        currentEntry = null;
        centerOffset = height / 2;
        animFrame = 0;
        selectedIndex = 0;
        loadedCount = 0;
        animTick = 0;
        frameIndex = 0;
        scrollDirection = 0;
        clipEnabled = true;
        visible = true;

        // The gap between thumbnails is 3% of the screen, plus 2 on narrow screens and minus 2 on
        // wide ones; each entry then takes 3*itemPad+iconSize of horizontal space.
        if (BrowserCanvas.screenWidth < 200) {
            itemPad = BrowserCanvas.percentOfScreen(true, 3) + 2;
        } else {
            if (BrowserCanvas.screenWidth < 270) {
                itemPad = BrowserCanvas.percentOfScreen(true, 3);
            } else {
                itemPad = BrowserCanvas.percentOfScreen(true, 3) - 2;
            }
        }
        // The thumbnail cell side is 18% of the screen plus 2.
        iconSize = BrowserCanvas.percentOfScreen(true, 18) + 2;
        halfIcon = iconSize / 2;
    }

    public final String getText() {
        return title;
    }

    public static void setFastScroll(boolean isSet) {
        if (isSet == true) {
            scrollStep = 6;
        } else {
            scrollStep = 8;
        }
    }

    public final boolean isVisible() {
        return visible;
    }

    /**
     * Ignores amount and restores the default layout code 90.
     */
    public final void resetLayout(int amount) {
        layout = 90;
    }

    public final int getLayout() {
        return layout;
    }

    public final void setFlag(boolean flag) {
        selected = flag;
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
        this.width = w;
        this.height = h;
        // Keeps the strip's vertical centre in step with the new height.
        centerOffset = height / 2;
    }

    public final void setPosition(int x, int y) {
        System.out.println("Setting HMENU position: " + x + ":" + y);
        this.posX = x;
        this.posY = y;
    }

    public final int getX() {
        return this.posX;
    }

    public final int getY() {
        return this.posY;
    }

    public final void moveX(int amount) {
        this.posX += amount;
    }

    public final void moveY(int amount) {
        this.posY += amount;
    }

    protected final void paint(Graphics g, int w, int h) {
        drawMenu(g);
    }

    public final boolean render(GameCanvas gc, Graphics g, boolean update) {
        drawMenu(g);
        if (update && gc != null) {
            gc.flushGraphics();
        }
        return true;
    }

    protected final int getPrefContentHeight(int width2) {
        return this.height;
    }

    protected final int getPrefContentWidth(int height2) {
        return this.width;
    }

    protected final int getMinContentHeight() {
        return 5;
    }

    protected final int getMinContentWidth() {
        return this.width;
    }

    public final void openSelected() {
        currentEntry = (PictureItem) items.elementAt(this.selectedIndex);
        System.out.println("Going to: " + currentEntry.getUrl() + " AND HREF TYPE ISSSSS: " + currentEntry.protocol);
        // Stopping the loader lets its idle pass clear the pending queue while the next page
        // opens.
        imageLoader.running = false;
        // http entries open as a URL page; system entries name one of four built-in actions, and
        // any other name does nothing; every other protocol opens the URL with an empty type.
        if (currentEntry.protocol.compareTo("http") == 0) {
            top10mobile.mainCanvas.openPage(currentEntry.getUrl(), "url");
        } else {
            if (currentEntry.protocol.compareTo("system") == 0) {
                if (currentEntry.getUrl().compareTo("setOptions") == 0) {
                    top10mobile.mainCanvas.showLoginOptions();
                }
                if (currentEntry.getUrl().compareTo("setSettingsPage") == 0) {
                    top10mobile.mainCanvas.showSettings();
                }
                if (currentEntry.getUrl().compareTo("getMyCitiesFirstPage") == 0) {
                    top10mobile.mainCanvas.openStream(top10mobile.myCities.getPage("first_page"), "root", false);
                }
                if (currentEntry.getUrl().compareTo("getMyCitiesListPage") == 0) {
                    top10mobile.mainCanvas.openStream(top10mobile.myCities.getPage("cities_list_page"), "root", false);
                }
            } else {
                top10mobile.mainCanvas.openPage(currentEntry.getUrl(), "");
            }
        }
    }

    public final void startScrollNext() {
        // A new scroll starts only when idle and is dropped at the end of the list: with 5 entries
        // and selectedIndex 4, scrollDirection goes back to 0.
        if (scrollDirection == 0) {
            scrollDirection = 1;
            if (selectedIndex >= items.size() - 1) {
                scrollDirection = 0;
            }
        }
    }

    public final void startScrollPrev() {
        // Likewise, a backward scroll is dropped when the first entry is already selected.
        if (scrollDirection == 0) {
            scrollDirection = -1;
            if (selectedIndex <= 0) {
                scrollDirection = 0;
            }
        }
    }

    /**
     * Called from drawMenu once the target entry reaches the centre; it commits the move, sets the
     * canvas caption from the new entry's lines and returns to idle.
     */
    public final void advanceSelection() {
        currentEntry = null;
        if (scrollDirection == 1) {
            if (selectedIndex < items.size() - 1) {
                selectedIndex++;
                // Moving past loadedCount requests the next window and raises loadedCount by one,
                // so the requested range slides forward one entry per step.
                if (selectedIndex > loadedCount) {
                    loadVisibleImages();
                    loadedCount++;
                }
            }
        } else if ((scrollDirection == -1) && selectedIndex > 0) {
            selectedIndex--;
        }
        top10mobile.mainCanvas.menuCaption = ((PictureItem) items.elementAt(selectedIndex)).lines;
        scrollDirection = 0;
        animFrame = 0;
    }

    public final boolean loadVisibleImages() {
        // Requests at most five entries starting at loadedCount: with 12 entries and loadedCount
        // 3, indices 3 to 7 are checked.
        int loadTo = items.size();
        if (loadTo - loadedCount > 5) {
            loadTo = loadedCount + 5;
        }
        for (int i = loadedCount; i < loadTo; i++) {
            currentEntry = (PictureItem) items.elementAt(i);
            // Only entries whose source is still http and that are not yet dirty are handled;
            // dirty marks an entry as queued so a later call does not add it twice.
            if (currentEntry.source.compareTo("http") == 0) {
                if (!currentEntry.dirty) {
                    currentEntry.dirty = true;
                    // One fixed image address with an empty id gets the no-photo thumbnail
                    // directly instead of being downloaded.
                    if (currentEntry.imagePath.compareTo("http://www.listings.example/customer_data/get_image/?id=") == 0) {
                        System.out.println("Taking NO_PICTURE image from resources");
                        currentEntry.setImage(BrowserCanvas.noPhotoThumb);
                        currentEntry.dirty = false;
                    } else {
                        System.out.println("Let`s load item num:  " + i + " from: " + currentEntry.imagePath);
                        // The loader receives this same vector, so it writes finished entries back
                        // into the list drawn here.
                        imageLoader.items = items;
                        imageLoader.running = true;
                        imageLoader.pendingIndex = new Integer(i);
                        imageLoader.queue.addElement(imageLoader.pendingIndex);
                    }
                }
            }
        }
        return true;
    }

    private void drawMenu(Graphics g) {
        if (BrowserCanvas.screenState == 750) {
            return;
        }
        if (!this.visible) {
            return;
        }
        // Advance the loader animation shown for items still loading
        animTick += 10;
        // animTick rises by 10 per call, so the loader frame advances every third draw and wraps
        // at the end of smallLoaderFrames.
        if (animTick == 30) {
            animTick = 0;
            frameIndex++;
            if (frameIndex == BrowserCanvas.smallLoaderFrames.length) {
                frameIndex = 0;
            }
        }
        // Font, colour and clip are saved here and restored at the end, so the per-entry clips
        // below do not affect later drawing.
        savedFont = g.getFont();
        savedColor = g.getColor();
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        g.setColor(BrowserCanvas.backgroundColor);
        g.fillRect(posX, posY, width, height);
        g.setFont(itemFont);
        g.setColor(0x828282);
        // A grey band behind the thumbnails, iconSize high and centred on the strip's middle.
        g.fillRect(0, posY + (centerOffset - halfIcon), BrowserCanvas.screenWidth, iconSize);

        itemX = 0;
        animStep = 2;
        // Scrolling to the next entry moves the strip left and to the previous one moves it right,
        // one scrollStep per frame.
        if (scrollDirection == 1) {
            scrollOffset -= scrollStep;
            animFrame++;
        } else if (scrollDirection == -1) {
            scrollOffset += scrollStep;
            animFrame++;
        }

        itemCount = items.size();
        rowPos = 0;
        for (drawIndex = 0; drawIndex < itemCount; drawIndex++) {
            currentImage = null;
            // Queued entries show the current loader frame, unloaded ones the no-picture image and
            // loaded ones their own thumbnail.
            if (((PictureItem) items.elementAt(drawIndex)).dirty) {
                currentImage = BrowserCanvas.smallLoaderFrames[frameIndex];
            } else {
                if (!((PictureItem) items.elementAt(drawIndex)).loaded) {
                    currentImage = BrowserCanvas.noPicImage;
                } else {
                    currentImage = ((PictureItem) items.elementAt(drawIndex)).image;
                }
            }

            // The entry's centre x is its row position plus the accumulated scroll, measured from
            // the screen centre.
            itemX = rowPos + scrollOffset + BrowserCanvas.centerX;
            // Entries fully off screen are not drawn but still advance rowPos, so the positions of
            // later entries stay right.
            if ((itemX + centerOffset >= 0) && ((itemX - centerOffset) <= BrowserCanvas.screenWidth)) {
                if (this.selected && drawIndex == selectedIndex) {
                    g.setColor(0xEEEEEE);
                } else {
                    g.setColor(0x626262);
                }
                clipEnabled = true;
                // When the target entry comes within scrollStep/2+1 pixels of the centre (under 5
                // for a step of 8), the move is committed; since advanceSelection updates
                // selectedIndex and resets scrollDirection, the same entry is then drawn by the
                // selected branch below.
                if (itemX < (BrowserCanvas.centerX + ((scrollStep / 2) + 1)) && itemX > (BrowserCanvas.centerX - ((scrollStep / 2) + 1)) && drawIndex == selectedIndex + scrollDirection) {
                    advanceSelection();
                }

                //draw selected
                if (drawIndex == selectedIndex) {
                    //draw red frame
                    g.setColor(0xff0000);
                    if (clipEnabled) {
                        // The selected entry's clip and frame shrink by animFrame*animStep on each
                        // side while scrolling and shift by itemPad away from the scroll: with
                        // height 60, animFrame 3 and animStep 2, the clip is 48 by 46.
                        g.setClip(itemX - centerOffset + itemPad * -scrollDirection + (animFrame * animStep), posY + (animFrame * animStep), (height - ((animFrame * animStep) << 1)), (height - 2 - ((animFrame * animStep) << 1)));
                        drawX = (itemX - centerOffset);
                        drawY = posY;
                        // The image is centred in a height-by-height cell, or shifted left by half
                        // the overflow when it is wider than the cell.
                        if (height > currentImage.getHeight()) {
                            drawY += (height - currentImage.getHeight()) / 2;
                        }
                        if (height > currentImage.getWidth()) {
                            drawX += (height - currentImage.getWidth()) / 2;
                        } else {
                            drawX -= ((currentImage.getWidth() - height) / 2);
                        }
                        g.drawImage(currentImage, drawX, drawY, 0);
                        g.drawRoundRect(itemX - centerOffset + itemPad * -scrollDirection + (animFrame * animStep), posY + (animFrame * animStep), (height - ((animFrame * animStep) << 1) - 1), (height - 2 - ((animFrame * animStep) << 1) - 1), 4, 4);
                    }
                } else {
                    if (drawIndex == selectedIndex + scrollDirection) {
                        //draw the item being scrolled to
                        g.setColor(0x00ff00);
                        if (clipEnabled) {
                            // The target entry's clip starts inset by 2*itemPad and grows by
                            // animFrame*animStep on each side, widening as the old selection
                            // narrows.
                            g.setClip(itemX - centerOffset + itemPad + itemPad - (animFrame * animStep), posY + itemPad + itemPad - (animFrame * animStep), (height - (itemPad + itemPad + itemPad + itemPad + itemPad)) + ((animFrame * animStep) << 1), (height - 2 - (itemPad + itemPad + itemPad + itemPad + itemPad)) + ((animFrame * animStep) << 1));
                            drawX = (itemX - centerOffset);
                            drawY = posY;
                            if (height > currentImage.getHeight()) {
                                drawY += (height - currentImage.getHeight()) / 2;
                            }
                            if (height > currentImage.getWidth()) {
                                // Its image also slides left by animFrame*animStep, in step with
                                // the growing clip.
                                drawX += (height - currentImage.getWidth()) / 2 - (animFrame * animStep);
                            } else {
                                drawX -= ((currentImage.getWidth() - height) / 2);
                            }
                            g.drawImage(currentImage, drawX, drawY, 0);
                        }
                    } else {
                        // Other entries get a fixed iconSize-wide clip, offset by 3*itemPad+2 for
                        // entries after the selection and by 2*itemPad for entries before it.
                        if (drawIndex > selectedIndex) {
                            if (clipEnabled) {
                                g.setClip(itemX - centerOffset + itemPad + itemPad + itemPad + 2, posY + itemPad + itemPad + itemPad + 1, iconSize, iconSize - itemPad + 2);
                            }
                        } else {
                            if (clipEnabled) {
                                g.setClip(itemX - centerOffset + itemPad + itemPad, posY + itemPad + itemPad + itemPad + 1, iconSize, iconSize - itemPad + 2);
                                g.setColor(0xffff00);
                            }
                        }
                        drawX = (itemX - centerOffset);
                        drawY = posY;
                        if (height > currentImage.getHeight()) {
                            drawY += (height - currentImage.getHeight()) / 2;
                        }
                        if (height > currentImage.getWidth()) {
                            drawX += (height - currentImage.getWidth()) / 2;
                        }
                        g.drawImage(currentImage, drawX, drawY, 0);
                    }
                }
                if (this.selected && drawIndex == selectedIndex) {
                    g.setColor(0xEEEEEE);
                } else {
                    g.setColor(0x626262);
                }
                // Every entry, drawn or not, takes 3*itemPad+iconSize of horizontal space.
                rowPos += itemPad + itemPad + itemPad + iconSize;
            } else {
                rowPos += itemPad + itemPad + itemPad + iconSize;
            }
        }
        // The caption row sits just below the strip, one font height tall. menuCaption must hold at
        // least one element.
        g.setClip(0, posY + height, width, itemFont.getHeight());
        g.setColor(BrowserCanvas.backgroundColor);
        g.fillRect(0, posY + height, width, itemFont.getHeight());
        g.setColor(0xffffff);
        // The first caption line is centred on the screen by subtracting half its width in
        // itemFont.
        g.drawString(top10mobile.mainCanvas.menuCaption[0], BrowserCanvas.centerX - ImageUtil.stringWidth(top10mobile.mainCanvas.menuCaption[0], itemFont) / 2, posY + height, 0);
        g.setFont(savedFont);
        g.setColor(savedColor);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final String[] getLines() {
        return null;
    }

    public final String getItemId() {
        return itemId;
    }

    public final String getActionId() {
        return actionId;
    }

    /**
     * Replaces the list by reference; loadedCount and selectedIndex keep their values and so refer
     * to positions in the new vector.
     */
    public final void setItems(Vector vec) {
        items = vec;

    }
} // CLASS END
