import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the bytes given to update. The constructor takes the first bytes, or null for
 * none.
 */
public final class Hasher {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private final MessageDigest md5;

    public Hasher(byte[] data) {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5 not available");
        }
        if (data != null) {
            update(data);
        }
    }

    public final void update(byte[] data) {
        md5.update(data);
    }

    public final byte[] digest() {
        return md5.digest();
    }

    /**
     * Two lower-case hex characters per byte.
     */
    public static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }
}
