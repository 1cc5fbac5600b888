import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser for page markup, backed by kXML2. nextEvent returns 1 at the end of the document, 2
 * for a start tag and 3 for an end tag; name then holds the tag. Text between tags comes back as
 * other event numbers, which the page loaders pass over.
 */
public final class RequestHandler {

    public String name;
    public String namespace = "";
    private final KXmlParser parser = new KXmlParser();

    public final void parse(InputStream is, String encoding) throws LocatedException {
        try {
            parser.setInput(is, encoding);
        } catch (XmlPullParserException e) {
            throw new LocatedException("Cannot read input", this, e);
        }
    }

    public final int nextEvent() throws LocatedException, IOException {
        try {
            int event = parser.next();
            name = parser.getName();
            return event;
        } catch (XmlPullParserException e) {
            throw new LocatedException(null, this, e);
        }
    }

    /**
     * Returns null when the current tag has no such attribute.
     */
    public final String getAttribute(String ns, String attribute) {
        return parser.getAttributeValue(ns, attribute);
    }

    public final String getPosition() {
        return parser.getPositionDescription();
    }
}
