/*
 * Stand-in for the speech SDK's licence server (no such server can be reached here): a loopback
 * HTTP server that answers every licence request (Authorize.login) with a refusal, ret 11200,
 * Base64 of a JSON text as the SDK's servers reply. No start, setting or request makes it say yes.
 * Run alone: java -cp <classes> standin.LicenceServer <port>
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class LicenceServer implements Closeable {
    public static final int REFUSED = 11200;

    private final HttpServer server;
    /** How many licence requests came in. */
    public final AtomicInteger requests = new AtomicInteger();

    public LicenceServer() throws IOException {
        this(0);
    }

    public LicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            SpeechServer.read(exchange.getRequestBody());
            requests.incrementAndGet();
            SpeechServer.reply(exchange, "{\"result\":{\"ret\":" + REFUSED + "}}");
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new LicenceServer(Integer.parseInt(args[0])).url());
    }
}
