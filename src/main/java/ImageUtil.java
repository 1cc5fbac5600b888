import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Image scaling and the string helpers the pages and forms share. top10mobile.textUtil is the
 * instance that callers use for the date check.
 */
public final class ImageUtil {

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Nearest-neighbour scaling to width by height.
     */
    public static Image scaleImage(Image src, int width, int height) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int[] srcPixels = new int[srcWidth * srcHeight];
        src.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int srcRow = (y * srcHeight / height) * srcWidth;
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = srcPixels[srcRow + x * srcWidth / width];
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Puts a text field's wrapped lines back into one string. Wrapping splits at the width without
     * adding characters, so the lines are joined as they are.
     */
    public static String join(String[] lines) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    /**
     * The joined lines, URL-encoded from their UTF-8 bytes for a form body. Letters, digits and
     * "-_.*" stay, a space becomes "+", everything else "%XX".
     */
    public static String encode(String[] lines) {
        byte[] bytes;
        try {
            bytes = join(lines).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = join(lines).getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) != -1) {
                sb.append((char) c);
            } else if (c == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0x0F));
            }
        }
        return sb.toString();
    }

    public static String[] toStringArray(Vector v) {
        String[] array = new String[v.size()];
        v.copyInto(array);
        return array;
    }

    public static int stringWidth(String s, Font f) {
        return f.stringWidth(s);
    }

    /**
     * True for YYYY-MM-DD with a month from 01 to 12 and a day from 01 to 31.
     */
    public final boolean isValidDate(String date) {
        if (date.length() != 10 || date.charAt(4) != '-' || date.charAt(7) != '-') {
            return false;
        }
        for (int i = 0; i < 10; i++) {
            if (i != 4 && i != 7 && !Character.isDigit(date.charAt(i))) {
                return false;
            }
        }
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));
        return month >= 1 && month <= 12 && day >= 1 && day <= 31;
    }
}
