/*
 * Stand-in for the game's server that HttpTools posts to: a local HTTP server on 127.0.0.1 and a
 * free port. Each POST is answered with <result code="100" message="..."/>, the message being the
 * received body (escaped); reply() makes it answer with another status or with no result.
 */
package gamehost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class GameServer {
    private static HttpServer server;
    private static volatile int status = 200;
    private static volatile boolean withResult = true;

    /** Starts the server (answering 200 with a result) and returns its URL. */
    public static synchronized String start() throws IOException {
        stop();
        reply(200, true);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] received = exchange.getRequestBody().readAllBytes();
            String body = withResult
                    ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result code=\"100\" message=\""
                            + escape(new String(received, StandardCharsets.UTF_8)) + "\"/>"
                    : "received " + received.length + " bytes";
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Sets how the next requests are answered: the HTTP status, and whether the body holds a result. */
    public static void reply(int httpStatus, boolean result) {
        status = httpStatus;
        withResult = result;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '&' || c == '<' || c == '>' || c == '"' || c == '\r' || c == '\n' || c == '\t') {
                sb.append("&#").append((int) c).append(';');
            } else {
                sb.append(c < ' ' || c == 0xFFFE || c == 0xFFFF ? '.' : c);
            }
        }
        return sb.toString();
    }
}
