// Stand-in for the CDN the file download engine fetches from (com.iqiyi.video.download): an http server on
// 127.0.0.1 (reached as "localhost", a free port) serving files published in memory, honouring
// "Range: bytes=<start>-[<end>]" with 206, answering 404 for unknown paths, and recording every request's
// path and Range header.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadFileServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** Files served, by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Each request as "path|range" (range empty when absent). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private HttpServer server;

    public synchronized DownloadFileServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                String range = exchange.getRequestHeaders().getFirst("Range");
                requests.add(path + "|" + (range == null ? "" : range));
                byte[] content = files.get(path);
                if (content == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                int status = 200;
                int from = 0;
                int to = content.length - 1;
                // A Range the pattern rejects, such as the suffix form bytes=-500, gets the whole
                // file with 200; under RFC 7233 that form asks for the last 500 bytes.
                Matcher m = range == null ? null : RANGE.matcher(range.trim());
                if (m != null && m.matches()) {
                    from = Integer.parseInt(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        to = Math.min(to, Integer.parseInt(m.group(2)));
                    }
                    // An end before the start, as in bytes=5-3, gets 416 here; RFC 7233 has such a
                    // Range ignored and the whole file sent.
                    if (from > to) {
                        exchange.getResponseHeaders().add("Content-Range", "bytes */" + content.length);
                        exchange.sendResponseHeaders(416, -1);
                        return;
                    }
                    status = 206;
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
                }
                int length = to - from + 1;
                exchange.sendResponseHeaders(status, length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content, from, length);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    /** http://localhost:<port><path> */
    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
