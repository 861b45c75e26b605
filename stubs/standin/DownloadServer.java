/*
 * Stand-in for the server the app's update package comes from (none can be reached here): a small
 * HTTP server on a loopback port that serves the files of one folder, whole or from a byte offset
 * (Range: bytes=N-), as a download server does.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class DownloadServer implements Closeable {

    private final File folder;
    private final HttpServer server;

    public DownloadServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The address of a file of the folder. */
    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-");
        if (partial) {
            start = Math.min(Long.parseLong(range.substring(6, range.length() - 1)), file.length());
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        long length = file.length() - start;
        exchange.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
