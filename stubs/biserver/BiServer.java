// Stand-in for the publisher's BI server, which can't be had: it receives BiService's uploads, prints each
// batch (its form parameters and each event of content) and answers 200.
// Run: java stubs/biserver/BiServer.java URL   (URL: the manifest's meta-data "bi_url")
package biserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class BiServer {
    public static void main(String[] args) throws Exception {
        URI url = URI.create(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("batch from " + exchange.getRemoteAddress());
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                if (key.equals("content")) {
                    printEvents(value);
                } else {
                    System.out.println("  " + key + " = " + value);
                }
            }
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("BI server listening on " + url);
    }

    /** Prints each top-level object of a JSON array. */
    private static void printEvents(String content) {
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                System.out.println("  event " + content.substring(start, i + 1));
            }
        }
    }
}
