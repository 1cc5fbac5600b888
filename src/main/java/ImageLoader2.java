/*
 * Downloads thumbnail images for a shared vector of PictureItem entries on a background thread.
 * Callers put a vector in items, append indices to queue and set running. run then takes the head
 * index, fetches the image with a size query appended, stores it in the entry and marks the entry
 * loaded. After each entry it asks the main canvas to redraw, and once the queue drains it clears
 * running and the canvas loading flag. Clearing running from outside also cancels pending work,
 * because the idle branch drops items and empties the queue.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

public final class ImageLoader2 extends Thread {

    /**
     * Shared with the caller's thread: true while queued work should be processed; a fetch that
     * finishes after it is cleared is not applied.
     */
    public boolean running = false;
    public Vector queue = new Vector();
    private Integer currentIndex;
    private PictureItem currentEntry = null;
    Integer pendingIndex = null;
    private int readByte;
    private int requestSize;
    private StringBuffer query;
    private InputStream stream;
    private ByteArrayOutputStream buffer;
    private byte[] imageBytes;
    Vector items;

    public ImageLoader2() {
        // run executes on this wrapper thread, which starts as soon as the loader is constructed.
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        while (true) {
            if (running) {
                query = null;
                buffer = null;
                imageBytes = null;
                currentEntry = null;
                if (!queue.isEmpty()) {
                    currentIndex = (Integer) queue.firstElement();
                    currentEntry = (PictureItem) items.elementAt(currentIndex);
                    try {
                        requestSize = 0;
                        // The requested square size depends on screen width: under 200 pixels
                        // percentOfScreen is asked for 40, under 270 for 35, otherwise 30.
                        int screen = BrowserCanvas.screenWidth;
                        if (screen < 200) {
                            requestSize = BrowserCanvas.percentOfScreen(true, 40);
                        } else {
                            if (screen < 270) {
                                requestSize = BrowserCanvas.percentOfScreen(true, 35);
                            } else {
                                requestSize = BrowserCanvas.percentOfScreen(true, 30);
                            }
                        }
                        // For a requestSize of 84, with the jpg option on and an http entry, the
                        // suffix is &sH=84&sW=84&jpg=1, appended straight onto imagePath.
                        query = new StringBuffer();
                        query.append("&sH=");
                        query.append(requestSize);
                        query.append("&sW=");
                        query.append(requestSize);
                        if (OptionsStore.getOption("jpg").compareTo("yes") == 0) {
                            if (currentEntry.protocol.compareTo("http") == 0) {
                                query.append("&jpg=1");
                            }
                        }
                        stream = null;
                        boolean done = false;
                        try {
                            stream = Connector.openInputStream(currentEntry.imagePath + query.toString());
                            done = true;
                        } catch (Exception ex) {
                            // A failed open gives the entry the no-photo thumbnail, and done stays
                            // false so the read is skipped.
                            currentEntry.setImage(BrowserCanvas.noPhotoThumb);
                        }
                        System.out.println("Loading Image: " + currentEntry.imagePath + query.toString());
                        if (done == true) {
                            try {
                                buffer = new ByteArrayOutputStream();
                                // Reads byte by byte to the end of the stream, so the whole image
                                // is buffered before it is decoded.
                                while ((readByte = stream.read()) != -1) {
                                    buffer.write(readByte);
                                }
                                imageBytes = buffer.toByteArray();
                                // If running was cleared during the download, the bytes are
                                // discarded and the entry keeps its previous image.
                                if (running) {
                                    try {
                                        currentEntry.setImage(Image.createImage(imageBytes, 0, imageBytes.length));
                                        System.out.println("Image setted OKKKKKKKKKKKKK");
                                    } catch (IllegalArgumentException ex) {
                                        System.out.println("No image to download");
                                    }
                                }
                            } catch (IOException e) {
                                System.out.println("1 java.io.IOException " + e);
                                currentEntry.setImage(BrowserCanvas.noPhotoThumb);
                            } finally {
                                if (stream != null) {
                                    stream.close();
                                }
                            }
                        } else {
                            currentEntry.setImage(BrowserCanvas.noPhotoThumb);
                        }
                        // Marking the entry loaded, not dirty and with source "loaded" keeps
                        // loadVisibleImages from queueing it again, since that method only queues
                        // entries whose source is http.
                        currentEntry.loaded = true;
                        currentEntry.dirty = false;
                        currentEntry.setSource("loaded");
                        items.setElementAt(currentEntry, currentIndex);
                    } catch (Exception e) {
                        System.out.println("Error Loading scroll menu Image:" + "\t" + e);
                    }
                    // The head is removed even when loading threw, so a failing entry does not
                    // stay at the front of the queue.
                    queue.removeElementAt(0);
                    if (queue.isEmpty()) {
                        running = false;
                        top10mobile.mainCanvas.loading = false;
                        System.gc();
                    }
                    top10mobile.mainCanvas.redraw();
                } else {
                    running = false;
                }
            } else {
                // While idle, dropping items and emptying the queue discards anything left from a
                // cancelled run; the loop then polls every 200 ms.
                items = null;
                queue.removeAllElements();
                try {
                    sleep(200);
                } catch (InterruptedException ie) {
                }
            }
        }
    }
} // CLASS END
