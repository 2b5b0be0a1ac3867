// Stands in for the remote journal (log) server the app posts to (caltavel.android.log.HttpJournal):
// a loopback HTTP server that answers 200 to each POST, on any path, and keeps its body (text/plain).
package caltavel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class JournalServer {

    /** Starts the server on loopback; port 0 takes a free port. */
    public JournalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                try {
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        exchange.sendResponseHeaders(405, -1);
                        return;
                    }
                    String entry = read(exchange.getRequestBody());
                    synchronized (entries) {
                        entries.add(entry);
                    }
                    onEntry(entry);
                    exchange.sendResponseHeaders(200, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    /** The bodies posted so far, in the order they arrived. */
    public List<String> entries() {
        synchronized (entries) {
            return new ArrayList<>(entries);
        }
    }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        JournalServer server = new JournalServer(Integer.parseInt(args[0])) {
            @Override protected void onEntry(String entry) { System.out.println(entry); }
        };
        System.out.println("Journal server listening at " + server.url());
    }

    //#region implementation

    private final HttpServer server;
    private final List<String> entries = new ArrayList<>();

    protected void onEntry(String entry) {}

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    //#endregion implementation
}
