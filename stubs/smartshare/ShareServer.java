/*
 * Stand-in for the SmartShare file-sharing service, which can't be reached from here: a small
 * HTTP server on this machine that serves each shared file under its key, at GET /files/KEY, with
 * the file's name in Content-Disposition. An unknown key gets 404. Run it alone with
 *   java -cp target/classes smartshare.ShareServer PORT KEY FILE [KEY FILE ...]
 * and point the app at it with the smartshare.server property (default: the app's
 * smartshare_server resource, on this machine).
 */
package smartshare;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareServer {

    private final Map<String, File> shared = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ShareServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/files/", exchange -> {
            String key = exchange.getRequestURI().getPath().substring("/files/".length());
            File file = shared.get(key);
            if (file == null || !file.isFile()) {
                byte[] refusal = ("No file is shared under " + key).getBytes();
                exchange.sendResponseHeaders(404, refusal.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(refusal);
                }
                return;
            }
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
    }

    public void share(String key, File file) {
        shared.put(key, file);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to give the app. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    public static void main(String[] args) throws IOException {
        ShareServer server = new ShareServer(Integer.parseInt(args[0]));
        for (int i = 1; i + 1 < args.length; i += 2) {
            server.share(args[i], new File(args[i + 1]));
        }
        server.start();
        System.out.println("Serving at " + server.getUrl());
    }
}
