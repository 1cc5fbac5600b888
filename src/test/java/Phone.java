import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the stand-in server from stubs/ and top10mobile in MicroEmulator, once per test JVM, and
 * drives the MIDlet as a user does. The bundled pages name localhost:8080; the MIDlet's HTTP goes
 * to the stand-in, listening on a free port, as its proxy.
 */
final class Phone {

    /** One line per request the stand-in server got: method, path and query, form body. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** What the MIDlet handed to the phone through platformRequest. */
    static final List<String> handedOver = Collections.synchronizedList(new ArrayList<String>());
    /** MicroEmulator's file roots c/ and e/ live under this folder. */
    static File fileSystem;
    private static boolean started;

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        fileSystem = new File(home, ".microemulator/filesystem");

        ServerSocket probe = new ServerSocket(0);
        final int port = probe.getLocalPort();
        probe.close();
        final Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/ContentServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null;) {
                    requests.add(line);
                }
            } catch (IOException e) {
                // the server has stopped
            }
        }).start();
        waitFor("the stand-in server to listen", () -> requests.contains("listening on " + port));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");

        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                handedOver.add(text);
            }
        });
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--impl", "org.microemu.cldc.file.FileSystem", "top10mobile"});
        waitForPage("Choose with left and right");
    }

    /** Polls the condition; the program's threads change what it reads, so a failed read is a "not yet". */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** True when the last page has been read, its pictures fetched and the focus put on it. */
    static boolean settled() throws Exception {
        PageLoader loader = top10mobile.mainCanvas.pageLoader;
        return BrowserCanvas.screenState == 700 && loader != null && !loader.isAlive()
            && top10mobile.mainCanvas.items.contains(focused());
    }

    /** True when a page has settled and one of its items holds the text. */
    static boolean shows(String text) throws Exception {
        if (!settled()) {
            return false;
        }
        for (Object item : top10mobile.mainCanvas.items.toArray()) {
            String[] lines = ((MenuItem) item).getLines();
            if (lines != null && String.join("", lines).contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void waitForPage(String text) throws Exception {
        waitFor("a page showing '" + text + "'", () -> shows(text));
    }

    /** The first item on the canvas whose lines read the text, or null. */
    static MenuItem item(String text) {
        List<MenuItem> found = items(text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The items on the canvas whose lines read the text. */
    static List<MenuItem> items(String text) {
        List<MenuItem> found = new ArrayList<MenuItem>();
        for (Object item : top10mobile.mainCanvas.items.toArray()) {
            String[] lines = ((MenuItem) item).getLines();
            if (lines != null && String.join("", lines).trim().equals(text)) {
                found.add((MenuItem) item);
            }
        }
        return found;
    }

    /** Clears the stored login, as logging out does. */
    static void logOut() {
        OptionsStore.setOption("username_id", "");
        OptionsStore.setOption("password_id", "");
        OptionsStore.buildLoginData();
    }

    /** Opens a page as the program does and waits until it shows the text. */
    static void open(String name, String kind, String text) throws Exception {
        waitFor("the page before to settle", Phone::settled);
        top10mobile.mainCanvas.openPage(name, kind);
        waitForPage(text);
        if (kind.equals("url")) {
            waitFor("the start page to be " + name, () -> name.equals(top10mobile.mainCanvas.startPage));
        }
    }

    static void press(int keyStates) {
        top10mobile.mainCanvas.handleKeys(keyStates);
    }

    static void fire() {
        press(GameCanvas.FIRE_PRESSED);
    }

    /** Types the text into the text box that a text field opened, then picks Save; returns what the box held. */
    static String type(String text) throws Exception {
        TextBox box = (TextBox) get(BrowserCanvas.class, "textBox");
        waitFor("the text box", () -> top10mobile.display.getCurrent() == box);
        String shown = box.getString();
        box.setString(text);
        top10mobile.mainCanvas.commandAction((Command) get(top10mobile.mainCanvas, "saveCommand"), box);
        return shown;
    }

    static MenuItem focused() throws Exception {
        return (MenuItem) get(top10mobile.mainCanvas, "focusedItem");
    }

    /** The first item on the canvas with this id, or null. */
    static MenuItem withId(String id) {
        for (Object item : top10mobile.mainCanvas.items.toArray()) {
            if (id.equals(((MenuItem) item).getItemId())) {
                return (MenuItem) item;
            }
        }
        return null;
    }

    /** Moves the focus with the keys to the item that holds the text, then activates it. */
    static void activate(String text) throws Exception {
        activate(item(text));
    }

    /** Moves the focus with the keys to the item, then activates it. */
    static void activate(MenuItem target) throws Exception {
        focus(target);
        fire();
    }

    /** Moves the focus with the keys to the item. */
    static void focus(MenuItem target) throws Exception {
        if (target == null) {
            throw new AssertionError("no such item on the page");
        }
        for (int i = 0; focused() != target; i++) {
            if (i > 60) {
                throw new AssertionError("the keys never reached the item");
            }
            boolean after = top10mobile.mainCanvas.items.indexOf(target) > top10mobile.mainCanvas.items.indexOf(focused());
            press(!after ? GameCanvas.LEFT_PRESSED : focused() instanceof ScrollMenuItem ? GameCanvas.DOWN_PRESSED : GameCanvas.RIGHT_PRESSED);
        }
    }

    /** The first item on the canvas of this class, or null. */
    static MenuItem first(Class<?> type) {
        for (Object item : top10mobile.mainCanvas.items.toArray()) {
            if (type.isInstance(item)) {
                return (MenuItem) item;
            }
        }
        return null;
    }

    /** What the canvas shows, as pixels of its screen; holds the canvas's lock, so no frame is half drawn. */
    static int[] screen() {
        int w = BrowserCanvas.screenWidth;
        int h = BrowserCanvas.screenHeight;
        Image shot = Image.createImage(w, h);
        synchronized (top10mobile.mainCanvas) {
            top10mobile.mainCanvas.paint(shot.getGraphics());
        }
        int[] pixels = new int[w * h];
        shot.getRGB(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /** A field of the program that it keeps to itself; owner is the object, or its class for a static field. */
    static Object get(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}
