/*
 * Fetches remote pictures for the image items of the main canvas on a background thread. run walks
 * top10mobile.mainCanvas.items, and for each image item whose source is http it builds a copy
 * carrying the original's layout and style fields. The copy gets the downloaded picture or a
 * fallback and is written back at the same index. Each request adds the wanted height and width in
 * pixels, and optionally a jpeg flag, to the item's image path. After the pass screenState is set
 * to 700, and the canvas refreshes and resets item flags only if an http image item was seen.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

public final class ImageLoader extends Thread
{

    /**
     * Last byte read from the stream; -1 ends the copy loop.
     */
    private int lastByte;
    /**
     * Becomes true at the first http image item and decides whether the canvas is refreshed after
     * the pass.
     */
    private boolean hasImages = false;

    /**
     * Static, so it holds the last item examined and is shared by every ImageLoader instance.
     */
    private static MenuItem currentItem = null;

    /**
     * Loading starts during construction: a new Thread wraps this object and runs its run method.
     */
    public ImageLoader(String param, int handler)
    {
        Thread worker = new Thread(this);
        worker.start();
    }

    public final void run()
    {
        BorderedImageItem bi;

        // Replacements are written back by the same index i, so the Vector's order has to stay put
        // during the pass.
        int len = top10mobile.mainCanvas.items.size() - 1;

        for (int i = 0; i <= len; i++)
        {
            currentItem = ((MenuItem)top10mobile.mainCanvas.items.elementAt(i));

            // Layouts 10 to 16 are image items and are cast to BorderedImageItem.
            if ((currentItem.getLayout() >= 10) && (currentItem.getLayout() < 17))
            {

                bi = (BorderedImageItem)currentItem;

                // only remote images are loaded
                if(bi.imageSource.compareTo("http") == 0){
                        hasImages = true;

                        InputStream is = null;
                        ByteArrayOutputStream baos;
                        boolean success = false;

                        StringBuffer images_request;

                        // The copy takes bi's place in the list; any field not copied below keeps
                        // the value a new item starts with.
                        BorderedImageItem tmpItem = new BorderedImageItem(null);
                        tmpItem.loadImage("");

                        tmpItem.align = bi.align;
                        tmpItem.setBgColor(bi.bgColor);
                        tmpItem.layout = bi.layout;
                        tmpItem.caption = bi.caption;
                        tmpItem.enabled = bi.enabled;
                        tmpItem.setBorder(bi.borderWidth);
                        tmpItem.needPass = bi.needPass;
                        tmpItem.setItemId(bi.itemId);
                        tmpItem.width = bi.width;
                        tmpItem.prefWidth = bi.prefWidth;
                        tmpItem.prefHeight = bi.prefHeight;

                        tmpItem.drawBorder = bi.drawBorder;
                        tmpItem.borderColor = bi.borderColor;

                        // image path without an advert id: show the placeholder thumbnail
                        if (bi.imagePath.compareTo("http://www.listings.example/customer_data/get_image/?adv_id=") == 0)
                        {
                                tmpItem.setImage(
                                BrowserCanvas.noPhotoThumb);

                                tmpItem.visible = false;
                                top10mobile.mainCanvas.items.setElementAt(tmpItem, i);
                        }

                        else{
                            try
                            {
                                images_request =new StringBuffer();

                                // requested image dimensions
                                images_request.append("&sH=");
                                // prefHeight and prefWidth act as percentages of the screen:
                                // height 320 at 50 gives 320 * 10000 / 100 = 32000, times 50 =
                                // 1600000, / 10000 = 160; a value of 100 sends the full screen
                                // size unchanged.
                                if (tmpItem.prefHeight != 100)
                                    images_request.append((BrowserCanvas.screenHeight * 10000 / 100) * tmpItem.prefHeight / 10000);
                                else
                                    images_request.append (BrowserCanvas.screenHeight);
                                images_request.append("&sW=");
                                if (tmpItem.prefWidth != 100)
                                    images_request.append((BrowserCanvas.screenWidth * 10000 / 100) * tmpItem.prefWidth / 10000);
                                else
                                    images_request.append(BrowserCanvas.screenWidth);
                                // request jpeg images when the jpg option is set
                                if (OptionsStore.getOption("jpg").compareTo("yes") == 0)
                                {
                                    // The jpg flag is added only when the option is yes and the
                                    // copy's imageSource is not exactly http.
                                    if (tmpItem.imageSource.compareTo("http") != 0)
                                    {
                                        images_request.append("&jpg=1");

                                         System.out.println("Setting IMGGGG SRC: "+images_request.toString());

                                    }
                                }

                                // The size query is appended directly to imagePath; any failure to
                                // open leaves success false and the copy gets noPicImage.
                                try{
                                    is = Connector.openInputStream(bi.imagePath + images_request.toString());

                                    System.out.println("Loading Image: "+bi.imagePath + images_request.toString());

                                    success = true;
                                }
                                catch (Exception e)
                                {
                                    tmpItem.setImage(BrowserCanvas.noPicImage);
                                }

                                if (success)
                                {
                                    try
                                    {
                                        baos = new ByteArrayOutputStream();

                                        // Reads the whole response into memory one byte at a time
                                        // before decoding it.
                                        while ((this.lastByte = is.read()) != -1)
                                        {
                                                baos.write(this.lastByte);
                                        }
                                        byte[] byteArray = baos.toByteArray();

                                        try{
                                            // Bytes that do not decode as an image throw
                                            // IllegalArgumentException, and the copy then keeps
                                            // its previous image.
                                            tmpItem.setImage(Image.createImage(byteArray, 0, byteArray.length));
                                        }catch(IllegalArgumentException e)
                                        {
                                            System.out.println("No image to download");

                                        }
                                    }
                                    catch (IOException ioe)
                                    {
                                        System.out.println("1 java.io.IOException "+ioe);
                                        tmpItem.setImage(BrowserCanvas.noPicImage);
                                    }
                                    finally
                                    {
                                        // Runs once the stream is open; an IOException from close
                                        // goes to the outer handler, which only logs it, and the
                                        // copy is still stored below.
                                        if (is != null)
                                            is.close();
                                    }
                                }
                                else tmpItem.setImage(BrowserCanvas.noPicImage);
                            }
                            catch (IOException ioe1)
                            {
                                System.out.println("2 java.io.IOException "+ioe1);
                            }

                            // Every replacement, loaded or fallback, is stored hidden.
                            tmpItem.visible = false;
                            top10mobile.mainCanvas.items.setElementAt(tmpItem, i);
                        }
                }
            }
        }

        // Set after the pass whether or not any image was handled.
        BrowserCanvas.screenState = 700;

        if (hasImages)
        {
            top10mobile.mainCanvas.refreshItems(true);
            top10mobile.mainCanvas.resetItemFlags();
        }

    }
}
