// Stand-in for the app's update host (updates.example), which cannot be had here. Our own code: a
// small HTTP server that answers GET for any path with the file of the same name (the path's last
// segment) from its folder (stubs/update/: the version files and the download), 404 when there is
// none. The app's URLs stay as they are: the JVM's HTTP proxy settings (http.proxyHost /
// http.proxyPort, honoured by OkHttp's default ProxySelector) send its requests here, so a request
// arrives as "GET http://updates.example/android/version.txt". The folder can be switched while
// running, and a delay holds every answer back (to cancel a download while it runs).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateServer {

    public static final String DEFAULT_FOLDER = "stubs/update";

    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "UpdateServer");
        t.setDaemon(true);
        return t;
    });
    private volatile File folder;
    private volatile long delayMillis;

    public UpdateServer(String host, int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.setExecutor(threads);
        http.createContext("/", this::answer);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The folder the files are served from from now on. */
    public void setFolder(File folder) {
        this.folder = folder;
    }

    /** Every answer waits this long before it is sent. */
    public void setDelay(long millis) {
        delayMillis = millis;
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delayMillis);
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".apk")
                    ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    /** Runs it alone: [host [port [folder]]], by default 127.0.0.1 51080 stubs/update. */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 51080;
        UpdateServer server = new UpdateServer(host, port, new File(args.length > 2 ? args[2] : DEFAULT_FOLDER));
        server.start();
        System.out.println("UpdateServer listening on " + host + ":" + server.getPort());
        Thread.currentThread().join();
    }
}
