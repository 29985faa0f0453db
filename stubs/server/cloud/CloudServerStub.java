/*
 * Stand-in for the maker's cloud server (not available here): a small HTTP server, JDK only, that
 * accepts the SDK's POSTs, keeps each payload as a file and prints one line per payload.
 * Start: java stubs/server/cloud/CloudServerStub.java PORT [FOLDER]   (the app's manifest names port 8642)
 */
package cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CloudServerStub {

    private final HttpServer mServer;
    private final File mFolder;
    private final List<String> mPayloads = new ArrayList<>();
    private volatile int mResponseCode = 200;

    public CloudServerStub(int port, File folder) throws IOException {
        mFolder = folder;
        mFolder.mkdirs();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int code = "POST".equals(exchange.getRequestMethod()) ? mResponseCode : 405;
            if (code / 100 == 2) {
                synchronized (mPayloads) {
                    mPayloads.add(body);
                    Files.write(new File(mFolder, String.format("%05d.json", mPayloads.size())).toPath(),
                            body.getBytes(StandardCharsets.UTF_8));
                    mPayloads.notifyAll();
                }
                System.out.println(exchange.getRequestURI().getPath() + " " + body.length() + " bytes");
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
    }

    public CloudServerStub start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The code answered to every later POST; a code other than 2xx refuses the payload.
     */
    public void setResponseCode(int code) {
        mResponseCode = code;
    }

    /**
     * @return the accepted payloads so far, oldest first
     */
    public List<String> getPayloads() {
        synchronized (mPayloads) {
            return new ArrayList<>(mPayloads);
        }
    }

    /**
     * Waits up to timeoutMillis for the first accepted payload that contains the text.
     *
     * @return that payload, or null
     */
    public String await(String text, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (mPayloads) {
            while (true) {
                for (String payload : mPayloads) {
                    if (payload.contains(text)) {
                        return payload;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                mPayloads.wait(left);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File folder = new File(args.length > 1 ? args[1] : "cloud-payloads");
        new CloudServerStub(port, folder).start();
        System.out.println("Listening on localhost:" + port + ", keeping payloads in " + folder);
    }
}
