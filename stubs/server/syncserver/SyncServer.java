// Stand-in for the app's sync server (app_link): serves sync_data.php and the catalogue's
// thumbnails and clips from stubs/server/media on 127.0.0.1.
// Alone: java stubs/server/syncserver/SyncServer.java [port]   (from the project's root)
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncServer {
    public static final String PATH = "/Application/app/";
    /** Records answered per sync_data.php call. */
    public static final int BATCH = 5;
    private static final Pattern ITEM_SYNC = Pattern.compile("\"item_sync\"\\s*:\\s*\"?(\\d+)");

    private final HttpServer server;
    private final File media;
    private final List<String[]> catalogue = new ArrayList<>();

    public SyncServer(File media, int port) throws IOException {
        this.media = media;
        for (String line : Files.readAllLines(new File(media, "catalogue.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                catalogue.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The app_link value that points the app at this server. */
    public String link() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        try {
            if (name.equals("sync_data.php") && exchange.getRequestMethod().equals("POST")) {
                send(exchange, 200, "application/json", sync(read(exchange.getRequestBody())));
            } else if (name.matches("(images|videos)/[\\w.-]+")) {
                File file = new File(media, name);
                if (file.isFile()) {
                    send(exchange, 200, name.startsWith("images") ? "image/png" : "video/mp4", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** {"total": N, "records": [the entries after the first item_sync ones, at most BATCH]} */
    private byte[] sync(String request) {
        Matcher matcher = ITEM_SYNC.matcher(request);
        int synced = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
        StringBuilder json = new StringBuilder("{\"total\":").append(catalogue.size()).append(",\"records\":[");
        for (int i = synced; i < Math.min(catalogue.size(), synced + BATCH); i++) {
            String[] e = catalogue.get(i);
            json.append(i > synced ? "," : "").append('{')
                    .append("\"sl\":").append(quote(e[0])).append(",\"episode\":").append(quote(e[1]))
                    .append(",\"title\":").append(quote(e[2])).append(",\"duration\":").append(quote(e[3]))
                    .append(",\"imagePath\":").append(quote(e[4])).append(",\"videoPath\":").append(quote(e[5]))
                    .append(",\"status\":1,\"favourite\":0,\"downloadStatus\":0")
                    .append(",\"modifyDate\":").append(quote(e[6]))
                    .append(",\"imageLink\":").append(quote(link() + "images/" + e[4]))
                    .append(",\"videoLink\":").append(quote(link() + "videos/" + e[5])).append('}');
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(new File("stubs/server/media"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("sync stand-in serving " + server.link());
    }
}
