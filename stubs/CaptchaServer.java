/*
 * Stand-in for the app's captcha server, which can't be had here: a working replacement on the JDK
 * alone; tests start it in process. GET /captcha makes a fresh puzzle for any type,
 * /captcha/image/TOKEN serves its background, and /captcha/check?data=... checks a reversed
 * Base64 {"token":...,"captcha":...}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import javax.imageio.ImageIO;

public class CaptchaServer {

    public static final int WIDTH = 300, HEIGHT = 150, PIECE = 50;

    private static final Pattern CHECK = Pattern.compile("\"token\":\"([^\"]+)\",\"captcha\":\"(-?\\d+)\"");

    /** Each unchecked token with the x of its hole. */
    public final Map<String, Integer> holes = new ConcurrentHashMap<>();

    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private final Random random = new Random();

    private final HttpServer server;

    public CaptchaServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/captcha", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        byte[] body;
        int status = 200;
        if (path.startsWith("/captcha/image/")) {
            body = images.getOrDefault(path.substring(15), new byte[0]);
            status = body.length > 0 ? 200 : 404;
        } else if (path.equals("/captcha/check")) {
            String error = check(URLDecoder.decode(query.substring(query.indexOf("data=") + 5), "UTF-8"));
            status = error == null ? 200 : 400;
            body = (error == null ? "{\"status\":true}" : "{\"error\":{\"message\":\"" + error + "\"}}").getBytes();
        } else {
            body = puzzle("http://" + exchange.getRequestHeaders().getFirst("Host") + "/captcha/image/").getBytes();
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A random background with a framed dark hole at a random x, and the piece cut from it. */
    private String puzzle(String imageUrl) throws IOException {
        BufferedImage background = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = background.createGraphics();
        for (int i = 0; i < 16; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.fillRect(random.nextInt(WIDTH), random.nextInt(HEIGHT), 20 + random.nextInt(120), 20 + random.nextInt(80));
        }
        int x = PIECE + random.nextInt(WIDTH - 2 * PIECE), y = random.nextInt(HEIGHT - PIECE);
        BufferedImage piece = new BufferedImage(PIECE, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        piece.createGraphics().drawImage(background.getSubimage(x, y, PIECE, PIECE), 0, y, null);
        g.setColor(new Color(0, 0, 0, 170));
        g.fillRect(x, y, PIECE, PIECE);
        g.setColor(Color.WHITE);
        g.drawRect(x, y, PIECE - 1, PIECE - 1);
        String token = UUID.randomUUID().toString();
        images.put(token, png(background));
        holes.put(token, x);
        return "{\"token\":\"" + token + "\",\"url\":\"" + imageUrl + token + "\",\"jigsaw\":\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png(piece)) + "\"}";
    }

    /** Null for a captcha within 5 pixels of its hole, else why not; a token is checked once. */
    private String check(String data) {
        Matcher m = CHECK.matcher(new String(Base64.getDecoder().decode(new StringBuilder(data).reverse().toString())));
        Integer hole = m.find() ? holes.remove(m.group(1)) : null;
        if (hole == null) {
            return "This captcha is unknown or used";
        }
        return Math.abs(Integer.parseInt(m.group(2)) - hole) > 5 ? "The piece does not fit, try again" : null;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        new CaptchaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }
}
