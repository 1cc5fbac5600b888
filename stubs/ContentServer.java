/*
 * Stand-in for the content server that the pages link to. It is not the real server: it serves
 * the small site in stubs/site/ and answers the MIDlet's forms the way the MIDlet expects.
 *
 *   java stubs/ContentServer.java [port]      (port defaults to 8080, the one the pages name)
 *
 * GET  a .tdml page       the page from stubs/site/, gzip-compressed unless the query holds gz=0
 * GET  a .png picture     the picture from stubs/site/ scaled to the query's sW by sH, as PNG, or
 *                         as JPEG when the query holds jpg=1
 * POST /login, /register  a callback_func (login_ok, login_search) carrying the username_id and
 *                         password_id fields received, gzip-compressed
 * POST /form              a page listing the fields received, gzip-compressed
 * anything else           404
 *
 * Each request is printed as one line: method, path and query, then the form body for a POST.
 * It also answers requests sent to it as an HTTP proxy (absolute address in the request line).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class ContentServer {

    /** The site, relative to the project folder that the command is run from. */
    static final File SITE = new File("stubs", "site");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ContentServer::handle);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = decode(query);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean post = exchange.getRequestMethod().equals("POST");
        System.out.println(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (post ? " " + body : ""));
        try {
            if (post) {
                answerForm(exchange, path, decode(body));
            } else if (path.endsWith(".tdml") && file(path).isFile()) {
                send(exchange, "text/xml", Files.readAllBytes(file(path).toPath()), !"0".equals(params.get("gz")));
            } else if (path.endsWith(".png") && file(path).isFile()) {
                answerPicture(exchange, path, params);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    static File file(String path) {
        return new File(SITE, path.substring(1));
    }

    static void answerForm(HttpExchange exchange, String path, Map<String, String> fields) throws IOException {
        StringBuilder page = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<root bgcolor='000000'>\n");
        if (path.equals("/login") || path.equals("/register")) {
            page.append("<callback_func f_name='").append(path.equals("/login") ? "login_ok" : "login_search")
                .append("' param_1='").append(escape(fields.get("username_id")))
                .append("' param_2='").append(escape(fields.get("password_id"))).append("' />\n");
        } else if (path.equals("/form")) {
            page.append("<text value='Received:' color='FFFFFF' bold='yes' /><br />\n");
            for (Map.Entry<String, String> field : fields.entrySet()) {
                page.append("<text id='got_").append(escape(field.getKey())).append("' value='")
                    .append(escape(field.getKey() + " = " + field.getValue()))
                    .append("' color='FFFFFF' /><br />\n");
            }
            page.append("<text value='Back to the start page' type='urlpage' href='http://localhost:8080/start.tdml?v=1' /><br />\n");
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        page.append("</root>\n");
        send(exchange, "text/xml", page.toString().getBytes(StandardCharsets.UTF_8), true);
    }

    static void answerPicture(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        BufferedImage source = ImageIO.read(file(path));
        int width = params.containsKey("sW") ? Integer.parseInt(params.get("sW")) : source.getWidth();
        int height = params.containsKey("sH") ? Integer.parseInt(params.get("sH")) : source.getHeight();
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        scaled.getGraphics().drawImage(source.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
        boolean jpeg = "1".equals(params.get("jpg"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, jpeg ? "jpg" : "png", out);
        send(exchange, jpeg ? "image/jpeg" : "image/png", out.toByteArray(), false);
    }

    static void send(HttpExchange exchange, String type, byte[] data, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
                out.write(data);
            }
            data = packed.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Fields of a query or form body; a name given twice keeps its last value. */
    static Map<String, String> decode(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null) {
            return fields;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
