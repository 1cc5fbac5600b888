import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a gzip-compressed stream. The header is read in the constructor, so a stream that is not
 * gzip fails there with an IOException.
 */
final class GzipInputStream extends GZIPInputStream {

    GzipInputStream(InputStream in) throws IOException {
        super(in);
    }
}
